/*
 * Stand-in for com.tencent.android.tpush.XGPushTextMessage (Tencent push TPNS SDK, not served: it is a push cloud).
 * Carries the custom content (JSON) of the delivered push.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String customContent;

    XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
