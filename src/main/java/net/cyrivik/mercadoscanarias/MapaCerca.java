/*
 * Shows a map of nearby markets and sales points and opens the detail screen of whichever marker's
 * info window is tapped. onCreate asks for the map asynchronously. When onMapReady arrives, it
 * enables the my-location layer (or requests permission with code 10, finished in
 * onRequestPermissionsResult), moves the camera to the last known position and starts GetCerca.
 * GetCerca downloads one JSON document off the main thread into the mercados and puntosVenta
 * lists. On the main thread it then turns each entry with a usable latitude into a marker tagged
 * with its data map, which the info-window listener reads back to pick the screen.
 */
package net.cyrivik.mercadoscanarias;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaCerca extends AppCompatActivity implements OnMapReadyCallback
{

    /**
     * Points at the activity so the info-window listener can create intents.
     */
    Context context;
    ImageButton btnCerrar;
    private GoogleMap mMap;
    private FusedLocationProviderClient fusedLocationProviderClient;
    HashMap<String, String> mercado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mapa_cercademi);
        context=this;

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);


        btnCerrar = findViewById(R.id.btnCerrar);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finalizamos la actividad sin devolver el resultado.
                onBackPressed();
            }
        });

        // The map arrives through onMapReady, so everything that needs mMap starts from there
        // rather than here, including the download that places markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.cercademi_mapa);
        mapFragment.getMapAsync(this);

    }

    /**
     * Completes the request made in onMapReady. Code 10 must match the one passed to
     * requestPermissions, and only the first result is checked because a single permission is
     * requested. mMap is checked because the layer can only be enabled once the map exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Con el permiso recién concedido mostramos la capa de "mi ubicación".
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Stores the map first, because the permission callback, the location listener and GetCerca
     * all use mMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Pedimos permisos de ubicación si no se hubiesen concedido.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // También si se negaron antes: los volvemos a pedir.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION }, 10);
        } else {
            // Holding either fine or coarse permission is enough to enable the layer; otherwise
            // enabling waits for onRequestPermissionsResult.
            mMap.setMyLocationEnabled(true);
        }

        // Mostramos la última ubicación conocida.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with a null location, for example when no fix is
                // cached, and the camera then stays at the map's default view. Zoom 12 is a wider
                // view than the 15 used for a single market.
                if (location != null) {
                    // Centramos la cámara en esa posición.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12);
                    mMap.moveCamera(cameraUpdate);
                }
            }
        });

        // Started only after mMap is set, so the markers added in onPostExecute have a map to go
        // on. Each call to onMapReady starts another download.
        new GetCerca().execute();

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            public void onInfoWindowClick(Marker marker)
            {
                // The tag is the HashMap stored by onPostExecute, so its tipo entry (mercado or
                // puntoventa) picks the detail screen. The whole map is passed as the extra, under
                // a key named after that type.
                HashMap<String, String> item = (HashMap<String, String>) marker.getTag();

                if (item.get("tipo").equalsIgnoreCase("mercado"))
                {
                    //Abrimos el mercado
                    Intent intent = new Intent(context, FichaMercado.class);
                    intent.putExtra("mercado",item);
                    startActivity(intent);
                }
                else if (item.get("tipo").equalsIgnoreCase("puntoventa"))
                {
                    // Abrimos el  punto de venta
                    Intent intent = new Intent(context, FichaPuntoVenta.class);
                    intent.putExtra("puntoventa",item);
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * Filled by GetCerca on its background thread and read in onPostExecute on the main thread,
     * which only runs after doInBackground returns. Nothing in this class empties them, so each
     * run of GetCerca appends to what is already there.
     */
    ArrayList<HashMap<String, String>> mercados = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> puntosVenta = new ArrayList<HashMap<String, String>>();

    /**
     * Takes no parameters and returns nothing; it passes its data only through the two lists above
     * and draws on mMap.
     */
    public class GetCerca extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {


                // Creating URL
                URL url = new URL("https://www.market-api.example/mercados/api/get_cercademi.php");

                // Creating an http connection to communicate with url
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();


                // Reading data from url
                uc.connect();
                // getInputStream throws an IOException for a failed connection or an error status.
                // That skips parsing entirely and leaves both lists as they were.
                InputStream is = uc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();

                String line;

                // readLine drops line breaks, so the lines are joined with no separator, which
                // JSON tolerates between tokens.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                String jsonStr = sb.toString();

                try
                {
                    // The body must be one object holding the arrays mercados and puntosventa. A
                    // missing array or a non-object body raises JSONException, which is caught
                    // below.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // This local array shadows the outer list of the same name, hence
                    // MapaCerca.this.mercados when adding.
                    JSONArray mercados = jsonObj.getJSONArray("mercados");

                    // Recorremos todos los mercados y generamos los hashmap con sus datos
                    for (int i = 0; i < mercados.length(); i++)
                    {

                        // getString throws when a key is absent, so an item missing any of these
                        // fields stops parsing at that point. Earlier items stay in the lists;
                        // that item and everything after it are dropped, including all sales
                        // points if it is a market.
                        JSONObject c = mercados.getJSONObject(i);

                        HashMap<String, String> mercado = new HashMap<String, String>();

                        // Añadimos al HashMap las variables del item actual
                        mercado.put("nombre",c.getString("nombre"));
                        mercado.put("telefono",c.getString("telefono"));
                        mercado.put("email",c.getString("email"));
                        mercado.put("isla", c.getString("isla"));
                        mercado.put("municipio", c.getString("municipio"));
                        mercado.put("horario",c.getString("horario"));
                        mercado.put("web",c.getString("web"));
                        mercado.put("direccion", c.getString("direccion"));
                        mercado.put("accesibilidad",c.getString("accesibilidad"));
                        mercado.put("aparcamiento",c.getString("aparcamiento"));
                        mercado.put("tpublico",c.getString("tpublico"));
                        mercado.put("eventos",c.getString("eventos"));
                        mercado.put("airelibre",c.getString("airelibre"));
                        mercado.put("guarderia",c.getString("guarderia"));
                        mercado.put("infoturista", c.getString("infoturista"));
                        mercado.put("ipatrimonial",c.getString("ipatrimonial"));
                        mercado.put("otrosdatos",c.getString("otrosdatos"));
                        mercado.put("tipopuesto",c.getString("tipopuesto"));
                        mercado.put("productos", c.getString("productos"));
                        mercado.put("calidaddiferenciada",c.getString("calidaddiferenciada"));
                        mercado.put("latitud", c.getString("latitud"));
                        mercado.put("longitud", c.getString("longitud"));
                        mercado.put("imagen", c.getString("imagen"));
                        // tipo does not come from the response; it is added here so the
                        // info-window listener can tell markets from sales points once both share
                        // the map.
                        mercado.put("tipo", "mercado");

                        // Añadimos el mercado al arraylist de mercados
                        MapaCerca.this.mercados.add(mercado);

                    }


                    // Read only after every market has parsed, so a failure in the market loop
                    // leaves this list empty.
                    JSONArray puntosVenta = jsonObj.getJSONArray("puntosventa");

                    // Recorremos  todos los puntosVenta y generamos los hashmap con sus datos
                    for (int i = 0; i < puntosVenta.length(); i++)
                    {

                        JSONObject c = puntosVenta.getJSONObject(i);

                        HashMap<String, String> puntoVenta = new HashMap<String, String>();

                        // Añadimos al HashMap las variables del item actual
                        puntoVenta.put("id", c.getString("id"));
                        puntoVenta.put("nombre",c.getString("nombre"));
                        puntoVenta.put("direccion", c.getString("direccion"));
                        puntoVenta.put("telefono", c.getString("telefono"));
                        puntoVenta.put("isla", c.getString("isla"));
                        puntoVenta.put("municipio", c.getString("municipio"));
                        puntoVenta.put("horario", c.getString("horario"));
                        puntoVenta.put("productos", c.getString("productos"));
                        puntoVenta.put("comercializacion", c.getString("comercializacion"));
                        puntoVenta.put("visitas", c.getString("visitas"));
                        puntoVenta.put("web", c.getString("web"));
                        puntoVenta.put("email", c.getString("email"));
                        puntoVenta.put("otros", c.getString("otros"));
                        puntoVenta.put("latitud", c.getString("latitud"));
                        puntoVenta.put("longitud", c.getString("longitud"));
                        puntoVenta.put("imagen", c.getString("imagen"));
                        puntoVenta.put("tipoexplotacion", c.getString("tipoexplotacion"));
                        puntoVenta.put("tipo", "puntoventa");

                        // Añadimos el punto de venta al arraylist de puntos de venta
                        MapaCerca.this.puntosVenta.add(puntoVenta);
                    }

                }
                catch (final JSONException e)
                {
                    // Parse and connection errors are only logged. onPostExecute still runs and
                    // draws whatever was added before the failure.
                    e.printStackTrace();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // Creamos los markers de mercados
            for (int i=0; i<mercados.size();i++)
            {
                String latitud = mercados.get(i).get("latitud");
                String longitud = mercados.get(i).get("longitud");
                String nombre = mercados.get(i).get("nombre");

                // A latitude equal to the string 0 marks a market with no coordinates, and it gets
                // no marker. Longitude must also parse as a double, or parseDouble throws.
                if (!latitud.equalsIgnoreCase("0"))
                {
                    LatLng puntoMerado = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .title(nombre)
                            .position(puntoMerado)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mapa));

                    if (mMap != null)
                    {
                        // The tag links the marker back to its data map for onInfoWindowClick.
                        mMap.addMarker(markerOptions).setTag(mercados.get(i));
                    }
                }

            }

            // Creamos los markers de puntos de venta
            for (int i=0; i<puntosVenta.size();i++)
            {
                String latitud = puntosVenta.get(i).get("latitud");
                String longitud = puntosVenta.get(i).get("longitud");
                String nombre = puntosVenta.get(i).get("nombre");

                // Sales points are skipped for an empty latitude as well as for 0, and they get
                // the black icon to tell them apart from markets.
                if (!latitud.equalsIgnoreCase("0") && !latitud.equalsIgnoreCase(""))
                {
                    LatLng punto = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .title(nombre)
                            .position(punto)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mapa_negro));

                    if (mMap != null)
                    {
                        mMap.addMarker(markerOptions).setTag(puntosVenta.get(i));
                    }
                }

            }

            super.onPostExecute(result);
        }

    }
}
