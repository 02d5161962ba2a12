/*
 * Sectioned adapter built on the SectionedRecyclerViewAdapter library. Each municipality map in
 * allMercados becomes a section with a header from its "nombre" and one item per entry in its
 * "mercados" list. Headers inflate list_item_header, and every other view type inflates
 * list_item_main. One holder class serves both layouts, looking up all four text views. Item rows
 * carry a click listener that reports the market's map and its position within the section.
 */
package net.cyrivik.mercadoscanarias.municipio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class MunicipiosMercadosAdapter extends SectionedRecyclerViewAdapter<MunicipiosMercadosAdapter.MunicipiosMercadoVH> {

    ArrayList<HashMap<String, Object>> allMercados;
    OnMunicipioMercadoClickListener onMunicipioMercadoClickListener;

    public MunicipiosMercadosAdapter(ArrayList<HashMap<String, Object>> allMercados, OnMunicipioMercadoClickListener onMunicipioMercadoClickListener) {
        this.allMercados = allMercados;
        this.onMunicipioMercadoClickListener = onMunicipioMercadoClickListener;
    }

    @Override
    public int getSectionCount() {
        // There is one section per municipality, so there are 0 sections while the list is still
        // empty.
        return allMercados.size();
    }

    @Override
    public int getItemCount(int section) {
        // This cast relies on MunicipiosMercados storing an ArrayList under "mercados". For
        // example, a municipality with 3 markets produces 3 rows under its header.
        ArrayList<HashMap<String, String>> mercadosMunicipiosArray = (ArrayList<HashMap<String, String>>) allMercados.get(section).get("mercados");
        return mercadosMunicipiosArray.size();
    }

    @Override
    public void onBindHeaderViewHolder(MunicipiosMercadoVH holder, int section, boolean expanded) {
        HashMap<String, Object> municipio = allMercados.get(section);
        // The name is stored as a String, so toString returns it unchanged. A map without "nombre"
        // would throw here.
        holder.title.setText(municipio.get("nombre").toString());
    }

    @Override
    public void onBindFooterViewHolder(MunicipiosMercadoVH holder, int section) {
        // No footers are used.
    }

    @Override
    public void onBindViewHolder(MunicipiosMercadoVH holder, int section, int relativePosition, int absolutePosition) {
        // relativePosition counts from 0 inside the section. For example, the second market of any
        // municipality is relativePosition 1, whatever its absolutePosition.
        ArrayList<HashMap<String, String>> mercadosMunicipiosArray = (ArrayList<HashMap<String, String>>) allMercados.get(section).get("mercados");
        final HashMap<String, String> mercado = mercadosMunicipiosArray.get(relativePosition);
        holder.nombreMercado.setText(mercado.get("nombre"));
        holder.isla.setText(mercado.get("isla"));
        holder.municipio.setText(mercado.get("municipio"));

        // The listener receives the section-relative index, not the adapter-wide position.
        holder.setOnMunicipioMercadoClickListener(mercado,relativePosition,onMunicipioMercadoClickListener);
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section == 1) return 0;
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public MunicipiosMercadoVH onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // VIEW_TYPE_HEADER is the library's header type. Every other type, including the 0
        // returned above, falls to the item layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                layout = R.layout.list_item_header;
                break;
            default:
                layout = R.layout.list_item_main;
                break;
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new MunicipiosMercadoVH(v,this);
    }

    public class MunicipiosMercadoVH extends SectionedViewHolder {
        /**
         * findViewById returns null for ids absent from the inflated layout. The header binder
         * uses only title and the item binder only the other three, so each layout needs just its
         * own ids.
         */
        final TextView title,nombreMercado,isla,municipio;
        MunicipiosMercadosAdapter adapter;

        public MunicipiosMercadoVH(View itemView,MunicipiosMercadosAdapter adapter) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            nombreMercado = itemView.findViewById(R.id.nombreMercado);
            isla = itemView.findViewById(R.id.isla);
            municipio = itemView.findViewById(R.id.municipio);
            this.adapter = adapter;
        }

        /**
         * Rebound on each bind, because holders are recycled. The closure captures this row's map
         * and relative position, so a reused view reports its current market.
         */
        public void setOnMunicipioMercadoClickListener(final HashMap<String, String>  mercado,final int position,final OnMunicipioMercadoClickListener onItemClickListener){
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnMunicipioMercadoClick(mercado, position);
                }
            });
        }
    }
}
