/*
 * Shows a flat list of mercado maps, one row per map with its "nombre", "isla" and "municipio"
 * values. The adapter reads the caller's list directly, so the caller changes it and then
 * notifies. Each bind attaches a click listener that hands the row's map and position to
 * OnMercadoNombreClickListener.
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

public class MercadosBuscarAdapter extends RecyclerView.Adapter<MercadosBuscarAdapter.MercadosBuscarViewHolder> {
    /**
     * The same object the caller passed; getItemCount and binding read it live, with no copy.
     */
    ArrayList<HashMap<String, String>> mercadosBuscar;

    OnMercadoNombreClickListener onMercadoNombreClickListener;

    Context context;

    public MercadosBuscarAdapter(ArrayList<HashMap<String, String>> mercadosBuscar, OnMercadoNombreClickListener onMercadoNombreClickListener) {
        this.mercadosBuscar = mercadosBuscar;
        this.onMercadoNombreClickListener = onMercadoNombreClickListener;
    }

    @Override
    public MercadosBuscarAdapter.MercadosBuscarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mercados_buscar_list_row, parent, false);
        context = view.getContext();
        return new MercadosBuscarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MercadosBuscarAdapter.MercadosBuscarViewHolder holder, int position) {
        HashMap<String, String> mercado = mercadosBuscar.get(position);

        holder.nombreMercado.setText(mercado.get("nombre"));
        holder.isla.setText(mercado.get("isla"));
        holder.municipio.setText(mercado.get("municipio"));

        // Set again on each bind because the holder may have shown another row before; the
        // captured position is the one at bind time.
        holder.setOnMercadoNombreClickListener(mercado, position, onMercadoNombreClickListener);
    }

    @Override
    public int getItemCount() {
        return mercadosBuscar.size();
    }

    /**
     * Holds the three TextViews of mercados_buscar_list_row, looked up once per holder rather than
     * on every bind.
     */
    public class MercadosBuscarViewHolder extends RecyclerView.ViewHolder {
        TextView nombreMercado, isla, municipio;

        public MercadosBuscarViewHolder(View itemView) {
            super(itemView);
            isla = itemView.findViewById(R.id.isla);
            nombreMercado = itemView.findViewById(R.id.nombreMercado);
            municipio = itemView.findViewById(R.id.municipio);
        }

        public void setOnMercadoNombreClickListener(final HashMap<String, String> mercado, final int position, final OnMercadoNombreClickListener onMercadoNombreClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMercadoNombreClickListener.OnMercadoNombreClick(mercado, position);
                }
            });
        }
    }
}
