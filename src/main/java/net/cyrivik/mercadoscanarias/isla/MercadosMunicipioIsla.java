/*
 * Lists the markets of one municipality and opens a market's detail screen when one is tapped.
 * onCreate reads the municipality map from the "municipio" extra, starts a GetMercados task and
 * binds a RecyclerView to the mercadosMunicipio list through MercadosMunicipioIslaAdapter. The
 * task downloads a JSON array for the municipality id from an endpoint chosen by the device
 * language, turns each object into a string map on a background thread, and on the main thread
 * appends the maps to the shared list and notifies the adapter. Tapping a row starts FichaMercado
 * with that row's map.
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

import net.cyrivik.mercadoscanarias.FichaMercado;
import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MercadosMunicipioIsla extends AppCompatActivity implements OnMercadoMunicipioClickListener {

    ImageButton btnAtras;
    /**
     * Municipality map from the launching intent; its "id" is appended to the request URL.
     */
    HashMap<String, String> municipio;
    /**
     * Backing list owned here and shared with the adapter; it starts empty and only onPostExecute
     * adds to it.
     */
    ArrayList<HashMap<String, String>> mercadosMunicipio = new ArrayList<>();
    MercadosMunicipioIslaAdapter mercadosMunicipioIslaAdapter;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mercados_municipio);

        context = this;

        municipio = (HashMap<String, String>) getIntent().getSerializableExtra("municipio");

        Log.i("mercados", "MUNICIPIO " + municipio);

        // The task starts before the adapter exists; this works because onPostExecute is posted to
        // the main thread and cannot run until onCreate returns. onPreExecute runs inside execute,
        // after setContentView, so the progress bar can already be found.
        GetMercados getMercados = new GetMercados();
        getMercados.execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView mercadosMunicipioRecyclerView = findViewById(R.id.recyclerMercadosMunicipios);
        mercadosMunicipioIslaAdapter = new MercadosMunicipioIslaAdapter(mercadosMunicipio, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mercadosMunicipioRecyclerView.setLayoutManager(layoutManager);
        mercadosMunicipioRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mercadosMunicipioRecyclerView.setAdapter(mercadosMunicipioIslaAdapter);

    }

    @Override
    public void OnMercadoMunicipioClick(HashMap<String, String> mercado, int position) {

        Intent intent = new Intent(context, FichaMercado.class);
        // The whole market map, with every key GetMercados stored, is passed on as a Serializable
        // extra, which HashMap satisfies.
        intent.putExtra("mercado", mercado);
        startActivity(intent);
    }

    /**
     * Takes no parameters and returns no result; it works only through the activity's fields and
     * leidos.
     */
    public class GetMercados extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, String>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            ProgressBar progressBar = findViewById(R.id.progressMercadosMunicipios);
            // The null check lets the task run with a layout that has no progress bar.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String strUrl = "";

            Locale locale = Locale.getDefault();
            // getLanguage gives the bare language code, so a device set to de-AT yields "de" and
            // the German endpoint, while pt-BR gives "pt" and falls through to the last branch.
            String language = locale.getLanguage();

            // Endpoint depends on the device language, English by default
            if (language.equalsIgnoreCase("es"))
                strUrl = "https://api.markets.example/mercados/api/get_mercados_en_municipio.php?idmunicipio=";
            else if (language.equalsIgnoreCase("de"))
                strUrl = "https://api.markets.example/mercados/api/get_mercados_en_municipio_de.php?idmunicipio=";
            else if (language.equalsIgnoreCase("fr"))
                strUrl = "https://api.markets.example/mercados/api/get_mercados_en_municipio_fr.php?idmunicipio=";
            else
                strUrl = "https://api.markets.example/mercados/api/get_mercados_en_municipio_en.php?idmunicipio=";



            try {
                URL url = new URL(strUrl + municipio.get("id") );
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();

                // getInputStream throws an IOException for an HTTP error status, which lands in
                // the outer catch and leaves leidos empty.
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String stringIterator;

                // readLine drops line breaks, so the lines are joined directly; this is harmless
                // for JSON, whose strings cannot hold raw newlines.
                while ((stringIterator = bufferedReader.readLine()) != null) {
                    stringBuilder.append(stringIterator);
                }

                String strJson = stringBuilder.toString();
                try {

                    // The body must be a top-level JSON array; an object or an empty body throws
                    // JSONException and nothing is added.
                    JSONArray mercados = new JSONArray(strJson);
                    for (int i = 0; i < mercados.length(); i++) {

                        JSONObject mercado = mercados.getJSONObject(i);

                        // getString throws if a key is missing, and the catch sits outside the
                        // loop, so parsing stops at the first bad object: with five objects and
                        // the third lacking "web", leidos keeps the first two. Number and boolean
                        // values are converted to their string form.
                        HashMap<String, String> hashMapMercados = new HashMap<String, String>();
                        hashMapMercados.put("nombre", mercado.getString("nombre"));
                        hashMapMercados.put("telefono", mercado.getString("telefono"));
                        hashMapMercados.put("email", mercado.getString("email"));
                        hashMapMercados.put("isla", mercado.getString("isla"));
                        hashMapMercados.put("municipio", mercado.getString("municipio"));
                        hashMapMercados.put("horario", mercado.getString("horario"));
                        hashMapMercados.put("web", mercado.getString("web"));
                        hashMapMercados.put("direccion", mercado.getString("direccion"));
                        hashMapMercados.put("accesibilidad", mercado.getString("accesibilidad"));
                        hashMapMercados.put("aparcamiento", mercado.getString("aparcamiento"));
                        hashMapMercados.put("tpublico", mercado.getString("tpublico"));
                        hashMapMercados.put("eventos", mercado.getString("eventos"));
                        hashMapMercados.put("airelibre", mercado.getString("airelibre"));
                        hashMapMercados.put("guarderia", mercado.getString("guarderia"));
                        hashMapMercados.put("infoturista", mercado.getString("infoturista"));
                        hashMapMercados.put("ipatrimonial", mercado.getString("ipatrimonial"));
                        hashMapMercados.put("otrosdatos", mercado.getString("otrosdatos"));
                        hashMapMercados.put("tipopuesto", mercado.getString("tipopuesto"));
                        hashMapMercados.put("productos", mercado.getString("productos"));
                        hashMapMercados.put("calidaddiferenciada", mercado.getString("calidaddiferenciada"));
                        hashMapMercados.put("latitud", mercado.getString("latitud"));
                        hashMapMercados.put("longitud", mercado.getString("longitud"));
                        hashMapMercados.put("imagen", mercado.getString("imagen"));

                        leidos.add(hashMapMercados);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The bar is hidden whether the download succeeded, failed or returned no markets,
            // since doInBackground catches its exceptions itself.
            ProgressBar progressBar = findViewById(R.id.progressMercadosMunicipios);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            // Appending keeps the list instance the adapter holds; notifyDataSetChanged then
            // redraws every row.
            mercadosMunicipio.addAll(leidos);
            mercadosMunicipioIslaAdapter.notifyDataSetChanged();

            super.onPostExecute(aVoid);
        }
    }
}
