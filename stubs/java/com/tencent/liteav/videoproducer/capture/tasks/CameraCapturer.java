// Stand-in for the Tencent LiteAV SDK's camera capturer (served only with Android-native libraries
// that cannot load here, and it drives a camera device): the two members the deferred calls in
// src/main/java run, keeping what they hand over.
package com.tencent.liteav.videoproducer.capture.tasks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public class CameraCapturer {
    private int lastIntResult;
    private TotalCaptureResult lastCaptureResult;
    private int captureResultCount;

    void handleIntResult(int result) {
        lastIntResult = result;
    }

    public int getLastIntResult() {
        return lastIntResult;
    }

    public TotalCaptureResult getLastCaptureResult() {
        return lastCaptureResult;
    }

    public int getCaptureResultCount() {
        return captureResultCount;
    }

    /** Receives camera2 capture results for its capturer. */
    public class CaptureCallback {
        void handleCaptureResult(TotalCaptureResult result, CaptureRequest request) {
            lastCaptureResult = result;
            captureResultCount++;
        }
    }
}
