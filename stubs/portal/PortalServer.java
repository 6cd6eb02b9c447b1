package portal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the group server and the groups' portal: a small HTTPS server on this machine
 * that answers from the data files in stubs/data (groups.json: group id -> the group's JSON;
 * users.json: user -> password; files/: the documents a page offers for download). Its certificate is made for localhost (see README).
 */
public class PortalServer {
    public final HttpsServer server;
    public final Map<String, JsonElement> groups;
    public final Map<String, String> users;
    /** Session cookie -> signed-in user. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** The usage-log reports received, each its form fields and the session's user. */
    public final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
    /** Forum questions received (forumtext, slideno and the query's module fields). */
    public final List<Map<String, String>> forum = new ArrayList<Map<String, String>>();
    /** The push token last received, per user. */
    public final Map<String, String> tokens = new HashMap<String, String>();
    /** Purchases: init token -> its state (product, group, user, then the committed receipt). */
    public final Map<String, Map<String, String>> purchases = new HashMap<String, Map<String, String>>();
    public final File files;
    public final File modules;

    public PortalServer(int port, File keyStore, String password, File dataDir) throws Exception {
        Gson gson = new Gson();
        groups = gson.fromJson(read(new File(dataDir, "groups.json")), new TypeToken<Map<String, JsonElement>>() {}.getType());
        users = gson.fromJson(read(new File(dataDir, "users.json")), new TypeToken<Map<String, String>>() {}.getType());
        files = new File(dataDir, "files");
        modules = new File(dataDir, "modules");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/mobileapp/webview/groups/", this::group);
        server.createContext("/mobile/android", this::portal);
        server.createContext("/files/", this::file);
        server.createContext("/", this::page);
    }

    public PortalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void group(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement group = groups.get(path.substring(path.lastIndexOf('/') + 1));
        if (group == null) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown group\"}");
        } else {
            send(exchange, 200, "application/json", new Gson().toJson(group));
        }
    }

    /** The portal's calls, chosen by the query's type and action. */
    public void portal(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String type = query.get("type");
        String user;
        synchronized (sessions) {
            user = sessions.get(session(exchange));
        }
        if ("login".equals(type)) {
            login(exchange, query.get("action"), body);
        } else if (user == null) {
            send(exchange, 401, "text/xml", "<?xml version=\"1.0\"?><error code=\"101\">session expired</error>");
        } else if ("log".equals(type)) {
            body.put("user", user);
            synchronized (log) {
                log.add(body);
            }
            send(exchange, 200, "text/plain", "ok");
        } else if ("askforum".equals(type)) {
            body.putAll(query);
            synchronized (forum) {
                forum.add(body);
            }
            send(exchange, 200, "application/json", new Gson().toJson(body));
        } else if ("fcmtoken".equals(type)) {
            synchronized (tokens) {
                tokens.put(user, body.get("fcm"));
            }
            send(exchange, 200, "text/plain", "ok");
        } else if ("buy".equals(type)) {
            buy(exchange, query, body, user);
        } else if (type == null) {
            content(exchange, query, user);
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"unknown call\"}");
        }
    }

    public void login(HttpExchange exchange, String action, Map<String, String> body) throws IOException {
        String session = session(exchange);
        boolean success;
        if ("login".equals(action)) {
            String password = users.get(body.get("username"));
            success = password != null && password.equals(body.get("password"));
            if (success) {
                session = UUID.randomUUID().toString();
                synchronized (sessions) {
                    sessions.put(session, body.get("username"));
                }
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            }
        } else if ("logout".equals(action)) {
            synchronized (sessions) {
                sessions.remove(session);
            }
            success = true;
        } else {
            synchronized (sessions) {
                success = session != null && sessions.containsKey(session);
            }
        }
        send(exchange, 200, "application/json", "{\"status\":\"" + (success ? "success" : "invalid") + "\"}");
    }

    /**
     * The portal's purchase steps as PurchaseVerifier reads them: init gives a new token, commit
     * checks the token and keeps the receipt, abort drops the token.
     */
    public void buy(HttpExchange exchange, Map<String, String> query, Map<String, String> body, String user) throws IOException {
        String action = query.get("action");
        Map<String, String> purchase;
        synchronized (purchases) {
            if ("init".equals(action)) {
                purchase = new HashMap<String, String>(query);
                purchase.putAll(body);
                purchase.put("user", user);
                purchase.put("token", UUID.randomUUID().toString());
                purchases.put(purchase.get("token"), purchase);
            } else {
                purchase = purchases.get(query.get("token"));
                if (purchase != null && "commit".equals(action)) {
                    purchase.put("receipt", body.get("receipt"));
                    purchase.put("status", "committed");
                } else if (purchase != null && "abort".equals(action)) {
                    purchases.remove(query.get("token"));
                    purchase.put("status", "aborted");
                }
            }
        }
        if (purchase == null) {
            send(exchange, 200, "application/json", "{\"error\":\"unknown token\",\"errorno\":2}");
            return;
        }
        send(exchange, 200, "application/json", "{\"error\":\"\",\"errorno\":0,\"payload\":{\"token\":\"" + purchase.get("token")
                + "\",\"product\":\"" + purchase.get("product") + "\",\"status\":\"" + (purchase.containsKey("status") ? purchase.get("status") : "init")
                + "\",\"u_id\":" + userId(user) + ",\"action\":\"" + action + "\"}}");
    }

    /**
     * The content query: the module's document (stubs/data/modules/<module>.xml), or for a group of
     * slides slides.xml with only the indexed slides whose ids the query's slides names, with the
     * signed-in user. An unknown module gets a document without it.
     */
    public void content(HttpExchange exchange, Map<String, String> query, String user) throws IOException {
        File document = new File(modules, query.containsKey("slides") ? "slides.xml" : query.get("module") + ".xml");
        String plist = document.isFile() ? read(document) : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<plist>\n</plist>";
        if (query.containsKey("slides")) {
            List<String> ids = Arrays.asList(query.get("slides").split(","));
            Matcher slide = Pattern.compile("\\s*<indexed-slide [^>]*?\\bid=\"([^\"]*)\".*?</indexed-slide>", Pattern.DOTALL).matcher(plist);
            StringBuffer kept = new StringBuffer();
            while (slide.find()) {
                slide.appendReplacement(kept, ids.contains(slide.group(1)) ? Matcher.quoteReplacement(slide.group()) : "");
            }
            plist = slide.appendTail(kept).toString();
        }
        send(exchange, 200, "text/xml", plist.replace("</plist>", " <user-info id=\"" + userId(user) + "\" level=\"1\"/>\n</plist>"));
    }

    /** A user's id: their place in users.json. */
    public int userId(String user) {
        return new ArrayList<String>(users.keySet()).indexOf(user) + 1;
    }

    /** A file of stubs/data/files, as an attachment with its type and length. */
    public void file(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(files, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Any other page of the portal: a plain page that names its path. */
    public void page(HttpExchange exchange) throws IOException {
        send(exchange, 200, "text/html", "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>");
    }

    public static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    public static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) {
                    continue;
                }
                values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return values;
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Arguments: port keystore password data-folder; runs until stopped. */
    public static void main(String[] args) throws Exception {
        new PortalServer(Integer.parseInt(args[0]), new File(args[1]), args[2], new File(args[3])).start();
        System.out.println("portal stand-in on https://localhost:" + args[0]);
    }
}
