/*
 * Feeds the letter-grouped market list to a sectioned RecyclerView: each entry of allMercados
 * becomes one section, with its "letra" value as the header and its "mercados" list as the rows.
 * The list belongs to the activity and is held by reference, so after the activity adds sections a
 * notifyDataSetChanged is enough. Binding a row attaches a click handler that passes the row's map
 * and its position within the section to the supplied listener.
 */
package net.cyrivik.mercadoscanarias.nombre;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class MercadosNombreAdapter extends SectionedRecyclerViewAdapter<MercadosNombreAdapter.MercadosNombreVH> {

    ArrayList<HashMap<String, Object>> allMercados;

    OnMercadoNombreClickListener onMercadoNombreClickListener;

    public MercadosNombreAdapter(ArrayList<HashMap<String, Object>> allMercados, OnMercadoNombreClickListener onMercadoNombreClickListener) {

        this.allMercados = allMercados;
        this.onMercadoNombreClickListener = onMercadoNombreClickListener;

    }

    @Override
    public int getSectionCount() {
        // One section per letter entry; zero until the download finishes.
        return allMercados.size();
    }

    @Override
    public int getItemCount(int section) {

        HashMap<String, Object> letra = allMercados.get(section);

        // Unchecked cast of the value stored under "mercados"; it relies on every section map
        // carrying that list.
        ArrayList<HashMap<String, String>> mercados = (ArrayList<HashMap<String, String>>) letra.get("mercados");

        return mercados.size();
    }

    @Override
    public void onBindHeaderViewHolder(MercadosNombreVH holder, int section, boolean expanded) {

        HashMap<String, Object> letra = allMercados.get(section);

        holder.title.setText(letra.get("letra").toString());
    }

    @Override
    public void onBindViewHolder(MercadosNombreVH holder, final int section, int relativePosition, int absolutePosition) {

        HashMap<String, Object> letra = allMercados.get(section);

        ArrayList<HashMap<String, String>> mercados = (ArrayList<HashMap<String, String>>) letra.get("mercados");

        // relativePosition counts from 0 inside the section: the third market under a heading gets
        // 2, whatever headers and sections come before it.
        HashMap<String, String> mercado = mercados.get(relativePosition);

        holder.nombreMercado.setText(mercado.get("nombre"));
        holder.isla.setText(mercado.get("isla"));
        holder.municipio.setText(mercado.get("municipio"));
        // The click listener is replaced on every bind, so a recycled row reports the market it
        // currently shows. The position passed on is the in-section one, not the adapter position.
        holder.setOnMercadoNombreClickListener(mercado, relativePosition, onMercadoNombreClickListener);

    }

    @Override
    public void onBindFooterViewHolder(MercadosNombreVH holder, int section) {

    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section == 1)
            // Return a custom view type ID for section 1 items
            return 0;
        // Otherwise behave normally
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public MercadosNombreVH onCreateViewHolder(ViewGroup parent, int viewType) {

        final int layout;

        // Header rows get the header layout; every other view type uses the item layout.
        switch (viewType) {

            case VIEW_TYPE_HEADER:
                layout = R.layout.list_item_header;
                break;
            default:
                layout = R.layout.list_item_main;
                break;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // One holder class serves both layouts. findViewById returns null for views the inflated
        // layout lacks, so headers should touch only title and rows only the other three views.
        return new MercadosNombreVH(v, this);

    }

    public class MercadosNombreVH extends SectionedViewHolder {

        final TextView title;
        final TextView nombreMercado;
        final TextView isla;
        final TextView municipio;
        final MercadosNombreAdapter adapter;

        public MercadosNombreVH(View view, MercadosNombreAdapter adapter) {

            super(view);

            title = view.findViewById(R.id.title);

            nombreMercado = view.findViewById(R.id.nombreMercado);
            isla = view.findViewById(R.id.isla);
            municipio = view.findViewById(R.id.municipio);

            this.adapter = adapter;

        }

        public void setOnMercadoNombreClickListener(final HashMap<String, String> mercado, final int position, final OnMercadoNombreClickListener onMercadoNombreClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onMercadoNombreClickListener.OnMercadoNombreClick(mercado, position);

                }
            });
        }
    }
}
