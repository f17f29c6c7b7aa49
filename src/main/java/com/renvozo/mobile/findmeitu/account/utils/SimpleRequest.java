/*
 * Sends form-encoded POSTs and query-string GETs over HttpURLConnection, and returns either the
 * reply's body and headers or its open body stream. Both paths go through open, which rewrites the
 * host when the server property is set, applies timeouts and cookies and turns off redirect
 * following. They then go through check, which turns every reply but 200 into an exception. encode
 * builds both the form body and the query string, and readAll drains a stream and closes it.
 */
package com.renvozo.mobile.findmeitu.account.utils;

import com.renvozo.mobile.findmeitu.exception.GetGraphAuthCodeException;
import com.renvozo.mobile.findmeitu.exception.RedirectException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form POSTs and GETs to the cloud service. When the system property findmeitu.server is set
 * (for example http://127.0.0.1:8123), every request goes there, keeping the URL's path.
 */
public final class SimpleRequest {
    public static final String PROPERTY_SERVER = "findmeitu.server";

    /**
     * Holds a reply's body and its headers, keyed in lower case so that getHeader matches any
     * casing; only the first value of each header is kept.
     */
    public static class StringContent {
        private final String mBody;
        private final Map<String, String> mHeaders;

        StringContent(String body, Map<String, String> headers) {
            mBody = body;
            mHeaders = headers;
        }

        public String getBody() {
            return mBody;
        }

        public String getHeader(String name) {
            // For example, getHeader("Set-Cookie") finds the value stored under "set-cookie".
            return mHeaders.get(name.toLowerCase());
        }

        @Override
        public String toString() {
            return "StringContent{headers=" + mHeaders + ", body=" + mBody + "}";
        }
    }

    public static class StreamContent {
        private final InputStream mStream;

        StreamContent(InputStream stream) {
            mStream = stream;
        }

        public InputStream getStream() {
            return mStream;
        }
    }

    public static StringContent postAsString(String url, Map<String, String> params,
                                             Map<String, String> cookies, boolean readBody)
            throws IOException, RedirectException, GetGraphAuthCodeException {
        HttpURLConnection conn = open(url, cookies);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Null-valued params are left out of the form; a null or empty map sends an empty body.
        byte[] form = encode(params).getBytes("UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form);
        }
        try {
            // Anything but 200 throws here, before the headers are read; the finally block still
            // disconnects.
            InputStream in = check(conn);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so it is skipped.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
            }
            // With readBody false the body is not read and getBody returns null, but the headers
            // are still returned.
            return new StringContent(readBody ? new String(readAll(in), "UTF-8") : null, headers);
        } finally {
            conn.disconnect();
        }
    }

    public static StreamContent getAsStream(String url, Map<String, String> params,
                                            Map<String, String> cookies)
            throws IOException, RedirectException, GetGraphAuthCodeException {
        String query = encode(params);
        // With an empty query, e.g. when every param is null, the URL is used unchanged; otherwise
        // "?" and the query are appended.
        HttpURLConnection conn = open(query.isEmpty() ? url : url + "?" + query, cookies);
        // The connection is not disconnected here; the returned stream stays open for the caller
        // to read and close.
        return new StreamContent(check(conn));
    }

    private static HttpURLConnection open(String url, Map<String, String> cookies) throws IOException {
        String server = System.getProperty(PROPERTY_SERVER);
        if (server != null && !server.isEmpty()) {
            URL given = new URL(url);
            url = server + given.getFile();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(NetworkUtils.REGISTRATION_TIMEOUT);
        conn.setReadTimeout(NetworkUtils.REGISTRATION_TIMEOUT);
        // Redirects are not followed, so check sees the 3xx code and reports it as
        // RedirectException.
        conn.setInstanceFollowRedirects(false);
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                // Cookies are joined in map order, e.g. {a=1, b=2} gives "a=1; b=2"; names and
                // values are sent as given, without encoding.
                cookie.append(entry.getKey()).append('=').append(entry.getValue());
            }
            conn.setRequestProperty("Cookie", cookie.toString());
        }
        return conn;
    }

    /**
     * The body stream of a 200 reply; any other reply throws.
     */
    private static InputStream check(HttpURLConnection conn)
            throws IOException, RedirectException, GetGraphAuthCodeException {
        int code = conn.getResponseCode();
        // Only exactly 200 passes; a 201 or 204 falls through to the error path and ends in
        // IOException.
        if (code == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }
        if (code >= 300 && code < 400) {
            // When the Location header is absent, the message reads "redirected to null".
            throw new RedirectException("redirected to " + conn.getHeaderField("Location"));
        }
        InputStream error = conn.getErrorStream();
        // A missing error stream gives an empty body, which fails JSON parsing and ends in the
        // IOException below.
        String body = error == null ? "" : new String(readAll(error), "UTF-8");
        try {
            JSONObject o = new JSONObject(body);
            if (o.has("error_code") && o.has("error")) {
                // This is not a JSONException, so the catch below does not swallow it; a JSON
                // reply lacking either key falls through to the IOException.
                throw new GetGraphAuthCodeException(o.getString("error"), o.getString("error_code"));
            }
        } catch (JSONException e) {
            // not an error reply of the service
        }
        throw new IOException("HTTP " + code + ": " + body);
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c"; the order of the
                // pairs follows the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here, so it cannot be read again.
        in.close();
        return out.toByteArray();
    }
}
