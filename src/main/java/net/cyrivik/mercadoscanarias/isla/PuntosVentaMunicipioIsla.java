/*
 * Shows the sales points of one municipality, which arrives as a string map under the Intent extra
 * "municipio". onCreate starts a GetPuntosVenta task, then wires the back button and a
 * RecyclerView whose adapter holds the same list object, puntosventaMunicipio. The task downloads
 * and parses a JSON array into its own list off the main thread. onPostExecute then copies that
 * list into the shared one and notifies the adapter on the main thread. Tapping a row calls back
 * into this activity, which opens FichaPuntoVenta with that row's map.
 */
package net.cyrivik.mercadoscanarias.isla;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.cyrivik.mercadoscanarias.FichaPuntoVenta;
import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuntosVentaMunicipioIsla extends AppCompatActivity implements OnPuntoVentaMunicipioClickListener {
    ImageButton btnAtras;
    Context context;
    HashMap<String, String> municipio;
    /**
     * The activity owns this list and shares it by reference with the adapter. It starts empty, so
     * no rows show until onPostExecute fills it.
     */
    ArrayList<HashMap<String, String>> puntosventaMunicipio = new ArrayList<>();
    PuntosVentaMunicipioIslaAdapter puntosVentaMunicipioIslaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puntosventa_municipio);
        context = this;

        // Unchecked cast. The map must carry an "id" key, because doInBackground appends it to the
        // request. If the extra is absent, municipio is null and the background task's
        // municipio.get call throws.
        municipio = (HashMap<String, String>) getIntent().getSerializableExtra("municipio");
        Log.i("mercados", "MUNICIPIO " + municipio);

        GetPuntosVenta getPuntosVenta = new GetPuntosVenta();
        // The task starts before the adapter exists. This works because the adapter is touched
        // only in onPostExecute, which is posted to the main thread and so runs after onCreate
        // returns.
        getPuntosVenta.execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerPuntosVentaMunicipios = findViewById(R.id.recyclerPuntosVentaMunicipios);
        // The adapter keeps this list reference, so a later addAll on puntosventaMunicipio shows
        // up once notifyDataSetChanged is called.
        puntosVentaMunicipioIslaAdapter = new PuntosVentaMunicipioIslaAdapter(puntosventaMunicipio, this);

        //MANAGER
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        recyclerPuntosVentaMunicipios.setLayoutManager(manager);
        //ANIMATOR
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerPuntosVentaMunicipios.setItemAnimator(animator);
        recyclerPuntosVentaMunicipios.setAdapter(puntosVentaMunicipioIslaAdapter);
    }

    @Override
    public void OnPuntoVentaMunicipioClick(HashMap<String, String> puntoventaMunicipio, int position) {
        Intent intent = new Intent(context, FichaPuntoVenta.class);
        // HashMap is Serializable, so the whole row map travels as one extra, which the receiver
        // reads back under the key "puntoventa".
        intent.putExtra("puntoventa", puntoventaMunicipio);
        startActivity(intent);

    }

    /**
     * Runs in three steps: onPreExecute shows the spinner, doInBackground fetches and parses, and
     * onPostExecute hides the spinner and publishes the rows.
     */
    public class GetPuntosVenta extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, String>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            ProgressBar progress = findViewById(R.id.progressPVMunicipios);
            // The null check lets the task run even if the inflated layout lacks this progress id.
            if(progress != null)
                progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpURLConnection conn;
            URL url = null;
            // The English endpoint is the default, so any language other than es, de or fr keeps
            // it.
            String urlPuntos = "https://www.market-data.example/mercados/api/get_puntosventa_en_municipio_en.php?idmunicipio=";

            // The language code comes from the device's default locale; for example, a German
            // locale gives "de" and selects the _de endpoint.
            Locale current = Locale.getDefault();
            String localeIdiom = current.getLanguage();
            if (localeIdiom.equalsIgnoreCase("es")) {
                urlPuntos = "https://www.market-data.example/mercados/api/get_puntosventa_en_municipio.php?idmunicipio=";
            } else if (localeIdiom.equalsIgnoreCase("de")) {
                urlPuntos = "https://www.market-data.example/mercados/api/get_puntosventa_en_municipio_de.php?idmunicipio=";
            } else if (localeIdiom.equalsIgnoreCase("fr")) {
                urlPuntos = "https://www.market-data.example/mercados/api/get_puntosventa_en_municipio_fr.php?idmunicipio=";
            }

            final StringBuilder result = new StringBuilder();

            try {
                // The id is appended as raw query text; for example, id "7" produces a URL ending
                // in idmunicipio=7.
                url = new URL(urlPuntos +  municipio.get("id"));
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream stream = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so the lines are joined with no separator.
                    // In JSON those newlines are only whitespace, so the parsed result is
                    // unchanged.
                    result.append(line);
                }


            } catch (IOException e) {
                e.printStackTrace();
                // On a network failure leidos stays empty, so onPostExecute only hides the spinner
                // and the list stays blank.
                return null;
            }

            // The body must be a top-level JSON array of objects, each holding all sixteen keys
            // read below. getString throws JSONException when a key is missing.
            try {
                //GET ARRAY
                JSONArray puntos_array = new JSONArray(result.toString());

                //Iterating over array to fetch data of every object
                for (int i = 0; i < puntos_array.length(); i++) {
                    JSONObject puntoObject = puntos_array.getJSONObject(i);


                    // Each point becomes a flat string map. getString turns numeric values into
                    // text, so latitud and longitud are stored as strings.
                    HashMap<String, String> puntoVenta = new HashMap<>();
                    puntoVenta.put("nombre", puntoObject.getString("nombre"));
                    puntoVenta.put("isla", puntoObject.getString("isla"));
                    puntoVenta.put("municipio", puntoObject.getString("municipio"));
                    puntoVenta.put("telefono", puntoObject.getString("telefono"));
                    puntoVenta.put("direccion", puntoObject.getString("direccion"));
                    puntoVenta.put("tipoexplotacion", puntoObject.getString("tipoexplotacion"));
                    puntoVenta.put("email", puntoObject.getString("email"));
                    puntoVenta.put("horario", puntoObject.getString("horario"));
                    puntoVenta.put("web", puntoObject.getString("web"));
                    puntoVenta.put("visitas", puntoObject.getString("visitas"));
                    puntoVenta.put("productos", puntoObject.getString("productos"));
                    puntoVenta.put("comercializacion", puntoObject.getString("comercializacion"));
                    puntoVenta.put("otros", puntoObject.getString("otros"));
                    puntoVenta.put("latitud", puntoObject.getString("latitud"));
                    puntoVenta.put("longitud", puntoObject.getString("longitud"));
                    puntoVenta.put("imagen", puntoObject.getString("imagen"));


                    //Adding item to the list
                    leidos.add(puntoVenta);
                }
            } catch (final JSONException e) {
                // A JSONException ends parsing at the failing element. Entries already added to
                // leidos before it are kept and still published.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressBar progress = findViewById(R.id.progressPVMunicipios);
            if(progress != null)
                progress.setVisibility(View.GONE);
            // The rows are appended before the adapter is notified, so the redraw sees the full
            // list.
            puntosventaMunicipio.addAll(leidos);
            puntosVentaMunicipioIslaAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
