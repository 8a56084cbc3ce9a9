// Stand-in for the Fast Android Networking library's ANRequest: a form or multipart POST sent with OkHttp, answered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds a form or multipart POST from the stored headers, parameters and file parts, sends it
 * through AndroidNetworking's shared OkHttp client, and answers a StringRequestListener on the
 * main thread. A static list of sent but unanswered requests lets cancel find them by tag;
 * cancelling sets a flag and cancels the OkHttp call, and a reply that still arrives reaches the
 * listener as a cancellation error. finish runs before each delivery, so a listener hears at most
 * one answer. Only 2xx bodies count as success; other statuses, I/O failures and unparsable URLs
 * become ANErrors.
 */
public class ANRequest {
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";

    /** Requests sent and not yet answered. */
    private static final List<ANRequest> ACTIVE = new ArrayList<ANRequest>();

    private final String url;
    private final boolean multipart;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();
    private Object tag;

    private Call call;
    private volatile boolean cancelled;
    private boolean delivered;

    private ANRequest(String url, boolean multipart) {
        this.url = url;
        this.multipart = multipart;
    }

    /** Sends the request; listener hears the body (2xx) or an ANError on the main thread. */
    public void getAsString(StringRequestListener listener) {
        send(listener);
    }

    /** Sends the request with no listener. */
    public void prefetch() {
        send(null);
    }

    /** Cancels the requests whose tag equals tag, or all of them. */
    public static void cancel(Object tag, boolean all) {
        List<ANRequest> matching = new ArrayList<ANRequest>();
        synchronized (ACTIVE) {
            for (ANRequest request : ACTIVE) {
                if (all || (tag == null ? request.tag == null : tag.equals(request.tag))) {
                    matching.add(request);
                }
            }
        }
        for (ANRequest request : matching) {
            request.cancelled = true;
            Call c;
            synchronized (request) {
                c = request.call;
            }
            if (c != null) c.cancel();
        }
    }

    private void send(final StringRequestListener listener) {
        synchronized (ACTIVE) {
            ACTIVE.add(this);
        }
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliverError(listener, new ANError(CONNECTION_ERROR, 0, e));
            return;
        }
        Call c = AndroidNetworking.getClient().newCall(request);
        synchronized (this) {
            call = c;
        }
        if (cancelled) c.cancel();
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                deliverError(listener, new ANError(cancelled ? REQUEST_CANCELLED_ERROR : CONNECTION_ERROR, 0, e));
            }

            @Override
            public void onResponse(Call done, Response response) {
                int code = response.code();
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(listener, new ANError(cancelled ? REQUEST_CANCELLED_ERROR : CONNECTION_ERROR, 0, e));
                    return;
                } finally {
                    response.close();
                }
                if (code >= 200 && code < 300) {
                    deliverResponse(listener, body);
                } else {
                    // The body read above is dropped, so this error carries only the status,
                    // unlike the library's ANError, which also holds the server's error body.
                    deliverError(listener, new ANError(RESPONSE_FROM_SERVER_ERROR, code));
                }
            }
        });
    }

    private Request buildRequest() {
        // The library sends to url as given; here AndroidNetworking.route may swap its scheme,
        // host and port for the base in the backend.url system property.
        HttpUrl target = AndroidNetworking.route(url);
        if (target == null) {
            throw new IllegalArgumentException("Bad URL: " + url);
        }
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] param : params) {
                builder.addFormDataPart(param[0], param[1]);
            }
            for (Object[] part : files) {
                File file = (File) part[1];
                builder.addFormDataPart((String) part[0], file.getName(),
                        RequestBody.create(MediaType.parse(contentType(file.getName())), file));
            }
            if (params.isEmpty() && files.isEmpty()) {
                builder.addFormDataPart("", "");
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (String[] param : params) {
                builder.add(param[0], param[1]);
            }
            body = builder.build();
        }
        Request.Builder builder = new Request.Builder().url(target).post(body);
        for (String[] header : headers) {
            builder.addHeader(header[0], header[1]);
        }
        return builder.build();
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        String guessed = URLConnection.guessContentTypeFromName(fileName);
        return guessed != null ? guessed : "application/octet-stream";
    }

    private void deliverResponse(final StringRequestListener listener, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!finish()) return;
                if (cancelled) {
                    if (listener != null) listener.onError(new ANError(REQUEST_CANCELLED_ERROR, 0));
                } else if (listener != null) {
                    listener.onResponse(body);
                }
            }
        });
    }

    private void deliverError(final StringRequestListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!finish()) return;
                ANError result = cancelled && !REQUEST_CANCELLED_ERROR.equals(error.getErrorDetail())
                        ? new ANError(REQUEST_CANCELLED_ERROR, 0) : error;
                if (listener != null) listener.onError(result);
            }
        });
    }

    /** Marks the request answered; false when it already was. Runs on the main thread. */
    private boolean finish() {
        synchronized (ACTIVE) {
            ACTIVE.remove(this);
        }
        if (delivered) return false;
        delivered = true;
        return true;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Builds a form POST. */
    public static class PostRequestBuilder {
        private final ANRequest request;

        public PostRequestBuilder(String url) {
            request = new ANRequest(url, false);
        }

        /** Adds a header. */
        public PostRequestBuilder addHeaders(String name, String value) {
            request.headers.add(new String[]{name, orEmpty(value)});
            return this;
        }

        /** Adds a form parameter. */
        public PostRequestBuilder addBodyParameter(String name, String value) {
            request.params.add(new String[]{name, orEmpty(value)});
            return this;
        }

        /** Sets the tag that cancels the request. */
        public PostRequestBuilder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        /** OkHttp's dispatcher has no priorities: requests run in the order sent. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** Builds the request. */
        public ANRequest build() {
            return request;
        }
    }

    /** Builds a multipart POST. */
    public static class MultiPartBuilder {
        private final ANRequest request;

        public MultiPartBuilder(String url) {
            request = new ANRequest(url, true);
        }

        /** Adds a header. */
        public MultiPartBuilder addHeaders(String name, String value) {
            request.headers.add(new String[]{name, orEmpty(value)});
            return this;
        }

        /** Adds a multipart parameter. */
        public MultiPartBuilder addMultipartParameter(String name, String value) {
            request.params.add(new String[]{name, orEmpty(value)});
            return this;
        }

        /** Adds a file part; its content type comes from the file name. */
        public MultiPartBuilder addMultipartFile(String name, File file) {
            request.files.add(new Object[]{name, file});
            return this;
        }

        /** Sets the tag that cancels the request. */
        public MultiPartBuilder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        /** OkHttp's dispatcher has no priorities: requests run in the order sent. */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        /** Builds the request. */
        public ANRequest build() {
            return request;
        }
    }
}
