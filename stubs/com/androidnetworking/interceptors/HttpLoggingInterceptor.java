// Stand-in for the Fast Android Networking library's HttpLoggingInterceptor: logs request and response lines with android.util.Log.
package com.androidnetworking.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and response line under the tag AndroidNetworking, adds headers at HEADERS or
 * BODY, and adds up to 64 KB of peeked body at BODY without consuming it.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final String TAG = "AndroidNetworking";
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level current = level;
        Request request = chain.request();
        if (current == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (current == Level.HEADERS || current == Level.BODY) {
            Log.d(TAG, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        if (current == Level.HEADERS || current == Level.BODY) {
            Log.d(TAG, response.headers().toString());
        }
        if (current == Level.BODY) {
            Log.d(TAG, response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
