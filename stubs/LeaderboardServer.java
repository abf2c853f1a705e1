// Stand-in for the game's leaderboard server, which can't be had here: it keeps the reported
// scores in memory and answers the one call that the app makes.
// Start: java stubs/LeaderboardServer.java PORT, then point the app at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
//
// GET /api/puncher_leaderboard.php?user_mask=M&nickname=N[&score=S] records S for M under N when
// S is given, and answers with an HTML page of the recorded nicknames and scores, highest first.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer {
    private static final Map<String, String> NICKNAMES = new HashMap<>();
    private static final Map<String, Integer> SCORES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/puncher_leaderboard.php", LeaderboardServer::handle);
        server.start();
        System.out.println("Leaderboard stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String mask = query.get("user_mask");
        if (mask != null && query.containsKey("score")) {
            SCORES.put(mask, Integer.parseInt(query.get("score")));
            NICKNAMES.put(mask, query.getOrDefault("nickname", ""));
        }
        List<String> masks = new ArrayList<>(SCORES.keySet());
        masks.sort((a, b) -> Integer.compare(SCORES.get(b), SCORES.get(a)));
        StringBuilder page = new StringBuilder("<html><body><table>\n");
        for (String m : masks) {
            page.append("<tr><td>").append(escape(NICKNAMES.get(m))).append("</td><td>")
                    .append(SCORES.get(m)).append("</td></tr>\n");
        }
        send(exchange, page.append("</table></body></html>\n").toString());
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
