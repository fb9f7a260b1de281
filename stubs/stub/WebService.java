/*
 * Stand-in for the public translation and speech web service, which cannot be reached here.
 * A small HTTP server on 127.0.0.1 answering the app's two requests in the real service's form:
 *   GET /translate_a/single?sl=en&tl=es&q=TEXT  -> [[["translation","TEXT",null,null,1]],null,"en"]
 *     by Debian's apertium (mode eng-spa, spa-eng, ...); a pair with no apertium mode answers 400.
 *   GET /translate_tts?tl=es&q=TEXT             -> a WAV from Debian's espeak-ng; 400 for a
 *     language it does not speak.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebService {
    /** The last query of each path, for a test to read. */
    public static final Map<String, Map<String, String>> lastQuery = new HashMap<>();

    /** Starts the server on a free port of 127.0.0.1 and returns its address. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate_a/single", exchange -> {
            Map<String, String> q = query(exchange);
            String mode = iso3(q.get("sl")) + "-" + iso3(q.get("tl"));
            byte[] out = run(q.get("q"), "apertium", "-u", mode);
            answer(exchange, out == null ? null : new JSONArray().put(new JSONArray().put(new JSONArray()
                    .put(new String(out, StandardCharsets.UTF_8)).put(q.get("q")).put(null).put(null).put(1)))
                    .put(null).put(q.get("sl")).toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/translate_tts", exchange -> {
            Map<String, String> q = query(exchange);
            answer(exchange, run("", "espeak-ng", "-v", q.get("tl"), "--stdout", q.get("q")));
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String iso3(String code) {
        return new Locale(code).getISO3Language();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        synchronized (lastQuery) {
            lastQuery.put(exchange.getRequestURI().getPath(), q);
        }
        return q;
    }

    /** Runs the command with input on its standard input; its output, or null when it fails. */
    private static byte[] run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stdout = process.getInputStream()) {
            stdout.transferTo(out);
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
