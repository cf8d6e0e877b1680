/*
 * Stand-in for io.flutter.plugin.common.BinaryMessenger (Flutter engine, not served: it is the host here).
 * Encoded messages by channel name, between the platform handlers and the Dart side (FlutterEngine).
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    // 发送到 Dart 侧；callback 可为 null
    void send(String channel, ByteBuffer message, BinaryReply callback);

    // 平台侧处理该通道名的消息；null 移除
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
