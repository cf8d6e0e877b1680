/*
 * Base for plugins that talk to Flutter over both a method channel and an event channel, each
 * named by a key given to the constructor. Attaching to the engine opens both channels with this
 * object as handler, and attaching to an activity registers it for activity results and permission
 * results. Each incoming call, subscription, cancel and result is forwarded to a protected hook
 * that subclasses override. Replies go through helpers that read the shared result and eventSink
 * fields, which a subclass must fill first.
 */
package com.zalvero.realmerit.maen.plugin;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zalvero.realmerit.maen.MainActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * flutter回调基类
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class BaseEventPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler
        , PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener
        , FlutterPlugin, ActivityAware {
    //methodChannel的key
    protected String pluginKey;
    // Channel name for the event stream, kept apart from pluginKey, which names the method
    // channel.
    protected String eventPluginKey;
    protected Gson gson;
    //上下文
    protected MainActivity activity;
    //通道
    protected MethodChannel methodChannel;
    protected EventChannel eventChannel;
    //回调
    protected MethodChannel.Result result = null;
    // Event helpers skip sending while this is null, so a subclass has to keep the sink it
    // receives in onEventListen.
    protected EventChannel.EventSink eventSink;

    public BaseEventPlugin(MainActivity activity, String pluginKey, String eventPluginKey) {
        this.activity = activity;
        this.pluginKey = pluginKey;
        this.eventPluginKey = eventPluginKey;
        this.gson = new Gson();
    }

    //==============================下面是监听处理==============================

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Both channels share the engine's binary messenger, and handlers are set only here, so no
        // call or subscription reaches this plugin before engine attachment.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), pluginKey);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), eventPluginKey);
        eventChannel.setStreamHandler(this);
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

    // The default does nothing and never answers result, so a subclass that handles calls
    // overrides this and replies through it.
    protected void onCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
    }


    //==============================下面是事件订阅处理==============================

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        onEventListen(arguments, events);
    }

    protected void onEventListen(Object arguments, EventChannel.EventSink events) {
    }

    @Override
    public void onCancel(Object arguments) {
        onEventCancel(arguments);
    }

    protected void onEventCancel(Object arguments) {
    }

    //==============================下面是APP主动调用flutter的回调处理==============================

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean tells Flutter whether this listener consumed the result; the default hook
        // returns false, leaving the result to other listeners.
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
        // A null result means no call was stored or a reply was already sent, so the helper does
        // nothing; clearing it after replying keeps a second reply from reaching the same call.
        if (result == null) return;
        result.success(data);
        result = null;
    }

    protected void resultError(String error, String message) {
        if (result == null) return;
        result.error(error, message, null);
        result = null;
    }

    protected void resultNotImplemented() {
        if (result == null) return;
        result.notImplemented();
        result = null;
    }

    //==============================下面是订阅类回调==============================

    protected void eventSuccess(Object event) {
        // Unlike the result helpers, success and error keep the sink so a stream can carry many
        // events; only end of stream drops it, after which later events are ignored.
        if (eventSink == null) return;
        eventSink.success(event);
    }

    protected void eventError(String error, String message) {
        if (eventSink == null) return;
        eventSink.error(error, message, null);
    }

    protected void eventEndOfStream() {
        if (eventSink == null) return;
        eventSink.endOfStream();
        eventSink = null;
    }

}
