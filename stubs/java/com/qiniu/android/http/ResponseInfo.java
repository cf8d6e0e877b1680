/*
 * Stand-in for com.qiniu.android.http.ResponseInfo (Qiniu Android SDK: the served SDK hard-codes its cloud
 * host, which cannot be reached or pointed here). Only the status code the app reads.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }
}
