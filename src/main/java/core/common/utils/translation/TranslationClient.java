/*
 * Sends GET requests to the service named by a system property and reads the whole body into
 * memory. translate uses this for text and parses the JSON answer, and SpeechSynthesizer uses
 * request for audio. The address is read on every request, so setting the property later takes
 * effect at once.
 */
package core.common.utils.translation;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the translation web service, which also serves speech. Its address is the system
 * property "translator.service", by default the public service.
 */
public class TranslationClient {
    public static final String DEFAULT_SERVICE = "https://translate.googleapis.com";

    /** Sends a GET to path with the given name and value pairs as its query and returns the body. */
    public static byte[] request(String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(System.getProperty("translator.service", DEFAULT_SERVICE) + path);
        // params must alternate name and value, and only the values are URL-encoded. E.g. ("sl",
        // "en", "q", "a b") gives ?sl=en&q=a+b.
        for (int i = 0; i < params.length; i += 2)
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // getInputStream throws IOException on an HTTP error status, and that exception reaches
        // the caller.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Translates one piece of text; the answer holds one [translation, source, ...] entry a sentence. */
    public static String translate(String text, String from, String to) throws Exception {
        byte[] body = request("/translate_a/single", "client", "gtx", "dt", "t", "sl", from, "tl", to, "q", text);
        // Only the first top-level element of the answer is read.
        JSONArray sentences = new JSONArray(new String(body, "UTF-8")).getJSONArray(0);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < sentences.length(); ++i)
            result.append(sentences.getJSONArray(i).getString(0));
        return result.toString();
    }
}
