/*
 * Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, the file the Flutter tool generates (not served:
 * no Flutter tool here). The Dart side uses no plugin packages, so it registers nothing.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    }
}
