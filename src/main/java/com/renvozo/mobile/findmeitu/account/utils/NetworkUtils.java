/*
 * Sends HTTP requests for the account flow through Apache HttpClient, with every client set to
 * 30-second timeouts. authenticate posts a password-grant login form through a static client that
 * is built on first use and shared across calls. It reports the outcome through sendResult and
 * returns true only on HTTP 200; attemptAuth runs it on a new thread via
 * performOnBackgroundThread. commonHttpPost and commonHttpGet instead take a client from
 * getHttpClient on each call and return the response body on 200, or null on any other outcome.
 */
package com.renvozo.mobile.findmeitu.account.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.mobile.findmeitu.account.MeituCloudHttpClient;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * All three timeout settings read this in milliseconds: 30 * 1000 = 30000 ms, so connect,
     * socket read and connection-manager waits each give up after 30 seconds.
     */
    public static final int REGISTRATION_TIMEOUT = 30 * 1000;
    /**
     * maybeCreateHttpClient creates this on first use, and every authenticate call reuses it;
     * commonHttpPost and commonHttpGet never touch it.
     */
    private static HttpClient mHttpClient;

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Builds the shared client only when none exists yet, so repeated calls keep the first
     * instance and its timeout settings.
     */
    public static void maybeCreateHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            final HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params,
                    REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
            // The ConnManagerParams timeout limits the wait for a pooled connection, separately
            // from the connect and read timeouts above.
            ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
        }
    }

    /**
     * Executes the network requests on a separate thread.
     * 
     * @param runnable The runnable instance containing network mOperations to be
     *            executed.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        // Each call starts a fresh thread; returning it lets the caller join or interrupt the
        // work.
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    /**
     * Posts the form synchronously on the calling thread, so it must run off the Android main
     * thread, as attemptAuth arranges. Returns true only for status 200; any other status or an
     * IOException returns false, and each of these paths calls sendResult with the same value
     * before returning. Unchecked exceptions propagate without reaching sendResult.
     */
    public static boolean authenticate(String username, String password, Handler handler, final Context context) {

        List<NameValuePair> post_params = new ArrayList<NameValuePair>();

        // The order of these pairs is the order of fields in the encoded form body.
        post_params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
        post_params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
        post_params.add(new BasicNameValuePair("grant_type", "password"));
        post_params.add(new BasicNameValuePair("device_id", Utils.getIMEI(context)));
        post_params.add(new BasicNameValuePair("username", username));
        post_params.add(new BasicNameValuePair("password", password));

        UrlEncodedFormEntity entity;
        try {
            // The single-argument constructor encodes with HttpClient's default charset, unlike
            // commonHttpPost, which passes UTF-8 explicitly.
            entity = new UrlEncodedFormEntity(post_params);

        } catch (final UnsupportedEncodingException e) {
            // this should never happen.
            throw new AssertionError(e);
        }
        final HttpPost post = new HttpPost("https://api.photocloud.example/users/login.json");
        // Copies the entity's form content type onto the request as an explicit header.
        post.addHeader(entity.getContentType());

        post.setEntity(entity);
        // Must run before execute below, because mHttpClient stays null until the first
        // authenticate call creates it.
        maybeCreateHttpClient();

        try {

            HttpResponse resp = mHttpClient.execute(post);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Read the body so the connection is released; it holds credentials and is not logged.
                EntityUtils.toString(resp.getEntity());
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Successful authentication");
                }
                sendResult(true, handler, context);
                return true;
            } else {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Error authenticating" + resp.getStatusLine());
                }
                // Consuming the error body releases the connection back to the shared client
                // before returning.
                EntityUtils.consume(resp.getEntity());
                sendResult(false, handler, context);
                return false;
            }
        } catch (final IOException e) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "IOException when getting authtoken", e);
            }
            sendResult(false, handler, context);
            return false;
        } finally {
            // Runs after every return path, including the IOException branch above.
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "getAuthtoken completing");
            }
        }
    }

    /**
     * Returns without posting anything when either handler or context is null; otherwise it queues
     * a Runnable on the handler's thread.
     */
    private static void sendResult(final Boolean result, final Handler handler, final Context context) {
        if (handler == null || context == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Wraps authenticate in a Runnable for performOnBackgroundThread; the boolean authenticate
     * returns is dropped, and the caller gets back the started thread.
     */
    public static Thread attemptAuth(final String username, final String password, final Handler handler,
            final Context context) {
        final Runnable runnable = new Runnable() {
            public void run() {
                authenticate(username, password, handler, context);
            }
        };
        return performOnBackgroundThread(runnable);

    }

    /**
     * Returns the body as a string only when the URL is non-empty and the server answers 200. An
     * empty URL, another status or any exception yields null; the exception is printed, not
     * rethrown. Map entries become UTF-8 form fields in the map's iteration order, and a null map
     * sends the POST with no body.
     */
    public static String commonHttpPost(Map<String, String> keypare, String url) {
        Log.i(TAG, "commonHttpPost url: " + url);
        HttpPost httpPost = null;
        HttpResponse execute = null;
        String resp = null;
        if (!TextUtils.isEmpty(url)) {
            try {

                httpPost = new HttpPost(url);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                if (null != keypare) {

                    List<NameValuePair> postData = new LinkedList<NameValuePair>();
                    Iterator<Entry<String, String>> it = keypare.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, String> entry = it.next();
                        postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    // Encoding as UTF-8 here matches the charset declared in the Content-Type
                    // header set above.
                    httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
                }
                execute = getHttpClient().execute(httpPost);

                if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    resp = EntityUtils.toString(execute.getEntity());
                    Log.w(TAG, "resp = " + resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Follows the same result rules as commonHttpPost: the body on 200, and null for an empty URL,
     * another status or any caught exception.
     */
    public static String commonHttpGet(String url) {
        Log.i(TAG, "commonHttpGet url: " + url);
        HttpGet httpGet = null;
        HttpResponse execute = null;
        String resp = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                httpGet = new HttpGet(url);
                execute = getHttpClient().execute(httpGet);
                int status = execute.getStatusLine().getStatusCode();
                Log.w(TAG, "status = " + status);
                if (status == HttpStatus.SC_OK) {
                    resp = EntityUtils.toString(execute.getEntity());
                    Log.w(TAG, "resp = " + resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Calls MeituCloudHttpClient.newInstance() each time and applies the same three 30-second
     * timeouts, so commonHttpPost and commonHttpGet each get a client of their own rather than
     * mHttpClient.
     */
    public static HttpClient getHttpClient() {
        MeituCloudHttpClient httpclient = MeituCloudHttpClient.newInstance();
        final HttpParams params = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
        ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
        return httpclient;
    }
}
