/*
 * Stand-in for io.flutter.plugin.common.StandardMethodCodec (Flutter engine, not served: it is the host here).
 * A call is [method, arguments]; a reply envelope is [result] on success or [code, message, details] on error,
 * all written with StandardMessageCodec.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return codec.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        Object decoded = codec.decodeMessage(message);
        if (!(decoded instanceof List) || ((List<?>) decoded).size() != 2 || !(((List<?>) decoded).get(0) instanceof String)) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        List<?> list = (List<?>) decoded;
        return new MethodCall((String) list.get(0), list.get(1));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return codec.encodeMessage(Collections.singletonList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return codec.encodeMessage(Arrays.asList(errorCode, errorMessage, errorDetails));
    }
}
