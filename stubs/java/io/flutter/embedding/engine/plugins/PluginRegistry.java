/*
 * Stand-in for the Flutter engine's plugin registry (io.flutter.embedding.engine.plugins.PluginRegistry with
 * its activity control surface; Flutter engine, not served: it is the host here).
 * add() attaches a plugin to the engine and, when ActivityAware, to the attached activity; the activity's
 * results and permission answers go to every listener the plugins added.
 */
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Flutter's engine registry, it has no has, get, remove or detach, so no plugin here ever
 * gets onDetachedFromEngine or onDetachedFromActivity.
 */
public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Set<ActivityResultListener> resultListeners = new LinkedHashSet<>();
    private final Set<RequestPermissionsResultListener> permissionListeners = new LinkedHashSet<>();
    private Activity activity;
    private final ActivityPluginBinding activityBinding = new ActivityPluginBinding() {
        @NonNull
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(@NonNull ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(@NonNull RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }
    };

    public PluginRegistry(BinaryMessenger messenger) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(messenger);
    }

    public void add(@NonNull FlutterPlugin plugin) {
        // 同一类型的插件只注册一次
        if (plugins.containsKey(plugin.getClass())) {
            Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activity != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /**
     * Flutter detaches an earlier activity first; here a second call only swaps the activity,
     * keeps the listeners added for the earlier one, and attaches each ActivityAware plugin again.
     */
    public void attachToActivity(@NonNull Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    // 每个监听者都会收到；任一处理了即返回 true
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        for (ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            consumed = listener.onActivityResult(requestCode, resultCode, data) || consumed;
        }
        return consumed;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean consumed = false;
        for (RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            consumed = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || consumed;
        }
        return consumed;
    }
}
