/*
 * Shows municipality names from a list shared by reference with its owner, and passes the tapped
 * municipality's map and position to a listener. Rows are filled from the "nombre" key; the owner
 * must call notifyDataSetChanged after changing the list.
 */
package net.cyrivik.mercadoscanarias.isla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class MunicipiosIslaAdapter extends RecyclerView.Adapter<MunicipiosIslaAdapter.MunicipiosIslaViewHolder> {

    /**
     * Not copied: the owner's later addAll calls change what getItemCount and onBindViewHolder
     * see.
     */
    ArrayList<HashMap<String, String>> municipiosIsla;
    OnMunicipioIslaClickListener onMunicipioIslaClickListener;
    Context context;

    public MunicipiosIslaAdapter(ArrayList<HashMap<String, String>> municipiosIsla, OnMunicipioIslaClickListener onMunicipioIslaClickListener) {
        this.municipiosIsla = municipiosIsla;
        this.onMunicipioIslaClickListener = onMunicipioIslaClickListener;
    }

    @Override
    public MunicipiosIslaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        // Passing the parent with attachToRoot false applies the row's layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.municipios_isla_list_row, parent, false);
        context = view.getContext();
        
        return new MunicipiosIslaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MunicipiosIslaAdapter.MunicipiosIslaViewHolder holder, int position) {

        HashMap<String, String> municipio = municipiosIsla.get(position);
        holder.titulo.setText(municipio.get("nombre"));

        // Each bind replaces the row's listener, so after recycling a tap reports the item now
        // shown, not the one first bound.
        holder.setOnMunicipioIslaClickListener(municipio, position, onMunicipioIslaClickListener);
        
    }

    @Override
    public int getItemCount() {
        return municipiosIsla.size();
    }

    /**
     * Keeps the title view found once at inflation.
     */
    public class MunicipiosIslaViewHolder extends RecyclerView.ViewHolder {

        TextView titulo;

        public MunicipiosIslaViewHolder(View view) {
            super(view);

            titulo = view.findViewById(R.id.titulo);
        }

        public void setOnMunicipioIslaClickListener(HashMap<String, String> municipio, int position, OnMunicipioIslaClickListener onMunicipioIslaClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMunicipioIslaClickListener.OnMunicipioIslaClick(municipio, position);
                }
            });
        }

    }
}
