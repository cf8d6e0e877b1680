/*
 * Stand-in for io.flutter.plugin.common.EventChannel (Flutter engine, not served: it is the host here).
 * Dart's "listen" / "cancel" calls reach the StreamHandler; the sink's events are sent to Dart on the same name
 * until the stream is cancelled, listened again, or ended.
 */
package io.flutter.plugin.common;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decodes listen and cancel and encodes every event with StandardMethodCodec only; Flutter's
 * EventChannel also has a constructor that takes another MethodCodec, which this stub lacks.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        AtomicReference<EventSink> activeSink = new AtomicReference<>();
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            if ("listen".equals(call.method)) {
                EventSink sink = new Sink(activeSink);
                if (activeSink.getAndSet(sink) != null) {
                    // 重复 listen：先结束上一个流
                    try {
                        handler.onCancel(null);
                    } catch (RuntimeException e) {
                        Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                    }
                }
                try {
                    handler.onListen(call.arguments, sink);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    activeSink.set(null);
                    Log.e("EventChannel#" + name, "Failed to open event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else if ("cancel".equals(call.method)) {
                if (activeSink.getAndSet(null) == null) {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    return;
                }
                try {
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(null);
            }
        });
    }

    private final class Sink implements EventSink {
        private final AtomicReference<EventSink> activeSink;
        private final AtomicBoolean hasEnded = new AtomicBoolean(false);

        Sink(AtomicReference<EventSink> activeSink) {
            this.activeSink = activeSink;
        }

        @Override
        public void success(Object event) {
            if (hasEnded.get() || activeSink.get() != this) return;
            messenger.send(name, StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(event), null);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (hasEnded.get() || activeSink.get() != this) return;
            messenger.send(name, StandardMethodCodec.INSTANCE.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
        }

        @Override
        public void endOfStream() {
            if (hasEnded.getAndSet(true) || activeSink.get() != this) return;
            messenger.send(name, null, null);
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
