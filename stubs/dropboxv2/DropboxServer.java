// Stand-in for Dropbox's servers (API v2), which cannot be reached here: a small HTTPS server on this
// machine that answers the calls NewDropboxBackupActivity makes through the real SDK
// (users/get_current_account, files/delete, files/upload, files/list_folder, files/download) with
// the JSON the SDK reads, keeping the files in a local folder. The run points the SDK at it: its
// hosts file maps api.dropboxapi.com and content.dropboxapi.com to 127.0.0.1, and a
// com/dropbox/core/trusted-certs.raw ahead of the SDK's on the class path trusts this server's
// certificate. Settings (system properties): dropbox.v2.token, the one access token it accepts (as
// after a sign-in, which is not rebuilt); dropbox.v2.keystore, a PKCS12 key store (password
// "dropbox") with the RSA key and certificate for those host names, made once with
//   keytool -genkeypair -alias dropbox -keyalg RSA -keysize 2048 -validity 36500 -dname CN=api.dropboxapi.com
//     -ext SAN=dns:api.dropboxapi.com,dns:content.dropboxapi.com -keystore dropbox-v2.p12 -storepass dropbox
// (the .raw is that certificate's DER bytes after a 2-byte big-endian length, then two zero bytes);
// dropbox.v2.dir, the folder (else "dropbox-v2" in the temporary folder); dropbox.v2.port (443).
// Its TLS comes from the JVM's first provider: under Robolectric that is Conscrypt, whose EC
// parameters fail on the binary curves the JDK's own TLS (SunJSSE) sets up first, so a SunJSSE
// server there could not make a TLS engine and reset every connection.
package dropboxv2;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DropboxServer {

    private static final JsonFactory JSON = new JsonFactory();
    private final HttpsServer server;

    private DropboxServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server with the settings above. */
    public static DropboxServer start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        char[] password = "dropbox".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("dropbox.v2.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("dropbox.v2.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/2/", DropboxServer::handle);
        server.start();
        return new DropboxServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static File root() {
        String dir = System.getProperty("dropbox.v2.dir");
        File root = dir != null && dir.length() > 0 ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox-v2");
        root.mkdirs();
        return root;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath().substring(3);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!("Bearer " + System.getProperty("dropbox.v2.token")).equals(auth)) {
                error(ex, 401, "invalid_access_token", null);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
            String path = route.equals("files/upload") || route.equals("files/download")
                    ? path(arg) : route.startsWith("files/") ? path(new String(body, StandardCharsets.UTF_8)) : "";
            if (path.contains("/..") || path.contains("/./")) {
                send(ex, 400, "text/plain", ("Invalid path " + path).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            File file = path.isEmpty() ? root() : new File(root(), path.substring(1).toLowerCase(Locale.ROOT));
            boolean found = path.isEmpty() || file.exists();
            switch (route) {
                case "users/get_current_account":
                    json(ex, "{\"account_id\":\"dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc\",\"name\":{\"given_name\":\"Local\",\"surname\":\"Dropbox\","
                            + "\"familiar_name\":\"Local\",\"display_name\":\"Local Dropbox\",\"abbreviated_name\":\"LD\"},"
                            + "\"email\":\"local@localhost\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\","
                            + "\"referral_link\":\"https://localhost/\",\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
                            + "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}");
                    return;
                case "files/delete":
                    if (!found) {
                        error(ex, 409, "path_lookup", "not_found");
                        return;
                    }
                    String meta = metadata(file, path);
                    Files.walk(file.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
                    json(ex, meta);
                    return;
                case "files/upload":
                    file.getParentFile().mkdirs();
                    File part = new File(file.getParentFile(), "." + file.getName() + ".part");
                    Files.write(part.toPath(), body);
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    json(ex, metadata(file, path));
                    return;
                case "files/list_folder":
                    if (!found || !file.isDirectory()) {
                        error(ex, 409, "path", "not_found");
                        return;
                    }
                    StringBuilder list = new StringBuilder("{\"entries\":[");
                    for (File child : file.listFiles()) {
                        if (!child.getName().endsWith(".part")) {
                            list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                                    .append(metadata(child, path + "/" + child.getName()));
                        }
                    }
                    json(ex, list.append("],\"cursor\":\"local\",\"has_more\":false}").toString());
                    return;
                case "files/download":
                    if (!found || !file.isFile()) {
                        error(ex, 409, "path", "not_found");
                        return;
                    }
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), metadata(file, path));
                    return;
                default:
                    send(ex, 400, "text/plain", ("Unknown API function: " + route).getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** The "path" of a JSON argument, "" for the root. */
    private static String path(String json) throws IOException {
        try (JsonParser p = JSON.createParser(json == null ? "{}" : json)) {
            while (p.nextToken() != null) {
                if (p.getCurrentToken() == JsonToken.FIELD_NAME && "path".equals(p.getCurrentName())) {
                    p.nextToken();
                    String path = p.getText();
                    return path.equals("/") ? "" : path;
                }
            }
        }
        return "";
    }

    /** A file's or folder's metadata as the SDK reads it. */
    private static String metadata(File file, String path) throws IOException {
        StringWriter out = new StringWriter();
        try (JsonGenerator g = JSON.createGenerator(out)) {
            g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
            g.writeStartObject();
            g.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
            g.writeStringField("name", path.substring(path.lastIndexOf('/') + 1));
            g.writeStringField("id", "id:" + path.toLowerCase(Locale.ROOT));
            g.writeStringField("path_lower", path.toLowerCase(Locale.ROOT));
            g.writeStringField("path_display", path);
            if (file.isFile()) {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                String time = iso.format(new Date(file.lastModified()));
                g.writeStringField("client_modified", time);
                g.writeStringField("server_modified", time);
                g.writeStringField("rev", String.format("%09x", file.lastModified()));
                g.writeNumberField("size", file.length());
            }
            g.writeEndObject();
        }
        return out.toString();
    }

    /** An error as the SDK reads it: 401 an auth error, 409 a route error (tag with a sub-tag). */
    private static void error(HttpExchange ex, int status, String tag, String subTag) throws IOException {
        String error = subTag == null ? "{\".tag\":\"" + tag + "\"}"
                : "{\".tag\":\"" + tag + "\",\"" + tag + "\":{\".tag\":\"" + subTag + "\"}}";
        String summary = tag + "/" + (subTag == null ? "" : subTag + "/");
        send(ex, status, "application/json", ("{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}")
                .getBytes(StandardCharsets.UTF_8), null);
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String result) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Dropbox-Request-Id", Long.toHexString(System.nanoTime()));
        if (result != null) {
            ex.getResponseHeaders().set("Dropbox-API-Result", result);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
