/*
 * Loads islands, municipalities, markets and sale points from data/mercados.json under the first
 * argument. Islands and municipalities must be loaded before registros, which looks them up to add
 * each record's municipality and island names, then sorts the records with a Spanish Collator. It
 * serves these over HTTPS on loopback port 443. The API handler chooses a response by the last
 * path segment, with ".php" and any "_en", "_de" or "_fr" suffix removed; unknown names get 404
 * and runtime errors get 500. Forms with a nonblank name, phone and email are appended as JSON
 * lines under the second argument. On the first start, keytool creates a self-signed key store
 * whose DNS names come from the hosts file, plus a trust store holding its certificate.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Sustituto del servidor web de la app, que no se puede obtener aquí: un servidor HTTPS en el puerto
 * 443 de esta máquina que responde a cada URL del código a partir de stubs/data/mercados.json.
 * Uso: java -cp json.jar ServidorMercados.java CARPETA_STUBS CARPETA_TRABAJO
 * En CARPETA_TRABAJO crea su certificado (servidor.p12) y el almacén de confianza de la app
 * (confianza.p12) para los nombres de stubs/hosts, y anota las inscripciones en inscripciones.jsonl.
 */
public class ServidorMercados {

    static final String CLAVE = "mercados";
    static final Collator ORDEN = Collator.getInstance(new Locale("es"));

