package com.cyratra.lightnetwork.protocols.http;

/**
 * A failed request: the status code of a non-2xx answer (-1 when no answer came, e.g. the server
 * was unreachable) and a description of what went wrong.
 */
public class HttpError {

    public int mCode;
    public String mMessage;

    public HttpError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
