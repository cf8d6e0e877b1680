/*
 * Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding (Flutter engine, not served:
 * it is the host here).
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    @NonNull
    Activity getActivity();

    void addActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener);

    void addRequestPermissionsResultListener(@NonNull PluginRegistry.RequestPermissionsResultListener listener);
}