    static Path stubs;
    static Path trabajo;
    static Map<String, JSONObject> islas = new HashMap<>();
    static Map<String, JSONObject> municipios = new HashMap<>();
    static List<JSONObject> mercados = new ArrayList<>();
    static List<JSONObject> puntosVenta = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        stubs = Path.of(args[0]);
        trabajo = Path.of(args[1]);
        JSONObject datos = new JSONObject(Files.readString(stubs.resolve("data/mercados.json")));
        for (Object isla : datos.getJSONArray("islas")) {
            islas.put(((JSONObject) isla).getString("id"), (JSONObject) isla);
        }
        for (Object municipio : datos.getJSONArray("municipios")) {
            municipios.put(((JSONObject) municipio).getString("id"), (JSONObject) municipio);
        }
        mercados = registros(datos.getJSONArray("mercados"));
        puntosVenta = registros(datos.getJSONArray("puntosventa"));

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(contextoSsl()));
        servidor.createContext("/mercados/api/", ServidorMercados::api);
        servidor.createContext("/mercados/img_mercados/", ServidorMercados::imagen);
        servidor.createContext("/mercados/img_puntosventa/", ServidorMercados::imagen);
        servidor.start();
        System.out.println("Servidor sustituto escuchando en el puerto 443");
    }

    /** Los registros tal como los lee la app: con los nombres de su isla y su municipio. */
    static List<JSONObject> registros(JSONArray lista) {
        List<JSONObject> salida = new ArrayList<>();
        for (Object o : lista) {
            JSONObject registro = new JSONObject(((JSONObject) o).toMap());
            JSONObject municipio = municipios.get(registro.getString("idmunicipio"));
            registro.put("municipio", municipio.getString("nombre"));
            registro.put("isla", islas.get(municipio.getString("idisla")).getString("nombre"));
            salida.add(registro);
        }
        salida.sort((a, b) -> ORDEN.compare(a.getString("nombre"), b.getString("nombre")));
        return salida;
    }

    static void api(HttpExchange intercambio) throws IOException {
        try {
            String ruta = intercambio.getRequestURI().getPath();
            // get_mercados_en.php, _de y _fr dan los mismos datos que get_mercados.php
            String nombre = ruta.substring(ruta.lastIndexOf('/') + 1).replaceFirst("\\.php$", "")
                    .replaceFirst("_(en|de|fr)$", "");
            Map<String, String> parametros = parametros(intercambio.getRequestURI().getRawQuery());
            Object respuesta;
            switch (nombre) {
                case "get_mercados":
                    respuesta = agrupa(mercados, "letra", "mercados");
                    break;
                case "buscar_mercados":
                    respuesta = busca(mercados, parametros.get("cadena"));
                    break;
                case "get_mercados_municipio":
                    respuesta = agrupa(mercados, "nombre", "mercados");
                    break;
                case "get_municipios":
                    respuesta = municipiosDeIsla(mercados, parametros.get("idisla"));
                    break;
                case "get_mercados_en_municipio":
                    respuesta = enMunicipio(mercados, parametros.get("idmunicipio"));
                    break;
                case "get_puntosventa":
                    respuesta = agrupa(puntosVenta, "letra", "puntosventa");
                    break;
                case "buscar_puntosventa":
                    respuesta = busca(puntosVenta, parametros.get("cadena"));
                    break;
                case "get_puntosventa_municipio":
                    respuesta = agrupa(puntosVenta, "nombre", "puntosventa");
                    break;
                case "get_municipios_pv":
                    respuesta = municipiosDeIsla(puntosVenta, parametros.get("idisla"));
                    break;
                case "get_puntosventa_en_municipio":
                    respuesta = enMunicipio(puntosVenta, parametros.get("idmunicipio"));
                    break;
                case "get_cercademi":
                    respuesta = new JSONObject().put("mercados", new JSONArray(mercados))
                            .put("puntosventa", new JSONArray(puntosVenta));
                    break;
                case "enviar_inscripcion_v2":
                    respuesta = inscripcion(intercambio);
                    break;
                default:
                    responde(intercambio, 404, "text/plain", "No existe".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            responde(intercambio, 200, "application/json; charset=utf-8",
                    respuesta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            responde(intercambio, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Agrupa los registros por la inicial de su nombre ("letra") o por su municipio ("nombre"),
     * en orden, como [{clave: ..., lista: [registros]}].
     */
    static JSONArray agrupa(List<JSONObject> registros, String clave, String lista) {
        Map<String, JSONArray> grupos = new TreeMap<>(ORDEN);
        for (JSONObject registro : registros) {
            String grupo = clave.equals("letra")
                    ? registro.getString("nombre").substring(0, 1).toUpperCase(Locale.ROOT)
                    : registro.getString("municipio");
            grupos.computeIfAbsent(grupo, g -> new JSONArray()).put(registro);
        }
        JSONArray salida = new JSONArray();
        grupos.forEach((grupo, miembros) -> salida.put(new JSONObject().put(clave, grupo).put(lista, miembros)));
        return salida;
    }

    static JSONArray busca(List<JSONObject> registros, String cadena) {
        JSONArray salida = new JSONArray();
        for (JSONObject registro : registros) {
            if (cadena != null && registro.getString("nombre").toLowerCase(Locale.ROOT)
                    .contains(cadena.toLowerCase(Locale.ROOT))) {
                salida.put(registro);
            }
        }
        return salida;
    }

    /** Los municipios de la isla que tienen algún registro, como [{id, nombre}]. */
    static JSONArray municipiosDeIsla(List<JSONObject> registros, String idIsla) {
        Map<String, JSONObject> encontrados = new TreeMap<>(ORDEN);
        for (JSONObject registro : registros) {
            JSONObject municipio = municipios.get(registro.getString("idmunicipio"));
            if (municipio.getString("idisla").equals(idIsla)) {
                encontrados.put(municipio.getString("nombre"), new JSONObject()
                        .put("id", municipio.getString("id")).put("nombre", municipio.getString("nombre")));
            }
        }
        return new JSONArray(encontrados.values());
    }

    static JSONArray enMunicipio(List<JSONObject> registros, String idMunicipio) {
        JSONArray salida = new JSONArray();
        for (JSONObject registro : registros) {
            if (registro.getString("idmunicipio").equals(idMunicipio)) {
                salida.put(registro);
            }
        }
        return salida;
    }

    /** Anota el formulario recibido; "error" si falta (o está en blanco) el nombre, el teléfono o el email. */
    static JSONObject inscripcion(HttpExchange intercambio) throws IOException {
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> formulario = parametros(cuerpo);
        for (String obligatorio : new String[]{"nombre", "telefono", "email"}) {
            if (formulario.getOrDefault(obligatorio, "").trim().isEmpty()) {
                return new JSONObject().put("resultado", "error");
            }
        }
        Files.writeString(trabajo.resolve("inscripciones.jsonl"), new JSONObject(formulario) + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new JSONObject().put("resultado", "ok");
    }

    static void imagen(HttpExchange intercambio) throws IOException {
        Path ruta = Path.of(intercambio.getRequestURI().getPath());
        Path fichero = stubs.resolve(ruta.getParent().getFileName().toString()).resolve(ruta.getFileName().toString());
        if (Files.isRegularFile(fichero)) {
            responde(intercambio, 200, "image/png", Files.readAllBytes(fichero));
        } else {
            responde(intercambio, 404, "text/plain", "No existe".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parametros(String texto) {
        Map<String, String> salida = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) {
            return salida;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            salida.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return salida;
    }

    static void responde(HttpExchange intercambio, int codigo, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    /** Certificado propio para los nombres de stubs/hosts, hecho con keytool la primera vez. */
    static SSLContext contextoSsl() throws Exception {
        Path almacen = trabajo.resolve("servidor.p12");
        if (!Files.exists(almacen)) {
            StringBuilder nombres = new StringBuilder();
            for (String linea : Files.readAllLines(stubs.resolve("hosts"))) {
                String[] campos = linea.trim().split("\\s+");
                for (int i = 1; i < campos.length && !linea.startsWith("#"); i++) {
                    nombres.append(nombres.length() == 0 ? "SAN=" : ",").append("dns:").append(campos[i]);
                }
            }
            Files.createDirectories(trabajo);
            String certificado = trabajo.resolve("servidor.cer").toString();
            keytool("-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=Mercados de Canarias", "-ext", nombres.toString(), "-storetype", "PKCS12",
                    "-keystore", almacen.toString(), "-storepass", CLAVE, "-keypass", CLAVE);
            keytool("-exportcert", "-alias", "servidor", "-keystore", almacen.toString(), "-storepass", CLAVE,
                    "-file", certificado);
            keytool("-importcert", "-noprompt", "-alias", "servidor", "-file", certificado, "-storetype", "PKCS12",
                    "-keystore", trabajo.resolve("confianza.p12").toString(), "-storepass", CLAVE);
        }
        KeyStore claves = KeyStore.getInstance("PKCS12");
        try (InputStream entrada = Files.newInputStream(almacen)) {
            claves.load(entrada, CLAVE.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(claves, CLAVE.toCharArray());
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(kmf.getKeyManagers(), null, null);
        return contexto;
    }

    static void keytool(String... argumentos) throws Exception {
        List<String> comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        comando.addAll(List.of(argumentos));
        if (new ProcessBuilder(comando).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool ha fallado: " + comando);
        }
    }
}
