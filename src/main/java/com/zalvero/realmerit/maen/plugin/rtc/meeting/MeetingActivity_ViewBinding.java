/*
 * Connects a MeetingActivity's view fields and click handlers to the views of a layout, and later
 * disconnects them. The constructor finds each required view by id, stores the typed view in the
 * activity's field, and for clickable views keeps the view privately and attaches a debouncing
 * listener that forwards to an activity method. Two pairs of views share a handler: both invite
 * buttons call onInvite, and both the detail icon and the detail text call onShowCustomDetail.
 * unbind may run only once: it nulls the sixteen activity fields, removes each of the ten stored
 * listeners and drops those references.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class MeetingActivity_ViewBinding implements Unbinder {
  private MeetingActivity target;

  /**
   * Each of these ten views is set once in the constructor and cleared in unbind, which calls
   * setOnClickListener(null) on it without a null check.
   */
  private View view7f090074;

  private View view7f090079;

  private View view7f09007c;

  private View view7f090077;

  private View view7f090078;

  private View view7f090073;

  private View view7f090105;

  private View view7f09007d;

  private View view7f090076;

  private View view7f0901e5;

  @UiThread
  public MeetingActivity_ViewBinding(MeetingActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingActivity_ViewBinding(final MeetingActivity target, View source) {
    this.target = target;

    View view;
    // The video view and detailBg get fields but no listener; they only need to be reachable from
    // the activity.
    target.fullVideoScreen = Utils.findRequiredViewAsType(source, R.id.video_full, "field 'fullVideoScreen'", TXCloudVideoView.class);
    // The view is found once and then cast, so the same object is both the convertVoiceIv field
    // and the click target.
    view = Utils.findRequiredView(source, R.id.btn_convert_voice, "field 'convertVoiceIv' and method 'onConvertVoice'");
    target.convertVoiceIv = Utils.castView(view, R.id.btn_convert_voice, "field 'convertVoiceIv'", ImageView.class);
    view7f090074 = view;
    // The debouncing listener ignores a tap that arrives while an earlier debounced click is still
    // being handled, so one quick double tap does not toggle the voice mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConvertVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'muteIv' and method 'onMute'");
    target.muteIv = Utils.castView(view, R.id.btn_mute, "field 'muteIv'", ImageView.class);
    view7f090079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMute();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speaker_phone, "field 'speakerPhoneIv' and method 'onSpeakerPhone'");
    target.speakerPhoneIv = Utils.castView(view, R.id.btn_speaker_phone, "field 'speakerPhoneIv'", ImageView.class);
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakerPhone();
      }
    });
    target.detailBg = Utils.findRequiredViewAsType(source, R.id.detail_bg, "field 'detailBg'", ConstraintLayout.class);
    // This button and the one below keep separate fields and listeners but call the same onInvite,
    // so the activity cannot tell from the call which one was tapped.
    view = Utils.findRequiredView(source, R.id.btn_invite1, "field 'inviteBtn1' and method 'onInvite'");
    target.inviteBtn1 = Utils.castView(view, R.id.btn_invite1, "field 'inviteBtn1'", ConstraintLayout.class);
    view7f090077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInvite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_invite2, "field 'inviteBtn2' and method 'onInvite'");
    target.inviteBtn2 = Utils.castView(view, R.id.btn_invite2, "field 'inviteBtn2'", ConstraintLayout.class);
    view7f090078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInvite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_full_screen, "field 'closeFullBtn' and method 'onCloseFullScreen'");
    target.closeFullBtn = Utils.castView(view, R.id.btn_close_full_screen, "field 'closeFullBtn'", ImageView.class);
    view7f090073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseFullScreen();
      }
    });
    // The detail icon and the tv_detail view further down both call onShowCustomDetail; each has
    // its own listener, and each listener is removed separately in unbind.
    view = Utils.findRequiredView(source, R.id.iv_detail, "field 'detailTagIv' and method 'onShowCustomDetail'");
    target.detailTagIv = Utils.castView(view, R.id.iv_detail, "field 'detailTagIv'", ImageView.class);
    view7f090105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowCustomDetail();
      }
    });
    // These seven text views are fields only; the activity fills them and no click handling is
    // attached.
    target.timerTv = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'timerTv'", TextView.class);
    target.otherTv = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'otherTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'typeTv'", TextView.class);
    target.customerNameTv = Utils.findRequiredViewAsType(source, R.id.tv_custom_name, "field 'customerNameTv'", TextView.class);
    target.customerAgeTv = Utils.findRequiredViewAsType(source, R.id.tv_metting_age, "field 'customerAgeTv'", TextView.class);
    target.customerSexTv = Utils.findRequiredViewAsType(source, R.id.tv_metting_sex, "field 'customerSexTv'", TextView.class);
    target.customerNameTv2 = Utils.findRequiredViewAsType(source, R.id.tv_metting_name, "field 'customerNameTv2'", TextView.class);
    // Switch camera, hang up and detail text have no activity field, so the private view field is
    // the only reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "method 'onSwitchCamera'");
    view7f09007d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hangup, "method 'onHangUp'");
    view7f090076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail, "method 'onShowCustomDetail'");
    view7f0901e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowCustomDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingActivity target = this.target;
    // A cleared target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so any later call fails at the check above.
    this.target = null;

    target.fullVideoScreen = null;
    target.convertVoiceIv = null;
    target.muteIv = null;
    target.speakerPhoneIv = null;
    target.detailBg = null;
    target.inviteBtn1 = null;
    target.inviteBtn2 = null;
    target.closeFullBtn = null;
    target.detailTagIv = null;
    target.timerTv = null;
    target.otherTv = null;
    target.typeTv = null;
    target.customerNameTv = null;
    target.customerAgeTv = null;
    target.customerSexTv = null;
    target.customerNameTv2 = null;

    // Detaching the listeners releases the anonymous listener objects, which capture the activity
    // through target.
    view7f090074.setOnClickListener(null);
    view7f090074 = null;
    view7f090079.setOnClickListener(null);
    view7f090079 = null;
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
    view7f090078.setOnClickListener(null);
    view7f090078 = null;
    view7f090073.setOnClickListener(null);
    view7f090073 = null;
    view7f090105.setOnClickListener(null);
    view7f090105 = null;
    view7f09007d.setOnClickListener(null);
    view7f09007d = null;
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f0901e5.setOnClickListener(null);
    view7f0901e5 = null;
  }
}
