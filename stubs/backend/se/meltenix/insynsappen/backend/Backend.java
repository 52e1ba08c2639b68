/*
 * Stand-in for the app's backend server, which cannot be had here. It is not the real server: a
 * small HTTP server on 127.0.0.1, written from the app's calls in RemoteDB, that does the work on
 * a JSON data file of reports (an array of FiEntry fields, read anew for every request):
 *   GET  /entries -> {"list": [reports]}
 *   PUT  /search  (form field search) -> {"results": [{utgivare, publiceringsdatum}]}, each issuer
 *        whose name holds the text, case-insensitive, with its newest publication date
 *   POST /stats   (a StatRequest) -> {"points": [{date, karaktar, total}]} for the reports of the
 *        issuers in its filter
 *   PUT  /update  (user and filters) -> kept per user token, readable through update(token)
 * Tests and the app's start run it with port 0 for a free port.
 */
package se.meltenix.insynsappen.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, JsonNode> updates = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile Path data;

    private interface Reply {
        Object make(HttpExchange exchange) throws IOException;
    }

    public Backend(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve("/entries", "GET", exchange -> Map.of("list", reports()));
        serve("/search", "PUT", exchange -> Map.of("results", search(form(exchange).getOrDefault("search", ""))));
        serve("/stats", "POST", exchange -> Map.of("points", stats(mapper.readTree(exchange.getRequestBody()))));
        serve("/update", "PUT", exchange -> {
            JsonNode body = mapper.readTree(exchange.getRequestBody());
            updates.put(body.path("user").path("firstFireBaseToken").asText(), body);
            return Map.of();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setData(Path data) {
        this.data = data;
    }

    /** What the app last sent to PUT /update for this user token, or null. */
    public JsonNode update(String token) {
        return updates.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(String path, String method, Reply reply) {
        server.createContext(path, exchange -> {
            int status = 200;
            byte[] body;
            try {
                if (!method.equals(exchange.getRequestMethod())) {
                    status = 405;
                    body = new byte[0];
                } else {
                    body = mapper.writeValueAsBytes(reply.make(exchange));
                }
            } catch (IOException | RuntimeException e) {
                status = 500;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private List<ObjectNode> reports() throws IOException {
        List<ObjectNode> reports = new ArrayList<>();
        mapper.readTree(data.toFile()).forEach(node -> reports.add((ObjectNode) node));
        return reports;
    }

    private Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private Date date(JsonNode node) {
        return mapper.convertValue(node, Date.class);
    }

    private List<Map<String, Object>> search(String text) throws IOException {
        Map<String, JsonNode> newest = new LinkedHashMap<>();
        for (ObjectNode report : reports()) {
            String issuer = report.path("utgivare").asText();
            JsonNode published = report.get("publiceringsDatum");
            if (!issuer.toLowerCase().contains(text.toLowerCase()))
                continue;
            JsonNode known = newest.get(issuer);
            if (known == null || date(published).after(date(known)))
                newest.put(issuer, published);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        newest.forEach((issuer, published) -> results.add(Map.of("utgivare", issuer, "publiceringsdatum", published)));
        return results;
    }

    private List<Map<String, Object>> stats(JsonNode request) throws IOException {
        Set<String> issuers = new HashSet<>();
        request.path("filter").forEach(issuer -> issuers.add(issuer.asText().toLowerCase()));
        List<Map<String, Object>> points = new ArrayList<>();
        for (ObjectNode report : reports()) {
            if (!issuers.contains(report.path("utgivare").asText().toLowerCase()))
                continue;
            long total;
            try {
                total = Math.round(Double.parseDouble(report.path("pris").asText().replace(",", "."))
                        * Double.parseDouble(report.path("volym").asText()));
            } catch (NumberFormatException e) {
                total = 0;
            }
            points.add(Map.of("date", report.get("transaktionsDatum"), "karaktar", report.path("karaktar").asText(), "total", total));
        }
        return points;
    }
}
