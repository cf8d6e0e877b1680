/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult (Tencent push TPNS SDK, not served: it is a push cloud).
 * Carries the custom content (JSON) of the notification and what the user did with it (NotificationAction type).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;
    private final long actionType;

    XGPushClickedResult(String customContent, long actionType) {
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }
}
