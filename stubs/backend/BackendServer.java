/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that the
 * tests and the start run in-process on 127.0.0.1, port 80 (the app's network check pings its
 * root) and port 8080 (the JSON APIs). The institute, its accounts and the app versions come from
 * a JSON data file (system property backendData, else stubs/backend/backend-data.json); sign-ups
 * and device registrations are kept in memory. Every answer is computed from the request and that data.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public class BackendServer {
    private static final Path HOME = Paths.get("stubs", "backend");

    private final JsonObject data;
    /** The device registrations (what update-kosh-authentication was sent), by user name. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static BackendServer start() throws IOException {
        return new BackendServer(Paths.get(System.getProperty("backendData", HOME.resolve("backend-data.json").toString())));
    }

    public BackendServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int port : new int[]{80, 8080}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> send(exchange, exchange.getRequestURI().getPath().equals("/") ? 200 : 404, "text/plain", "OK".getBytes(StandardCharsets.UTF_8)));
            // octet-stream: the JVM's URL.getContent() turns an image/png answer into an ImageProducer, Android's into a stream
            server.createContext("/images/", exchange -> send(exchange, 200, "application/octet-stream", Files.readAllBytes(HOME.resolve("placeholder.png"))));
            server.createContext("/apk/", exchange -> {
                String packageName = exchange.getRequestURI().getPath().replaceAll("^/apk/|\\.apk$", "");
                boolean known = data.getAsJsonObject("versions").has(packageName);
                send(exchange, known ? 200 : 404, "application/vnd.android.package-archive", known ? Files.readAllBytes(HOME.resolve("update.apk")) : new byte[0]);
            });
            api(server, "/android/version-data", this::versionData);
            api(server, "/admin/class-data", this::login);
            api(server, "/admin/update-kosh-authentication", this::register);
            api(server, "/admin/logout-api", this::logout);
            api(server, "/admin/forgot-password", this::forgotPassword);
            api(server, "/admin/sign-up", this::signUp);
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void api(HttpServer server, String path, BiFunction<JsonObject, String, JsonObject> answer) {
        server.createContext(path, exchange -> {
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + path);
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonObject reply;
            synchronized (this) {
                reply = answer.apply(request, base);
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(boolean result, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonObject account(String key, String value) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (text(account.getAsJsonObject(), key).equals(value)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account that the request's userName and password sign in to, or null. */
    private JsonObject signedIn(JsonObject request) {
        JsonObject account = account("userName", text(request, "userName"));
        return account != null && text(account, "password").equals(text(request, "password")) ? account : null;
    }

    private JsonObject versionData(JsonObject request, String base) {
        String packageName = text(request, "packageName");
        JsonObject reply = new JsonObject();
        JsonObject version = data.getAsJsonObject("versions").getAsJsonObject(packageName);
        reply.addProperty("result", version == null ? 0 : 1);
        if (version != null) {
            JsonObject datum = version.deepCopy();
            datum.addProperty("apkDrivePath", base + "/apk/" + packageName + ".apk");
            reply.add("data", datum);
        }
        return reply;
    }

    private JsonObject login(JsonObject request, String base) {
        JsonObject account = signedIn(request);
        if (account == null || !text(account, "userType").equals(text(request, "loginType"))) {
            return reply(false, "Invalid user name or password");
        }
        JsonObject details = data.getAsJsonObject("institute").deepCopy();
        for (String key : new String[]{"userName", "password", "userType"}) {
            details.addProperty(key, text(account, key));
        }
        for (String image : new String[]{"loginBannerImage", "instituteLogoImage", "instituteAppIcon"}) {
            details.addProperty(image, base + "/images/" + image + ".png");
        }
        JsonObject reply = reply(true, "Login successful");
        reply.add("data", details);
        return reply;
    }

    private JsonObject register(JsonObject request, String base) {
        if (signedIn(request) == null) {
            return reply(false, "Invalid user name or password");
        }
        registrations.put(text(request, "userName"), request);
        return reply(true, "Device registered");
    }

    private JsonObject logout(JsonObject request, String base) {
        boolean registered = registrations.remove(text(request, "userName")) != null;
        return reply(registered, registered ? "Logged out" : "Not logged in");
    }

    private JsonObject forgotPassword(JsonObject request, String base) {
        String mobile = "";
        for (JsonElement info : request.getAsJsonArray("requestInfo")) {
            if (text(info.getAsJsonObject(), "key").equals("mobile")) {
                mobile = text(info.getAsJsonObject(), "value");
            }
        }
        JsonObject account = account("mobile", mobile);
        if (account != null) {
            System.out.println("[backend] SMS to " + mobile + ": your password is " + text(account, "password"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", account != null ? "1" : "0");
        return reply;
    }

    private JsonObject signUp(JsonObject request, String base) {
        String userName = text(request, "userName");
        if (account("userName", userName) != null) {
            return reply(false, "User name " + userName + " is already taken");
        }
        JsonObject account = new JsonObject();
        account.addProperty("userName", userName);
        account.addProperty("password", text(request, "password"));
        account.addProperty("userType", text(request, "loginType"));
        account.addProperty("mobile", text(request, "mobile"));
        data.getAsJsonArray("accounts").add(account);
        return reply(true, "Account created, please log in");
    }
}
