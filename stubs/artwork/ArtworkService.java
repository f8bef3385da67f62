// Stand-in for the online artwork lookup service (a remote search API, not served here), run on loopback.
package artwork;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the artwork lookup service that ArtworkFetcher asks (its address is the
 * "artwork_service" setting). It answers GET /search?term=Artist+-+Title with {"results": [...]}:
 * one result per query, whose artworkUrl100 is a cover URL built from the artist and title asked
 * for (under /art/ on this server); an empty term gives no results. GET /art/<term>/<w>x<h>bb.jpg
 * serves that cover: a w by h JPEG in one colour derived from the term.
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
        // The covers at the URLs that the search answers: one solid colour from the term, of the size the URL names.
        server.createContext("/art/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Matcher size = Pattern.compile("(\\d+)x(\\d+)bb\\.jpg").matcher(path.length == 4 ? path[3] : "");
            if (!size.matches()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int width = Integer.parseInt(size.group(1));
            int height = Integer.parseInt(size.group(2));
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, path[2].hashCode() & 0xFFFFFF);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, jpeg.size());
            try (OutputStream out = exchange.getResponseBody()) {
                jpeg.writeTo(out);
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
