/*
 * Stand-in for io.flutter.embedding.engine.FlutterEngine (Flutter engine, not served: it is the host here).
 * Holds the channel handlers of both sides: the platform's (set through getDartExecutor()) and the Dart side's
 * (DartSide, played by tests and the console). A message reaches the other side's handler on the calling thread;
 * each message gets one reply, an empty one when no handler is set on that name.
 */
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlutterEngine {
    final Map<String, BinaryMessenger.BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    final Map<String, BinaryMessenger.BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    private final BinaryMessenger dartExecutor = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            deliver(dartHandlers, channel, message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                platformHandlers.remove(channel);
            } else {
                platformHandlers.put(channel, handler);
            }
        }
    };
    private final PluginRegistry plugins = new PluginRegistry(dartExecutor);
    private final DartSide dartSide = new DartSide(this);

    public FlutterEngine(@NonNull Context context) {
    }

    @NonNull
    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    // Dart 侧（测试与控制台用）
    @NonNull
    public DartSide getDartSide() {
        return dartSide;
    }

    static void deliver(Map<String, BinaryMessenger.BinaryMessageHandler> handlers, String channel,
                        ByteBuffer message, BinaryMessenger.BinaryReply callback) {
        AtomicBoolean replied = new AtomicBoolean(false);
        BinaryMessenger.BinaryReply once = reply -> {
            if (replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(reply);
            }
        };
        BinaryMessenger.BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            once.reply(null);
            return;
        }
        try {
            handler.onMessage(message, once);
        } catch (RuntimeException e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            if (!replied.get()) {
                once.reply(null);
            }
        }
    }
}
