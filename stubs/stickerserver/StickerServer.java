// Stands in for the sticker server the sticker gallery downloads from (the real one can't be had):
// an HTTPS server on localhost that serves a folder of PNG files, one subfolder per category, with
// the category index (/index.json) and each category's list (/<category>/stickers.json) built from
// it in the form StickerLoader.parseCategories and parseStickers read. Its certificate is the
// self-signed localhost one that make-cert.sh writes to target/stickerserver/server.jks.
package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StickerServer {
    static final String KEYSTORE = "target/stickerserver/server.jks";

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Sticker server: https://localhost:" + args[1] + "/index.json");
    }

    /** Serves folder on https://localhost:port/ until stop(0) is called on the returned server. */
    public static HttpsServer start(File folder, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        String base = "https://localhost:" + port + "/";
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.equals("index.json")) {
                send(exchange, 200, indexJson(folder, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/stickers.json")) {
                String category = path.substring(0, path.indexOf('/'));
                send(exchange, 200, stickersJson(new File(folder, category), base + category + "/").getBytes(StandardCharsets.UTF_8));
            } else if (new File(folder, path).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(folder, path).toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    static String indexJson(File folder, String base) {
        StringBuilder json = new StringBuilder("{\"base\":\"" + base + "\",\"categories\":[");
        for (File category : sorted(folder.listFiles(File::isDirectory))) {
            String icon = sorted(category.list((dir, name) -> name.endsWith(".png")))[0];
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"name\":\"").append(category.getName())
                    .append("\",\"icon\":\"").append(category.getName()).append('/').append(icon)
                    .append("\",\"url\":\"").append(category.getName()).append("/stickers.json\"}");
        }
        return json.append("]}").toString();
    }

    static String stickersJson(File category, String base) {
        StringBuilder json = new StringBuilder("{\"base\":\"" + base + "\",\"stickers\":[");
        for (String png : sorted(category.list((dir, name) -> name.endsWith(".png")))) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"url\":\"").append(png).append("\"}");
        }
        return json.append("]}").toString();
    }

    static <T> T[] sorted(T[] items) {
        Arrays.sort(items);
        return items;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
