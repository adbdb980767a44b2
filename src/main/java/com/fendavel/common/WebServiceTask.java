/*
 * Runs one HTTP request per execute call on a new thread and hands the outcome back through
 * Callback on the main looper. call opens the connection and writes an encoded form body only when
 * params has entries. It then reads the response stream fully and passes the result to deliver,
 * which posts onSuccess for 2xx codes and onFailure for anything else. The url, params and
 * callback are fixed at construction, so the task can be executed again with the same inputs, and
 * each run opens its own connection.
 */
package com.fendavel.common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls a web service on a background thread: GET when there are no parameters, form POST
 * (application/x-www-form-urlencoded, UTF-8) otherwise. The callback runs on the UI thread.
 */
public class WebServiceTask {

    /**
     * Both methods are called through deliver, on the main thread; onSuccess gets the response
     * body decoded as UTF-8.
     */
    public interface Callback {
        void onSuccess(String result);

        /**
         * code is the HTTP status, or -1 when an exception came before a status was read; error is
         * then the exception's toString, otherwise the server's response message.
         */
        void onFailure(int code, String error);
    }

    private final String url;
    private final Map<String, String> params;
    private final Callback callback;

    public WebServiceTask(String url, Map<String, String> params, Callback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Returns at once; the result arrives only through the callback.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                call();
            }
        }).start();
    }

    private void call() {
        // Stays -1 when openConnection, writing the body or getResponseCode throws, so onFailure
        // can tell a transport failure from an HTTP status.
        int code = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Null or empty params leaves the connection at its default method, which for
            // HttpURLConnection is GET.
            if (params != null && !params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries are joined with '&' in the map's iteration order, keys and values
                    // URL-encoded as UTF-8, and a null value becomes empty: {a: "x y", b: null}
                    // gives "a=x+y&b=".
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
                }
                byte[] data = body.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length comes from the encoded byte count rather than the character
                // count, so non-ASCII values are measured correctly.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // getErrorStream may return null when the server sent no error body; that case leaves
            // text empty.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, len);
                }
                in.close();
                text = bytes.toString("UTF-8");
            }
            // On a non-2xx status the body read above is not passed on; onFailure receives the
            // response message of the status line instead.
            if (ok) {
                deliver(true, code, text);
            } else {
                deliver(false, code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            deliver(false, code, e.toString());
        } finally {
            // Runs on every path, after deliver has only posted its Runnable, so the callback
            // never reads from the connection.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posting to a Handler on the main looper moves the callback off the worker thread; the
     * arguments are final so the Runnable can capture them.
     */
    private void deliver(final boolean success, final int code, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(code, text);
                }
            }
        });
    }
}
