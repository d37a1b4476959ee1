// Stand-in for the VPN API server: answers POST /proxy2 ({"id","locale"}) with the proxy for the
// posted locale from stubs/api-data/vpn/proxies.json, AES-encrypted as the app's AesDecryptor reads it
// (Base64 of a 16-byte IV + AES/CBC/PKCS5 ciphertext, key = SHA-256 of the UTF-8 secret). The secret
// is `secret_key` of the remote-config file (system property remote.config.file). The app's
// vpn_api_url points at port 8381.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VpnApiServer {
    public static final int PORT = 8381;
    private final HttpServer server;

    private VpnApiServer(HttpServer server) {
        this.server = server;
    }

    public static VpnApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/proxy2", exchange -> {
            byte[] body = null;
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    String locale = JsonParser.parseReader(in).getAsJsonObject().get("locale").getAsString();
                    JsonObject proxy = proxies().getAsJsonObject(locale);
                    code = 404;
                    if (proxy != null) {
                        body = encrypt(proxy.toString(), secret()).getBytes(StandardCharsets.UTF_8);
                        code = 200;
                    }
                } catch (Exception e) {
                    code = 500;
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(code, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return new VpnApiServer(server);
    }

    /** Read on every request, so tests may change the data and the secret between calls. */
    private static JsonObject proxies() throws IOException {
        Path file = Paths.get("stubs/api-data/vpn/proxies.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String secret() throws IOException {
        Properties config = new Properties();
        try (Reader in = Files.newBufferedReader(
                Paths.get(System.getProperty("remote.config.file", "stubs/remote-config.properties")), StandardCharsets.UTF_8)) {
            config.load(in);
        }
        return config.getProperty("secret_key", "");
    }

    static String encrypt(String text, String secret) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("VPN API stand-in on http://localhost:" + PORT + "/");
    }
}
