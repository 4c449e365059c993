/*
 * Sends one JSON POST and waits for the answer on the calling thread. On Android that rules out
 * the main thread, where network calls are refused. Every failure ends as null and a warning log
 * entry: a status other than 200, an I/O error, a timeout or an answer that is not a JSON object.
 */
package ft.game.net;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts a JSON body and reads a JSON answer; blocking, null on any failure. */
public class HttpClient {
    private static final String TAG = "HttpClient";

    public static JSONObject post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connecting and each read may each wait up to 15 seconds before failing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is sent in full before the status is read.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts; other 2xx codes also return null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "post " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, count);
                }
            }
            // An answer that is not a JSON object throws here and becomes null in the catch.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "post " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }
}
