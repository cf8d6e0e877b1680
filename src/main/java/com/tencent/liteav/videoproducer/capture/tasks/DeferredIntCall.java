/*
 * Binds an int to a camera capturer so handleIntResult receives it when the returned Runnable
 * later executes.
 */
package com.tencent.liteav.videoproducer.capture.tasks;

final class DeferredIntCall implements Runnable {
    private final CameraCapturer owner;
    private final int value;

    private DeferredIntCall(CameraCapturer owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    /**
     * The value is fixed at creation time.
     */
    public static Runnable create(CameraCapturer owner, int value) {
        return new DeferredIntCall(owner, value);
    }

    @Override
    public final void run() {
        owner.handleIntResult(value);
    }
}
