/*
 * Stand-in for io.flutter.plugin.common.MethodChannel (Flutter engine, not served: it is the host here).
 * Platform side only: Dart's calls on the channel name reach the handler, its one reply goes back encoded.
 */
package io.flutter.plugin.common;

import android.util.Log;

/**
 * Always uses StandardMethodCodec; Flutter's MethodChannel also has a constructor that takes
 * another MethodCodec.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // 与 Flutter 相同：处理器抛出的异常作为 "error" 回复给 Dart
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // Flutter also sends the exception's stack trace as a fourth envelope item; this
                // envelope has only the code, the message and null details.
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
