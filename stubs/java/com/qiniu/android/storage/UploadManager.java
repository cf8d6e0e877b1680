/*
 * Stand-in for com.qiniu.android.storage.UploadManager (Qiniu Android SDK: the served SDK hard-codes its
 * cloud host, which cannot be reached or pointed here). The "bucket" is a local folder, set by the system
 * property qiniu.dir (default: <java.io.tmpdir>/qiniu): put stores the bytes in the file named by the key and
 * answers on the main thread, 200 with {key, hash} or an error status, as the cloud does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;

public final class UploadManager {

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        int status;
        JSONObject response = null;
        if (token == null || token.isEmpty()) {
            status = 401;
        } else if (data == null || key == null || key.isEmpty()) {
            status = 400;
        } else {
            String dir = System.getProperty("qiniu.dir", new File(System.getProperty("java.io.tmpdir"), "qiniu").getPath());
            File file = new File(dir, key);
            try {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                String hash = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
                response = new JSONObject().put("key", key).put("hash", hash);
                status = 200;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                response = null;
            }
        }
        ResponseInfo info = new ResponseInfo(status);
        JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, info, body));
    }
}
