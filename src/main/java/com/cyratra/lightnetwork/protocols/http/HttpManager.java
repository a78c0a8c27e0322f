package com.cyratra.lightnetwork.protocols.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Plain HTTP over HttpURLConnection. Every request runs on a worker thread of its own executor and
 * calls back on that worker thread, never on the caller's thread or the main looper, so a caller
 * may block on the result (TBLSDKExceptionHandler waits on a latch). A 2xx answer goes to
 * onResponse; any other status, or an IOException, goes to onError.
 */
public class HttpManager {

    private static final int TIMEOUT_MS = 10000;

    // Daemon workers, so that pending requests never keep the process alive.
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface NetworkResponse {
        void onResponse(HttpResponse response);
        void onError(HttpError error);
    }

    public void get(String url, NetworkResponse networkResponse) {
        execute("GET", url, null, networkResponse);
    }

    /**
     * POSTs the JSON object as the body, with Content-Type application/json.
     */
    public void post(String url, JSONObject body, NetworkResponse networkResponse) {
        execute("POST", url, body.toString(), networkResponse);
    }

    private void execute(final String method, final String url, final String body, final NetworkResponse networkResponse) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                int code;
                String message;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    message = read(in);
                } catch (IOException | RuntimeException e) {
                    networkResponse.onError(new HttpError(-1, method + " " + url + " failed: " + e));
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (code >= 200 && code < 300) {
                    networkResponse.onResponse(new HttpResponse(code, message));
                } else {
                    networkResponse.onError(new HttpError(code, message));
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
