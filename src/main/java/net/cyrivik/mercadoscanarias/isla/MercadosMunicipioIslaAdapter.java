/*
 * Shows market names from a shared list in a RecyclerView and reports taps to a listener with the
 * tapped market's map and position. The list is held by reference, so rows reflect whatever the
 * owner has added once it calls notifyDataSetChanged.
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

public class MercadosMunicipioIslaAdapter extends RecyclerView.Adapter<MercadosMunicipioIslaAdapter.MercadosMunicipioViewHolder> {

    ArrayList<HashMap<String, String>> mercadosMunicipio;
    OnMercadoMunicipioClickListener onMercadoMunicipioClickListener;
    Context context;

    public MercadosMunicipioIslaAdapter(ArrayList<HashMap<String, String>> mercadosMunicipio, OnMercadoMunicipioClickListener onMercadoMunicipioClickListener) {
        this.mercadosMunicipio = mercadosMunicipio;
        this.onMercadoMunicipioClickListener = onMercadoMunicipioClickListener;
    }

    @Override
    public MercadosMunicipioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed so the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mercados_municipio_list_row, parent, false);
        context = view.getContext();

        return new MercadosMunicipioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MercadosMunicipioIslaAdapter.MercadosMunicipioViewHolder holder, int position) {

        HashMap<String, String> mercado = mercadosMunicipio.get(position);
        // Only "nombre" is displayed; the full map, with every other key, is what the listener
        // receives.
        holder.titulo.setText(mercado.get("nombre"));

        // Called on every bind, replacing the previous listener so a recycled row reports the item
        // it currently shows.
        holder.setOnMercadoMunicipioClickListener(mercado, position, onMercadoMunicipioClickListener);

    }

    @Override
    public int getItemCount() {
        return mercadosMunicipio.size();
    }

    /**
     * Caches the title view of one inflated row for reuse across binds.
     */
    public class MercadosMunicipioViewHolder extends RecyclerView.ViewHolder {

        TextView titulo;

        public MercadosMunicipioViewHolder(View view) {
            super(view);

            titulo = view.findViewById(R.id.titulo);
        }

        public void setOnMercadoMunicipioClickListener(HashMap<String, String> mercado, int position, OnMercadoMunicipioClickListener onMercadoMunicipioClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMercadoMunicipioClickListener.OnMercadoMunicipioClick(mercado, position);
                }
            });
        }

    }
}
