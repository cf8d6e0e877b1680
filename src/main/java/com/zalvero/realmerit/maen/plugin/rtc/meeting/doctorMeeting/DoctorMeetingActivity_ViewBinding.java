/*
 * Connects DoctorMeetingActivity to its layout: the constructor looks up each required view by id,
 * stores it in the activity's fields, and attaches click listeners that forward to the activity's
 * handler methods. Clickable views are also kept in private fields, because unbind() needs them to
 * detach those listeners. Call unbind() only once; a second call throws. The iv_detail and
 * tv_detail views both route to onShowMeetingDetail, and three buttons get a handler but no field
 * on the activity.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class DoctorMeetingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here to detect a repeated call.
   */
  private DoctorMeetingActivity target;

  /**
   * Each private View field holds a view that got a click listener, so unbind() can clear it;
   * views bound only to a field are not kept.
   */
  private View convertVoiceView;

  private View muteView;

  private View closeFullScreenView;

  private View detailTagView;

  private View switchCameraView;

  private View speakerPhoneView;

  private View hangUpView;

  private View detailTextView;

  /**
   * Searches the window's decor view, so the activity's content must already be set or the
   * required lookups fail.
   */
  public DoctorMeetingActivity_ViewBinding(DoctorMeetingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView* call throws if the id is missing or the view has the wrong type, and
   * the quoted description names the field or method in that error, so a layout mismatch fails
   * here at bind time rather than later as a null field.
   */
  public DoctorMeetingActivity_ViewBinding(final DoctorMeetingActivity target, View source) {
    this.target = target;

    View view;
    target.fullVideoScreen = Utils.findRequiredViewAsType(source, R.id.video_full, "field 'fullVideoScreen'", TXCloudVideoView.class);
    // A view that is both a field and a click target is fetched once, then cast into the field and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_convert_voice, "field 'convertVoiceIv' and method 'onConvertVoice'");
    target.convertVoiceIv = Utils.castView(view, R.id.btn_convert_voice, "field 'convertVoiceIv'", ImageView.class);
    convertVoiceView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before it re-enables, so a quick
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConvertVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'muteIv' and method 'onMute'");
    target.muteIv = Utils.castView(view, R.id.btn_mute, "field 'muteIv'", ImageView.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMute();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speaker_phone, "field 'speakerPhoneIv' and method 'onSpeakerPhone'");
    target.speakerPhoneIv = Utils.castView(view, R.id.btn_speaker_phone, "field 'speakerPhoneIv'", ImageView.class);
    speakerPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakerPhone();
      }
    });
    // detailBg and the text views below get a field but no listener, so unbind only nulls them.
    target.detailBg = Utils.findRequiredViewAsType(source, R.id.detail_bg, "field 'detailBg'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close_full_screen, "field 'closeFullBtn' and method 'onCloseFullScreen'");
    target.closeFullBtn = Utils.castView(view, R.id.btn_close_full_screen, "field 'closeFullBtn'", ImageView.class);
    closeFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseFullScreen();
      }
    });
    // This view and tv_detail, bound near the end, both call onShowMeetingDetail, so a change to
    // that handler affects both.
    view = Utils.findRequiredView(source, R.id.iv_detail, "field 'detailTagIv' and method 'onShowMeetingDetail'");
    target.detailTagIv = Utils.castView(view, R.id.iv_detail, "field 'detailTagIv'", ImageView.class);
    detailTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMeetingDetail();
      }
    });
    target.timerTv = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'timerTv'", TextView.class);
    target.customerNameTv = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'customerNameTv'", TextView.class);
    target.customerSexTv = Utils.findRequiredViewAsType(source, R.id.tv_customer_sex, "field 'customerSexTv'", TextView.class);
    target.customerAgeTv = Utils.findRequiredViewAsType(source, R.id.tv_customer_age, "field 'customerAgeTv'", TextView.class);
    target.customerNickNameTv = Utils.findRequiredViewAsType(source, R.id.tv_customer_nickname, "field 'customerNickNameTv'", TextView.class);
    target.meetingStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_meeting_status, "field 'meetingStatusTv'", TextView.class);
    target.ownerDoctorTv = Utils.findRequiredViewAsType(source, R.id.tv_owner_doctor, "field 'ownerDoctorTv'", TextView.class);
    target.otherDoctorTv = Utils.findRequiredViewAsType(source, R.id.tv_customer_other_doctor, "field 'otherDoctorTv'", TextView.class);
    target.createTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'createTimeTv'", TextView.class);
    target.meetingTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_meeting_time, "field 'meetingTimeTv'", TextView.class);
    target.meetingEndTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_meeting_end_time, "field 'meetingEndTimeTv'", TextView.class);
    target.sickHistoryTv = Utils.findRequiredViewAsType(source, R.id.tv_sick_history, "field 'sickHistoryTv'", TextView.class);
    target.checkHistoryTv = Utils.findRequiredViewAsType(source, R.id.tv_check_history, "field 'checkHistoryTv'", TextView.class);
    // ExpandableHeightGridView resolves from this package, as nothing imports it; a layout using
    // another class here fails the cast.
    target.picGridView = Utils.findRequiredViewAsType(source, R.id.tv_check_history_pic_gird, "field 'picGridView'", ExpandableHeightGridView.class);
    target.conclusionInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_conclusion_info, "field 'conclusionInfoTv'", TextView.class);
    target.targetInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_target_info, "field 'targetInfoTv'", TextView.class);
    // Method-only bindings: the activity holds no field for these three views, and only the
    // private View kept here lets unbind remove their listeners.
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "method 'onSwitchCamera'");
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hangup, "method 'onHangUp'");
    hangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail, "method 'onShowMeetingDetail'");
    detailTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMeetingDetail();
      }
    });
  }

  @Override
  public void unbind() {
    // Clears the field before doing anything else, so a second call hits the null check and throws
    // IllegalStateException.
    DoctorMeetingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullVideoScreen = null;
    target.convertVoiceIv = null;
    target.muteIv = null;
    target.speakerPhoneIv = null;
    target.detailBg = null;
    target.closeFullBtn = null;
    target.detailTagIv = null;
    target.timerTv = null;
    target.customerNameTv = null;
    target.customerSexTv = null;
    target.customerAgeTv = null;
    target.customerNickNameTv = null;
    target.meetingStatusTv = null;
    target.ownerDoctorTv = null;
    target.otherDoctorTv = null;
    target.createTimeTv = null;
    target.meetingTimeTv = null;
    target.meetingEndTimeTv = null;
    target.sickHistoryTv = null;
    target.checkHistoryTv = null;
    target.picGridView = null;
    target.conclusionInfoTv = null;
    target.targetInfoTv = null;

    // Detaches listeners before dropping references, since each anonymous listener holds the
    // activity and would keep it reachable from any view that outlives this binding.
    convertVoiceView.setOnClickListener(null);
    convertVoiceView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    speakerPhoneView.setOnClickListener(null);
    speakerPhoneView = null;
    closeFullScreenView.setOnClickListener(null);
    closeFullScreenView = null;
    detailTagView.setOnClickListener(null);
    detailTagView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    detailTextView.setOnClickListener(null);
    detailTextView = null;
  }
}
