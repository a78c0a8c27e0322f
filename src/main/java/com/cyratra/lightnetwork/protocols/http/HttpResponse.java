package com.cyratra.lightnetwork.protocols.http;

/**
 * A successful (2xx) answer: its status code and its body text.
 */
public class HttpResponse {

    public int mCode;
    public String mMessage;

    public HttpResponse(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + mCode + ", message=" + mMessage + "}";
    }
}
