/*
 * Stand-in for the app's start-config server, which can't be had here. It answers
 * GET /api/noauth/common/getStartConfig?channel=&flavor=&versionCode= on loopback with the type
 * and url that its data file holds for the channel and flavor, as the Base64 text of
 * AES/ECB/PKCS5Padding-encrypted JSON, and success=false for a pair it does not hold.
 * Run: java stubs/ConfigServer.java PORT stubs/start-config.txt
 * Data file: one "channel flavor type url" a line, as they stand in the query; other lines are skipped.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {
    static final String AES_KEY = "nyh5StartConfig!";

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[1]));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/noauth/common/getStartConfig", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
            String json = "{\"success\":false}";
            for (String line : lines) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 4 && query.contains("&channel=" + f[0] + "&") && query.contains("&flavor=" + f[1] + "&")) {
                    json = "{\"success\":true,\"data\":{\"type\":\"" + f[2] + "\",\"url\":\"" + f[3] + "\"}}";
                }
            }
            byte[] body;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                body = Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Config server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
