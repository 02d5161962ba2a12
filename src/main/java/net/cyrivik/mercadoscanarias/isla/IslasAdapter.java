/*
 * Shows a list of islands in a RecyclerView, one row per map in the list it is given, titled with
 * the map's "nombre" and pictured with a drawable chosen from its "id". The list is held by
 * reference, so the owner can fill it later and then notify the adapter. Each bound row forwards
 * taps to the listener supplied at construction, passing that row's map and position.
 */
package net.cyrivik.mercadoscanarias.isla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class IslasAdapter extends RecyclerView.Adapter<IslasAdapter.IslasViewHolder> {

    /**
     * Island maps read by the keys "nombre" and "id"; the constructor stores the caller's list
     * itself, so later changes to it show after a notify call.
     */
    ArrayList<HashMap<String, String>> islas;
    Context context;
    OnIslaClickListener onIslaClickListener;

    public IslasAdapter(ArrayList<HashMap<String, String>> islas, OnIslaClickListener onIslaClickListener) {
        this.islas = islas;
        this.onIslaClickListener = onIslaClickListener;
    }

    @Override
    public IslasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while passing
        // the parent still applies the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.islas_list_row, parent, false);
        context = view.getContext();
        return new IslasViewHolder(view);

    }

    @Override
    public void onBindViewHolder(IslasAdapter.IslasViewHolder holder, int position) {

        HashMap<String, String> isla = islas.get(position);
        holder.titulo.setText(isla.get("nombre"));
        // Island image chosen by island id
        if (isla.get("id").equalsIgnoreCase("1"))
            holder.imageView.setImageResource(R.drawable.isla_lapalma);
        else if (isla.get("id").equalsIgnoreCase("2"))
            holder.imageView.setImageResource(R.drawable.isla_hierro);
        else if (isla.get("id").equalsIgnoreCase("3"))
            holder.imageView.setImageResource(R.drawable.isla_gomera);
        else if (isla.get("id").equalsIgnoreCase("4"))
            holder.imageView.setImageResource(R.drawable.isla_tenerife);
        else if (isla.get("id").equalsIgnoreCase("5"))
            holder.imageView.setImageResource(R.drawable.isla_grancanaria);
        else if (isla.get("id").equalsIgnoreCase("6"))
            holder.imageView.setImageResource(R.drawable.isla_fuerteventura);
        else if (isla.get("id").equalsIgnoreCase("7"))
            holder.imageView.setImageResource(R.drawable.isla_lanzarote);
        else if (isla.get("id").equalsIgnoreCase("8"))
            holder.imageView.setImageResource(R.drawable.isla_lagraciosa);

        // Called on every bind, so a recycled row gets a new listener that reports the map and
        // position of the item it now shows rather than its earlier one.
        holder.setOnIslaClickListener(isla, position, onIslaClickListener);


    }

    @Override
    public int getItemCount() {
        return islas.size();
    }

    /**
     * Holds the row's image and title views, looked up once per inflated row so each bind avoids
     * repeated findViewById calls.
     */
    public class IslasViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titulo;

        public IslasViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.img);
            titulo = view.findViewById(R.id.titulo);

        }

        public void setOnIslaClickListener(HashMap<String, String> isla, int position, OnIslaClickListener onIslaClickListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIslaClickListener.OnIslaClick(isla, position);
                }
            });
        }
    }

}
