/*
 * Stand-in for io.flutter.plugin.common.BasicMessageChannel (Flutter engine, not served: it is the host here).
 * Platform side only: Dart's messages on the channel name reach the handler, its one reply goes back encoded.
 */
package io.flutter.plugin.common;

import android.util.Log;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, callback) -> {
            try {
                handler.onMessage(codec.decodeMessage(message), reply -> callback.reply(codec.encodeMessage(reply)));
            } catch (RuntimeException e) {
                // 与 Flutter 相同：异常时回复空消息
                Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                callback.reply(null);
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
