/*
 * Feeds a sectioned RecyclerView from the list of municipio maps. Each map becomes one section
 * whose header shows its "nombre" and whose rows are the maps in its "puntosventa" list. Counts
 * and binding read the shared list live, so they reflect it as of the last notify call. Row taps
 * are forwarded through OnMunicipioPVClickListener with the tapped point-of-sale map. Header and
 * row views share one holder class, and each bind method touches only the views of its own kind.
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

public class MunicipiosPVAdapter extends SectionedRecyclerViewAdapter<MunicipiosPVAdapter.MunicipiosPVVH> {

    /**
     * Kept by reference from the caller and never modified here.
     */
    ArrayList<HashMap<String, Object>> allPuntosVenta;

    OnMunicipioPVClickListener onMunicipioPVClickListener;

    public MunicipiosPVAdapter(ArrayList<HashMap<String, Object>> allPuntosVenta, OnMunicipioPVClickListener onMunicipioPVClickListener) {
        this.allPuntosVenta = allPuntosVenta;
        this.onMunicipioPVClickListener = onMunicipioPVClickListener;
    }

    @Override
    public int getSectionCount() {
        return allPuntosVenta.size();
    }

    @Override
    public int getItemCount(int section) {
        HashMap<String, Object> municipio = allPuntosVenta.get(section);
        // Unchecked cast: the "puntosventa" value must be an ArrayList of String maps or this
        // throws ClassCastException. A municipio with an empty list gives a header with no rows.
        ArrayList<HashMap<String, String>> puntosVenta = (ArrayList<HashMap<String, String>>) municipio.get("puntosventa");
        return puntosVenta.size();
    }

    @Override
    public void onBindHeaderViewHolder(MunicipiosPVVH holder, int section, boolean expanded) {
        HashMap<String, Object> municipio = allPuntosVenta.get(section);
        holder.title.setText(municipio.get("nombre").toString());
    }

    @Override
    public void onBindFooterViewHolder(MunicipiosPVVH holder, int section) {

    }

    @Override
    public void onBindViewHolder(MunicipiosPVVH holder, int section, int relativePosition, int absolutePosition) {
        HashMap<String, Object> municipio = allPuntosVenta.get(section);
        ArrayList<HashMap<String, String>> puntosVenta = (ArrayList<HashMap<String, String>>) municipio.get("puntosventa");
        // relativePosition indexes within the section. For example, section 2, row 0 is the first
        // point of sale of the third municipio, whatever its absolute position in the whole list.
        HashMap<String, String> puntoVenta = puntosVenta.get(relativePosition);
        holder.nombrePuntoVenta.setText(puntoVenta.get("nombre"));
        holder.isla.setText(puntoVenta.get("isla"));
        holder.municipio.setText(puntoVenta.get("municipio"));

        // Set again on every bind because holders are recycled. The listener captures this bind's
        // map and relativePosition, which is what a tap reports.
        holder.setOnMunicipioPVClickListener(puntoVenta, relativePosition, onMunicipioPVClickListener);
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section == 1) {
            return 0;
        }
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public MunicipiosPVVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // VIEW_TYPE_HEADER comes from the library base class; any other view type gets the row
            // layout.
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_header, parent, false);
                break;
            default:
                view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main, parent, false);
        }
        return new MunicipiosPVVH(view, MunicipiosPVAdapter.this);
    }

    /**
     * One holder serves both layouts. findViewById yields null for ids absent from the inflated
     * layout, so title is used only by header binding and the other three only by row binding.
     */
    public class MunicipiosPVVH extends SectionedViewHolder {
        final TextView title;
        final TextView nombrePuntoVenta;
        final TextView isla;
        final TextView municipio;

        MunicipiosPVAdapter adapter;

        public MunicipiosPVVH(View itemView, MunicipiosPVAdapter adapter) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            nombrePuntoVenta = itemView.findViewById(R.id.nombreMercado);
            isla = itemView.findViewById(R.id.isla);
            municipio = itemView.findViewById(R.id.municipio);

            this.adapter = adapter;
        }

        public void setOnMunicipioPVClickListener(final HashMap<String, String> puntoVenta, final int position, final OnMunicipioPVClickListener onMunicipioPVClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMunicipioPVClickListener.OnMunicipioPVClick(puntoVenta, position);
                }
            });
        }
    }
}
