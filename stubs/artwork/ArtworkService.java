// Stand-in for the online artwork lookup service (a remote search API, not served here), run on loopback.
package artwork;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the artwork lookup service that ArtworkFetcher asks (its address is the
 * "artwork_service" setting). It answers GET /search?term=Artist+-+Title with {"results": [...]}:
 * one result per query, whose artworkUrl100 is a cover URL built from the artist and title asked
 * for (under /art/ on this server); an empty term gives no results.
 */
public final class ArtworkService {
    private final HttpServer server;

    public ArtworkService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", exchange -> {
            String term = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("term=")) {
                    term = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8).trim();
                }
            }
            JSONArray results = new JSONArray();
            if (!term.isEmpty() && !term.equals("-")) {
                try {
                    String slug = term.toLowerCase().replaceAll("[^a-z0-9]+", "-");
                    results.put(new JSONObject().put("artworkUrl100", address() + "/art/" + slug + "/100x100bb.jpg"));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            byte[] body;
            try {
                body = new JSONObject().put("resultCount", results.length()).put("results", results).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port, the value for the "artwork_service" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
