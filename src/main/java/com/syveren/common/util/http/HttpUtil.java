/*
 * Runs JSON HTTP requests off the main thread and delivers the results on it. post and get both go
 * through request, which runs execute on the thread pool. request then parses the body with the
 * shared Gson into the caller's Type and posts onSuccess or onError through the main-looper
 * handler. execute rewrites the URL with resolve, adds the stored token header and reads the whole
 * body as UTF-8. Any exception, including a non-200 status or a body that parses to null, ends in
 * onError.
 */
package com.syveren.common.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syveren.common.ComApplication;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * @ClassName: HttpUtil
 * @Description: http请求：后台线程执行，Gson解析为调用方的Type，主线程回调<br>
 * 系统属性 api.server (如 http://127.0.0.1:8123) 设置时，替换所有URL的 scheme+host+port。
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * An eager singleton; the private constructor leaves getInstance as the only way to get one.
     */
    private static final HttpUtil instance = new HttpUtil();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        return instance;
    }

    public <T> void post(String url, RequestDataBase params, Type type, HttpCallback<T> callback) {
        // A null params object is sent as an empty JSON object, so every POST carries a body;
        // otherwise the body is params.toString().
        request("POST", url, params == null ? "{}" : params.toString(), type, callback);
    }

    public <T> void get(String url, Type type, HttpCallback<T> callback) {
        // A null body makes execute skip the output stream entirely.
        request("GET", url, null, type, callback);
    }

    private <T> void request(final String method, final String url, final String body, final Type type,
                             final HttpCallback<T> callback) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = execute(method, url, body);
                    // Gson gives null for an empty body; that is turned into an error below, so
                    // onSuccess never receives null.
                    T result = gson.fromJson(text, type);
                    if (result == null) {
                        throw new IOException("empty response");
                    }
                    deliverSuccess(url, result, callback);
                } catch (Exception e) {
                    LogUtil.e(TAG, method + " " + url + " failed: " + e);
                    deliverError(url, e, callback);
                }
            }
        });
    }

    private String execute(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setRequestMethod(method);
            // Connect timeout is 15 s and read timeout 30 s; a timeout throws an IOException that
            // request turns into onError.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            String token = getToken();
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length mode needs the encoded byte count, not the string length; any
                // multibyte character makes the two differ.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 also end in onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
                // Decoding once after all chunks are read keeps multibyte characters intact when
                // they are split across 4 KB reads.
                return new String(buffer.toByteArray(), UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * api.server 设置时替换 scheme+host+port，保留 path 和 query
     */
    private static String resolve(String url) throws IOException {
        // Example: a server value with a trailing slash loses it, and a URL whose path and query
        // are /a?b=1 becomes that server followed by /a?b=1.
        String server = System.getProperty("api.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // getFile returns the path plus query and drops the fragment. A URL with no path gives an
        // empty string, so a single slash is added. A malformed URL throws MalformedURLException,
        // which is an IOException.
        String file = new URL(url).getFile();
        return server + (file.startsWith("/") ? file : "/" + file);
    }

    private static String getToken() {
        Context context = ComApplication.getContext();
        // Null before the application context exists; otherwise the stored token, or an empty
        // string, which leaves the header off.
        return context == null ? null : PreferencesUtil.getString(context, "token", "");
    }

    private <T> void deliverSuccess(final String url, final T result, final HttpCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the result is then dropped on the main thread.
                if (callback != null) {
                    callback.onSuccess(url, result);
                }
            }
        });
    }

    private <T> void deliverError(final String url, final Exception e, final HttpCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(url, e);
                }
            }
        });
    }
}
