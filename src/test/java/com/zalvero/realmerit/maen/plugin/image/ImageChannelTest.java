/*
 * Drives the "image" method channel of a Robolectric-built MainActivity through its Dart side and
 * checks what Flutter would get back for taking photos, picking images, previewing images and
 * uploading a file. Each test goes through call(), which appends every success value, or an "error
 * code msg" string, to the shared replies list in arrival order. The test then plays the Android
 * half by hand: it builds the started activity from the captured intent, clicks views, feeds
 * results back with receiveResult and idles the main looper so queued work runs. Helpers write
 * real JPEG files, optionally with an EXIF orientation, and read a placeholder drawable's centre
 * pixel to tell UI states apart.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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

import butterknife.internal.DebouncingOnClickListener;

import io.flutter.embedding.engine.DartSide;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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

/** image channel: takePhoto, pickImages, previewImages, uploadImageToQiNiu */
@RunWith(RobolectricTestRunner.class)
public class ImageChannelTest {
    /**
     * Rebuilt in setUp for every test; its engine's Dart side is the only entry point the tests
     * use for channel calls.
     */
    private MainActivity main;
    private DartSide dart;
    /**
     * Replies are appended in arrival order and tests assert by index or compare the whole list,
     * so a reply that never arrives, or arrives twice, shifts every later assertion.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // 防连点的静态开关可能被别的测试留在 false
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is static, so setBoolean takes a null receiver; it must be true before the
        // activity is built so that performClick on debounced views is not ignored.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartSide();
    }

    /**
     * Error replies are flattened into one string so assertions can use plain equals.
     * notImplemented adds nothing, so an unknown method shows up only as a missing entry.
     */
    private void call(String method, Object arguments) {
        dart.invokeMethod("image", method, arguments, new DartSide.Reply() {
            public void success(Object r) { replies.add(r); }
            public void error(String code, String msg, Object details) { replies.add("error " + code + " " + msg); }
            public void notImplemented() { }
        });
    }

