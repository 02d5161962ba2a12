/*
 * Binds a flat list of sales-point maps to rows inflated from mercados_municipio_list_row, showing
 * only each map's "nombre" value. The list is the activity's own instance, so the adapter shows
 * whatever the activity adds before notifying it. Each bound row gets a click listener that passes
 * its map and position back through OnPuntoVentaMunicipioClickListener.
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

public class PuntosVentaMunicipioIslaAdapter extends RecyclerView.Adapter<PuntosVentaMunicipioIslaAdapter.PuntosVentaMunicipioViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> puntosventaMunicipio;
    OnPuntoVentaMunicipioClickListener onPuntoVentaMunicipioClickListener;

    public PuntosVentaMunicipioIslaAdapter(ArrayList<HashMap<String, String>> puntosventaMunicipio, OnPuntoVentaMunicipioClickListener onPuntoVentaMunicipioClickListener) {
        this.puntosventaMunicipio = puntosventaMunicipio;
        this.onPuntoVentaMunicipioClickListener = onPuntoVentaMunicipioClickListener;
    }

    @Override
    public PuntosVentaMunicipioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mercados_municipio_list_row, parent, false);
        context = v.getContext();
        return new PuntosVentaMunicipioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PuntosVentaMunicipioViewHolder holder, int position) {
        // position ranges from 0 to getItemCount() - 1 and indexes straight into the shared list.
        final HashMap<String, String> puntoVenta = puntosventaMunicipio.get(position);

        holder.titulo.setText(puntoVenta.get("nombre"));

        // Holders are recycled, so the listener is reattached on every bind. Its new closure
        // captures this row's map, so a reused view never reports the previous row.
        holder.setOnPuntoVentaMunicipioClickListener(puntoVenta,position,onPuntoVentaMunicipioClickListener);

    }


    @Override
    public int getItemCount() {
        // The size is read live from the shared list, so it is 0 until the activity adds data.
        return puntosventaMunicipio.size();
    }

    public class PuntosVentaMunicipioViewHolder extends RecyclerView.ViewHolder {
        TextView titulo;


        public PuntosVentaMunicipioViewHolder(View view) {
            super(view);
            titulo = view.findViewById(R.id.titulo);
        }

        public void setOnPuntoVentaMunicipioClickListener(final HashMap<String, String> puntoVenta,final int position,final OnPuntoVentaMunicipioClickListener onItemClickListener){
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnPuntoVentaMunicipioClick(puntoVenta, position);
                }
            });
        }
    }
}
