/*
 * Each fetchObject call reads the base address, then a new thread sends params as a UTF-8 form
 * POST and turns the reply into either a parsed object or a ServiceError. Only a 200 reply that
 * Gson turns into a non-null object succeeds. Exactly one of onSuccess or onError is then posted
 * to the main thread.
 */
package com.obdetro.maintainpadcontractor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a form to the app's server (base address: preference "Urlfile"/"url") and parses the JSON
 * reply with Gson. Network work runs on a background thread; the callbacks run on the main thread.
 */
public class ServiceManager {
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    public static void fetchObject(String path, Map<String, String> params, Type type, Context context,
                                   ServiceManagerCallbacks callbacks) {
        // Read on the calling thread at call time and joined to path with no separator added. An
        // empty preference leaves only path, which new URL rejects, so the call fails with code 0.
        String address = context.getSharedPreferences("Urlfile", Context.MODE_PRIVATE).getString("url", "") + path;
        // Created here so the result reaches the main thread whatever thread made the call.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            Object result;
            ServiceError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                int code;
                String body;
                try {
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(READ_TIMEOUT_MS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] form = encodeForm(params).getBytes(StandardCharsets.UTF_8);
                    // The body length is known in advance, so it is sent with a fixed
                    // Content-Length instead of being buffered or chunked.
                    connection.setFixedLengthStreamingMode(form.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form);
                    }
                    // getResponseCode performs the exchange. For codes of 400 and above
                    // getInputStream would throw, so the error stream is read instead, and
                    // readBody turns a null error stream into an empty body.
                    code = connection.getResponseCode();
                    body = readBody(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } finally {
                    connection.disconnect();
                }

                // Only exactly 200 succeeds; for example, a 204 with an empty body becomes
                // ServiceError(204, "").
                if (code == HttpURLConnection.HTTP_OK) {
                    result = parse(body, type);
                    // Gson returns null for an empty body or the literal null, so both count as an
                    // unreadable reply with code -1.
                    if (result == null) {
                        error = new ServiceError(-1, "Invalid response from server");
                    }
                } else {
                    result = null;
                    error = new ServiceError(code, errorMessage(body));
                }
            } catch (Exception e) {
                // The server could not be reached (or the address is not usable).
                result = null;
                // Covers connection, timeout and address failures. When the exception has no
                // message, its toString, which includes the class name, is reported instead.
                error = new ServiceError(0, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            final Object answer = result;
            final ServiceError failure = error;
            mainHandler.post(() -> {
                if (failure == null) {
                    callbacks.onSuccess(answer);
                } else {
                    callbacks.onError(failure);
                }
            });
        }).start();
    }

    /**
     * A null map gives an empty body, and a null value is sent as an empty value. For example, {"a
     * b": "x&y"} encodes to a+b=x%26y, with pairs joined by & in the map's iteration order.
     */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Collects all the bytes first and decodes them once, so a multi-byte UTF-8 character split
     * across two 8192-byte reads stays intact. The stream is closed on exit.
     */
    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Null when the body is not JSON of the expected type. */
    private static Object parse(String body, Type type) {
        try {
            // An empty body also yields null. JsonSyntaxException and other Gson failures are
            // RuntimeExceptions, so they are caught here too.
            return new Gson().fromJson(body, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The "message" of a JSON error body, else the body itself. */
    private static String errorMessage(String body) {
        try {
            // For example, {"status":"0","message":"Bad key"} gives "Bad key" and a numeric
            // message such as 5 gives "5", while an object message, an array or plain text gives
            // the whole body.
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonElement message = element.getAsJsonObject().get("message");
                if (message != null && message.isJsonPrimitive()) {
                    return message.getAsString();
                }
            }
        } catch (RuntimeException e) {
            // Not JSON: the raw body is the message.
        }
        return body;
    }
}
