package com.zalvero.realmerit.maen.plugin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.otaliastudios.cameraview.StubCameraDevice;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.net.RetrofitManager;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.plugin.image.photoview.PhotoViewActivity;
import com.zalvero.realmerit.maen.plugin.image.takephoto.CameraActivity;
import com.zalvero.realmerit.server.ApiServer;

import io.flutter.embedding.engine.DartSide;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The image channel: take photo (CameraActivity), pick images, preview with read records, upload. */
@RunWith(RobolectricTestRunner.class)
public class ImageChannelTest {
    private MainActivity main;
    private DartSide dart;
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartSide();
    }

    private void call(String method, Object arguments) {
        dart.invokeMethod("image", method, arguments, new DartSide.Reply() {
            public void success(Object r) { replies.add(r); }
            public void error(String code, String msg, Object details) { replies.add("error " + code + " " + msg); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** colour of a placeholder image (each state has its own) */
    private static int colour(Drawable d) {
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
    }

    private File jpeg(String name, int w, int h, String orientation) throws Exception {
        File f = new File(main.getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return f;
    }

    private CameraActivity camera(String type) {
        Intent intent = new Intent(main, CameraActivity.class).putExtra(CameraActivity.KEY_PHOTO_TYPE, type);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /** answers the picker the activity opened (request code checked) with the given data */
    private static void answerPicker(Activity a, int requestCode, Intent data) {
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void takePhotoShootConfirmRepliesSavedPath() throws Exception {
        call("takePhoto", "front");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1005, started.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        assertEquals(0xFF4CAF50, colour(camera.topIv.getDrawable()));
        assertEquals(0xFF388E3C, colour(camera.bottomIv.getDrawable()));

        StubCameraDevice.shoot(camera.cameraView);
        waitFor(() -> camera.sourcePhotoIv.getVisibility() == View.VISIBLE);
        assertEquals(0xFF4CAF50, colour(camera.takePhotoBtn.getBackground()));
        click(camera, R.id.btn_take_photo);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);

        String path = (String) replies.get(0);
        assertEquals(result.getStringExtra(CameraActivity.KEY_RESULT_PHOTO_PATH), path);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/Neuron/"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(640, size.outWidth);
    }

    @Test
    public void cameraRetakePickCompareFlashFlipBack() throws Exception {
        CameraActivity camera = camera("left90");
        StubCameraDevice.shoot(camera.cameraView);
        waitFor(() -> camera.sourcePhotoIv.getVisibility() == View.VISIBLE);
        // 重拍：照片清掉，按钮回到拍照
        click(camera, R.id.btn_photo);
        assertEquals(View.GONE, camera.sourcePhotoIv.getVisibility());
        assertEquals(0xFFFFFFFF, colour(camera.takePhotoBtn.getBackground()));

        // 相册选一张（EXIF 转 90 度）：转正后作为要返回的照片
        click(camera, R.id.btn_photo);
        File picked = jpeg("picked.jpg", 40, 20, "6");
        answerPicker(camera, 1003, new Intent().setData(Uri.fromFile(picked)));
        Bitmap shown = ((BitmapDrawable) camera.sourcePhotoIv.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(View.VISIBLE, camera.sourcePhotoIv.getVisibility());

        // 对比照随开关显示隐藏
        click(camera, R.id.take_compare_bg);
        answerPicker(camera, 1004, new Intent().setData(Uri.fromFile(jpeg("compare.jpg", 30, 30, null))));
        assertEquals(View.VISIBLE, camera.sourceComparePhotoIv.getVisibility());
        assertTrue(camera.compareSwitch.isChecked());
        camera.compareSwitch.setChecked(false);
        assertEquals(View.INVISIBLE, camera.sourceComparePhotoIv.getVisibility());
        camera.compareSwitch.setChecked(true);
        assertEquals(View.VISIBLE, camera.sourceComparePhotoIv.getVisibility());

        // 闪光灯与翻转
        click(camera, R.id.btn_flashlight);
        assertEquals(Flash.TORCH, camera.cameraView.getFlash());
        assertEquals(0xFFFFEB3B, colour(camera.flashLightBtn.getBackground()));
        click(camera, R.id.btn_flashlight);
        assertEquals(Flash.OFF, camera.cameraView.getFlash());
        assertEquals(0xFF9E9E9E, colour(camera.flashLightBtn.getBackground()));
        click(camera, R.id.btn_toggle_facing);
        assertEquals(Facing.FRONT, camera.cameraView.getFacing());
        assertEquals(0xFF9C27B0, colour(camera.topIv.getDrawable()));

        // 提交返回相册那张（已转正）
        click(camera, R.id.btn_take_photo);
        String path = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.KEY_RESULT_PHOTO_PATH);
        assertEquals(20, BitmapFactory.decodeFile(path).getWidth());

        CameraActivity other = camera("normal");
        assertEquals(View.INVISIBLE, other.topIv.getVisibility());
        click(other, R.id.btn_back);
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void takePhotoBadArguments() {
        call("takePhoto", null);
        assertEquals("error -1 参数为空", replies.get(0));
        CameraActivity camera = camera("bogus");
        assertEquals("拍照类型有误", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pickImagesAsksPermissionThenRepliesCompressedCopies() throws Exception {
        call("pickImages", 2);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(2001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);
        shadowOf(main.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(2001, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", 400, 300, null)));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 200, 100, null))));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setClipData(clip));

        List<?> paths = (List<?>) replies.get(0);
        assertEquals(2, paths.size());
        assertNotEquals(paths.get(0), paths.get(1));
        assertEquals(80, BitmapFactory.decodeFile((String) paths.get(0)).getWidth());
        assertEquals(40, BitmapFactory.decodeFile((String) paths.get(1)).getWidth());

        // 已授权：直接打开选择器；取消时回复空列表
        call("pickImages", 1);
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(new ArrayList<>(), replies.get(1));
    }

    private static HashMap<String, Object> photo(String url, String fileId) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("url", url);
        m.put("fileId", fileId);
        m.put("activityType", 2);
        return m;
    }

    @Test
    public void previewImagesPagesAndRecordsReads() throws Exception {
        ApiServer server = new ApiServer(0, "stubs/server");
        server.start();
        try {
            HashMap<String, Object> net = new HashMap<>();
            net.put("apiUrl", "http://127.0.0.1:" + server.getPort());
            net.put("token", "t-doctor1");
            RetrofitRequestUtil.refreshApiUrl(net);
            RetrofitRequestUtil.refreshToken(net);

            HashMap<String, Object> args = new HashMap<>();
            args.put("imgList", new ArrayList<>(Arrays.asList(photo(jpeg("p0.jpg", 20, 20, null).getPath(), "f0"),
                    photo("http://127.0.0.1:1/p1.jpg", "f1"), photo(jpeg("p2.jpg", 20, 20, null).getPath(), "f2"))));
            args.put("index", 1);
            args.put("isReadRecord", true);
            args.put("userId", "u1");
            call("previewImages", args);
            assertEquals(true, replies.get(0));

            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(3, intent.getStringArrayListExtra(PhotoViewActivity.KEY_PHOTO_URLS).size());
            PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView current = view.findViewById(R.id.tv_photo_view_current);
            assertEquals("2", current.getText().toString());
            assertEquals("3", ((TextView) view.findViewById(R.id.tv_photo_view_total)).getText().toString());

            ((ViewPager2) view.findViewById(R.id.photo_view_viewpage)).setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3", current.getText().toString());
            waitFor(() -> server.readRecords().size() >= 2);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            List<Map<String, Object>> records = server.readRecords();
            assertEquals(2, records.size());
            assertEquals("f1", records.get(0).get("fileId"));
            assertEquals("f2", records.get(1).get("fileId"));
            assertEquals("u1", records.get(1).get("readId"));
        } finally {
            server.stop();
            RetrofitManager.resetData();
        }
    }

    @Test
    public void uploadImageToQiNiuStoresBytes() throws Exception {
        File bucket = Files.createTempDirectory("qiniu").toFile();
        System.setProperty("qiniu.dir", bucket.getPath());
        File file = jpeg("up.jpg", 10, 10, null);
        HashMap<String, Object> args = new HashMap<>();
        args.put("filePath", file.getPath());
        args.put("token", "tok");
        args.put("key", "case/1.jpg");
        call("uploadImageToQiNiu", args);
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> result = (Map<?, ?>) replies.get(0);
        assertEquals("case/1.jpg", result.get("url"));
        assertEquals("jpg", result.get("objType"));
        assertEquals((int) file.length(), result.get("byteLength"));
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(bucket, "case/1.jpg").toPath())));

        // 缺字段、读不到文件都回复 false
        args.remove("token");
        call("uploadImageToQiNiu", args);
        args.put("token", "tok");
        args.put("filePath", "/no/such.jpg");
        call("uploadImageToQiNiu", args);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(result, false, false), replies);
        System.clearProperty("qiniu.dir");
    }
}
