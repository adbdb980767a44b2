/*
 * Stand-in for the publisher's servers: its theme web service and theme store, and its download site
 * that serves the zipped, AES-encrypted calendar list and calendar data. Not the publisher's code: a
 * small local replacement written from what the app sends and reads; it listens on the loopback address only.
 *
 *   POST /ws/                      form action=cal_export_theme, data=<json>  -> {"num":"<n>"}
 *   GET  /dl/cal/themes/<n>        -> {"colors":{...}} as exported (404 if unknown)
 *   GET  /dl/cal/calendar_list.zip -> zip entry calendar_list.txt   = enc(<dataDir>/calendar_list.json)
 *   GET  /dl/cal/cal/<code>.zip    -> zip entry calendar_<code>.txt = enc(<dataDir>/<code>.json) (404 if none)
 * enc(x) = Base64(AES/CBC/PKCS5 of x) + ":" + Base64(IV), a random IV per response.
 *
 * Run: java stubs/server/PublisherServer.java [port, 0 = any free port] [dataDir] [key]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PublisherServer {

    /** Same value as the app's AesDecrypter.defaultKey (CalendarListTask/CalendarDataTask.getDecryptKey()). */
    public static final String DEFAULT_KEY = "REPLACE_KEY_16CH";
    private static final Pattern CALENDAR_PATH = Pattern.compile("/dl/cal/(?:(calendar_list)|cal/([A-Za-z0-9_-]+))\\.zip");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"), args.length > 2 ? args[2] : DEFAULT_KEY);
        System.out.println("Publisher stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, DEFAULT_KEY);
    }

    /** Starts the server; stop it with stop(0). getAddress().getPort() gives the port when 0 was asked. */
    public static HttpServer start(int port, File dataDir, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> themes = new ConcurrentHashMap<>();
        AtomicInteger lastNum = new AtomicInteger();
        server.createContext("/ws/", ex -> respond(ex, () -> {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String colors = "POST".equals(ex.getRequestMethod()) && "cal_export_theme".equals(form.get("action"))
                    ? objectAt(form.get("data"), "colors") : null;
            if (colors == null) {
                send(ex, 400, "text/plain", "expected POST action=cal_export_theme, data={..,\"colors\":{..}}".getBytes(UTF_8));
                return;
            }
            String num = String.valueOf(lastNum.incrementAndGet());
            // The app exports {"n":..,"colors":{..}} and imports {"colors":{..}}
            themes.put(num, "{\"colors\":" + colors + "}");
            send(ex, 200, "application/json; charset=utf-8", ("{\"num\":\"" + num + "\"}").getBytes(UTF_8));
        }));
        server.createContext("/dl/cal/themes/", ex -> respond(ex, () -> {
            String theme = themes.get(ex.getRequestURI().getPath().substring("/dl/cal/themes/".length()));
            send(ex, theme == null ? 404 : 200, "application/json; charset=utf-8",
                    (theme == null ? "{\"error\":\"no theme\"}" : theme).getBytes(UTF_8));
        }));
        server.createContext("/dl/cal/", ex -> respond(ex, () -> {
            Matcher m = CALENDAR_PATH.matcher(ex.getRequestURI().getPath());
            boolean list = m.matches() && m.group(1) != null;
            File file = m.matches() ? new File(dataDir, list ? "calendar_list.json" : m.group(2) + ".json") : null;
            if (file == null || !file.isFile()) {
                send(ex, 404, "text/plain", "no such file".getBytes(UTF_8));
                return;
            }
            // Entry names as CalendarFileNames gives them
            String entry = list ? "calendar_list.txt" : "calendar_" + m.group(2) + ".txt";
            send(ex, 200, "application/zip", zip(entry, encrypt(Files.readAllBytes(file.toPath()), key)));
        }));
        server.start();
        return server;
    }

    interface Action {
        void run() throws Exception;
    }

    private static void respond(HttpExchange ex, Action action) {
        try {
            action.run();
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    /** The JSON object text under "key" in json, or null. */
    static String objectAt(String json, String key) {
        Matcher m = json == null ? null : Pattern.compile("\"" + key + "\"\\s*:\\s*\\{").matcher(json);
        if (m == null || !m.find()) {
            return null;
        }
        boolean inString = false;
        for (int i = m.end() - 1, depth = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return json.substring(m.end() - 1, i + 1);
        }
        return null;
    }

    /** What AesDecrypter.decrypt reads: Base64(cipher text) + ":" + Base64(IV). */
    static String encrypt(byte[] plain, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        return b64.encodeToString(cipher.doFinal(plain)) + ":" + b64.encodeToString(iv);
    }

    private static byte[] zip(String entryName, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content.getBytes(UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
