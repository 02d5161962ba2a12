/*
 * Shows every market grouped under letter headings, downloaded once from a web service, and lets
 * the user swap that list for keyword search results. onCreate starts GetMercados and attaches a
 * sectioned adapter that shares the allMercados list, so GetMercados only has to fill that list on
 * the main thread and notify. The search button opens a dialog whose accepted text runs
 * BuscarMercados, which installs an adapter over mercadosBuscar. The limpiar flag records which
 * list is showing, so the next press of the button restores the full list instead of searching. A
 * tap on a row in either list ends in OnMercadoNombreClick, which opens the detail screen with
 * that market's map.
 */
package net.cyrivik.mercadoscanarias.nombre;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.cyrivik.mercadoscanarias.FichaMercado;
import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MercadosNombre extends AppCompatActivity implements OnMercadoNombreClickListener {

    /**
     * One map per letter section: key "letra" holds the heading string and key "mercados" holds
     * the ArrayList of market maps under it. The same list object is handed to
     * MercadosNombreAdapter, so it has to be changed in place; reassigning the field would leave
     * the adapter reading the old list.
     */
    ArrayList<HashMap<String, Object>> allMercados = new ArrayList<>();

    ArrayList<HashMap<String, String>> mercadoLetra = new ArrayList<>();
    ArrayList<HashMap<String, String>> municipios = new ArrayList<>();
    ArrayList<HashMap<String, String>> islas = new ArrayList<>();
    /**
     * Backing list for search results, cleared and refilled by each BuscarMercados run so only the
     * latest search is shown.
     */
    ArrayList<HashMap<String, String>> mercadosBuscar = new ArrayList<>();
    ImageButton btnBuscar;
    /**
     * True while search results are on screen or a search has been submitted; decides whether
     * btnBuscar opens the search dialog or restores the full list.
     */
    boolean limpiar = false;
    RecyclerView recyclerView;
    Context context;

    MercadosNombreAdapter mercadosNombreAdapter;
    MercadosBuscarAdapter mercadosBuscarAdapter;

    ImageButton btnAtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mercados_nombre);
        context = this;

        // setNavigationBarColor exists only from API 21, hence the version check; older devices
        // keep the default bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            window.setNavigationBarColor(getResources().getColor(R.color.colorNegroBaseMenu));

        }

        // Starts the download before the adapter is built below. This works because onPostExecute
        // is delivered on the main thread after onCreate has returned, by which time
        // mercadosNombreAdapter is assigned.
        new GetMercados().execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerMercadosNombre);
        // The adapter reads allMercados directly, so it starts with zero sections and fills in
        // once GetMercados adds them.
        mercadosNombreAdapter = new MercadosNombreAdapter(allMercados, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mercadosNombreAdapter);

        btnBuscar = findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While search results are shown, the button restores the full list
                if(limpiar){

                    // Reattaching the original adapter brings back the full list without
                    // downloading again, since allMercados is still populated.
                    recyclerView.setAdapter(mercadosNombreAdapter);
                    btnBuscar.setImageResource(R.drawable.icon_buscar);
                    limpiar = false;

                }else {

                    // A fresh dialog and input view are inflated on every press, so no text from
                    // an earlier search carries over.
                    AlertDialog.Builder dB = new AlertDialog.Builder(context, R.style.AlertStyle);

                    View inflate = getLayoutInflater().inflate(R.layout.buscar_alert, null);

                    dB.setView(inflate);

                    final EditText buscar = inflate.findViewById(R.id.buscar);
                    final Button aceptar = inflate.findViewById(R.id.btnAceptar);

                    AlertDialog dialog = dB.create();

                    dialog.show();

                    buscar.requestFocus();
                    // Keeps the soft keyboard open for the focused field as soon as the dialog
                    // appears.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Counts raw characters, spaces included: "ab" shows the error and
                            // leaves the dialog open, while "abc" or even "  a" starts a search.
                            if(buscar.getText().length()>=3){

                                // The query reaches the task as params[0]; each search needs a new
                                // task instance because an AsyncTask can be executed only once.
                                new BuscarMercados().execute(buscar.getText().toString());

                                dialog.dismiss();

                                // The icon and flag switch at once, before results arrive;
                                // BuscarMercados.onPostExecute sets them again when it swaps
                                // adapters.
                                btnBuscar.setImageResource(R.drawable.cancelarzoom_imagen);
                                limpiar = true;

                            }else{

                                buscar.setError("Debe tener al menos 3 caracteres.");

                            }

                        }
                    });

                }

            }
        });

    }

    /**
     * Serves taps from both the sectioned list and the search list. The HashMap goes into the
     * intent as a Serializable extra under the key "mercado"; position is not used here.
     */
    @Override
    public void OnMercadoNombreClick(HashMap<String, String> mercado, int position) {

        Intent i = new Intent(context, FichaMercado.class);
        i.putExtra("mercado", mercado);
        startActivity(i);

    }

    /**
     * Downloads the full letter-grouped market list off the main thread and hands it to
     * allMercados on the main thread.
     */
    public class GetMercados extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, Object>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // Looked up on each call and null-checked, so the task still runs if the layout has no
            // view with this id.
            ProgressBar progressBar = findViewById(R.id.progressMercadosNombre);

            if(progressBar!=null) {

                progressBar.setVisibility(View.VISIBLE);

            }
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            String strUrl = "";

            // The endpoint follows the device language: "es", "de" and "fr" each get their own
            // URL, and any other code, for example "pt", falls through to the English one.
            String language = Locale.getDefault().getLanguage();

            if(language.equalsIgnoreCase("es")){

                strUrl = "https://api.market-data.example/mercados/api/get_mercados.php";

            }else if(language.equalsIgnoreCase("de")){

                strUrl = "https://api.market-data.example/mercados/api/get_mercados_de.php";

            }else if(language.equalsIgnoreCase("fr")){

                strUrl = "https://api.market-data.example/mercados/api/get_mercados_fr.php";

            }else{

                strUrl = "https://api.market-data.example/mercados/api/get_mercados_en.php";

            }

            try {

                HttpURLConnection urlConnection = null;

                StringBuilder result = new StringBuilder();

                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;

                // readLine strips line breaks, so the body is joined into one string; JSON treats
                // those breaks as whitespace, so parsing is unaffected.
                while ((line = bufferedReader.readLine()) != null) {

                    result.append(line);

                }

                try{

                    final String MERCADOS = "mercados";
                    // Expected shape: a top-level array of objects, each with a "letra" string and
                    // a "mercados" array of market objects.
                    JSONArray jsonArrayLetras = new JSONArray(result.toString());

                    for(int i=0;i < jsonArrayLetras.length();i++) {

                        JSONObject jsonObject = jsonArrayLetras.getJSONObject(i);

                        HashMap<String, Object> mapLetra = new HashMap<>();

                        mapLetra.put("letra", jsonObject.getString("letra"));

                        JSONArray jsonArray = jsonObject.getJSONArray(MERCADOS);

                        ArrayList<HashMap<String, String>> mercadosNombre = new ArrayList<>();

                        for (int ix = 0; ix < jsonArray.length(); ix++) {

                            JSONObject json = jsonArray.getJSONObject(ix);

                            HashMap<String, String> map = new HashMap<>();

                            // getString throws if any of these keys is absent, which ends the
                            // whole loop in the catch below. Sections finished before the bad
                            // entry stay in leidos; the failing section and every one after it are
                            // dropped.
                            map.put("nombre",json.getString("nombre"));
                            map.put("telefono",json.getString("telefono"));
                            map.put("email",json.getString("email"));
                            map.put("isla",json.getString("isla"));
                            map.put("municipio",json.getString("municipio"));
                            map.put("horario",json.getString("horario"));
                            map.put("web",json.getString("web"));
                            map.put("direccion",json.getString("direccion"));
                            map.put("accesibilidad",json.getString("accesibilidad"));
                            map.put("aparcamiento",json.getString("aparcamiento"));
                            map.put("tpublico",json.getString("tpublico"));
                            map.put("eventos",json.getString("eventos"));
                            map.put("airelibre",json.getString("airelibre"));
                            map.put("guarderia",json.getString("guarderia"));
                            map.put("infoturista",json.getString("infoturista"));
                            map.put("ipatrimonial",json.getString("ipatrimonial"));
                            map.put("otrosdatos",json.getString("otrosdatos"));
                            map.put("tipopuesto",json.getString("tipopuesto"));
                            map.put("productos",json.getString("productos"));
                            map.put("calidaddiferenciada",json.getString("calidaddiferenciada"));
                            map.put("latitud",json.getString("latitud"));
                            map.put("longitud",json.getString("longitud"));
                            map.put("imagen",json.getString("imagen"));

                            mercadosNombre.add(map);

                        }

                        // Stored as Object in the section map; MercadosNombreAdapter casts it back
                        // to a list of maps.
                        mapLetra.put(MERCADOS, mercadosNombre);

                        leidos.add(mapLetra);

                    }

                }catch (JSONException e){

                    e.printStackTrace();

                }

            } catch (IOException e) {

                // A network failure, including a bad URL, since MalformedURLException is an
                // IOException, leaves leidos empty, so onPostExecute hides the spinner and the
                // list stays empty.
                e.printStackTrace();

            }

            return null;

        }


        @Override
        protected void onPostExecute(Void aVoid) {

            ProgressBar progressBar = findViewById(R.id.progressMercadosNombre);

            if(progressBar!=null) {

                progressBar.setVisibility(View.GONE);

            }

            // Appends rather than replaces; this is the only place allMercados is filled, from the
            // single task that onCreate starts.
            allMercados.addAll(leidos);

            mercadosNombreAdapter.notifyDataSetChanged();

            super.onPostExecute(aVoid);

        }
    }

    /**
     * Runs one keyword search against the server and shows the flat result list in place of the
     * sectioned one.
     */
    public class BuscarMercados extends AsyncTask<String, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, String>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            ProgressBar progressBar = findViewById(R.id.progressMercadosNombre);

            if(progressBar!=null) {

                progressBar.setVisibility(View.VISIBLE);

            }
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {

            String strUrl = "https://api.market-data.example/mercados/api/buscar_mercados.php?cadena=";

            try {

                // The query is form-URL-encoded as UTF-8, so "pan de" is sent as "pan+de".
                String resultUrl = strUrl.concat(URLEncoder.encode(params[0], "UTF-8"));

                HttpURLConnection urlConnection = null;

                StringBuilder result = new StringBuilder();

                URL url = new URL(resultUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    result.append(line);

                }

                try{

                    // The response is a flat array of market objects with the same keys as in
                    // GetMercados; a missing key stops parsing at that entry and keeps the results
                    // before it.
                    JSONArray jsonArray = new JSONArray(result.toString());

                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject json = jsonArray.getJSONObject(i);

                        HashMap<String, String> mapMercado = new HashMap<>();

                        mapMercado.put("nombre", json.getString("nombre"));
                        mapMercado.put("telefono", json.getString("telefono"));
                        mapMercado.put("email", json.getString("email"));
                        mapMercado.put("isla", json.getString("isla"));
                        mapMercado.put("municipio", json.getString("municipio"));
                        mapMercado.put("horario", json.getString("horario"));
                        mapMercado.put("web", json.getString("web"));
                        mapMercado.put("direccion", json.getString("direccion"));
                        mapMercado.put("accesibilidad", json.getString("accesibilidad"));
                        mapMercado.put("aparcamiento", json.getString("aparcamiento"));
                        mapMercado.put("tpublico", json.getString("tpublico"));
                        mapMercado.put("eventos", json.getString("eventos"));
                        mapMercado.put("airelibre", json.getString("airelibre"));
                        mapMercado.put("guarderia", json.getString("guarderia"));
                        mapMercado.put("infoturista", json.getString("infoturista"));
                        mapMercado.put("ipatrimonial", json.getString("ipatrimonial"));
                        mapMercado.put("otrosdatos", json.getString("otrosdatos"));
                        mapMercado.put("tipopuesto", json.getString("tipopuesto"));
                        mapMercado.put("productos", json.getString("productos"));
                        mapMercado.put("calidaddiferenciada", json.getString("calidaddiferenciada"));
                        mapMercado.put("latitud", json.getString("latitud"));
                        mapMercado.put("longitud", json.getString("longitud"));
                        mapMercado.put("imagen", json.getString("imagen"));

                        leidos.add(mapMercado);

                    }

                }catch (JSONException e){

                    e.printStackTrace();

                }

            } catch (IOException e) {

                // On failure leidos stays empty, so the user sees an empty result list with the
                // cancel icon in place.
                e.printStackTrace();

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            ProgressBar progressBar = findViewById(R.id.progressMercadosNombre);

            if(progressBar!=null) {

                progressBar.setVisibility(View.GONE);

            }

            // Cada búsqueda muestra solo sus resultados
            mercadosBuscar.clear();
            mercadosBuscar.addAll(leidos);

            // A new search adapter is built each time over the shared mercadosBuscar list, and its
            // taps go back to this activity's OnMercadoNombreClick.
            mercadosBuscarAdapter = new MercadosBuscarAdapter(mercadosBuscar, MercadosNombre.this);
            recyclerView.setAdapter(mercadosBuscarAdapter);

            btnBuscar.setImageResource(R.drawable.cancelarzoom_imagen);
            limpiar = true;

            super.onPostExecute(aVoid);

        }

    }

}
