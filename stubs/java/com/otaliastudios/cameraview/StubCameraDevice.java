/*
 * Stand-in for the camera device behind CameraView (com.otaliastudios:cameraview is served and used for real,
 * but this machine has no camera and under Robolectric no picture ever arrives: the preview gets no surface).
 * shoot() takes a plain JPEG frame and hands it to the view's CameraListeners on the main thread, the way the
 * camera engine does. In this package because PictureResult's constructors are package-private.
 */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;

public final class StubCameraDevice {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private StubCameraDevice() {
    }

    public static void shoot(CameraView view) {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x40, 0x80, 0xC0));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();

        PictureResult.Stub stub = new PictureResult.Stub();
        stub.isSnapshot = false;
        stub.facing = view.getFacing();
        stub.rotation = 0;
        stub.size = new Size(WIDTH, HEIGHT);
        stub.format = PictureFormat.JPEG;
        stub.data = jpeg.toByteArray();
        // 与相机引擎相同：经 view 的回调在主线程交给每个 CameraListener
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
