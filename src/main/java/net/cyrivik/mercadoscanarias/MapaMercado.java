/*
 * Shows one market, passed in the intent under the key mercado, as a single marker on a map
 * centred on it at zoom 15. onCreate reads the market and requests the map. onMapReady then
 * enables the my-location layer, or asks for permission with code 10 when neither location
 * permission is held. onRequestPermissionsResult enables the layer if that request is granted.
 */
package net.cyrivik.mercadoscanarias;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class MapaMercado extends AppCompatActivity implements OnMapReadyCallback
{

    Context context;
    ImageButton btnCerrar;
    private GoogleMap mMap;
    /**
     * Set in onCreate before the map can arrive, so onMapReady can rely on it. Its latitud and
     * longitud must be numeric strings, or parseDouble throws.
     */
    HashMap<String, String> mercado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mapa_mercado);
        context=this;

        // Recogemos el mercado seleccionado
        mercado = (HashMap<String, String>) getIntent().getSerializableExtra("mercado");

        // Closing goes through onBackPressed, the same as the system back key.
        btnCerrar = findViewById(R.id.btnCerrar);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finalizamos la actividad sin devolver el resultado.
                onBackPressed();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        mapFragment.getMapAsync(this);

    }

    /**
     * Matches the request code 10 used in onMapReady. mMap is checked because the layer needs the
     * map.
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
            mMap.setMyLocationEnabled(true);
        }

        // Centramos el mapa en la ubicación del mercado
        LatLng puntoMerado = new LatLng(Double.parseDouble(mercado.get("latitud")), Double.parseDouble(mercado.get("longitud")));

        // Zoom 15 frames the market closely, compared with the 12 used for the nearby map.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(puntoMerado, 15);
        mMap.moveCamera(cameraUpdate);


        String latitud = mercado.get("latitud");
        String longitud = mercado.get("longitud");
        String nombre = mercado.get("nombre");

        LatLng puntoMercado = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));

        // The marker gets no tag and no info-window listener, so tapping it only shows the name as
        // its title.
        MarkerOptions markerOptions = new MarkerOptions()
                .title(nombre)
                .position(puntoMercado)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mapa));

        if (mMap != null)
        {
            mMap.addMarker(markerOptions);
        }

    }
}
