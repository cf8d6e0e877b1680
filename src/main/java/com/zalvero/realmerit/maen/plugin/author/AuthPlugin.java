/*
 * Handles two calls from Flutter: entering the home page and logging out. Entering home passes the
 * arguments to RetrofitRequestUtil, then, unless the system is modelToSaas, enables TPNS push,
 * registers the device and sends the returned token to the server after storing it in preferences.
 * Logging out reads that stored token, disables push, asks the server to remove it, and clears
 * preferences and RetrofitManager data. Each call stores its reply in the shared result field, so
 * a reply sent later from a callback goes to whichever call stored result last.
 */
package com.zalvero.realmerit.maen.plugin.author;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.config.ChannelConfig;
import com.zalvero.realmerit.maen.net.HttpCallBack;
import com.zalvero.realmerit.maen.net.RetrofitManager;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.plugin.BaseMethodPlugin;
import com.zalvero.realmerit.maen.request.TpnsRegisterRequest;
import com.zalvero.realmerit.maen.response.BaseResponse;
import com.zalvero.realmerit.maen.response.TpnsRegisterResponse;
import com.zalvero.realmerit.maen.tools.FlutterSharedPreferencesUtils;
import com.zalvero.realmerit.maen.tools.StringUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthPlugin extends BaseMethodPlugin {
    public AuthPlugin(MainActivity activity, String pluginKey) {
        super(activity, pluginKey);
    }

    @Override
    protected void onCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Stored before dispatch because the helpers answer through this field, including those
        // run later from the network callbacks in logout.
        this.result = result;
        switch (methodCall.method) {
            case "enterHome":
                enterHome(methodCall.arguments);
                break;
            case "logout":
                logout(methodCall.arguments);
                break;
            default:
                resultNotImplemented();
                break;
        }
    }

    @Override
    public boolean onActResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /**
     * 进入主页面
     */
    private void enterHome(Object arguments) {
        RetrofitRequestUtil.refreshApiUrl(arguments);
        RetrofitRequestUtil.refreshToken(arguments);
        RetrofitRequestUtil.refreshAES(arguments);
        String system = "";
        try {
            // Arguments that are null or not a Map, or a non-String system value, throw here or on
            // the get and are caught, so the call falls through to push registration as for any
            // other system.
            Map<String, String> argumentMap = (Map<String, String>) arguments;
            system = argumentMap.get("system");
            if (!StringUtil.isEmpty(system) && "modelToSaas".equals(system)) {
                // For the modelToSaas system push registration is skipped; both paths answer at once.
                resultSuccess(null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTpns();
        // Answered right away; registration and the server upload finish later, and their outcome
        // only reaches the log.
        resultSuccess(null);
    }

    public void initTpns() {
        XGPushConfig.enableDebug(activity.getApplicationContext(), false);
        XGPushManager.enableService(activity.getApplicationContext(), true);
        // The callback receives the device token as data; only a non-null, non-empty token is sent
        // on to the server, and failures are only logged.
        XGPushManager.registerPush(activity.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("mjk", "注册tpns结果码:" + flag);
                if (data == null) {
                    Log.d("mjk", "注册tpns失败，token为null");
                    return;
                }
                String dataStr = (String) data;
                if (dataStr.equals("")) {
                    Log.d("mjk", "注册tpns失败 token为空字符串");
                    return;
                }
                Log.d("mjk", "注册tpns成功,id：" + dataStr);
                registerTpnsIDToServer(dataStr);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("mjk", "注册tpns失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    public void registerTpnsIDToServer(String id) {
        FlutterSharedPreferencesUtils sharedPreferencesUtils = new FlutterSharedPreferencesUtils(activity);
        // Saved before the upload so logout can find the id to unregister even if the request
        // below fails.
        sharedPreferencesUtils.put(FlutterSharedPreferencesUtils.SYSTEM_SP_REGID, id);
        TpnsRegisterRequest tpnsRegisterRequest = new TpnsRegisterRequest();
        // The request takes a list; here it always holds this single id.
        List<String> idList = new ArrayList<>();
        idList.add(id);
        tpnsRegisterRequest.setRegIds(idList);
        // Neither outcome of this request touches result.
        RetrofitRequestUtil.getInstance().registerTpns(tpnsRegisterRequest, new HttpCallBack<TpnsRegisterResponse>() {
            @Override
            public void onSuccess(TpnsRegisterResponse response) {
                Log.d("mjk", "向后台注册TPNS成功");
            }

            @Override
            public void onFailure(String message) {
                Log.d("mjk", "向后台注册TPNS失败");
            }
        });
    }

    /**
     * 注销用户
     */
    private void logout(Object arguments) {
        RetrofitRequestUtil.refreshToken(arguments);
        FlutterSharedPreferencesUtils sharedPreferencesUtils = new FlutterSharedPreferencesUtils(activity);

        // Read before clear() below wipes preferences; an absent id comes back as the empty
        // default and skips the server call.
        String regId = (String) sharedPreferencesUtils.get(FlutterSharedPreferencesUtils.SYSTEM_SP_REGID, "");
        // Push is disabled whether or not an id is stored.
        XGPushManager.enableService(activity.getApplicationContext(), false);
        if (!StringUtil.isEmpty(regId)) {
            RetrofitRequestUtil.getInstance().removeTpns(regId, new HttpCallBack<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Log.d("mjk", "向后台反注册TPNS成功");
                    // When an id exists, the success reply comes only from here, after the server
                    // confirms removal.
                    resultSuccess(null);
                }

                @Override
                public void onFailure(String message) {
                    // The id is kept, so a later logout can unregister it again.
                    sharedPreferencesUtils.put(FlutterSharedPreferencesUtils.SYSTEM_SP_REGID, regId);
                    // The Dart side then sees a failed logout under ChannelConfig's plugin error
                    // code.
                    resultError(ChannelConfig.PLUGIN_ERROR_CODE, "注销账号失败");
                    Log.d("mjk", "向后台反注册TPNS失败");
                }
            });
        }
        // Local preferences and network state are cleared without waiting for the unregister
        // request; regId was already read above. With a regId the request's answer replies.
        sharedPreferencesUtils.clear();
        RetrofitManager.resetData();
        if (StringUtil.isEmpty(regId)) {
            resultSuccess(null);
        }
    }
}
