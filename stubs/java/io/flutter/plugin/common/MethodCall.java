/*
 * Stand-in for io.flutter.plugin.common.MethodCall (Flutter engine, not served: it is the host here).
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    // 参数为编解码器给出的类型：Integer、Long、Double、String、Boolean、ArrayList、HashMap
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
