/*
 * Calls helpers directly: the Runnable from DeferredIntCall leaves the capturer's last int at 0
 * until run and then sets it to 7, and the one from DeferredCaptureResultCall counts one capture
 * result when run with null arguments. The StreamsKt$$ExternalSyntheticApiModelOutline0 methods
 * are checked only by what they return: a ClassValue lookup, objects carrying the given path and
 * text, and an object not yet done.
 */
package com.tencent.liteav.videoproducer.capture.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import kotlin.streams.jdk8.StreamsKt$$ExternalSyntheticApiModelOutline0;

import org.junit.Test;

/** The helpers with no caller: the two liteav deferred calls and the kotlin.streams.jdk8 ones. */
public class DeferredCallsTest {

    @Test
    public void helpersRunThroughTheirOwnCode() {
        CameraCapturer capturer = new CameraCapturer();
        Runnable intCall = DeferredIntCall.create(capturer, 7);
        assertEquals(0, capturer.getLastIntResult());
        intCall.run();
        assertEquals(7, capturer.getLastIntResult());
        DeferredCaptureResultCall.create(capturer.new CaptureCallback(), null, null).run();
        assertEquals(1, capturer.getCaptureResultCount());

        ClassValue<String> names = new ClassValue<String>() {
            protected String computeValue(Class<?> type) { return type.getSimpleName(); }
        };
        assertEquals("String", StreamsKt$$ExternalSyntheticApiModelOutline0.m(names, String.class));
        assertEquals("/a: busy", StreamsKt$$ExternalSyntheticApiModelOutline0.m("/a", null, "busy").getMessage());
        assertEquals("/b", StreamsKt$$ExternalSyntheticApiModelOutline0.m_3("/b", null, null).getFile());
        assertFalse(StreamsKt$$ExternalSyntheticApiModelOutline0.m().isDone());
    }
}
