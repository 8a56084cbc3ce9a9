// Stand-in for the Fast Android Networking library's ANError: a failed request's detail and HTTP status.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;
    private final int errorCode;

    /**
     * @param errorDetail "responseFromServerError", "connectionError" or "requestCancelledError"
     * @param errorCode the HTTP status, or 0 when there was no reply
     */
    public ANError(String errorDetail, int errorCode) {
        super(errorDetail + (errorCode != 0 ? " (" + errorCode + ")" : ""));
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
    }

    public ANError(String errorDetail, int errorCode, Throwable cause) {
        this(errorDetail, errorCode);
        if (cause != null) initCause(cause);
    }

    /** The error detail. */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** The HTTP status, 0 when there was no reply. */
    public int getErrorCode() {
        return errorCode;
    }
}
