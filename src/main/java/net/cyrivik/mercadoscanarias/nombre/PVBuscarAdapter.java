/*
 * Shows a flat list of sale-point maps, one row each with name, island and municipality. A tap on
 * a row is reported to the supplied listener with that row's map and position. The list is held by
 * reference, so changes its owner makes show up after a notify call.
 */
package net.cyrivik.mercadoscanarias.nombre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class PVBuscarAdapter extends RecyclerView.Adapter<PVBuscarAdapter.PVBuscarViewHolder> {

    ArrayList<HashMap<String, String>> puntosVenta;

    OnPVNombreClickListener onPVNombreClickListener;

    Context context;

    public PVBuscarAdapter(ArrayList<HashMap<String, String>> puntosVenta, OnPVNombreClickListener onPVNombreClickListener) {

        this.puntosVenta = puntosVenta;
        this.onPVNombreClickListener = onPVNombreClickListener;

    }

    @Override
    public PVBuscarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mercados_buscar_list_row, parent, false);
        context = v.getContext();
        return new PVBuscarViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PVBuscarViewHolder holder, int position) {

        HashMap<String, String> puntoVenta = puntosVenta.get(position);

        holder.nombreMercado.setText(puntoVenta.get("nombre"));
        holder.isla.setText(puntoVenta.get("isla"));
        holder.municipio.setText(puntoVenta.get("municipio"));
        // The listener is reset on every bind, so a recycled row reports the entry it now shows;
        // position is the adapter position at bind time.
        holder.setOnPVNombreClickListener(puntoVenta, position, onPVNombreClickListener);

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so size changes appear once the owner notifies the
        // adapter.
        return puntosVenta.size();
    }

    public class PVBuscarViewHolder extends RecyclerView.ViewHolder {

        TextView nombreMercado, isla, municipio;


        public PVBuscarViewHolder(View itemView) {
            super(itemView);

            isla = itemView.findViewById(R.id.isla);
            nombreMercado = itemView.findViewById(R.id.nombreMercado);
            municipio = itemView.findViewById(R.id.municipio);

        }

        public void setOnPVNombreClickListener(final HashMap<String, String> puntoventa, final int position, final OnPVNombreClickListener onPVNombreClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onPVNombreClickListener.OnPVNombreClick(puntoventa, position);

                }
            });
        }
    }
}
