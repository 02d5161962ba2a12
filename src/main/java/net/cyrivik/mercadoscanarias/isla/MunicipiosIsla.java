/*
 * Lists the municipalities of one island and, on a tap, opens either the markets or the sale
 * points screen for that municipality. The "origen" extra chooses both which endpoint
 * GetMunicipios queries and which activity a tap starts, so the two stay in step. GetMunicipios
 * downloads a JSON array in the background, keeps each entry's id and name, and on the main thread
 * appends them to the list shared with MunicipiosIslaAdapter.
 */
package net.cyrivik.mercadoscanarias.isla;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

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

import net.cyrivik.mercadoscanarias.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MunicipiosIsla extends AppCompatActivity implements OnMunicipioIslaClickListener {

    ImageButton btnAtras;
    HashMap<String, String> isla;
    /**
     * Expected to be "mercados" or "puntosventa", compared ignoring case; any other value loads no
     * data and makes taps do nothing.
     */
    String origen;
    ArrayList<HashMap<String, String>> municipiosIsla = new ArrayList<>();
    ArrayList<HashMap<String, String>> mercadosMuni = new ArrayList<>();
    MunicipiosIslaAdapter municipiosIslaAdapter;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.municipios_isla);

        context = this;

        isla = (HashMap<String, String>) getIntent().getSerializableExtra("isla");
        origen = getIntent().getStringExtra("origen");

        // onPostExecute is posted to the main thread and runs only after onCreate returns, so the
        // adapter created below is set before the task touches it.
        GetMunicipios getMunicipios = new GetMunicipios();
        getMunicipios.execute();

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView municipiosIslaRecyclerView = findViewById(R.id.recyclerMunicipiosIsla);
        municipiosIslaAdapter = new MunicipiosIslaAdapter(municipiosIsla, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        municipiosIslaRecyclerView.setLayoutManager(layoutManager);
        municipiosIslaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        municipiosIslaRecyclerView.setAdapter(municipiosIslaAdapter);


    }

    @Override
    public void OnMunicipioIslaClick(HashMap<String, String> municipio, int position) {

        // The municipality map carries only "id" and "nombre", which is all the next screen
        // receives.
        if (origen.equalsIgnoreCase("mercados")) {

            Intent intent = new Intent(context, MercadosMunicipioIsla.class);
            intent.putExtra("municipio", municipio);
            startActivity(intent);

        } else if (origen.equalsIgnoreCase("puntosventa")) {

            Intent intent = new Intent(context, PuntosVentaMunicipioIsla.class);
            intent.putExtra("municipio", municipio);
            startActivity(intent);
        }

    }


    /**
     * Reads isla and origen, which onCreate sets before execute is called.
     */
    public class GetMunicipios extends AsyncTask<Void, Void, Void> {

        // Lo leído pasa a la lista del adaptador en el hilo principal, en onPostExecute
        ArrayList<HashMap<String, String>> leidos = new ArrayList<>();

        /**
         * Does nothing beyond the base call; no progress indicator is shown for this load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {



            try {

                // An unknown origin leaves the URL empty, which fails as an IOException below
                String strUrl = "";

                // Example: origen "Mercados" and island id 4 select the municipality list for
                // markets with idisla=4, while "puntosventa" selects the sale point variant of the
                // endpoint.
                if (origen.equalsIgnoreCase("mercados"))
                    strUrl = "https://api.markets.example/mercados/api/get_municipios.php?idisla=" + isla.get("id");
                else if (origen.equalsIgnoreCase("puntosventa"))
                    strUrl = "https://api.markets.example/mercados/api/get_municipios_pv.php?idisla=" + isla.get("id");


                URL url = new URL(strUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String stringIterator;

                // readLine strips line breaks, so the body is joined into one line, which JSON
                // parsing tolerates.
                while ((stringIterator = bufferedReader.readLine()) != null) {
                    stringBuilder.append(stringIterator);
                }

                String strJson = stringBuilder.toString();

                try {
                    JSONArray municipios = new JSONArray(strJson);

                    // A missing "id" or "nombre" throws and ends the loop, so only objects before
                    // the bad one are kept; an empty array leaves the list empty.
                    for (int i = 0; i < municipios.length(); i++) {

                        JSONObject municipio = municipios.getJSONObject(i);

                        HashMap<String, String> hashMapMunicipio = new HashMap<String, String>();
                        hashMapMunicipio.put("id", municipio.getString("id"));
                        hashMapMunicipio.put("nombre", municipio.getString("nombre"));

                        leidos.add(hashMapMunicipio);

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

            // addAll keeps the list instance the adapter holds, so notifyDataSetChanged is enough
            // to show the new rows; on any failure leidos is empty and the screen stays blank.
            municipiosIsla.addAll(leidos);
            municipiosIslaAdapter.notifyDataSetChanged();

            super.onPostExecute(aVoid);
        }
    }


}
