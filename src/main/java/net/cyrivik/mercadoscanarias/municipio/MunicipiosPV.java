/*
 * Shows points of sale grouped by municipio. onCreate starts a GetPuntosVenta task and sets up a
 * sectioned RecyclerView whose adapter reads allPuntosVenta. In the background, the task downloads
 * a JSON array and parses it into one map per municipio, holding the name and a list of
 * point-of-sale maps. Back on the main thread, it appends that result to allPuntosVenta and
 * refreshes the adapter. Tapping a point of sale opens FichaPuntoVenta with that point's map as an
 * extra. The activity and its adapter share allPuntosVenta by reference, so a change to it reaches
 * the screen only after a notify call.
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

import net.cyrivik.mercadoscanarias.FichaPuntoVenta;
import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MunicipiosPV extends AppCompatActivity implements OnMunicipioPVClickListener {
    ArrayList<HashMap<String, String>> puntoVentasMunicipios = new ArrayList<>();
    /**
     * Holds one entry per municipio: key "nombre" holds its name as a String and key "puntosventa"
     * holds an ArrayList of point-of-sale maps. The adapter casts by these keys, so every entry
     * must keep this shape.
     */
    ArrayList<HashMap<String, Object>> allPuntosVenta = new ArrayList<>();

    MunicipiosPVAdapter municipiosPVAdapter;

    ImageButton btnAtras;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.municipios_pv);

        context = this;

        // execute() runs onPreExecute right away on this thread, so the spinner is found because
        // setContentView already ran. onPostExecute is posted to the main thread and cannot run
        // before onCreate returns, so municipiosPVAdapter is set before it is used even though it
        // is created below.
        new GetPuntosVenta().execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerMunicipiosPV);
        // The adapter stores this same list object, which is how the later addAll in onPostExecute
        // becomes visible to it.
        municipiosPVAdapter = new MunicipiosPVAdapter(allPuntosVenta, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(municipiosPVAdapter);
    }

    @Override
    public void OnMunicipioPVClick(HashMap<String, String> puntoVenta, int position) {
        // Only the map is sent, and position is not passed on; HashMap is Serializable, so
        // putExtra stores it under the key "puntoventa".
        Intent intent = new Intent(context, FichaPuntoVenta.class);
        intent.putExtra("puntoventa", puntoVenta);
        startActivity(intent);
    }

    /**
     * Keeps network and JSON work off the main thread and collects results in leidos, so the
     * adapter's list is never read while half filled.
     */
    public class GetPuntosVenta extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, Object>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The null check lets the task run even if the layout has no view with this id.
            ProgressBar spinner = findViewById(R.id.progressMunicipiosPV);
            if(spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // getLanguage gives a code such as "es". "es", "de" and "fr" each pick their own
            // endpoint, and any other language, for example "it", falls to the last branch.
            String currentLocale = Locale.getDefault().getLanguage();
            String puntosVentaUrl;
            if(currentLocale.equalsIgnoreCase("es")) {
                puntosVentaUrl = "https://www.market-data.example/mercados/api/get_puntosventa_municipio.php";
            } else if (currentLocale.equalsIgnoreCase("de")) {
                puntosVentaUrl = "https://www.market-data.example/mercados/api/get_puntosventa_municipio_de.php";
            } else if (currentLocale.equalsIgnoreCase("fr")) {
                puntosVentaUrl = "https://www.market-data.example/mercados/api/get_puntosventa_municipio_fr.php";
            } else {
                puntosVentaUrl = "https://www.market-data.example/mercados/api/get_puntosventa_municipio_en.php";
            }

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(puntosVentaUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                // getInputStream throws IOException for a failed connection or an HTTP error
                // status; the outer catch then leaves leidos empty.
                InputStream inputStream = urlConnection.getInputStream();

                // Decodes with the platform default charset, which is UTF-8 on Android.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();

                String line;
                // readLine strips line terminators. The joined text still parses because JSON
                // strings cannot contain raw line breaks.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }

                String output = builder.toString();

                try {
                    // Expects the shape [{"nombre": "...", "puntosventa": [{...}, ...]}, ...]; an
                    // empty array yields no sections.
                    JSONArray municipios = new JSONArray(output);

                    for(int i = 0; i < municipios.length(); i++) {
                        JSONObject municipio = municipios.getJSONObject(i);

                        HashMap<String, Object> municipioMap = new HashMap<>();
                        municipioMap.put("nombre", municipio.getString("nombre"));

                        JSONArray puntosVenta = municipio.getJSONArray("puntosventa");
                        ArrayList<HashMap<String, String>> puntosVentaList = new ArrayList<>();

                        for(int j = 0; j < puntosVenta.length(); j++) {
                            JSONObject puntoVenta = puntosVenta.getJSONObject(j);

                            HashMap<String, String> puntoVentaMap = new HashMap<>();
                            // Each point of sale must carry all sixteen keys read here. getString
                            // throws JSONException for a missing key, which abandons the rest of
                            // the parse.
                            puntoVentaMap.put("nombre", puntoVenta.getString("nombre"));
                            puntoVentaMap.put("isla", puntoVenta.getString("isla"));
                            puntoVentaMap.put("municipio", puntoVenta.getString("municipio"));
                            puntoVentaMap.put("telefono", puntoVenta.getString("telefono"));
                            puntoVentaMap.put("direccion", puntoVenta.getString("direccion"));
                            puntoVentaMap.put("tipoexplotacion", puntoVenta.getString("tipoexplotacion"));
                            puntoVentaMap.put("email", puntoVenta.getString("email"));
                            puntoVentaMap.put("horario", puntoVenta.getString("horario"));
                            puntoVentaMap.put("web", puntoVenta.getString("web"));
                            puntoVentaMap.put("visitas", puntoVenta.getString("visitas"));
                            puntoVentaMap.put("productos", puntoVenta.getString("productos"));
                            puntoVentaMap.put("comercializacion", puntoVenta.getString("comercializacion"));
                            puntoVentaMap.put("otros", puntoVenta.getString("otros"));
                            puntoVentaMap.put("latitud", puntoVenta.getString("latitud"));
                            puntoVentaMap.put("longitud", puntoVenta.getString("longitud"));
                            puntoVentaMap.put("imagen", puntoVenta.getString("imagen"));

                            puntosVentaList.add(puntoVentaMap);
                        }

                        municipioMap.put("puntosventa", puntosVentaList);

                        // A municipio is added only after all of its points parsed. A failure
                        // midway keeps earlier municipios in leidos and drops the current one and
                        // every later one.
                        leidos.add(municipioMap);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and whatever leidos holds so far is still
                    // shown.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // On a network error nothing was parsed, so onPostExecute only hides the spinner
                // and adds nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ProgressBar spinner = findViewById(R.id.progressMunicipiosPV);
            if(spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            // Appends to whatever the list already holds; notifyDataSetChanged then makes the
            // adapter recount sections and rows from it.
            allPuntosVenta.addAll(leidos);
            municipiosPVAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
