/*
 * Stand-in for io.flutter.plugin.common.PluginRegistry (Flutter engine, not served: it is the host here):
 * the listener types an ActivityPluginBinding takes.
 */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
