package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the splash layout in immersive full screen for SPLASH_SCREEN_DELAY ms, then opens
 * HomeActivity and closes itself.
 */
public class SplashScreen extends AppCompatActivity {

    Context context;


    /** Duration of wait */
    private static final long SPLASH_SCREEN_DELAY = 1000; // 1 segundo

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;

        // Observa cuando estamos de vuelta de hacer un popup con el modo inmersivo.
        // La idea es, mantener la interfaz en pantalla completa.

        //Estas líneas mantienen un modo inmersivo también cuando cambiamos de pantalla o nos salimos a la home

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();


        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Si se ha perdido la pantalla completa, restauramos el modo inmersivo.

                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    // The same six flags as above, so the restored state matches the initial one.
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });

        setContentView(R.layout.splashscreen);


        // run() executes on the Timer's own thread, not on the UI thread.
        final TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {

                    // Pasamos a la pantalla principal
                    Intent intent = new Intent().setClass(
                            context, HomeActivity.class);
                    startActivity(intent);
                    finish();

                }
            };

        // One-shot timer. Its thread is stopped by cancel() in onDestroy.
        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    /**
     * timer is always set in onCreate, so it is not null here. Cancelling after the task has run
     * only ends the timer's thread.
     */
    @Override
    protected void onDestroy() {
        // Al salir o girar la pantalla antes de tiempo no se abre la principal (la nueva lo hará).
        timer.cancel();
        super.onDestroy();
    }

}
