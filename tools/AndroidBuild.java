/*
 * Run with the target folder as its only argument. First it rewrites every library in
 * target/antiguas into target/jetificadas. Next, each library from aars and then jetificadas is
 * handled: a plain jar only adds classes, while an aar is opened so its res folder becomes an
 * extra -S and its manifest package joins --extra-packages. Test aars are opened only for their
 * classes. A single aapt run then builds R and the resource package, and a non-zero exit throws.
 * Every folder is read in sorted order, so the -S order and overwrite order are the same on every
 * run.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Los pasos de la compilación de Android que Maven no tiene, sobre la carpeta target/ que recibe:
 * pasa a AndroidX con Jetifier las librerías hechas sobre la antigua support library (target/antiguas),
 * abre los .aar (clases en classes/, las de target/aars-test en test-libs/) y genera R y el
 * paquete de recursos mercadoscanarias.ap_ con el aapt de Debian.
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        // args[0] is required; without it the build stops at once.
        Path target = Path.of(args[0]);
        Path classes = target.resolve("classes");
        Path jetificadas = target.resolve("jetificadas");

        // One mapping per file, keeping its file name under jetificadas.
        Set<FileMapping> mapeos = new HashSet<>();
        for (Path antigua : lista(target.resolve("antiguas"))) {
            mapeos.add(new FileMapping(antigua.toFile(), jetificadas.resolve(antigua.getFileName()).toFile()));
        }
        // Makes the output folder the mappings point into.
        Files.createDirectories(jetificadas);
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
                false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(mapeos, true, false);

        // The aars come first, then the jetified ones, each group sorted by path.
        List<Path> librerias = lista(target.resolve("aars"));
        librerias.addAll(lista(jetificadas));
        List<String> comando = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> paquetes = new ArrayList<>();
        for (Path libreria : librerias) {
            // A jar has no resources or manifest, so it adds nothing to the aapt command.
            if (libreria.toString().endsWith(".jar")) {
                descomprime(libreria, classes);
                continue;
            }
            Path carpeta = abreAar(libreria, target, classes);
            Path res = carpeta.resolve("res");
            // A missing or empty res folder adds no -S.
            if (Files.isDirectory(res) && lista(res).size() > 0) {
                comando.add("-S");
                comando.add(res.toString());
            }
            // Takes the first package="..." attribute in the manifest text, e.g.
            // package="androidx.core" gives "androidx.core". A manifest without one adds nothing.
            Matcher paquete = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(carpeta.resolve("AndroidManifest.xml")));
            if (paquete.find()) {
                paquetes.add(paquete.group(1));
            }
        }
        // Test aars are only unpacked; their resources and packages are never passed to aapt.
        for (Path aar : lista(target.resolve("aars-test"))) {
            abreAar(aar, target, target.resolve("test-libs"));
        }

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // The packages are joined with ':', e.g. "a.b:c.d". -J writes the R sources into
        // generated-sources/r.
        comando.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r.toString(),
                "--extra-packages", String.join(":", paquetes), "-F", target.resolve("mercadoscanarias.ap_").toString()));
        // inheritIO sends aapt's output and errors straight to this process's console.
        Process aapt = new ProcessBuilder(comando).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt ha fallado: " + comando);
        }
    }

    /** Abre un .aar en target/aar/NOMBRE y pone sus clases (classes.jar y libs/*.jar) en destino. */
    static Path abreAar(Path aar, Path target, Path destino) throws IOException {
        // replace removes every ".aar" in the name, e.g. "core-1.0.aar" gives folder "core-1.0".
        Path carpeta = target.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
        descomprime(aar, carpeta);
        // The libs jars are unpacked before classes.jar, so a class found in both ends up as the
        // copy from classes.jar.
        for (Path jar : lista(carpeta.resolve("libs"))) {
            descomprime(jar, destino);
        }
        // An aar without classes.jar is still opened, and its folder is still returned for its res
        // and manifest.
        if (Files.exists(carpeta.resolve("classes.jar"))) {
            descomprime(carpeta.resolve("classes.jar"), destino);
        }
        return carpeta;
    }

    /**
     * Returns a new, mutable list, so callers can addAll to it. A missing folder gives an empty
     * one.
     */
    static List<Path> lista(Path carpeta) throws IOException {
        if (!Files.isDirectory(carpeta)) {
            return new ArrayList<>();
        }
        // Closing the stream releases the directory handle.
        try (Stream<Path> s = Files.list(carpeta)) {
            return s.sorted().collect(Collectors.toCollection(ArrayList::new));
        }
    }

    static void descomprime(Path zip, Path destino) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds "." and ".." segments of the entry name into the path.
                Path salida = destino.resolve(e.getName()).normalize();
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(salida.getParent());
                // A file already present, for example from an earlier archive, is overwritten.
                Files.copy(in, salida, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
