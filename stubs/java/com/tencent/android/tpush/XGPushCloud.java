/*
 * Cloud side of the TPNS stand-in (Tencent push, not served: it is a push cloud), for the console and tests:
 * delivers a push to this app as the push cloud would, as a broadcast that reaches the app's XGPushBaseReceiver
 * through the manifest. kind: "text" (a pass-through message), "showed" (a notification shown) or "clicked"
 * (the user acted on a shown notification; actionType is a NotificationAction type, used for "clicked" only).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushCloud {
    public static void deliver(Context ctx, String kind, String customContent, int actionType) {
        if (!"text".equals(kind) && !"showed".equals(kind) && !"clicked".equals(kind)) {
            throw new IllegalArgumentException("kind must be text, showed or clicked: " + kind);
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(ctx.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_KIND, kind)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, customContent)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType);
        ctx.sendBroadcast(intent);
    }
}
