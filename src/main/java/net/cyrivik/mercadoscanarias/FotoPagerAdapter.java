/*
 * Pager adapter that shows one zoomable PhotoView page per entry in a list of drawable resource
 * names.
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class FotoPagerAdapter extends PagerAdapter {

    Context context;

    ArrayList<String> mercado;

    public FotoPagerAdapter(Context context, ArrayList<String> mercado) {
        this.context = context;
        this.mercado = mercado;
    }

    @Override
    public int getCount() {
        return mercado.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.banner_item_photo_detail, container, false);

        final String foto = mercado.get(position);
        PhotoView fotoPhoto = view.findViewById(R.id.banner_image);

        // Resolves the name to a drawable id in this package at runtime; getIdentifier returns 0
        // when no drawable has that name.
        int idImagen = context.getResources().getIdentifier(foto, "drawable", "net.cyrivik.mercadoscanarias");

        Log.i("MERCADOSCANARIAS", "FOTO MERCADO " + foto + " | " + idImagen);

        fotoPhoto.setImageResource(idImagen);



        // The inflated view is added to the container and returned as the page key, which is why
        // isViewFromObject compares by identity.
        container.addView(view);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of banner_item_photo_detail to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
