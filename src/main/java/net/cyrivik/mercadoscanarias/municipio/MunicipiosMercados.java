/*
 * Lists markets grouped by municipality. onCreate starts GetMercados and attaches a sectioned
 * MunicipiosMercadosAdapter that shares the list allMercados. The task downloads one JSON array of
 * municipalities, each with a nested "mercados" array. It builds one map per municipality holding
 * its name and a list of market maps. onPostExecute appends these maps to allMercados and notifies
 * the adapter. Tapping a market row calls OnMunicipioMercadoClick, which opens FichaMercado with
 * that market's map.
 */
package net.cyrivik.mercadoscanarias.municipio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class MunicipiosMercados extends AppCompatActivity implements OnMunicipioMercadoClickListener {

    MunicipiosMercadosAdapter municipiosMercadosAdapter;
    ImageButton btnAtras;
    Context context;
    ArrayList<HashMap<String, String>> mercadosMunicipios = new ArrayList<>();
    ArrayList<HashMap<String, String>> municipios = new ArrayList<>();
    ArrayList<HashMap<String, String>> islas = new ArrayList<>();
    /**
     * Each element maps "nombre" to a String and "mercados" to an ArrayList of string maps, which
     * is why the values are Object. The adapter casts them back by these keys.
     */
    ArrayList<HashMap<String, Object>> allMercados = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.municipios_mercados);
        context =  this;

        GetMercados getMercados = new GetMercados();
        // Starting the task before the adapter exists is fine, because the adapter is used only in
        // onPostExecute, which runs on the main thread after onCreate returns.
        getMercados.execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerMunicipiosMercados = findViewById(R.id.recyclerMunicipiosMercados);
        // The adapter keeps this same list, so rows appended in onPostExecute appear after
        // notifyDataSetChanged.
        municipiosMercadosAdapter = new MunicipiosMercadosAdapter(allMercados, this);

        //MANAGER
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        recyclerMunicipiosMercados.setLayoutManager(manager);
        //ANIMATOR
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerMunicipiosMercados.setItemAnimator(animator);
        recyclerMunicipiosMercados.setAdapter(municipiosMercadosAdapter);
    }

    @Override
    public void OnMunicipioMercadoClick(HashMap<String, String> mercado, int position) {
        Intent intent = new Intent(context, FichaMercado.class);
        // The market's HashMap is Serializable and is sent whole under the key "mercado".
        intent.putExtra("mercado", mercado);
        startActivity(intent);
    }

    /**
     * The task shows the spinner in onPreExecute, fetches and parses in doInBackground, and hides
     * the spinner and publishes the rows in onPostExecute.
     */
    public class GetMercados extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, Object>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            ProgressBar progress = findViewById(R.id.progressMunicipiosMercados);
            if(progress != null)
                progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpURLConnection conn;
            URL url = null;
            // The English endpoint is the default, so any device language other than es, de or fr
            // keeps it.
            String urlMercados = "https://www.market-data.example/mercados/api/get_mercados_municipio_en.php";

            Locale current = Locale.getDefault();
            String localeIdiom = current.getLanguage();
            if (localeIdiom.equalsIgnoreCase("es")) {
                urlMercados = "https://www.market-data.example/mercados/api/get_mercados_municipio.php";
            } else if (localeIdiom.equalsIgnoreCase("de")) {
                urlMercados = "https://www.market-data.example/mercados/api/get_mercados_municipio_de.php";
            } else if (localeIdiom.equalsIgnoreCase("fr")) {
                urlMercados = "https://www.market-data.example/mercados/api/get_mercados_municipio_fr.php";
            }

            final StringBuilder result = new StringBuilder();

            try {
                // There are no query parameters, so one request returns every municipality
                // together with its markets.
                url = new URL(urlMercados);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream stream = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators because readLine strips the terminators,
                    // which leaves the JSON value unchanged.
                    result.append(line);
                }


            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure leidos stays empty, so onPostExecute just hides the spinner
                // and the list shows no sections.
                return null;
            }

            // The body must be a top-level array of objects, each with a "nombre" string and a
            // "mercados" array.
            try {
                //GET ARRAY
                JSONArray municipios = new JSONArray(result.toString());

                //Iterating over array to fetch data of every object
                for (int i = 0; i < municipios.length(); i++) {
                    JSONObject municipioObject = municipios.getJSONObject(i);
                    HashMap<String, Object> municipio = new HashMap<>();
                    municipio.put("nombre", municipioObject.getString("nombre"));

                    // getJSONArray throws if "mercados" is missing or is not an array. An empty
                    // array yields a section with a header and no rows.
                    JSONArray mercadosA = municipioObject.getJSONArray("mercados");
                    ArrayList<HashMap<String, String>> mercadosArray = new ArrayList<>();

                    for (int ii = 0; ii < mercadosA.length(); ii++) {
                        JSONObject mercadoObject = mercadosA.getJSONObject(ii);
                        HashMap<String, String> mercado = new HashMap<>();

                        // All twenty-three keys must be present, because getString throws
                        // JSONException on a missing key.
                        mercado.put("nombre", mercadoObject.getString("nombre"));
                        mercado.put("telefono", mercadoObject.getString("telefono"));
                        mercado.put("email", mercadoObject.getString("email"));
                        mercado.put("isla", mercadoObject.getString("isla"));
                        mercado.put("municipio", mercadoObject.getString("municipio"));
                        mercado.put("horario", mercadoObject.getString("horario"));
                        mercado.put("web", mercadoObject.getString("web"));
                        mercado.put("direccion", mercadoObject.getString("direccion"));
                        mercado.put("accesibilidad", mercadoObject.getString("accesibilidad"));
                        mercado.put("aparcamiento", mercadoObject.getString("aparcamiento"));
                        mercado.put("tpublico", mercadoObject.getString("tpublico"));
                        mercado.put("eventos", mercadoObject.getString("eventos"));
                        mercado.put("airelibre", mercadoObject.getString("airelibre"));
                        mercado.put("guarderia", mercadoObject.getString("guarderia"));
                        mercado.put("infoturista", mercadoObject.getString("infoturista"));
                        mercado.put("ipatrimonial", mercadoObject.getString("ipatrimonial"));
                        mercado.put("otrosdatos", mercadoObject.getString("otrosdatos"));
                        mercado.put("tipopuesto", mercadoObject.getString("tipopuesto"));
                        mercado.put("productos", mercadoObject.getString("productos"));
                        mercado.put("calidaddiferenciada", mercadoObject.getString("calidaddiferenciada"));
                        mercado.put("latitud", mercadoObject.getString("latitud"));
                        mercado.put("longitud", mercadoObject.getString("longitud"));
                        mercado.put("imagen", mercadoObject.getString("imagen"));

                        mercadosArray.add(mercado);

                    }
                    // The market list is stored only after every market in it has parsed. A
                    // failure inside it drops this municipality, while municipalities completed
                    // earlier stay in leidos.
                    municipio.put("mercados", mercadosArray);

                    //Adding item to allMercados
                    leidos.add(municipio);
                }
            } catch (final JSONException e) {
                // Parsing stops at the first JSONException, and whatever was already collected is
                // still published.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressBar progress = findViewById(R.id.progressMunicipiosMercados);
            if(progress != null)
                progress.setVisibility(View.GONE);
            // The sections are appended before the notify, so the adapter recounts sections and
            // items from the full list.
            allMercados.addAll(leidos);
            municipiosMercadosAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