    /**
     * Polls at most 250 times, idling the main looper and then sleeping 20 ms, which is roughly 5
     * seconds of wall time before the final assert fails. Idling each round lets callbacks posted
     * from background work reach the main thread.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles after the click so that anything the click posted has run before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 占位图的颜色（每个状态一种） */
    private static int colour(Drawable d) {
        // The cast is unchecked, so any drawable that is not a BitmapDrawable throws
        // ClassCastException. For a 10x10 bitmap the sampled pixel is (5,5).
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private File jpeg(String name, int w, int h, String orientation) throws Exception {
        // The image is a blank ARGB_8888 bitmap compressed as JPEG at quality 90; only its width
        // and height matter to the assertions.
        File f = new File(main.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null orientation writes no EXIF tag. Otherwise the string is stored as the orientation
        // tag; "6" is the EXIF value for a 90-degree clockwise rotation.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return f;
    }

    private CameraActivity camera(String type) {
        // Builds the camera screen directly with a photoType extra and bypasses the channel, so no
        // reply to Flutter is involved.
        return Robolectric.buildActivity(CameraActivity.class, new Intent(main, CameraActivity.class).putExtra("photoType", type)).setup().get();
    }

    private static Intent answerPicker(Activity a, int requestCode, Intent data) {
        // If nothing was started for result, the shadow returns null and the field access below
        // throws.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Delivers RESULT_OK with the given data. The picker intent is returned so callers can
        // check its extras, such as EXTRA_ALLOW_MULTIPLE.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return picker.intent;
    }

    @Test
    public void takePhotoShootConfirmRepliesSavedPath() throws Exception {
        call("takePhoto", "front");
        // The channel starts the camera for result from MainActivity; building CameraActivity from
        // this exact intent keeps the extras the channel sent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1005, started.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // The bottom image's centre colour stands for the screen's starting state for the "front"
        // type.
        assertEquals(0xFF388E3C, colour(camera.bottomIv.getDrawable()));

        // The preview becomes visible only after asynchronous work, so waitFor polls instead of
        // idling once.
        StubCameraDevice.shoot(camera.cameraView);
        waitFor(() -> camera.sourcePhotoIv.getVisibility() == View.VISIBLE);
        // After a shot, the take-photo button changes background; the click that follows confirms
        // and returns the picture.
        assertEquals(0xFF4CAF50, colour(camera.takePhotoBtn.getBackground()));
        click(camera, R.id.btn_take_photo);
        // Robolectric does not route results between separately built activities, so the camera's
        // result is handed to MainActivity here, and that handoff produces the channel reply.
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        String path = (String) replies.get(0);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/Neuron/"));
        // The saved file is decoded again to check that the stored image is 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeFile(path).getWidth());

        // 返回不拍：回复 null
        call("takePhoto", "front");
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        CameraActivity back = Robolectric.buildActivity(CameraActivity.class, again.intent).setup().get();
        click(back, R.id.btn_back);
        shadowOf(main).receiveResult(again.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        // Going back without shooting replies null, so the list holds the first path followed by
        // null.
        assertEquals(Arrays.asList(path, null), replies);
    }

    @Test
    public void cameraRetakePickCompareFlashFlipBack() throws Exception {
        CameraActivity camera = camera("left90");
        // 存不下（Neuron 是个文件）：提示，不显示照片
        File neuron = new File(Environment.getExternalStorageDirectory(), "Neuron");
        // A plain file named Neuron occupies the path the photo would be saved under, so saving
        // fails. Deleting it afterwards lets the second shot succeed.
        assertTrue(neuron.createNewFile());
        StubCameraDevice.shoot(camera.cameraView);
        waitFor(() -> "保存照片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, camera.sourcePhotoIv.getVisibility());
        assertTrue(neuron.delete());
        StubCameraDevice.shoot(camera.cameraView);
        waitFor(() -> camera.sourcePhotoIv.getVisibility() == View.VISIBLE);
        // 重拍：照片清掉，按钮回到拍照
        click(camera, R.id.btn_photo);
        assertEquals(View.GONE, camera.sourcePhotoIv.getVisibility());
        assertEquals(0xFFFFFFFF, colour(camera.takePhotoBtn.getBackground()));

        // 相册选一张（EXIF 转 90 度），转正
        click(camera, R.id.btn_photo);
        answerPicker(camera, 1003, new Intent().setData(Uri.fromFile(jpeg("picked.jpg", 40, 20, "6"))));
        // The picked image is 40x20 with orientation 6. It is rotated upright to 20x40, so the
        // displayed bitmap is 20 wide.
        assertEquals(20, ((BitmapDrawable) camera.sourcePhotoIv.getDrawable()).getBitmap().getWidth());

        // 对比照随开关显示隐藏
        click(camera, R.id.take_compare_bg);
        // The compare photo uses its own request code and, once chosen, turns the switch on and
        // shows the overlay.
        answerPicker(camera, 1004, new Intent().setData(Uri.fromFile(jpeg("compare.jpg", 30, 30, null))));
        assertTrue(camera.compareSwitch.isChecked() && camera.sourceComparePhotoIv.getVisibility() == View.VISIBLE);
        camera.compareSwitch.setChecked(false);
        // The switch toggles between INVISIBLE and VISIBLE rather than GONE, so the overlay keeps
        // its place in the layout.
        assertEquals(View.INVISIBLE, camera.sourceComparePhotoIv.getVisibility());
        camera.compareSwitch.setChecked(true);
        assertEquals(View.VISIBLE, camera.sourceComparePhotoIv.getVisibility());

        // 闪光灯与翻转
        click(camera, R.id.btn_flashlight);
        // Each flash click alternates TORCH and OFF, and the button's background colour follows
        // the mode.
        assertEquals(Flash.TORCH, camera.cameraView.getFlash());
        assertEquals(0xFFFFEB3B, colour(camera.flashLightBtn.getBackground()));
        click(camera, R.id.btn_flashlight);
        assertEquals(Flash.OFF, camera.cameraView.getFlash());
        assertEquals(0xFF9E9E9E, colour(camera.flashLightBtn.getBackground()));
        click(camera, R.id.btn_toggle_facing);
        // One toggle reaches FRONT, so the "left90" screen starts on a facing other than FRONT.
        assertEquals(Facing.FRONT, camera.cameraView.getFacing());
        assertEquals(0xFF9C27B0, colour(camera.topIv.getDrawable()));

        // 返回相册那张
        click(camera, R.id.btn_take_photo);
        // With a gallery photo shown, confirming returns that photo. The result file decodes 20
        // wide, so the rotated version is what gets stored.
        String path = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.KEY_RESULT_PHOTO_PATH);
        assertEquals(20, BitmapFactory.decodeFile(path).getWidth());

        CameraActivity other = camera("normal");
        click(other, R.id.btn_back);
        // On a fresh "normal" screen with nothing shot, back finishes the activity.
        assertTrue(other.isFinishing());
    }

    @Test
    public void takePhotoBadArguments() {
        call("takePhoto", null);
        // A null argument fails at once with code -1, before any activity is started.
        assertEquals("error -1 参数为空", replies.get(0));
        CameraActivity camera = camera("bogus");
        // An unknown photoType is rejected while the activity is being created: it shows a toast
        // and finishes.
        assertEquals("拍照类型有误", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pickImagesAsksPermissionThenRepliesCompressedCopies() throws Exception {
        call("pickImages", 2);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, the channel first requests both storage permissions under
        // code 2001. Robolectric answers no prompt, so the test grants them in the shadow
        // application and calls onRequestPermissionsResult itself.
        assertEquals(2001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(Intent.ACTION_GET_CONTENT.equals(shadowOf(main).getNextStartedActivityForResult().intent.getAction()));
        shadowOf(main.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(2001, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Two URIs in ClipData mimic a multi-select result; the sources are 400x300 and 200x100.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", 400, 300, null)));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 200, 100, null))));
        Intent data = new Intent();
        data.setClipData(clip);
        // An argument of 2 opens the picker with EXTRA_ALLOW_MULTIPLE set; an argument of 1 opens
        // it without.
        assertTrue(answerPicker(main, 1002, data).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        List<?> paths = (List<?>) replies.get(0);
        assertEquals(2, paths.size());
        // The replies are copies, so each source gets its own path. The width bounds below, 100
        // for the 400-wide image and 50 for the 200-wide image, show that they were shrunk.
        assertNotEquals(paths.get(0), paths.get(1));
        assertTrue(BitmapFactory.decodeFile((String) paths.get(0)).getWidth() <= 100);
        assertTrue(BitmapFactory.decodeFile((String) paths.get(1)).getWidth() <= 50);

        // 已授权：直接打开选择器；取消时回复空列表
        call("pickImages", 1);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), replies.get(1));
    }

    private static HashMap<String, Object> photo(String url, String fileId) {
        // The Map.of result is immutable, so it is copied into a HashMap to give a mutable map
        // like the one the channel receives.
        return new HashMap<>(Map.of("url", url, "fileId", fileId, "activityType", 2));
    }

    @Test
    public void previewImagesPagesAndRecordsReads() throws Exception {
        // Port 0 lets the server take a free port, which getPort reports; responses come from the
        // stubs/server directory.
        ApiServer server = new ApiServer(0, "stubs/server");
        server.start();
        try {
            HashMap<String, Object> net = new HashMap<>(Map.of("apiUrl", "http://127.0.0.1:" + server.getPort(), "token", "t-doctor1"));
            // Points requests at the stub server and sets the token. The finally block stops the
            // server and resets RetrofitManager even when an assertion fails.
            RetrofitRequestUtil.refreshApiUrl(net);
            RetrofitRequestUtil.refreshToken(net);

            // index 1 is shown as "2" because the counter is one-based. userId is what the server
            // later records as readId.
            HashMap<String, Object> args = new HashMap<>(Map.of("index", 1, "isReadRecord", true, "userId", "u1"));
            // The list mixes two local file paths with one http URL, so the viewer is given both
            // kinds of source.
            args.put("imgList", new ArrayList<>(Arrays.asList(photo(jpeg("p0.jpg", 20, 20, null).getPath(), "f0"),
                    photo("http://127.0.0.1:1/p1.jpg", "f1"), photo(jpeg("p2.jpg", 20, 20, null).getPath(), "f2"))));
            call("previewImages", args);
            // previewImages replies true straight away; the viewer is a separate activity started
            // without a result.
            assertEquals(true, replies.get(0));

            Intent intent = shadowOf(main).getNextStartedActivity();
            PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView current = view.findViewById(R.id.tv_photo_view_current);
            assertEquals("2", current.getText().toString());
            assertEquals("3", ((TextView) view.findViewById(R.id.tv_photo_view_total)).getText().toString());

            ViewPager2 pager = view.findViewById(R.id.photo_view_viewpage);
            // Jumps to the last page without animation; the counter follows and shows "3".
            pager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3", current.getText().toString());
            // 本地图片经 Glide 显示
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            waitFor(() -> ((ImageView) pages.getLayoutManager().findViewByPosition(2)).getDrawable() != null);
            // 每页一条：起始页与翻到的页
            waitFor(() -> server.readRecords().size() >= 2);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            List<Map<String, Object>> records = server.readRecords();
            assertEquals(2, records.size());
            // Records arrive in page order: f1 first, carrying readId u1, then f2.
            assertEquals(Arrays.asList("f1", "u1", "f2"), Arrays.asList(records.get(0).get("fileId"), records.get(0).get("readId"), records.get(1).get("fileId")));
        } finally {
            server.stop();
            RetrofitManager.resetData();
        }
    }

    @Test
    public void uploadImageToQiNiuStoresBytes() throws Exception {
        File bucket = Files.createTempDirectory("qiniu").toFile();
        // The upload under test stores objects under the directory named by this property, as the
        // byte comparison against bucket/key below shows.
        System.setProperty("qiniu.dir", bucket.getPath());
        File file = jpeg("up.jpg", 10, 10, null);
        HashMap<String, Object> args = new HashMap<>(Map.of("filePath", file.getPath(), "token", "tok", "key", "case/1.jpg"));
        call("uploadImageToQiNiu", args);
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> result = (Map<?, ?>) replies.get(0);
        // url echoes the key, objType is the extension without its dot, and byteLength is the file
        // size as an int.
        assertEquals(Arrays.asList("case/1.jpg", "jpg", (int) file.length()), Arrays.asList(result.get("url"), result.get("objType"), result.get("byteLength")));
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(bucket, "case/1.jpg").toPath())));

        // 缺字段、读不到文件都回复 false
        args.remove("token");
        call("uploadImageToQiNiu", args);
        args.put("token", "tok");
        args.put("filePath", "/no/such.jpg");
        call("uploadImageToQiNiu", args);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(result, false, false), replies);

        // 无扩展名：objType 为空；上传中到来的调用不拿走上传的回复
        File plain = new File(bucket, "scan");
        Files.write(plain.toPath(), new byte[]{1, 2, 3});
        args.put("filePath", plain.getPath());
        call("uploadImageToQiNiu", args);
        call("takePhoto", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error -1 参数为空", replies.get(3));
        assertEquals("", ((Map<?, ?>) replies.get(4)).get("objType"));
        System.clearProperty("qiniu.dir");
    }
}
