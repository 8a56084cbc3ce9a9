// Stand-in for the Fast Android Networking library's AndroidNetworking: builds POST requests sent through one shared OkHttp client.
package com.androidnetworking;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class AndroidNetworking {
    /** Hosts sent to the base in the system property "backend.url" when it is set. */
    private static final Set<String> ROUTED_HOSTS =
            new HashSet<String>(Arrays.asList("api.example", "backend.example", "server.example", "app.example"));

    private static final HttpLoggingInterceptor LOGGER = new HttpLoggingInterceptor();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(LOGGER).build();

    private AndroidNetworking() {
    }

    /** The client needs no context: requests carry all they need. */
    public static void initialize(Context appContext) {
    }

    /** No images are decoded here: only string replies are asked for. */
    public static void setBitmapDecodeOptions(BitmapFactory.Options options) {
    }

    /** Connection quality is not measured, so the listener is never called. */
    public static void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
    }

    /** BODY, HEADERS and BASIC log through android.util.Log; NONE turns logging off. */
    public static void enableLogging(HttpLoggingInterceptor.Level level) {
        LOGGER.setLevel(level);
    }

    /** A form POST to url. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A multipart POST to url. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /** Cancels every request, in flight or queued, whose tag equals tag. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag, false);
    }

    /** Cancels every request in flight or queued. */
    public static void cancelAll() {
        ANRequest.cancel(null, true);
    }

    /** The one client every request goes through. */
    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * The address a request is really sent to: when the system property "backend.url" is set and
     * url's host is one of the app's backend hosts, its scheme, host and port are replaced by the
     * property's; path and query stay. Otherwise url as given. Null for an unparsable url.
     */
    public static HttpUrl route(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        String base = System.getProperty("backend.url");
        if (parsed == null || base == null || base.trim().isEmpty() || !ROUTED_HOSTS.contains(parsed.host())) {
            return parsed;
        }
        HttpUrl target = HttpUrl.parse(base.trim());
        if (target == null) {
            return parsed;
        }
        return parsed.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }
}
