package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's server, https://test.api.greengrocer.example/farm-api, which the app's
 * RequestClient calls and which cannot be had here. The app reaches it through the JVM proxy
 * settings (http.proxyHost and https.proxyHost=127.0.0.1, http.proxyPort and
 * https.proxyPort=getPort()): a CONNECT opens a tunnel to its TLS side, whose certificate for that
 * host is in the key store named by the system property shop.tls (default stubs/shop-tls.p12,
 * password farmshop; the client trusts it with javax.net.ssl.trustStore), and a plain request
 * arrives in absolute form; the API answers over TLS only, the pictures and web pages (http://)
 * over both. Requests are routed by the path after /farm-api. It keeps its state in memory, seeded from the
 * file named by the system property shop.data (default stubs/shop-data.json), and serves the
 * goods' pictures from the images folder beside that file, an order's pick-up QR picture and the
 * shop's web site (its front page, 联系我们). Replies are the app's envelope
 * {"err_code","err_msg","systemTime","result"} with HTTP 200; refusals carry a non-zero err_code.
 * The SMS with a login code is written to the java.util.logging logger "shopserver".
 */
public final class ShopServer {
    private static final Logger LOG = Logger.getLogger("shopserver");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shop-proxy");
        t.setDaemon(true);
        return t;
    });
    private final Shop shop;
    private final Path images;

    private ShopServer(Path data, int port) throws IOException {
        shop = new Shop(ShopData.load(data));
        Path dir = data.toAbsolutePath().getParent();
        images = dir.resolve("images");
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.createContext("/", ex -> handle(ex, false));
        https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", ex -> handle(ex, true));
        proxy = new ServerSocket(port, 50, LOOPBACK);
    }

    private static SSLContext tls() throws IOException {
        char[] password = "farmshop".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("shop.tls", "stubs/shop-tls.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            // The JDK's own TLS, which its HttpsServer is made for: the host installs another provider first.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the stand-in on 127.0.0.1:port (0: a free port). */
    public static ShopServer start(int port) {
        Path data = Path.of(System.getProperty("shop.data", "stubs/shop-data.json"));
        try {
            ShopServer s = new ShopServer(data, port);
            s.http.start();
            s.https.start();
            s.relays.execute(s::accept);
            LOG.info("shop stand-in on 127.0.0.1:" + s.getPort() + " with " + data);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return proxy.getLocalPort(); }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        open.forEach(this::close);
        relays.shutdownNow();
        http.stop(0);
        https.stop(0);
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                open.add(client);
                relays.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One proxied connection: a CONNECT becomes a tunnel to the TLS side, anything else goes to the plain one. */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                head.write(b);
                if (b == '\n') break;
            }
            boolean tunnel = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            if (tunnel) {   // the CONNECT's headers end at a blank line
                for (int lineEnds = 1; lineEnds < 2; ) {
                    int b = in.read();
                    if (b == -1) throw new IOException("closed");
                    lineEnds = b == '\n' ? lineEnds + 1 : b == '\r' ? lineEnds : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket server = new Socket(LOOPBACK, (tunnel ? https : http).getAddress().getPort());
            open.add(server);
            if (!tunnel) server.getOutputStream().write(head.toByteArray());
            relays.execute(() -> pipe(server, client));
            pipe(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies one way until either side ends, then closes both. */
    private void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side ended
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getPort());
    }

    private void handle(HttpExchange ex, boolean secure) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            LOG.fine(ex.getRequestMethod() + " " + uri);
            if (path.equals("/")) {   // the shop's web site (wx.shop.example)
                send(ex, 200, "text/html; charset=utf-8", shop.aboutPage());
                return;
            }
            if (!path.startsWith("/farm-api/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            path = path.substring("/farm-api".length());
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] in = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (ex.getRequestMethod().equals("GET") && path.matches("/qr/\\d+\\.png")) {
                qr(ex, path.substring("/qr/".length(), path.length() - ".png".length()));
            } else if (ex.getRequestMethod().equals("GET") && path.matches("/goods/page/\\d+")) {
                String html;
                synchronized (shop) { html = shop.goodsPage(Integer.parseInt(path.substring("/goods/page/".length()))); }
                if (html == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, "text/html; charset=utf-8", html);
            } else if (!secure) {   // the API's calls carry the member's phone, code and token
                send(ex, 404, "text/plain; charset=utf-8", "the API is served over https only");
            } else {
                api(ex, path, uri.getRawQuery(), new String(in, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "failed: " + ex.getRequestMethod() + " " + ex.getRequestURI(), e);
            send(ex, 500, "text/plain; charset=utf-8", "server error");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, String rawQuery, String body) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        Object result = null;
        String code = "0", msg = "";
        try {
            Shop.Req r = new Shop.Req(ex.getRequestMethod(), path, query(rawQuery), json(body));
            synchronized (shop) { result = shop.call(r); }
        } catch (Shop.ApiError e) {
            code = e.code;
            msg = e.getMessage();
            LOG.fine("refused " + path + ": " + code + " " + msg);
        } catch (Shop.NoRoute e) {
            send(ex, 404, "text/plain; charset=utf-8", "no such call: " + ex.getRequestMethod() + " " + path);
            return;
        }
        reply.put("err_code", code);
        reply.put("err_msg", msg);
        reply.put("systemTime", LocalDateTime.now().format(Shop.TIME));
        if (result != null) reply.put("result", result);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    /** Splits on & only: values stay raw (list=12,3;7,1); name and address are decoded where read. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) q.put(part, "");
            else q.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return q;
    }

    private static JsonObject json(String body) {
        if (body.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Shop.ApiError(Shop.BAD, "请求格式有误");
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = images.resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image");
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    /** The QR picture of an order's pick-up code (开箱密码), made when asked. */
    private static void qr(HttpExchange ex, String code) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
