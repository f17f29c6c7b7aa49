/*
 * An Apache DefaultHttpClient subclass that adds no behaviour; newInstance builds a fresh client
 * on every call.
 */
package com.renvozo.mobile.findmeitu.account;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client for the cloud service.
 */
public class MeituCloudHttpClient extends DefaultHttpClient {

    public static MeituCloudHttpClient newInstance() {
        return new MeituCloudHttpClient();
    }
}
