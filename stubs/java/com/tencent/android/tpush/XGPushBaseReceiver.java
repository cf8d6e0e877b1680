/*
 * Stand-in for com.tencent.android.tpush.XGPushBaseReceiver (Tencent push TPNS SDK, not served: it is a push cloud).
 * A push delivered by XGPushCloud reaches the app's receiver through the manifest; onReceive hands it to the
 * callback of its kind, as the push service does.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns broadcasts from XGPushCloud into text, showed and clicked callbacks and ignores any other
 * action or kind. The nine other callbacks are never called here, while the real SDK's receiver
 * also reports registration, tag, attribute and account results through them.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_CONTENT = "customContent";
    static final String EXTRA_ACTION_TYPE = "actionType";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String content = intent.getStringExtra(EXTRA_CONTENT);
        switch (String.valueOf(intent.getStringExtra(EXTRA_KIND))) {
            case "text":
                onTextMessage(context, new XGPushTextMessage(content));
                break;
            case "showed":
                onNotificationShowedResult(context, new XGPushShowedResult(content));
                break;
            case "clicked":
                int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
                onNotificationClickedResult(context, new XGPushClickedResult(content, actionType));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int code, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int code);

    public abstract void onSetTagResult(Context context, int code, String tagName);

    public abstract void onDeleteTagResult(Context context, int code, String tagName);

    public abstract void onQueryTagsResult(Context context, int code, String tagsList, String reserved);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onSetAttributeResult(Context context, int code, String msg);

    public abstract void onDeleteAttributeResult(Context context, int code, String msg);

    public abstract void onSetAccountResult(Context context, int code, String account);

    public abstract void onDeleteAccountResult(Context context, int code, String account);
}
