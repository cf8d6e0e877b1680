/*
 * Base for plugins that serve Flutter only through a method channel named by pluginKey. Attaching
 * to the engine creates the channel with this object as handler, attaching to an activity
 * registers it for activity and permission results, and each incoming event is forwarded to a
 * protected hook that subclasses override. A subclass stores the call's reply in result and
 * answers through the helpers, which send at most one reply per stored result.
 */
package com.zalvero.realmerit.maen.plugin;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.tools.LogUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Flutter回调基类
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class BaseMethodPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener
        , PluginRegistry.RequestPermissionsResultListener, FlutterPlugin, ActivityAware {
    //methodChannel的key
    protected String pluginKey;
    protected Gson gson;
    //上下文
    protected MainActivity activity;
    //通道
    protected MethodChannel methodChannel;
    //回调
    protected MethodChannel.Result result;

    public BaseMethodPlugin(MainActivity activity, String pluginKey) {
        this.activity = activity;
        this.pluginKey = pluginKey;
        this.gson = new Gson();
    }


    //==============================下面是监听处理==============================

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The channel is built on the engine's binary messenger, so from here on Flutter calls
        // under pluginKey arrive in onMethodCall.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), pluginKey);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {
    }

    //==============================下面是主动调用APP的处理==============================

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        onCall(call, result);
    }

    // The default never replies, so a subclass must both store result and answer it, or the Dart
    // side keeps waiting for a reply.
    protected void onCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
    }

    //==============================下面是APP主动调用flutter的回调处理==============================

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false marks the result as not handled, so Flutter goes on to the other
        // registered listeners.
        return onActResult(requestCode, resultCode, data);
    }

    protected boolean onActResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return onPermissions(requestCode, permissions, grantResults);
    }

    protected boolean onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    //==============================下面是请求类回调==============================

    protected void resultSuccess(Object data) {
        // Null means no stored call or one already answered; the extra reply is then dropped with
        // a log line instead of being sent to the same call twice.
        if (result == null) {
            LogUtil.logI("resultSuccess: already reply");
            return;
        }
        result.success(data);
        result = null;
    }

    protected void resultError(String error, String message) {
        if (result == null) {
            LogUtil.logI("resultError: already reply");
            return;
        }
        result.error(error, message, null);
        result = null;
    }

    protected void resultNotImplemented() {
        if (result == null) {
            LogUtil.logI("resultNotImplemented: already reply");
            return;
        }
        // notImplemented tells Dart that this method name is not handled, and like the other
        // helpers it spends the stored result.
        result.notImplemented();
        result = null;
    }

}
