/*
 * Dart side of the Flutter stand-in (the Flutter engine and the app's Dart code are not served here): what the
 * Flutter UI does on the channels, played by tests and the console. Calls, messages and listens reach the
 * platform handlers through the engine and their codecs; replies and events come back on the calling thread.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays the Flutter UI on channels: invokeMethod and send encode with the standard codecs and
 * reach the platform handler at once. A reply reads as a one-item success or a code, message,
 * details error. listen installs its event handler before sending listen, so events sent during
 * that call arrive; cancel removes it first.
 */
public class DartSide {
    public interface Reply {
        void success(Object r);

        void error(String code, String msg, Object details);

        void notImplemented();
    }

    public interface Events {
        void onEvent(Object e);

        void onError(String code, String msg, Object details);

        void onEndOfStream();
    }

    private final FlutterEngine engine;

    DartSide(FlutterEngine engine) {
        this.engine = engine;
    }

    public void invokeMethod(String channel, String method, Object arguments, Reply reply) {
        ByteBuffer call = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        FlutterEngine.deliver(engine.platformHandlers, channel, call, envelope -> {
            if (reply == null) return;
            if (envelope == null) {
                reply.notImplemented();
                return;
            }
            List<?> list = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(envelope);
            if (list.size() == 1) {
                reply.success(list.get(0));
            } else {
                reply.error((String) list.get(0), (String) list.get(1), list.get(2));
            }
        });
    }

    public void send(String channel, Object message, Consumer<Object> reply) {
        StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
        FlutterEngine.deliver(engine.platformHandlers, channel, codec.encodeMessage(message), r -> {
            if (reply != null) reply.accept(codec.decodeMessage(r));
        });
    }

    public void listen(String channel, Object arguments, Events events) {
        engine.dartHandlers.put(channel, (message, reply) -> {
            reply.reply(null);
            if (message == null) {
                events.onEndOfStream();
                return;
            }
            List<?> list = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message);
            if (list.size() == 1) {
                events.onEvent(list.get(0));
            } else {
                events.onError((String) list.get(0), (String) list.get(1), list.get(2));
            }
        });
        invokeMethod(channel, "listen", arguments, new Reply() {
            @Override
            public void success(Object r) {
            }

            @Override
            public void error(String code, String msg, Object details) {
                events.onError(code, msg, details);
            }

            @Override
            public void notImplemented() {
                events.onError("MissingPluginException", "No implementation found for method listen on channel " + channel, null);
            }
        });
    }

    public void cancel(String channel, Object arguments) {
        engine.dartHandlers.remove(channel);
        invokeMethod(channel, "cancel", arguments, null);
    }

    public boolean hasHandler(String channel) {
        return engine.platformHandlers.containsKey(channel);
    }
}
