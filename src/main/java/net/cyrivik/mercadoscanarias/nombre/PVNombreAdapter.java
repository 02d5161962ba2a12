/*
 * Shows sale points grouped under letter headings in a sectioned list. Each section is one map
 * from the caller's list: its "letra" value fills the header, and its "puntosventa" list supplies
 * one row per point showing name, island and municipality. The adapter keeps the caller's list by
 * reference rather than copying it, so the owner fills that list and then notifies the adapter.
 * One view holder class serves both header and item rows, and each bound item row passes a tap to
 * the listener with the point's map and its position inside its section.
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

public class PVNombreAdapter extends SectionedRecyclerViewAdapter<PVNombreAdapter.PuntosVentaNombreVH> {

    /**
     * Each element is one section, with "letra" holding the header text and "puntosventa" holding
     * an ArrayList of string maps. getItemCount and onBindViewHolder cast that value without a
     * check, so a value that is not an ArrayList fails with ClassCastException when the list is
     * bound.
     */
    ArrayList<HashMap<String, Object>> allPuntosVenta;
    OnPVNombreClickListener onPVNombreClickListener;

    public PVNombreAdapter(ArrayList<HashMap<String, Object>> allPuntosVenta, OnPVNombreClickListener onPVNombreClickListener) {
        this.allPuntosVenta = allPuntosVenta;
        this.onPVNombreClickListener = onPVNombreClickListener;
    }

    @Override
    public int getSectionCount() {
        return allPuntosVenta.size();
    }

    @Override
    public int getItemCount(int section) {
        // A section's row count is the size of its own points list, so a section holding 4 points
        // gives a header followed by 4 item rows.
        HashMap<String, Object> letra = allPuntosVenta.get(section);
        ArrayList<HashMap<String, String>> puntosventa = (ArrayList<HashMap<String, String>>) letra.get("puntosventa");
        return puntosventa.size();
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section == 1) {
            return 0;
        }
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public void onBindHeaderViewHolder(PuntosVentaNombreVH holder, int section, boolean expanded) {
        HashMap<String, Object> letra = allPuntosVenta.get(section);
        holder.title.setText(letra.get("letra").toString());
    }


    @Override
    public void onBindFooterViewHolder(PuntosVentaNombreVH holder, int section) {

    }


    @Override
    public void onBindViewHolder(PuntosVentaNombreVH holder, int section, int relativePosition, int absolutePosition) {
        HashMap<String, Object> letra = allPuntosVenta.get(section);
        ArrayList<HashMap<String, String>> listaPuntosventa = (ArrayList<HashMap<String, String>>) letra.get("puntosventa");
        HashMap<String, String> puntoventa = listaPuntosventa.get(relativePosition);
        holder.nombreMercado.setText(puntoventa.get("nombre"));
        holder.isla.setText(puntoventa.get("isla"));
        holder.municipio.setText(puntoventa.get("municipio"));

        // The click listener is set again on every bind, so a recycled holder always reports the
        // point it currently shows. The position passed on is relativePosition, which is counted
        // within the section and not across the whole adapter.
        holder.setOnPVNombreClickListener(puntoventa, relativePosition, onPVNombreClickListener);
    }

    @Override
    public PuntosVentaNombreVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        int layout;
        // Headers get the header layout and every other view type gets the main row layout.
        if (viewType == VIEW_TYPE_HEADER) {
            layout = R.layout.list_item_header;
        } else {
            layout = R.layout.list_item_main;
        }
        view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new PuntosVentaNombreVH(view, this);
    }

    public class PuntosVentaNombreVH extends SectionedViewHolder {
        final TextView title;
        final TextView nombreMercado;
        final TextView isla;
        final TextView municipio;
        final PVNombreAdapter adapter;

        public PuntosVentaNombreVH(View itemView, PVNombreAdapter adapter) {
            super(itemView);
            // The holder looks up all four ids in whichever layout was inflated, so any id that
            // layout lacks leaves its field null. Header binding only touches title, and item
            // binding only touches the other three fields.
            title = itemView.findViewById(R.id.title);
            nombreMercado = itemView.findViewById(R.id.nombreMercado);
            isla = itemView.findViewById(R.id.isla);
            municipio = itemView.findViewById(R.id.municipio);
            this.adapter = adapter;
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
