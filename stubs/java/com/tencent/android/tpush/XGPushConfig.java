/*
 * Stand-in for com.tencent.android.tpush.XGPushConfig (Tencent push TPNS SDK, not served: it is a push cloud).
 * Holds the debug switch; while it is on, XGPushManager logs what it does.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
