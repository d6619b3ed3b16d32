/*
 * Stand-in for the catalog server that the app asks at https://app.catalog-api.example (port 443).
 * Speaks TLS with the self-signed certificate for that name in stubs/server/catalog-server.p12
 * (password "catalog"; the tests trust it through javax.net.ssl.trustStore). Serves the channels
 * answer and one archive per collection, made from a data folder:
 *   <folder>/collection.properties  id, order_id, name, version, banner, content (UTF-8)
 *   <folder>/<content>              the colours file that content.json names
 *   <folder>/images/...             banners, boxes and photos, named as the app reads them (@2x)
 * Each archive holds a generated content.json and the rest of the folder. The folder is read on
 * every request, so a raised version or a changed order_id shows at the next check.
 * Run: java stubs/server/catalogserver/CatalogServer.java stubs/catalog
 */
package catalogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {
    private static final String CHANNELS = "/api/v2/channels/";
    private static final String ARCHIVES = "/archives/";

    private final File data;
    private final HttpsServer server;

    public CatalogServer(File data, int port) throws IOException, GeneralSecurityException {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
    }

    /** The server side of TLS, with the key and certificate from stubs/server/catalog-server.p12. */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "catalog".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/catalog-server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(CHANNELS)) {
            body = channels("https://" + exchange.getRequestHeaders().getFirst("Host") + ARCHIVES)
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(ARCHIVES) && path.endsWith(".zip")) {
            String name = path.substring(ARCHIVES.length(), path.length() - ".zip".length());
            for (File folder : collections()) {
                if (folder.getName().equals(name)) {
                    body = archive(folder);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The collection folders, in name order. */
    private List<File> collections() {
        List<File> folders = new ArrayList<>();
        File[] files = data.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File folder : files) {
                if (new File(folder, "collection.properties").isFile()) {
                    folders.add(folder);
                }
            }
        }
        return folders;
    }

    /** One channel holding a snapshot of each collection, on one line. */
    private String channels(String archiveBase) throws IOException {
        StringBuilder snapshots = new StringBuilder();
        for (File folder : collections()) {
            Properties p = properties(folder);
            if (snapshots.length() > 0) {
                snapshots.append(',');
            }
            snapshots.append("{\"version\":").append(p.getProperty("version"))
                    .append(",\"size\":").append(archive(folder).length)
                    .append(",\"archive\":").append(quote(archiveBase + folder.getName() + ".zip"))
                    .append(",\"collection\":{\"id\":").append(p.getProperty("id"))
                    .append(",\"order_id\":").append(p.getProperty("order_id"))
                    .append(",\"name\":").append(quote(p.getProperty("name"))).append("}}");
        }
        return "[{\"collection_snapshots\":[" + snapshots + "]}]";
    }

    private byte[] archive(File folder) throws IOException {
        Properties p = properties(folder);
        String content = "[{\"id\":" + p.getProperty("id") + ",\"order_id\":" + p.getProperty("order_id")
                + ",\"content\":" + quote(p.getProperty("content")) + ",\"banner\":" + quote(p.getProperty("banner"))
                + ",\"name\":" + quote(p.getProperty("name")) + "}]";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "content.json", content.getBytes(StandardCharsets.UTF_8));
            addFiles(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else if (!file.getName().equals("collection.properties")) {
                put(zip, prefix + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static Properties properties(File folder) throws IOException {
        Properties p = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(folder, "collection.properties")),
                StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        return p;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        File data = new File(args.length > 0 ? args[0] : "stubs/catalog");
        new CatalogServer(data, 443).start();
        System.out.println("Catalog server on port 443 serving " + data.getAbsolutePath());
    }
}
