/*
 * Stand-in for the game's servers (passport, account-api, sdk-passport, events-api, mstore.shop,
 * eventsapi.shop): a small HTTP server on loopback. It is not the real server; each area registers
 * the endpoints the SDK calls (LoginEndpoints, BusinessEndpoints, PurchaseEndpoints), and every answer
 * is {result, msg, data} computed from the request. interceptor() sends the SDK's requests here.
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class GameServer {

    /** One endpoint: the request's form (and query) fields in, the answer out. */
    public interface Endpoint {
        JsonObject handle(Map<String, String> form);
    }

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** Non-JSON files (a page's script, style sheet): path -> {content type, body}. */
    private final Map<String, String[]> resources = new HashMap<String, String[]>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The user ids of the accounts this server knows (LoginEndpoints creates them). */
    final Set<String> userIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    private HttpServer server;

    public GameServer() {
        LoginEndpoints.register(this);
        BusinessEndpoints.register(this);
        PurchaseEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void resource(String path, String contentType, String body) {
        resources.put(path, new String[]{contentType, body});
    }

    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths asked so far, in order, e.g. "/direct_login/v2". */
    public List<String> getRequests() {
        return requests;
    }

    /** Rewrites every request to this server, keeping its path and query. */
    public Interceptor interceptor() {
        return chain -> {
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme("http").host(InetAddress.getLoopbackAddress().getHostAddress()).port(getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        };
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> form = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        Endpoint endpoint = endpoints.get(path);
        byte[] body;
        int status = 200;
        String[] resource = resources.get(path);
        if (resource != null) {
            body = resource[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", resource[0]);
        } else if (endpoint == null) {
            status = 404;
            body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject answer = endpoint.handle(form);
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** {result: 1, msg: "success", data}. */
    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", "success");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** {result: 0, msg}. */
    public static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** fail("missing <field>") for the first field the form lacks, else null. */
    public static JsonObject require(Map<String, String> form, String... fields) {
        for (String field : fields) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                return fail("missing " + field);
            }
        }
        return null;
    }

    /** The game's config that ships with the SDK, read as the servers know it. */
    public static String key(String name) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/riversdk_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the game's config", e);
        }
        return properties.getProperty(name, "").trim();
    }

    public static String md5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the form's sign is the MD5 of data. */
    public static boolean signed(Map<String, String> form, String data) {
        return md5(data).equalsIgnoreCase(form.get("sign"));
    }
}
