/*
 * Holds a finished camera2 capture result and its request so that handleCaptureResult on the given
 * capture callback runs later, on whichever thread executes the returned Runnable.
 */
package com.tencent.liteav.videoproducer.capture.tasks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

final class DeferredCaptureResultCall implements Runnable {
    private final CameraCapturer.CaptureCallback owner;
    private final TotalCaptureResult captureResult;
    private final CaptureRequest request;

    private DeferredCaptureResultCall(CameraCapturer.CaptureCallback owner, TotalCaptureResult captureResult, CaptureRequest request) {
        this.owner = owner;
        this.captureResult = captureResult;
        this.request = request;
    }

    public static Runnable create(CameraCapturer.CaptureCallback captureCallback, TotalCaptureResult totalCaptureResult, CaptureRequest captureRequest) {
        return new DeferredCaptureResultCall(captureCallback, totalCaptureResult, captureRequest);
    }

    @Override
    public final void run() {
        // Each run repeats the same call with the same stored result and request; nothing is
        // cleared afterwards.
        owner.handleCaptureResult(captureResult, request);
    }
}
