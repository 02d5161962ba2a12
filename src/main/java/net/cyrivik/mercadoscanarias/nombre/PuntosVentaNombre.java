/*
 * Lists sale points alphabetically by downloading them, grouped by letter, on a background task
 * and filling the list that the sectioned adapter displays. It also lets the user swap that list
 * for server-side search results. GetPuntosVenta picks an endpoint from the device language,
 * parses the JSON into section maps and, back on the main thread, appends them to allPuntosVenta
 * and notifies the adapter. The search button switches on limpiar: while it is false the button
 * opens a dialog whose term runs BuscarPuntosVenta, which puts an adapter over puntosVentaBuscar
 * on the RecyclerView; while it is true the button puts the full-list adapter back. Tapping a
 * point in the full list calls OnPVNombreClick, which opens FichaPuntoVenta with that point's map.
 */
package net.cyrivik.mercadoscanarias.nombre;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import net.cyrivik.mercadoscanarias.FichaPuntoVenta;
import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuntosVentaNombre extends AppCompatActivity implements OnPVNombreClickListener {

    Context context;
    ImageButton btnAtras;
    RecyclerView recyclerView;
    PVNombreAdapter pvNombreAdapter;
    /**
     * Shared by reference with pvNombreAdapter, and GetPuntosVenta appends to this same object.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<HashMap<String, Object>> allPuntosVenta = new ArrayList<>();
    /**
     * Reused across searches. Each finished search clears and refills it before building a new
     * PVBuscarAdapter over it.
     */
    ArrayList<HashMap<String, String>> puntosVentaBuscar = new ArrayList<>();
    ImageButton btnBuscar;
    PVBuscarAdapter pvBuscarAdapter;
    /**
     * True while search results are on screen. It decides whether the search button opens the
     * dialog or restores the full list.
     */
    boolean limpiar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puntosventa_nombre);
        context = this;

        // setNavigationBarColor exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNegroBaseMenu));
        }

        // Starting the task before pvNombreAdapter is assigned still works, because onPostExecute
        // runs on the main thread and cannot run until onCreate has returned and the adapter field
        // is set.
        new GetPuntosVenta().execute();

        btnAtras = findViewById(R.id.pvnombreBtnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        recyclerView = findViewById(R.id.recyclerPuntosVentaNombre);
        pvNombreAdapter = new PVNombreAdapter(allPuntosVenta, this);


        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pvNombreAdapter);


        btnBuscar = findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring reuses the existing pvNombreAdapter, so the full list comes back
                // without downloading it again.
                if (limpiar) {
                    // borrar búsqueda
                    recyclerView.setAdapter(pvNombreAdapter);
                    btnBuscar.setImageResource(R.drawable.icon_buscar);
                    limpiar = false;
                } else {
                    // buscar puntosventa
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(context, R.style.AlertStyle);
                    LayoutInflater factory = getLayoutInflater();
                    final View view = factory.inflate(R.layout.buscar_alert, null);

                    alertadd.setView(view);

                    final EditText edBuscar = view.findViewById(R.id.buscar);
                    Button acceptButton = view.findViewById(R.id.btnAceptar);

                    final AlertDialog alertDialog = alertadd.create();
                    alertDialog.show();
                    // Focus plus an always-visible soft keyboard lets the user type the term as
                    // soon as the dialog opens.
                    edBuscar.requestFocus();
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Terms shorter than three characters never reach the server. For
                            // example, "ab" keeps the dialog open with an error, while "abc"
                            // starts a search and closes it.
                            if (edBuscar.getText().length() >= 3) {
                                new BuscarPuntosVenta().execute(edBuscar.getText().toString());
                                alertDialog.dismiss();
                                // The cancel icon and limpiar are set at once, before any results
                                // arrive, so the next tap on the button restores the full list.
                                btnBuscar.setImageResource(R.drawable.cancelarzoom_imagen);
                                limpiar = true;
                            } else {
                                edBuscar.setError("Debe tener al menos 3 caracteres.");
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void OnPVNombreClick(HashMap<String, String> puntoventa, int relativePosition) {
        // Abre la ficha completa de ese punto de venta.
        Intent i = new Intent(context, FichaPuntoVenta.class);
        // HashMap is Serializable, so the whole point map travels in the Intent extra.
        i.putExtra("puntoventa", puntoventa);
        startActivity(i);

    }

    public class BuscarPuntosVenta extends AsyncTask<String, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, String>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // findViewById returns null when the layout has no view with this id, so the progress
            // bar is only shown if it exists.
            ProgressBar progressBar = findViewById(R.id.progressPuntosVentaNombre);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... param) {
            String result;

            try {
                // The term is percent-encoded as UTF-8 so spaces, accents and '&' stay inside the
                // cadena parameter. For example, "San José" is sent as "San+Jos%C3%A9".
                URL url = new URL("https://www.market-api.example/mercados/api/buscar_puntosventa.php?cadena="
                        + URLEncoder.encode(param[0], "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buffer = new StringBuilder();
                String line = "";
                // readLine drops line terminators. Joining the lines without them leaves the JSON
                // meaning unchanged, because JSON strings cannot contain raw line breaks.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
                // On a network or read failure the task returns with leidos empty. onPostExecute
                // still runs, so the user sees an empty result list instead of the previous one.
                return null;
            }

            try {
                // Getting JSON Array from URL
                JSONArray jsonArray = new JSONArray(result);
                // Every element must carry all sixteen keys. getString throws JSONException for a
                // missing key, which ends the loop, but the points parsed before that stay in
                // leidos and are still shown.
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    HashMap<String, String> puntoventa = new HashMap<>();
                    puntoventa.put("nombre", jsonObject.getString("nombre"));
                    puntoventa.put("isla", jsonObject.getString("isla"));
                    puntoventa.put("municipio", jsonObject.getString("municipio"));
                    puntoventa.put("telefono", jsonObject.getString("telefono"));
                    puntoventa.put("direccion", jsonObject.getString("direccion"));
                    puntoventa.put("tipoexplotacion", jsonObject.getString("tipoexplotacion"));
                    puntoventa.put("email", jsonObject.getString("email"));
                    puntoventa.put("horario", jsonObject.getString("horario"));
                    puntoventa.put("web", jsonObject.getString("web"));
                    puntoventa.put("visitas", jsonObject.getString("visitas"));
                    puntoventa.put("productos", jsonObject.getString("productos"));
                    puntoventa.put("comercializacion", jsonObject.getString("comercializacion"));
                    puntoventa.put("otros", jsonObject.getString("otros"));
                    puntoventa.put("latitud", jsonObject.getString("latitud"));
                    puntoventa.put("longitud", jsonObject.getString("longitud"));
                    puntoventa.put("imagen", jsonObject.getString("imagen"));
                    leidos.add(puntoventa);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressBar progressBar = findViewById(R.id.progressPuntosVentaNombre);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Cada búsqueda muestra solo sus resultados
            puntosVentaBuscar.clear();
            puntosVentaBuscar.addAll(leidos);
            // A fresh adapter is built per search, with this activity passed as the click
            // listener.
            pvBuscarAdapter = new PVBuscarAdapter(puntosVentaBuscar, PuntosVentaNombre.this);
            recyclerView.setAdapter(pvBuscarAdapter);
            super.onPostExecute(aVoid);
        }
    }


    public class GetPuntosVenta extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, Object>> leidos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            ProgressBar progressBar = findViewById(R.id.progressPuntosVentaNombre);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Averigua el idioma del sistema. Actualmente disponible en ES, EN, DE y FR
            String locale = Locale.getDefault().getLanguage();
            String strUrl;
            // The language code selects the endpoint: "es" uses the base endpoint, "de" and "fr"
            // use their suffixed endpoints, and any other code, for example "pt", falls back to
            // the "_en" endpoint.
            if (locale.equalsIgnoreCase("es")) {
                strUrl = "https://www.market-api.example/mercados/api/get_puntosventa.php";
            } else if (locale.equalsIgnoreCase("de")) {
                strUrl = "https://www.market-api.example/mercados/api/get_puntosventa_de.php";
            } else if (locale.equalsIgnoreCase("fr")) {
                strUrl = "https://www.market-api.example/mercados/api/get_puntosventa_fr.php";
            } else {
                strUrl = "https://www.market-api.example/mercados/api/get_puntosventa_en.php";
            }

            String result;

            try {
                URL url = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buffer = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
                // On a network or read failure, leidos stays empty, so onPostExecute adds nothing
                // and the list keeps whatever it already held.
                return null;
            }

            try {
                // Getting JSON Array from URL
                JSONArray jsonArray = new JSONArray(result);

                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);

                    HashMap<String, Object> mapLetra = new HashMap<>();
                    mapLetra.put("letra", jsonObject.getString("letra"));

                    JSONArray puntosventaJSON = jsonObject.getJSONArray("puntosventa");

                    ArrayList<HashMap<String, String>> puntosventa = new ArrayList<>();
                    for (int j = 0; j < puntosventaJSON.length(); j++) {
                        JSONObject jsonPVObject = puntosventaJSON.getJSONObject(j);
                        HashMap<String, String> puntoventa = new HashMap<>();
                        puntoventa.put("nombre", jsonPVObject.getString("nombre"));
                        puntoventa.put("isla", jsonPVObject.getString("isla"));
                        puntoventa.put("municipio", jsonPVObject.getString("municipio"));
                        puntoventa.put("telefono", jsonPVObject.getString("telefono"));
                        puntoventa.put("direccion", jsonPVObject.getString("direccion"));
                        puntoventa.put("tipoexplotacion", jsonPVObject.getString("tipoexplotacion"));
                        puntoventa.put("email", jsonPVObject.getString("email"));
                        puntoventa.put("horario", jsonPVObject.getString("horario"));
                        puntoventa.put("web", jsonPVObject.getString("web"));
                        puntoventa.put("visitas", jsonPVObject.getString("visitas"));
                        puntoventa.put("productos", jsonPVObject.getString("productos"));
                        puntoventa.put("comercializacion", jsonPVObject.getString("comercializacion"));
                        puntoventa.put("otros", jsonPVObject.getString("otros"));
                        puntoventa.put("latitud", jsonPVObject.getString("latitud"));
                        puntoventa.put("longitud", jsonPVObject.getString("longitud"));
                        puntoventa.put("imagen", jsonPVObject.getString("imagen"));
                        puntosventa.add(puntoventa);
                    }
                    // The section map is added to leidos only after its points loop finishes. A
                    // JSONException inside one letter therefore drops that whole letter and every
                    // letter after it, while earlier letters are kept.
                    mapLetra.put("puntosventa", puntosventa);
                    leidos.add(mapLetra);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressBar progressBar = findViewById(R.id.progressPuntosVentaNombre);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The sections are appended to the same list the adapter holds, and then
            // notifyDataSetChanged makes the adapter recount its sections and rows. Both steps run
            // on the main thread, where the adapter reads the list.
            allPuntosVenta.addAll(leidos);
            pvNombreAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
