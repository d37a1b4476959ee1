// Stand-in for the wallpaper API server: serves the JSON and media files under stubs/api-data/wallpapers
// on this machine (the app's wallpaper_api_url points at port 8380).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class WallpaperApiServer {
    public static final int PORT = 8380;
    private final HttpServer server;

    private WallpaperApiServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the files under root. */
    public static WallpaperApiServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Path base = root.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(base) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return new WallpaperApiServer(server);
    }

    public static WallpaperApiServer start() throws IOException {
        return start(PORT, Paths.get("stubs/api-data/wallpapers"));
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("wallpaper API stand-in on http://localhost:" + PORT + "/");
    }
}
