/*
 * Runs a full-screen capture screen that either takes a photo with CameraView or takes one picked
 * from the gallery, shows it for confirmation, and returns its file path to the caller. The
 * intent's photo type picks the pose guide images drawn over the preview. A capture goes from
 * takePicture through the camera listener to savePic, which writes the file on an IO thread. It
 * then calls showCommitUI on the main thread. isTakePhoto switches the two lower buttons between
 * capture/pick mode and submit/retake mode. A second gallery pick can load a comparison overlay,
 * which a switch shows or hides.
 */
package com.zalvero.realmerit.maen.plugin.image.takephoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.config.EPhotoType;
import com.zalvero.realmerit.maen.plugin.image.ImagePlugin;
import com.zalvero.realmerit.maen.tools.StringUtil;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照
 */
public class CameraActivity extends Activity {
    /**
     * Passed to requestPermissions only; onActivityResult tells the two gallery pickers apart by
     * the other two codes.
     */
    private static final int PERMISSION_STORAGE_REQUEST_CODE = 2001;
    private static final int IMG_PICKER_REQUEST_CODE = 1003;
    private static final int IMG_PICKER_COMPARE_PHOTO_REQUEST_CODE = 1004;

    /**
     * Intent extra read in initData; its value must match one of the EPhotoType strings, or
     * initViews closes the screen.
     */
    public static final String KEY_PHOTO_TYPE="photoType";
    /**
     * Result extra holding the absolute path of the confirmed photo, set only when the result is
     * RESULT_OK.
     */
    public static final String KEY_RESULT_PHOTO_PATH="photoPath";

    /**
     * The two guide images drawn over the preview; initViews and overturn swap their drawables by
     * photo type and camera facing.
     */
    @BindView(R.id.bg_camera_top)
    public ImageView topIv;
    @BindView(R.id.bg_camera_bottom)
    public ImageView bottomIv;
    @BindView(R.id.view_camera)
    public CameraView cameraView;

    @BindView(R.id.btn_take_photo)
    public Button takePhotoBtn;
    @BindView(R.id.btn_photo)
    public Button photoBtn;
    @BindView(R.id.iv_source_photo)
    public ImageView sourcePhotoIv;
    @BindView(R.id.iv_source_compare_photo)
    public ImageView sourceComparePhotoIv;
    @BindView(R.id.btn_flashlight)
    public Button flashLightBtn;
    @BindView(R.id.switch_compare)
    public Switch compareSwitch;

    /**
     * Replaced in initData by the intent extra, which may be null; every comparison calls equals
     * on the constant, so a null value reaches the else branch rather than throwing.
     */
    private String photoType="";
    /**
     * Tracks which camera overturn last selected, starting as back; it is flipped after each
     * setFacing call so the next tap picks the other side.
     */
    private boolean backfacing = true;
    /**
     * Tracks whether the torch is on; flashLight flips it after changing the flash mode and button
     * icon.
     */
    private boolean flashLightToggle = false;
    /**
     * Created lazily by showProgressDialog and reused for every later save.
     */
    private KProgressHUD proDialog;

    /**
     * Path of the photo to return: savePic sets it on the IO thread and handleImagePicker sets it
     * on the main thread. reset empties it, and returnData reads it.
     */
    String sourcePhotoFilePath=null;
    /**
     * Set only after a comparison image loads; the switch listener checks it before hiding the
     * overlay.
     */
    String compareSourcePhotoFilePath=null;
    /**
     * False means the buttons capture and pick; true means a photo is shown, so the take button
     * submits and the photo button retakes.
     */
    boolean isTakePhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Binding must follow setContentView and come before the init methods, since they all use
        // the bound views.
        ButterKnife.bind(this);

