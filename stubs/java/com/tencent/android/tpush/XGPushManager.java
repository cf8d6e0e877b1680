/*
 * Stand-in for com.tencent.android.tpush.XGPushManager (Tencent push TPNS SDK, not served: it is a push cloud).
 * The service switch is kept in the SDK's own preferences, as the SDK keeps it across starts. While the service is
 * enabled, registration answers this device's token: a random id made once and stored there, joined with the
 * app's package, so every registration gives the same token. Callbacks run on the main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
    static final int ERROR_SERVICE_DISABLED = -1;
    private static final String PREFS = "tpns_stub";
    private static final String KEY_ENABLED = "service_enabled";
    private static final String KEY_DEVICE_ID = "device_id";

    public static void enableService(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enable).apply();
        log("service " + (enable ? "enabled" : "disabled"));
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = prefs(context);
        boolean enabled = sp.getBoolean(KEY_ENABLED, true);
        String token = null;
        if (enabled) {
            String deviceId = sp.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
            String seed = context.getPackageName() + ":" + deviceId;
            token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
        final String answer = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                log("registered, token " + answer);
                callback.onSuccess(answer, 0);
            } else {
                log("register refused: service disabled");
                callback.onFail(null, ERROR_SERVICE_DISABLED, "push service is disabled");
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (XGPushConfig.debug) {
            Log.d("TPNS", msg);
        }
    }
}
