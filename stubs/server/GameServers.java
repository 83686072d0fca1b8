// Stand-in for the game's servers (config, statistics, AdVar statistics, rewards):
// one HTTP server on 127.0.0.1 that answers the paths the app uses and records every request.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths (the settings point at 127.0.0.1:18480):
 * <ul>
 * <li>GET /MultyGameServer/rest/config/&lt;package&gt;?... : the game config JSON (404 while none is set)</li>
 * <li>GET /StatisticServer/rest/event/&lt;package&gt;?session=..&amp;name=.. : statistics events</li>
 * <li>GET /AdVarStatisticServer/rest/closeAd/&lt;version&gt;?vendorId=..: ad close reports</li>
 * <li>GET /RewardServer/rest/rewards/&lt;package&gt;/&lt;user&gt; : the rewards waiting for the user</li>
 * <li>GET /RewardServer/rest/claim/&lt;package&gt;/&lt;user&gt;/&lt;key&gt; : hands one reward over</li>
 * </ul>
 */
public class GameServers {

    public static final int PORT = 18480;

    /**
     * A served config that differs from the built-in data: its own privacy page, publisher ids with
     * the consent form on, and an ad statistics server list.
     */
    public static final String DEFAULT_GAME_CONFIG = "{\"version\":1,\"gameData\":{"
            + "\"privacyUrl\":\"http://127.0.0.1:18480/privacy\","
            + "\"isGameFeatureExitPromoOn\":true,\"isGameFeatureMainMenuPromoGiftOn\":true,"
            + "\"amPubIds\":[\"pub-0000000000000001\"],"
            + "\"consentFeatureEnable\":true,\"adsFreeInConsentFeatureEnable\":false,"
            + "\"isLikeItRateItAvailable\":true,\"callLikeItRateItAfterLevels\":[1,5,20],"
            + "\"isTellAvailable\":true,\"callTellAfterLevels\":[3,12,40],"
            + "\"welcomeDialogType\":1},"
            + "\"commonConfig\":{\"adVarStatServers\":[{\"host\":\"127.0.0.1\",\"port\":18480,"
            + "\"path\":\"/AdVarStatisticServer/rest/\",\"scheme\":\"http\"}]}}";

    /**
     * One received request.
     */
    public static class Request {
        public final String path;
        public final String query;

        Request(String path, String query) {
            this.path = path;
            this.query = query;
        }
    }

    private static class Reward {
        String name;
        int coins;

        Reward(String name, int coins) {
            this.name = name;
            this.coins = coins;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Map<String, Reward>> rewards = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private volatile String gameConfigJson = DEFAULT_GAME_CONFIG;

    public GameServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                GameServers.this.handle(exchange);
            }
        });
    }

    public static GameServers start(int port) throws IOException {
        GameServers s = new GameServers(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Null answers the config requests with 404.
     */
    public void setGameConfigJson(String json) {
        gameConfigJson = json;
    }

    /**
     * The recorded requests whose path starts with the prefix.
     */
    public synchronized List<Request> getRequests(String pathPrefix) {
        List<Request> ret = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) ret.add(r);
        }
        return ret;
    }

    /**
     * Every user starts with two rewards waiting.
     */
    private Map<String, Reward> waitingFor(String user) {
        Map<String, Reward> w = rewards.get(user);
        if (w == null) {
            w = new LinkedHashMap<>();
            w.put("welcome", new Reward("Welcome gift", 50));
            w.put("promo_gift", new Reward("Promo gift", 25));
            rewards.put(user, w);
        }
        return w;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String[] parts = path.split("/");
        int code = 200;
        String body;
        synchronized (this) {
            requests.add(new Request(path, query));
            if (path.startsWith("/MultyGameServer/rest/config/")) {
                body = gameConfigJson;
            } else if (path.startsWith("/StatisticServer/rest/") || path.startsWith("/AdVarStatisticServer/rest/closeAd/")) {
                body = "{\"status\":\"ok\"}";
            } else if (path.startsWith("/RewardServer/rest/rewards/") && parts.length == 6) {
                JsonObject ret = new JsonObject();
                ret.add("waiting", gson.toJsonTree(waitingFor(parts[5])));
                body = ret.toString();
            } else if (path.startsWith("/RewardServer/rest/claim/") && parts.length == 7) {
                Reward r = waitingFor(parts[5]).remove(parts[6]);
                body = r != null ? gson.toJson(r) : "{\"coins\":0}";
            } else {
                body = null;
            }
        }
        if (body == null) {
            code = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
