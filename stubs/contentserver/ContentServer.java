package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the content servers that the app reads at fixed http addresses. A static web
 * server on this machine that answers as every host from one folder: the request's host and path
 * name a file under it (with the query in the file's name, where such a file exists). A folder is
 * answered with its index.html, or else with a listing of its entries as links, each sub-folder
 * as "- name/ folder". Clients reach it as an HTTP proxy (http.proxyHost and http.proxyPort).
 */
public class ContentServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File root;
    private final HttpServer server;

    public ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ContentServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP clients at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            File file = new File(new File(root, host), uri.getPath() == null ? "" : uri.getPath());
            String query = uri.getRawQuery();
            if (query != null && new File(file.getPath() + "?" + query).isFile()) {
                file = new File(file.getPath() + "?" + query);
            }
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else if (file.isDirectory()) {
                File index = new File(file, "index.html");
                if (index.isFile()) {
                    sendFile(exchange, index);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", listing(file));
                }
            } else if (file.isFile()) {
                sendFile(exchange, file);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] listing(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                html.append("- <a href=\"").append(name).append("/\">").append(name).append("/</a> folder\n");
            } else {
                html.append("<a href=\"").append(name).append("\">").append(name).append("</a>\n");
            }
        }
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            from = Long.parseLong(matcher.group(1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "text/html; charset=utf-8";
    }

    /** java contentserver.ContentServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        ContentServer contentServer = new ContentServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + contentServer.getPort());
    }
}
