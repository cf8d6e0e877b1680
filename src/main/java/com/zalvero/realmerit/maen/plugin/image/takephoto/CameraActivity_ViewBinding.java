/*
 * Connects a CameraActivity's view fields and click handlers to the views of a layout, and later
 * disconnects them. The constructor finds each required view by id under a root view, casts it,
 * and stores it in the matching activity field. For each clickable view it also keeps the view in
 * a private field and attaches a debouncing listener that calls an activity method. unbind must
 * follow construction and may run only once: it nulls the activity's fields, removes every stored
 * listener and drops those references, and a second call throws IllegalStateException.
 */
package com.zalvero.realmerit.maen.plugin.image.takephoto;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;
import com.otaliastudios.cameraview.CameraView;

/**
 * Holds the activity until unbind, plus one view for each click listener it attached, so that
 * unbind can detach exactly those listeners.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * Each of the six view fields is set once in the constructor and cleared in unbind, which calls
   * setOnClickListener(null) on it without a null check.
   */
  private View view7f09007e;

  private View view7f09007b;

  private View view7f090075;

  private View view7f090071;

  private View view7f0901bc;

  private View view7f09007f;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole content of the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // The "Required" lookups fail with an exception whose message contains the description string
    // if the id is absent or the view has another type, so a layout change shows up at bind time
    // and not later as a null field.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.view_camera, "field 'cameraView'", CameraView.class);
    // The view is found once and then cast, so the same object serves as both the takePhotoBtn
    // field and the click target.
    view = Utils.findRequiredView(source, R.id.btn_take_photo, "field 'takePhotoBtn' and method 'takePhoto'");
    target.takePhotoBtn = Utils.castView(view, R.id.btn_take_photo, "field 'takePhotoBtn'", Button.class);
    view7f09007e = view;
    // The debouncing listener ignores a tap that arrives while an earlier debounced click is still
    // being handled, so quick double taps do not call takePhoto twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    target.sourcePhotoIv = Utils.findRequiredViewAsType(source, R.id.iv_source_photo, "field 'sourcePhotoIv'", ImageView.class);
    target.sourceComparePhotoIv = Utils.findRequiredViewAsType(source, R.id.iv_source_compare_photo, "field 'sourceComparePhotoIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_photo, "field 'photoBtn' and method 'pickPhotoOrReset'");
    target.photoBtn = Utils.castView(view, R.id.btn_photo, "field 'photoBtn'", Button.class);
    view7f09007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickPhotoOrReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_flashlight, "field 'flashLightBtn' and method 'flashLight'");
    target.flashLightBtn = Utils.castView(view, R.id.btn_flashlight, "field 'flashLightBtn'", Button.class);
    view7f090075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flashLight();
      }
    });
    target.topIv = Utils.findRequiredViewAsType(source, R.id.bg_camera_top, "field 'topIv'", ImageView.class);
    target.bottomIv = Utils.findRequiredViewAsType(source, R.id.bg_camera_bottom, "field 'bottomIv'", ImageView.class);
    target.compareSwitch = Utils.findRequiredViewAsType(source, R.id.switch_compare, "field 'compareSwitch'", Switch.class);
    // Back, compare-background and facing views have no activity field; the only reference to them
    // is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
    view7f090071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.take_compare_bg, "method 'pickComparePhoto'");
    view7f0901bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickComparePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_toggle_facing, "method 'overturn'");
    view7f09007f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overturn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A cleared target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so any later call fails at the check above.
    this.target = null;

    target.cameraView = null;
    target.takePhotoBtn = null;
    target.sourcePhotoIv = null;
    target.sourceComparePhotoIv = null;
    target.photoBtn = null;
    target.flashLightBtn = null;
    target.topIv = null;
    target.bottomIv = null;
    target.compareSwitch = null;

    // Removing the listeners drops the anonymous listener objects, which capture the activity
    // through target.
    view7f09007e.setOnClickListener(null);
    view7f09007e = null;
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
    view7f090075.setOnClickListener(null);
    view7f090075 = null;
    view7f090071.setOnClickListener(null);
    view7f090071 = null;
    view7f0901bc.setOnClickListener(null);
    view7f0901bc = null;
    view7f09007f.setOnClickListener(null);
    view7f09007f = null;
  }
}
