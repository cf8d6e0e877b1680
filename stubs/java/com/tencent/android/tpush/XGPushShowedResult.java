/*
 * Stand-in for com.tencent.android.tpush.XGPushShowedResult (Tencent push TPNS SDK, not served: it is a push cloud).
 * Carries the custom content (JSON) of the delivered push.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String customContent;

    XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
