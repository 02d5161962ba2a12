/*
 * Shows the web page whose address arrives in the url extra inside an in-app WebView, with
 * JavaScript and zoom controls on. A button hands the same address to an external browser. The
 * back key steps back through the WebView's history before it closes the screen.
 */
package net.cyrivik.mercadoscanarias;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class Navegador extends AppCompatActivity {

    Context context;
    ImageButton btnCerrar;
    ImageButton btnNavegadorExterno;
    String url;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navegador_activity);
        context = this;

        url = getIntent().getStringExtra("url");

        Log.i("MERCADO", "URL "+url);

        btnCerrar = findViewById(R.id.btnCerrar);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finalizamos la actividad sin devolver el resultado.
                onBackPressed();
            }
        });

        btnNavegadorExterno = findViewById(R.id.btnNavegadorExterno);
        btnNavegadorExterno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the address received in the intent, not the page now shown, so after the
                // user follows links the external browser still opens the first page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        WebView myWebView = findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        myWebView.setWebViewClient(new WebViewClient());

        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        myWebView.loadUrl(url);



    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        WebView myWebView = findViewById(R.id.webView);

        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back first walks the WebView's own history and only closes the activity when
                    // there is nothing left to go back to. Returning true consumes the key so the
                    // default back handling does not also run.
                    if (myWebView.canGoBack()){
                        myWebView.goBack();
                    }else{
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
