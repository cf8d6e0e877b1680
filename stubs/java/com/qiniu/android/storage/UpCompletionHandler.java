/*
 * Stand-in for com.qiniu.android.storage.UpCompletionHandler (Qiniu Android SDK: the served SDK hard-codes
 * its cloud host, which cannot be reached or pointed here).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
