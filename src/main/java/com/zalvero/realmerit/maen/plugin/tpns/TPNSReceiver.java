package com.zalvero.realmerit.maen.plugin.tpns;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvero.realmerit.maen.config.ChannelConfig;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives TPNS callbacks and turns their custom JSON into models posted on EventBus, so the
 * plugin is reached without a direct reference.
 */
public class TPNSReceiver extends XGPushBaseReceiver {

    /**
     * 透传消息
     *
     * @param context 上下文
     * @param message 透传消息实体类
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.i("mjk", "onTextMessage-======================");
        Gson gson = new Gson();
        try {
            // Null or empty custom content gives a null model, which is not posted.
            TpnsCustomEventModel model = gson.fromJson(message.getCustomContent(), TpnsCustomEventModel.class);
            if (model != null) {
                EventBus.getDefault().post(model);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册结果
     *
     * @param context 上下文
     * @param code    错误码。0表示注册成功，其它表示注册失败。
     * @param result  注册结果
     */
    @Override
    public void onRegisterResult(Context context, int code, XGPushRegisterResult result) {

    }

    /**
     * 反注册结果
     *
     * @param context 上下文
     * @param code    错误码。0表示反注册成功，其它表示反注册失败。
     */
    @Override
    public void onUnregisterResult(Context context, int code) {

    }

    /**
     * 设置标签
     *
     * @param context 上下文
     * @param code    错误码。
     * @param tagName 标签名
     */
    @Override
    public void onSetTagResult(Context context, int code, String tagName) {

    }

    /**
     * 删除标签
     *
     * @param context 上下文
     * @param code    错误码。
     * @param tagName 标签名
     */
    @Override
    public void onDeleteTagResult(Context context, int code, String tagName) {

    }

    /**
     * 查询标签设置结果
     *
     * @param context  上下文
     * @param code     错误码。
     * @param tagsList 标签名列表
     * @param reserved 保留
     */
    @Override
    public void onQueryTagsResult(Context context, int code, String tagsList, String reserved) {

    }

    /**
     * 通知被展示
     * <p>
     * 在通知栏展示通知时回调，解析自定义内容后发送通知送达事件。
     *
     * @param context 上下文
     * @param result  通知被展示结果，携带自定义KV json信息
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        Log.i("mjk", "onNotificationShowedResult-======================");
        Gson gson = new Gson();
        try {
            // If the custom content is null or empty, model is null and nothing is posted.
            TpnsNotifyEventModel model = gson.fromJson(result.getCustomContent(), TpnsNotifyEventModel.class);
            if (model == null) {
                return;
            }
            // The action type is set here and not read from the JSON, so the shown and clicked
            // events differ only by this field.
            model.setActionType(ChannelConfig.EVENT_TYPE_TPNS_NOTIFY_ARRIVED);
            EventBus.getDefault().post(model);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知被点击
     * <p>
     * 在用户点击通知消息后回调，启动应用并发送通知点击事件。
     *
     * @param context 上下文
     * @param result  从点击通知打开Activity或应用程序的intent里面获取通知的所有内容
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult result) {
        Log.i("mjk", "onNotificationClickedResult-======================");
        Gson gson = new Gson();
        try {
            // Other action types, such as a dismissed notification, are ignored.
            if (result.getActionType() != NotificationAction.clicked.getType()) {
                return;
            }
            // Without custom content the model is null: the app is still opened, and no event posted.
            TpnsNotifyEventModel model = gson.fromJson(result.getCustomContent(), TpnsNotifyEventModel.class);
            if (model != null) {
                model.setActionType(ChannelConfig.EVENT_TYPE_TPNS_NOTIFY_CLICK);
            }
            // This brings the app to the front before the event is posted, so a listener can react
            // once the activity is up.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                // NEW_TASK is needed because a receiver context has no task of its own;
                // RESET_TASK_IF_NEEDED puts an existing task back at its root.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }
            if (model != null) {
                EventBus.getDefault().post(model);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置属性结果
     *
     * @param context  上下文
     * @param code     错误码。0表示设置成功，其它表示设置失败。
     * @param msg      errMsg
     */
    @Override
    public void onSetAttributeResult(Context context, int code, String msg) {

    }

    /**
     * 删除属性结果
     *
     * @param context  上下文
     * @param code     错误码。0表示删除成功，其它表示删除失败。
     * @param msg      errMsg
     */
    @Override
    public void onDeleteAttributeResult(Context context, int code, String msg) {

    }

    /**
     * 设置账号
     *
     * @param context 上下文
     * @param code    错误码。0表示设置成功，其它表示设置失败。
     * @param account 账号
     */
    @Override
    public void onSetAccountResult(Context context, int code, String account) {
    }

    /**
     * 删除账号
     *
     * @param context 上下文
     * @param code    错误码。0表示删除成功，其它表示删除失败。
     * @param account 账号
     */
    @Override
    public void onDeleteAccountResult(Context context, int code, String account) {

    }
}
