// A stand-in for the Pixabay API and for the download hosts the app names (pixabay.com, i.vimeocdn.com,
// media.example, cdn.example), which are not served here. It speaks HTTPS on this machine's loopback port 443
// with the key and certificate in ../standin.pem, answers /api/ (images) and /api/videos/ (videos) by searching
// ../catalogue.tsv for the query words, and serves every media path under those hosts by a file it makes on the
// fly (ffmpeg for audio and video, ImageIO for images).
// Start from the project root: java stubs/server/standin/PixabayStandIn.java [trust store path]
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PixabayStandIn {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SITE = "https://pixabay.com";
    private static final List<String> HOSTS = List.of("pixabay.com", "i.vimeocdn.com", "media.example", "cdn.example");
    private static final String[][] RENDITIONS = {{"large", "1280", "720"}, {"medium", "960", "540"}, {"small", "640", "360"}, {"tiny", "320", "180"}};
    private static final Map<String, byte[]> files = new HashMap<>();
    private static ServerSocket server;

    public static void main(String[] args) throws Exception {
        Path store = Path.of(args.length > 0 ? args[0] : "target/standin/truststore.p12").toAbsolutePath();
        writeTrustStore(store);
        if (!bind()) throw new BindException("port 443 is busy");
        System.out.println("Pixabay stand-in on port 443. Run the app's JVM with -Djdk.net.hosts.file="
                + home().resolve("hosts").toAbsolutePath().normalize() + " -Djavax.net.ssl.trustStore=" + store
                + " -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    /** For tests: uses a stand-in that already answers, else starts one in this JVM (retrying while 443 is busy). */
    public static synchronized void ensureRunning() throws Exception {
        writeTrustStore(Path.of(System.getProperty("javax.net.ssl.trustStore")));
        if (server != null || answers()) return;
        for (int i = 0; !bind(); i++) {
            if (i == 25) {
                if (answers()) return;
                throw new BindException("port 443 is busy");
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers() {
        try {
            return ((HttpURLConnection) new URL(SITE + "/api/?key=ping").openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean bind() throws Exception {
        String pem = Files.readString(home().resolve("standin.pem"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("standin", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(block(pem, "PRIVATE KEY"))),
                PASSWORD, new Certificate[] {certificate()});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            server = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            return false;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pixabay-stand-in");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return true;
    }

    private static Path home() {
        for (String dir : new String[] {"stubs/server", "../stubs/server"})
            if (Files.exists(Path.of(dir, "catalogue.tsv"))) return Path.of(dir);
        throw new IllegalStateException("start it from the project root");
    }

    private static byte[] block(String pem, String type) {
        int begin = pem.indexOf("-----BEGIN " + type + "-----");
        return Base64.getMimeDecoder().decode(pem.substring(pem.indexOf('\n', begin) + 1, pem.indexOf("-----END " + type)));
    }

    private static Certificate certificate() throws Exception {
        byte[] der = block(Files.readString(home().resolve("standin.pem")), "CERTIFICATE");
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static void writeTrustStore(Path store) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", certificate());
        Files.createDirectories(store.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(store)) {
            trust.store(out, PASSWORD);
        }
    }

    /** One GET per connection. The target is all between the request line's first and last space: the JDK's client sends spaces in paths as they are. */
    private static void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            String line = readLine(in), host = "";
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
                if (h.regionMatches(true, 0, "Host:", 0, 5)) host = h.substring(5).trim().replaceFirst(":\\d+$", "");
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')) + "?";
            String path = URLDecoder.decode(target.substring(0, target.indexOf('?')).replace("+", "%2B"), StandardCharsets.UTF_8);
            String query = target.substring(target.indexOf('?') + 1).replaceFirst("\\?$", "");
            Object[] reply;
            try {
                reply = respond(host, path, query);
            } catch (Exception e) {
                reply = new Object[] {500, "text/plain", String.valueOf(e).getBytes()};
            }
            byte[] body = (byte[]) reply[2];
            // Every reply closes the connection after one response, and the status text is only OK
            // or Error; no keep-alive or chunked body is offered.
            out.write(("HTTP/1.1 " + reply[0] + (reply[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + reply[1]
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (Exception ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Object[] respond(String host, String path, String query) throws Exception {
        if (!HOSTS.contains(host)) return new Object[] {404, "text/plain", "unknown host".getBytes()};
        if (host.equals("pixabay.com") && path.startsWith("/api/")) return api(path, query);
        String ext = path.matches(".*\\.\\w+$") ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
                : host.equals("i.vimeocdn.com") ? "png" : "";
        byte[] body = media(host + path, ext);
        return body == null ? new Object[] {404, "text/plain", "not found".getBytes()} : new Object[] {200, TYPES.get(ext), body};
    }

    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "mp4", "video/mp4", "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/wav");

    /** Pixabay's search: every query word must be one of a hit's tags' words; hits by downloads, paged. */
    private static Object[] api(String path, String query) throws Exception {
        boolean videos = path.equals("/api/videos/");
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // Only page, per_page, key and q are read; Pixabay's other parameters, such as order or
        // image_type, are accepted and ignored.
        int page = Integer.parseInt(p.getOrDefault("page", "1")), perPage = Integer.parseInt(p.getOrDefault("per_page", "20"));
        // Any non-empty key passes here, whereas Pixabay answers an unknown key with an error.
        String error = !videos && !path.equals("/api/") ? "[ERROR 404] Not found."
                : p.getOrDefault("key", "").isEmpty() ? "[ERROR 400] \"key\" is a required parameter."
                : perPage < 3 || perPage > 200 ? "[ERROR 400] \"per_page\" is out of valid range." : null;
        List<String> words = words(p.getOrDefault("q", ""));
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(home().resolve("catalogue.tsv"))) {
            String[] e = line.split("\t");
            if (!line.startsWith("#") && e[0].equals(videos ? "video" : "image") && words(e[4]).containsAll(words)) found.add(e);
        }
        // Hits always sort by the downloads column, highest first, with no way to choose another
        // order as Pixabay allows.
        found.sort(Comparator.comparingLong(e -> -Long.parseLong(e[3])));
        int from = (page - 1) * perPage;
        if (error == null && (page < 1 || from > 0 && from >= found.size())) error = "[ERROR 400] \"page\" is out of valid range.";
        if (error != null) return new Object[] {error.contains("404") ? 404 : 400, "text/plain", error.getBytes()};
        List<String> hits = new ArrayList<>();
        for (String[] e : found.subList(from, Math.min(found.size(), from + perPage))) hits.add(videos ? video(e) : image(e));
        // Both counts are the full match count, whereas Pixabay's totalHits counts only the hits
        // its API will page through, so it can be lower than total.
        String json = "{\"total\":" + found.size() + ",\"totalHits\":" + found.size() + ",\"hits\":[" + String.join(",", hits) + "]}";
        return new Object[] {200, "application/json", json.getBytes(StandardCharsets.UTF_8)};
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    private static String image(String[] e) {
        String get = SITE + "/get/" + e[1];
        // Every image reports the same fixed sizes and PNG URLs under /get/, where Pixabay gives
        // each photo its own dimensions.
        return String.format(Locale.ROOT, "{\"id\":%s,\"pageURL\":\"%s/photos/%s/\",\"type\":\"photo\",\"tags\":\"%s\","
                + "\"previewURL\":\"%s_150.png\",\"previewWidth\":150,\"previewHeight\":100,\"webformatURL\":\"%s_640.png\","
                + "\"webformatWidth\":640,\"webformatHeight\":426,\"largeImageURL\":\"%s_1280.png\",\"imageWidth\":1280,"
                + "\"imageHeight\":853,\"downloads\":%s,\"favorites\":%s}", e[1], SITE, e[1], e[4], get, get, get, e[3], e[2]);
    }

    private static String video(String[] e) throws Exception {
        List<String> sizes = new ArrayList<>();
        for (String[] r : RENDITIONS) {
            String file = "/videos/download/video-" + e[1] + "_" + r[0] + ".mp4";
            sizes.add(String.format("\"%s\":{\"url\":\"%s%s\",\"width\":%s,\"height\":%s,\"size\":%d}", r[0], SITE, file, r[1], r[2],
                    media("pixabay.com" + file, "mp4").length));
        }
        // duration is fixed at one second for every clip, where Pixabay reports each clip's own
        // length.
        return String.format(Locale.ROOT, "{\"id\":%s,\"pageURL\":\"%s/videos/%s/\",\"type\":\"film\",\"tags\":\"%s\",\"duration\":1,"
                + "\"picture_id\":\"%s\",\"videos\":{%s},\"downloads\":%s,\"favorites\":%s}", e[1], SITE, e[1], e[4], e[1],
                String.join(",", sizes), e[3], e[2]);
    }

    /** The file for a path, by its extension: images drawn in the path's colour, clips and tones made by ffmpeg. */
    private static byte[] media(String name, String ext) throws Exception {
        switch (ext) {
            case "png": case "jpg": case "jpeg":
                return cached(name, () -> picture(name, ext));
            case "mp4":
                String[] r = Arrays.stream(RENDITIONS).filter(s -> name.contains("_" + s[0] + ".")).findFirst().orElse(RENDITIONS[2]);
                // The cache key is the rendition alone, so every video id gets the same one-second
                // test pattern and tone for a given size.
                return cached("clip " + r[0], () -> ffmpeg("mp4", "-f", "lavfi", "-i", "testsrc=size=" + r[1] + "x" + r[2] + ":rate=10:duration=1",
                        "-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "-movflags", "+faststart"));
            case "mp3": case "m4a": case "wav":
                // Audio differs per path only in pitch: a two-second sine between 200 and 999 Hz,
                // picked from the name's hash.
                return cached(name, () -> ffmpeg(ext, "-f", "lavfi", "-i", "sine=frequency=" + (200 + Math.floorMod(name.hashCode(), 800)) + ":duration=2"));
            default:
                return null;
        }
    }

    private static byte[] cached(String key, Callable<byte[]> make) throws Exception {
        synchronized (files) {
            byte[] b = files.get(key);
            if (b == null) files.put(key, b = make.call());
            return b;
        }
    }

    private static byte[] picture(String name, String ext) throws IOException {
        Matcher m = Pattern.compile("_(\\d+)(?:x(\\d+))?(?:\\.\\w+)?$").matcher(name);
        int w = 320, h = 213;
        if (m.find()) {
            // Sizes come from the name's suffix rather than from a real file, capped at 1920x1080;
            // for example, _640.png gives 640x426, because the height defaults to two thirds of
            // the width.
            w = Math.min(Integer.parseInt(m.group(1)), 1920);
            h = m.group(2) != null ? Math.min(Integer.parseInt(m.group(2)), 1080) : w * 2 / 3;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Every picture is a flat colour taken from the name's hash with a white oval, not a real
        // photo.
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private static byte[] ffmpeg(String ext, String... input) throws Exception {
        Path out = Files.createTempFile("standin", "." + ext);
        try {
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
            cmd.addAll(List.of(input));
            cmd.add(out.toString());
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) throw new IOException("ffmpeg failed: " + cmd);
            return Files.readAllBytes(out);
        } finally {
            Files.deleteIfExists(out);
        }
    }
}