        // onCreate goes on without waiting for the permission answer; the grant matters only once
        // savePic writes to external storage.
        initPermissions();
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens and closes with the activity's visible lifetime, so the hardware is
        // released whenever the screen leaves the foreground.
        cameraView.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the full brightness set in initViews or overturn, handing the window back to the
        // system setting.
        setWindowBrightness(-1);
        cameraView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates; the grant result isn't read here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理照片选择结果
        if(requestCode == IMG_PICKER_REQUEST_CODE) {
            handleImagePicker(resultCode, data);
        } else if(requestCode == IMG_PICKER_COMPARE_PHOTO_REQUEST_CODE) {
            handleCompareImagePicker(resultCode, data);
        }
    }

    /**
     * Asks only when the write permission is missing, so a repeat visit after granting shows no
     * dialog.
     */
    private void initPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
        }
    }

    private void initData() {
        photoType=getIntent().getStringExtra(KEY_PHOTO_TYPE);
    }

    private void initViews(){
        // The six posed types each get their own top and bottom guide pair. NORMAL hides both
        // guides, and any other value, including null, shows an error toast and closes the screen.
        if(EPhotoType.FRONT.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_front1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_front2));
        } else if(EPhotoType.LOOKUP.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_lookup1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_lookup2));
        } else if(EPhotoType.LEFT90.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left2));
        } else if(EPhotoType.LEFT45.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias2));
        } else if(EPhotoType.RIGHT90.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right2));
        } else if(EPhotoType.RIGHT45.getPhotoType().equals(photoType)) {
            topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias1));
            bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias2));
        } else if(EPhotoType.NORMAL.getPhotoType().equals(photoType)) {
            topIv.setVisibility(View.INVISIBLE);
            bottomIv.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this,"拍照类型有误",Toast.LENGTH_LONG).show();
            // finish() doesn't end this method, so the gesture mapping, camera listener and
            // brightness below still run before the activity closes.
            finish();
        }

        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom!
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS); // Tap to focus!

        // Each captured picture goes straight to savePic; this listener is the only route from
        // takePicture into the save path.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                savePic(result);
            }
        });

        // Full brightness is set here for every photo type, even though the back camera is active
        // at start.
        setWindowBrightness(1f);
    }

    private void initListeners() {
        compareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on always shows the comparison overlay; turning it off hides
                // it only once a comparison image has been loaded.
                if(isChecked) {
                    sourceComparePhotoIv.setVisibility(View.VISIBLE);
                } else if(compareSourcePhotoFilePath!=null) {
                    sourceComparePhotoIv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 设置屏幕亮度
     * @param screenBrightness 屏幕亮度，-1 表示跟随系统
     */
    private void setWindowBrightness(float screenBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        window.setAttributes(layoutParams);
    }

    @OnClick(R.id.btn_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.btn_take_photo)
    public void takePhoto() {
        // The same button captures on its first press and, once a photo is shown, returns it.
        // showCommitUI, handleImagePicker and reset change the mode.
        if(!isTakePhoto) {
            cameraView.takePicture();
        } else {
            // 带数据返回
            returnData();
        }
    }

    @OnClick(R.id.btn_flashlight)
    public void flashLight() {
        // TORCH keeps the light on steadily instead of firing only at capture, so the preview
        // shows the lit scene.
        if(flashLightToggle) {
            cameraView.setFlash(Flash.OFF);
            flashLightBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_flashlight_close));
        } else {
            cameraView.setFlash(Flash.TORCH);
            flashLightBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_flashlight_open));
        }
        flashLightToggle = !flashLightToggle;
    }

    @OnClick(R.id.btn_toggle_facing)
    public void overturn() {
        // With the front camera the screen goes to full brightness, and each left/right guide pair
        // swaps for its opposite, matching the mirrored front preview. Going back restores system
        // brightness and the original pairs. FRONT, LOOKUP and NORMAL guides stay as they are in
        // both directions.
        if(backfacing) {
            cameraView.setFacing(Facing.FRONT);
            setWindowBrightness(1f);
            if(EPhotoType.LEFT90.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right2));
            } else if(EPhotoType.LEFT45.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias2));
            } else if(EPhotoType.RIGHT90.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left2));
            } else if(EPhotoType.RIGHT45.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias2));
            }
        } else {
            cameraView.setFacing(Facing.BACK);
            setWindowBrightness(-1);
            if(EPhotoType.LEFT90.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left2));
            } else if(EPhotoType.LEFT45.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_left_bias2));
            } else if(EPhotoType.RIGHT90.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right2));
            } else if(EPhotoType.RIGHT45.getPhotoType().equals(photoType)) {
                topIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias1));
                bottomIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_camera_right_bias2));
            }
        }
        backfacing = !backfacing;
    }

    @OnClick(R.id.btn_photo)
    public void pickPhotoOrReset() {
        // The button opens the gallery before a photo exists and acts as retake afterwards.
        if(isTakePhoto) {
            // 已有照片时为重拍
            reset();
        } else {
            // The pick comes back through onActivityResult to handleImagePicker.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), IMG_PICKER_REQUEST_CODE);
        }
    }

    /**
     * 保存照片总入口
     * @param result 拍摄结果
     */
    private void savePic(PictureResult result) {
        // The work in subscribeActual runs on Schedulers.io() and the observer runs on the main
        // thread. The progress dialog appears in onSubscribe and is hidden on both success and
        // error.
        new Single<Boolean>() {

            @Override
            protected void subscribeActual(SingleObserver<? super Boolean> observer) {
                // A null result ends the chain through onError, which hides the progress dialog
                // and shows a message. Each error carries a Throwable: after observeOn a null one
                // would arrive as onSuccess.
                if(result==null) {
                    observer.onError(new IOException("no picture"));
                    return;
                }

                // 确认存储目录，如果报错，请调整权限
                File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Neuron");

                // The folder is reused if present and created with a single mkdir otherwise. The
                // timestamp file name gives each capture a new file, for example
                // "1700000000000photo.jpg".
                if ((outputDir.exists()) || (outputDir.mkdir())) {
                    // 照片存储路径
                    sourcePhotoFilePath=outputDir + "/" + System.currentTimeMillis() + "photo.jpg";
                } else {
                    observer.onError(new IOException("cannot create " + outputDir));
                    return;
                }

                // The JPEG bytes are decoded up front for both cameras; the back-camera branch
                // never uses this bitmap, but the finally block still recycles it.
                Bitmap b = BitmapFactory.decodeByteArray(result.getData(),0,result.getData().length);
                File file = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;

                try {
                    // 前置摄像头，需要还原镜像照片（前置摄像头是镜像后的一个照片）
                    if(result.getFacing() == Facing.FRONT) {
                        b = mirrorConvertBmp(b);
                        b = rotateFrontBitmap(b, result.getRotation());
                        file = new File(sourcePhotoFilePath);
                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);

                        b.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                        // 通知系统相册更新
                        CameraActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } else {
                        file = new File(sourcePhotoFilePath);
                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        bos.write(result.getData());

                        CameraActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }

                    // Success is signalled before the finally block closes the streams; observeOn
                    // only queues delivery to the main thread, so the streams are normally closed
                    // before onSuccess runs there.
                    observer.onSuccess(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.onError(e);
                } finally {
                    // The buffered stream is flushed and closed first so its pending bytes reach
                    // the file before the underlying stream closes.
                    try {
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (b != null) {
                            b.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                hideProgressDialog();
                // The confirmation preview is built from the capture result, not read back from
                // the saved file.
                showCommitUI(result);
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(CameraActivity.this,"保存照片失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示提交拍摄照片的UI
     * @param result 拍摄结果
     */
    private void showCommitUI(PictureResult result) {
        // The preview bitmap is sized to the camera view's current width and height, so it fills
        // the same area as the live preview.
        result.toBitmap(cameraView.getWidth(), cameraView.getHeight(), new BitmapCallback() {
            @Override
            public void onBitmapReady(@Nullable Bitmap bitmap) {

                if(bitmap==null) {
                    Toast.makeText(CameraActivity.this,"裁剪照片失败",Toast.LENGTH_LONG).show();
                    return;
                }

                // 还原前置摄像头镜像照片（前置摄像头是一个镜像的照片）
                if(result.getFacing() == Facing.FRONT) {
                    bitmap = mirrorConvertBmp(bitmap);
                }

                sourcePhotoIv.setImageBitmap(bitmap);
                sourcePhotoIv.setVisibility(View.VISIBLE);

                // 提交按钮设置
                takePhotoBtn.setBackground(ContextCompat.getDrawable(CameraActivity.this, R.mipmap.ic_take_photo_ok));
                // 重拍按钮设置
                photoBtn.setBackground(ContextCompat.getDrawable(CameraActivity.this, R.mipmap.ic_take_photo_cancel));

                // The flag is set only when a bitmap arrives; if toBitmap delivers null the screen
                // stays in capture mode.
                isTakePhoto=true;
            }
        });



    }

    /**
     * 重置，重新拍摄
     */
    private void reset() {
        // GONE removes the preview entirely. The empty path makes returnData report
        // RESULT_CANCELED until a new photo is saved or picked.
        sourcePhotoIv.setVisibility(View.GONE);
        takePhotoBtn.setBackground(ContextCompat.getDrawable(CameraActivity.this, R.mipmap.ic_take_photo));
        photoBtn.setBackground(ContextCompat.getDrawable(CameraActivity.this, R.mipmap.ic_camera_photo));
        sourcePhotoFilePath="";
        isTakePhoto=false;
    }

    /**
     * 相册选中的照片转正后作为要返回的照片，并显示提交UI
     */
    private void handleImagePicker(int resultCode, Intent data){
        // The picked image is copied into the app cache under a timestamp name, so the returned
        // path points to a file this app owns.
        File file = new File(getCacheDir(), System.currentTimeMillis() + "photo.jpg");
        Bitmap bitmap = readPickedImage(resultCode, data, file);
        if(bitmap == null) {
            return;
        }
        try {
            // The EXIF orientation is read from the cached copy. If it isn't 0, the pixels are
            // turned and the copy is overwritten, so the returned file is upright in its pixels.
            // An IOException is only logged, and the copy is still used as the result.
            int degree = getBitmapDegree(file.getAbsolutePath());
            if(degree != 0) {
                bitmap = rotateBitmapByDegree(bitmap, degree);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        sourcePhotoFilePath = file.getAbsolutePath();
        sourcePhotoIv.setImageBitmap(bitmap);
        sourcePhotoIv.setVisibility(View.VISIBLE);
        takePhotoBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_take_photo_ok));
        photoBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.ic_take_photo_cancel));
        isTakePhoto=true;
    }

    /**
     * 对比照：显示在预览上，由开关控制显示隐藏
     */
    private void handleCompareImagePicker(int resultCode, Intent data){
        // Uses its own timestamped cache file, so a comparison pick never overwrites the main
        // photo's copy.
        File file = new File(getCacheDir(), System.currentTimeMillis() + "compare.jpg");
        Bitmap bitmap = readPickedImage(resultCode, data, file);
        if(bitmap == null) {
            return;
        }
        compareSourcePhotoFilePath = file.getAbsolutePath();
        sourceComparePhotoIv.setImageBitmap(bitmap);
        sourceComparePhotoIv.setVisibility(View.VISIBLE);
        // Checking the switch runs its listener, which keeps the overlay visible and lets the user
        // toggle it straight away.
        compareSwitch.setChecked(true);
    }

    /**
     * 相册选中的照片复制到file并解码；取消或读取失败返回null
     */
    private Bitmap readPickedImage(int resultCode, Intent data, File file){
        // A cancelled picker, or a result with no Uri, returns null without a toast; only a failed
        // copy or decode shows one.
        if(resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        // A null return from copyUri counts as failure and skips the decode; otherwise the bitmap
        // is decoded from the cached copy.
        Bitmap bitmap = ImagePlugin.copyUri(this, data.getData(), file) == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if(bitmap == null) {
            Toast.makeText(this,"读取照片失败",Toast.LENGTH_LONG).show();
        }
        return bitmap;
    }

    @OnClick(R.id.take_compare_bg)
    public void pickComparePhoto() {
        // This result comes back through onActivityResult to handleCompareImagePicker and doesn't
        // touch the main photo.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), IMG_PICKER_COMPARE_PHOTO_REQUEST_CODE);
    }

    /**
     * 前置摄像头照片实际为镜像的照片，需要重新进行还原
     * @param bmp 镜像照片
     * @return 水平翻转后的照片
     */
    private Bitmap mirrorConvertBmp(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image left to right. createBitmap with filtering applies it to
        // the whole width and height, so a 1080x1920 input stays 1080x1920.
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    /**
     * 当拍摄为前置摄像头时，旋转照片，保证照片正确性
     */
    public Bitmap rotateFrontBitmap(Bitmap bitmap, int degrees) throws OutOfMemoryError {

        Matrix m = new Matrix();

        // Traced mapping: a reported rotation of 270 turns the image 90 degrees, 180 turns it 180,
        // and 0, 90 or any other value leave it as is.
        int degree = 0;
        switch (degrees){
            case 0:
                degree = 0;
                break;
            case 90:
                degree = 0;
                break;
            case 180:
                degree = 180;
                break;
            case 270:
                degree = 90;
                break;
        }

        m.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // If createBitmap returns its source or null, the source is kept; it is recycled only when
        // a separate rotated copy exists, so the caller must use only the returned bitmap.
        if(rotated == null) rotated = bitmap;
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 获取照片正确的旋转角度
     * @param photoUri 照片路径
     * @return 旋转角度
     * @throws IOException
     */
    private int getBitmapDegree(String photoUri) throws IOException {
        int degree = 0;
        // Reads the orientation tag from the file; a missing tag defaults to normal.
        ExifInterface exifInterface = new ExifInterface(photoUri);
        int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotation values map to angles; normal, missing, flipped or
        // transposed orientations all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * 旋转照片
     * @param bm 原照片
     * @param orientationDegree 旋转角度
     * @return 旋转后的照片
     * @throws OutOfMemoryError
     */
    public Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree)
            throws OutOfMemoryError {
        Matrix m = new Matrix();
        // For example, a 90-degree turn of a 4000x3000 bitmap yields a 3000x4000 one.
        m.postRotate(orientationDegree);

        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

        if (bitmap == null) {
            bitmap = bm;
        }

        // The source is recycled once a new bitmap replaces it, so callers must drop their
        // reference to the argument.
        if (bm != bitmap) {
            bm.recycle();
        }
        return bitmap;
    }

    /**
     * 带数据返回到以前的界面
     */
    private void returnData() {
        Intent intent = new Intent();

        // The path is returned only when one is set; an empty or null path ends the screen as
        // cancelled, with no extra.
        if(!StringUtil.isEmpty(sourcePhotoFilePath)) {
            intent.putExtra(KEY_RESULT_PHOTO_PATH,sourcePhotoFilePath);
            setResult(Activity.RESULT_OK,intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    /**
     * 显示加载框
     */
    private void showProgressDialog(){
        // setCancellable(true) lets the user dismiss the spinner; the save keeps running, and
        // hideProgressDialog copes with an already hidden dialog.
        if (proDialog == null) {
            proDialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2);
        }

        proDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideProgressDialog(){
        // The isShowing check means a dialog already cancelled by the user, or never created,
        // needs no dismiss call.
        if(proDialog!=null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }
}
