package oneart;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend server "OneArt" (every host name of the code, mapped to this
 * machine by stubs/hosts): answers the API on https://127.0.0.1:443 (certificate from
 * stubs/keystore.p12) and images on http://127.0.0.1:80 too, routing on the path alone, so
 * /OneArt/X, /app/X and /api/X are the same. POST = an API call (form or multipart, refused with
 * 403 over plain HTTP), GET = a stored image or an ad.
 * Settings (system properties): oneart.data (stubs/oneart-data.json: about text, ads, plans),
 * oneart.ads (stubs/adUpload), oneart.files (uploads; a new temp folder by default),
 * oneart.outbox (the SMS outbox, target/sms-outbox.txt), oneart.keystore (stubs/keystore.p12).
 */
public class OneArtServer {

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final OneArtData data;
    private final File ads, files;

    OneArtServer(OneArtData data, File ads, File files) {
        this.data = data;
        this.ads = ads;
        this.files = files;
    }

    public static void main(String[] args) throws Exception {
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (BindException e) {
            System.out.println("OneArt: ports 80/443 are taken, using the server already running there");
            System.exit(0);
            return;
        }
        File files = System.getProperty("oneart.files") != null ? new File(System.getProperty("oneart.files"))
                : Files.createTempDirectory("oneart-files").toFile();
        File outbox = new File(System.getProperty("oneart.outbox", "target/sms-outbox.txt"));
        OneArtServer server = new OneArtServer(new OneArtData(new File(System.getProperty("oneart.data",
                "stubs/oneart-data.json")), files, outbox), new File(System.getProperty("oneart.ads", "stubs/adUpload")), files);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("oneart.keystore", "stubs/keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("OneArt stand-in on http://127.0.0.1:80 and https://127.0.0.1:443; uploads in "
                + files.getAbsolutePath() + "; SMS outbox " + outbox.getAbsolutePath());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceFirst("^/(OneArt|app|api)/", "");
            if ("GET".equals(x.getRequestMethod())) {
                File f = path.startsWith("adUpload/") ? new File(ads, path.substring(9)) : new File(files, path);
                send(x, f.isFile() ? 200 : 404, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            if (!(x instanceof HttpsExchange)) {
                send(x, 403, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            Map<String, List<OneArtData.Upload>> uploads = new HashMap<String, List<OneArtData.Upload>>();
            byte[] body = readAll(x.getRequestBody());
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, uploads);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            JsonObject answer = data.call(path.substring(path.lastIndexOf('/') + 1), params, uploads);
            System.out.println("POST " + x.getRequestURI().getPath() + " " + params.keySet() + " -> "
                    + (answer == null ? "404" : answer.get("status") + " " + answer.get("message").getAsString()));
            send(x, answer == null ? 404 : 200, "application/json;charset=UTF-8",
                    answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace(); // the HttpServer would drop it silently and only close the connection
            throw e;
        } finally {
            x.close();
        }
    }

    /** Splits a multipart/form-data body: text parts (UTF-8) into params, file parts into uploads by part name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, List<OneArtData.Upload>> uploads) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(next - 2 - (headEnd + 4), 0)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            Matcher name = NAME.matcher(head), file = FILE_NAME.matcher(head);
            if (name.find() && file.find()) {
                if (!uploads.containsKey(name.group(1))) {
                    uploads.put(name.group(1), new ArrayList<OneArtData.Upload>());
                }
                uploads.get(name.group(1)).add(new OneArtData.Upload(file.group(1), content));
            } else if (name.find(0)) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
