/*
 * Posts a map of fields as an url-encoded form over HttpURLConnection and returns the reply body
 * as one string. getPostDataString turns the map into the request body. sendPostRequest writes
 * that body, then reads the reply only on status 200. A non-200 status and an IOException both
 * give "", so callers get the same empty result for a failure as for an empty reply.
 */
package net.cyrivik.mercadoscanarias;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    // Envía los datos por POST como formulario (x-www-form-urlencoded) y devuelve el cuerpo de la
    // respuesta; si falla, una cadena vacía.
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {

        StringBuilder respuesta = new StringBuilder();

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // The try-with-resources closes the request stream before the response code is read.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(getPostDataString(postDataParams).getBytes("UTF-8"));
            }

            // Only exactly 200 counts as success, so a 201 or 204 also returns "".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks, so a reply of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                respuesta.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return respuesta.toString();
    }

    private String getPostDataString(HashMap<String, String> params) throws IOException {

        StringBuilder result = new StringBuilder();

        // Pairs follow HashMap iteration order, not insertion order. An empty map gives an empty
        // body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The "&" goes only between pairs, never before the first.
            if (result.length() > 0)
                result.append("&");
            // For example, key "nombre" with value "La Laguna" becomes "nombre=La+Laguna", because
            // URLEncoder writes a space as '+'.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
