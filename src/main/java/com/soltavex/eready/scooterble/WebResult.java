/*
 * Holds the outcome of one HTTP call: the status code, the body text and a cache flag. The code
 * stays CODE_UNKNOWN (-1) until setCode is called, and invoke leaves it there when the call
 * throws.
 */
package com.soltavex.eready.scooterble;

public class WebResult {
    public final static int CODE_UNKNOWN = -1;
    public final static int CODE_TIME_OUT = 0x7FFFFFFF;
    public final static int CODE_ERROR_DATA = 249;

    private int mCode = CODE_UNKNOWN;
    private String mResponse;
    boolean mGetFromCache = false;

    public boolean getFromCache() {
        return mGetFromCache;
    }

    public void setFromCache(boolean getFromCache) {
        this.mGetFromCache = getFromCache;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }
}
