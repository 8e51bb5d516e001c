/*
 * Stand-in for the company backend (its PHP endpoints), written from the app's callers (the Async* classes
 * of com.brisara.comar), not from the real server. It listens on the address the app's comar.host setting
 * names (default 127.0.0.1) at both ports the app names (8880 and 4430), serves each endpoint under the
 * path prefixes the app uses, parses the app's hand-built multipart/form-data bodies and answers JSON from
 * the in-memory Store, seeded from stubs/server/data.json (or the file the system property comar.server.data
 * names).
 *
 * Tests: Server.start() (idempotent), Server.reset() (reseed), Server.recorded(kind), Server.data(),
 * Server.secureCode(codeAgent). A run: main().
 */
package comar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Server {

    static final int[] PORTS = {8880, 4430};
    /** The path prefixes the app calls, longest first. */
    static final String[] PREFIXES = {"comarGamma/currentSuspended", "comarGamma", "api", "appGamma", "gamma", "acmeGamma"};
    /** Holds a Runnable that stops the running instance, so that a second class loader (another Robolectric
     *  sandbox) can take the ports over. */
    static final String RUNNING = "comar.server.running";

    interface Endpoint {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    private static Store store;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Map<String, Endpoint> routes = new HashMap<>();

    /** The app's backend host setting: a loopback address, so that each checkout can run its own. */
    static final String HOST = System.getProperty("comar.host", "127.0.0.1");

    private Server() {
    }

    /** Starts the stand-in on both ports, seeded from the data file; does nothing when it already runs. */
    public static synchronized void start() throws IOException {
        if (!servers.isEmpty()) return;
        Object previous = System.getProperties().get(RUNNING);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        reset();
        for (int port : PORTS) {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
            http.createContext("/", Server::handle);
            http.start();
            servers.add(http);
        }
        System.getProperties().put(RUNNING, (Runnable) Server::stop);
    }

    static synchronized void stop() {
        for (HttpServer http : servers) http.stop(0);
        servers.clear();
    }

    /** Forgets everything recorded and reseeds the store from the data file. */
    public static synchronized void reset() throws IOException {
        String file = System.getProperty("comar.server.data", "stubs/server/data.json");
        try {
            store = new Store(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + file, e);
        }
        routes();
    }

    /** What the app sent to an endpoint (its name, e.g. "sellFromAgentReview") and the server accepted:
     *  one object per request with its form fields, JSON fields parsed. */
    public static synchronized JSONArray recorded(String kind) throws JSONException {
        JSONArray rows = store.recorded.get(kind);
        return new JSONArray(rows == null ? "[]" : rows.toString());
    }

    /** A copy of the whole store (agents, clients, articles, open items, past orders, history, chat ...). */
    public static synchronized JSONObject data() throws JSONException {
        return new JSONObject(store.data.toString());
    }

    /** The secure code last issued to the agent by lostPassword.php (the real server e-mails it), or null. */
    public static synchronized String secureCode(String codeAgent) {
        JSONObject sc = store.data.optJSONObject("secureCodes").optJSONObject(codeAgent);
        return sc == null ? null : sc.optString("code");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[server] backend stand-in on " + HOST + ":8880 and :4430");
        Thread.currentThread().join();
    }

    private static void routes() {
        Store s = store;
        routes.clear();
        route("login", s::login);
        route("loginClient", s::loginClient);
        route("lostPassword", s::lostPassword);
        route("verifySecureCode", s::verifySecureCode);
        route("saveLostPassword", s::saveLostPassword);
        route("newPassword", s::newPassword);
        route("saveTokenToAgent", s::saveTokenToAgent);
        route("getChat", s::getChat);
        route("sentMessageChat", s::sentMessageChat);
        route("getDataClient", s::getDataClient);
        route("getMainClient", s::getMainClient);
        route("getDataDeposito", s::getDataDeposito);
        route("printXE", s::printXE);
        route("printSummaryDaily", s::printSummaryDaily);
        route("listiniNew", s::listiniNew);
        route("scontiClient", s::scontiClient);
        route("lastDocForType", s::lastDocForType);
        route("sellFromAgentReview", s::sellFromAgentReview);
        route("orderFromAgent", s::orderFromAgent);
        route("orderFromClient", s::orderFromClient);
        route("getPastOrder", s::getPastOrder);
        route("getPastOrderItem", s::getPastOrderItem);
        route("getHistoryDDT", s::getHistoryDDT);
        route("evadereFirstRow", s::evadereFirstRow);
        route("ordiniDaEvadere", s::ordiniDaEvadere);
        route("getCurrentSuspended", s::getCurrentSuspended);
        route("getSuspendedOnDDT", s::getSuspendedOnDDT);
        route("currentSuspended/manageCurrentSuspended", s::manageCurrentSuspended);
        route("getFatture", s::getFatture);
        route("currentSuspended/manageFatture", s::manageFatture);
        route("getOldSospesi", s::getOldSospesi);
        route("manageOldSuspended", s::manageOldSuspended);
        route("currentSuspended/manageOldSuspended", s::manageOldSuspendedExport);
        route("getDailySold", s::getDailySold);
        route("getTargetForAgent", s::getTargetForAgent);
        route("getTargetWithFilters", s::getTargetWithFilters);
        route("getTargetForAgentAndFam", s::getTargetForAgentAndFam);
        route("getCityProv", s::getCityProv);
        route("d2dGetDataClient", s::d2dGetDataClient);
        route("d2dListini", s::d2dListini);
        route("d2dLastDocForType", s::d2dLastDocForType);
        route("d2dSell", s::d2dSell);
    }

    private static void route(String name, Endpoint endpoint) {
        routes.put(name, endpoint);
    }

    /** "/<prefix>/<name>.php": the currentSuspended endpoints keep that folder in their name. */
    static String routeName(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (!p.endsWith(".php")) return null;
        for (String prefix : PREFIXES)
            if (p.startsWith(prefix + "/") && p.indexOf('/', prefix.length() + 1) < 0) {
                String name = p.substring(prefix.length() + 1, p.length() - 4);
                return prefix.endsWith("currentSuspended") ? "currentSuspended/" + name : name;
            }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = form(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String name = routeName(exchange.getRequestURI().getPath());
            synchronized (Server.class) {
                Endpoint endpoint = name == null ? null : routes.get(name);
                if (endpoint == null) {
                    status = 404;
                    answer = Store.err(1, "not found").toString();
                } else {
                    JSONObject out = endpoint.answer(form);
                    int error = out.getInt("error");
                    if ((error == 0 || error == -1) && !name.equals("currentSuspended/manageOldSuspended"))
                        record(name.substring(name.indexOf('/') + 1), form);
                    answer = out.toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = "{\"error\":1,\"detail\":\"server error\"}";
            e.printStackTrace();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void record(String kind, Map<String, String> form) throws JSONException {
        JSONObject row = new JSONObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            String v = field.getValue().trim();
            JSONObject json = v.startsWith("{") ? Store.parseObject(v) : null;
            row.put(field.getKey(), json != null ? json : field.getValue());
        }
        store.recorded.computeIfAbsent(kind, k -> new JSONArray()).put(row);
    }

    /**
     * The app's hand-built multipart/form-data: the boundary comes from the Content-Type (which OkHttp ends
     * with "; charset=utf-8"), parts have no Content-Type of their own, and the closing delimiter has no CRLF.
     */
    static Map<String, String> form(String contentType, String body) {
        Map<String, String> form = new LinkedHashMap<>();
        String boundary = null;
        for (String param : String.valueOf(contentType).split(";"))
            if (param.trim().startsWith("boundary=")) boundary = param.trim().substring(9).replace("\"", "");
        if (boundary == null) return form;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) continue;
            String value = part.substring(end + 4);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }
}
