// Stand-in for Google Mobile Ads' AdError, which can't be had here: the real SDK is not on any
// registry reachable from this machine.
package com.google.android.gms.ads;

/** An ad error: a code and a message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
