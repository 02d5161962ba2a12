/*
 * Shows a single image full screen, loading the address given in the ruta extra with Glide, and
 * closes when its close button is tapped.
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class PhotoDetailActivity extends AppCompatActivity {

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail);


        try
        {
            context = this;
            //Pantalla completa
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);



            String ruta = getIntent().getStringExtra("ruta");


            ImageView imgviewPhoto = findViewById(R.id.photodetail_photo);
            Glide.with(context).load(ruta).into(imgviewPhoto); //load will load image.from URL..


            ImageButton btnCerrar = findViewById(R.id.photodetail_boton_cerrar);

            // A missing close button is tolerated; the screen can then only be left with the
            // system back key.
            if((btnCerrar != null))
            {
                btnCerrar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PhotoDetailActivity.this.finish();
                    }
                });
            }


        }
        catch (Exception e)
        {
            // Any failure during setup is only logged, so the activity stays open with whatever
            // part was already set up.
            e.printStackTrace();
        }


    }



}
