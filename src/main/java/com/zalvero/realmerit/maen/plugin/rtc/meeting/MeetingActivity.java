/*
 * Runs a video consultation room on the TRTC SDK. It reads the meeting, doctor and customer ids
 * from the Intent, fetches a user sign from the backend, and only then checks permissions and
 * enters the room. Room callbacks arrive on TRTCCloudImplListener, which counts users, hands their
 * video windows to MeetingVideoManager and starts the meeting timer. UI updates reach the page as
 * VideoEventModel events on EventBus, dispatched on the main thread by onVideoCallBack. Leaving
 * sets a result carrying the meeting length and releases the engine; onDestroy releases whatever
 * is still held.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.net.HttpCallBack;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoTimerModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserJoinedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserNumChangeModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserOfflineModel;
import com.zalvero.realmerit.maen.plugin.rtc.tools.PhoneListener;
import com.zalvero.realmerit.maen.response.BaseResponse;
import com.zalvero.realmerit.maen.tools.DialogUtil;
import com.zalvero.realmerit.maen.tools.LogUtil;
import com.zalvero.realmerit.maen.tools.StringUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * rtc会诊页：客户、本地医生和最多两位受邀医生
 */
public class MeetingActivity extends Activity {
    /**
     * Intent extra keys MeetingPlugin uses. The meeting id, owner doctor id and current doctor id
     * are required.
     */
    public static String KEY_MEETING_ID = "meetingId";
    public static String KEY_CUSTOMER_ID = "customerId";
    public static String KEY_OWNER_DOCTOR_ID = "authorDoctorId";
    public static String KEY_CURRENT_DOCTOR_ID = "currentDoctorId";
    public static String KEY_DOCTOR_ROLE = "doctorRole";
    public static String KEY_PAGE_URL = "pageUrl";
    public static String KEY_DESCRIPTION = "description";
    public static String KEY_MEETING_TYPE = "meetingType";
    /**
     * Customer name, age and sex, meeting type and description are display-only text, read in
     * initView.
     */
    public static String KEY_CUSTOMER_NAME = "customName";
    public static String KEY_NICK_NAME = "nickName";
    public static String KEY_CUSTOMER_AGE = "customAge";
    public static String KEY_CUSTOMER_SEX = "customSex";
    /**
     * Request code for the engine permissions. onRequestPermissionsResult starts the engine only
     * for this code.
     */
    private static int ENGINE_INIT_PERMISSION_REQUEST_CODE = 0;
    @BindView(R.id.video_full)
    TXCloudVideoView fullVideoScreen;
    @BindView(R.id.btn_convert_voice)
    ImageView convertVoiceIv;
    @BindView(R.id.btn_mute)
    ImageView muteIv;
    @BindView(R.id.btn_speaker_phone)
    ImageView speakerPhoneIv;
    @BindView(R.id.detail_bg)
    ConstraintLayout detailBg;
    @BindView(R.id.btn_invite1)
    ConstraintLayout inviteBtn1;
    @BindView(R.id.btn_invite2)
    ConstraintLayout inviteBtn2;
    @BindView(R.id.btn_close_full_screen)
    ImageView closeFullBtn;
    @BindView(R.id.iv_detail)
    ImageView detailTagIv;
    @BindView(R.id.tv_timer)
    TextView timerTv;
    @BindView(R.id.tv_other)
    TextView otherTv;
    @BindView(R.id.tv_type)
    TextView typeTv;
    @BindView(R.id.tv_custom_name)
    TextView customerNameTv;
    @BindView(R.id.tv_metting_age)
    TextView customerAgeTv;
    @BindView(R.id.tv_metting_sex)
    TextView customerSexTv;
    @BindView(R.id.tv_metting_name)
    TextView customerNameTv2;
    /**
     * Sent as sdkAppId when entering the room, together with the sign fetched from getRTCSign.
     */
    private int APP_ID = 1400535276;
    /**
     * The meeting id. It is sent as the id for doctor invitations and, hashed, becomes the TRTC
     * room number.
     */
    private String channelId;
    /**
     * Empty until getRTCSign succeeds. initEngine is reached only from that success, or from a
     * permission grant that it requested, so enterRoom never gets the empty value.
     */
    private String userSign = "";
    /**
     * Owner doctor id. A remote user with this id is flagged as owner, and that user's leaving
     * prompts the leave dialog.
     */
    private String ownerIdStr;
    /**
     * This device's doctor id. It is the TRTC userId and the id for the sign request, and
     * video-availability callbacks skip it.
     */
    private String localIdStr;
    /**
     * Customer id. A remote user whose id matches is marked as the customer when its model is
     * built.
     */
    private String customerIdStr;
    private VideoUserJoinedModel localUserInfo;
    /**
     * Set only when the owner joins as a remote user. On the owner's own device it stays null, so
     * the owner-left prompt never appears there.
     */
    private VideoUserJoinedModel ownerUserInfo;
    /**
     * The remote user shown full screen, or null. onCloseFullScreen hands this user back to the
     * manager.
     */
    private VideoUserJoinedModel currentFullScreenUserInfo;
    private MeetingVideoManager meetingVideoManager;
    /**
     * Null before initEngine runs and again after leaveChannel. That lets onDestroy skip a second
     * exitRoom.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Doctor role from the Intent, 0 when the extra is absent. initData rejects -1.
     */
    private int role = 0;
    /**
     * Both are kept so onDestroy can stop listening with LISTEN_NONE.
     */
    private PhoneListener phoneListener;
    private TelephonyManager telephonyManager;

    /**
     * Toggle state for the buttons. Each handler flips its flag only after its SDK call, and
     * onPhoneCome and onPhoneIdle read isSpeakerPhone and isMuted to decide which toggles to
     * press.
     */
    private boolean isSpeakerPhone = true;
    private boolean isVideoEnable = true;
    private boolean isMuted = false;
    /**
     * Set by onPhoneCome, so that onPhoneIdle unmutes only after a call it handled.
     */
    private boolean isPhoneCome = false;
    private boolean isDetailShow = false;
    /**
     * Created by startTimer after a successful room entry and cancelled by stopTimer in onDestroy.
     */
    private Timer timer;
    /**
     * Written by the timer thread, read in leaveChannel as the meeting length in seconds.
     */
    int meetingSeconds = 0;
    /**
     * Starts at 1 for the local user and is never decremented; currentUserCount is who is in the
     * room now.
     */
    int userHistoryCount = 1;
    int currentUserCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        ButterKnife.bind(this);
        // initData finishes the activity on bad input. Returning here skips EventBus registration
        // and all SDK and phone setup.
        if (!initData()) {
            return;
        }
        // Registered before any work that can lead to VideoEventModel events, so none are missed.
        EventBus.getDefault().register(this);
        initView();
        // The sign request is asynchronous; the engine start and room entry follow in its
        // callback.
        getUserSign();
        initPhoneListener();
    }

    @Override
    protected void onResume() {
        // The screen stays on only while the page is visible, because onStop clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Event delivery and phone-state callbacks are stopped first, then the timer, then the
        // engine.
        EventBus.getDefault().unregister(this);
        if (phoneListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
            telephonyManager = null;
        }
        stopTimer();
        // If the engine never started or leaveChannel already released it, the field is null and
        // the release is not repeated here.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
            mTRTCCloud = null;
            TRTCCloud.destroySharedInstance();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission ends here: the engine is not started, nothing asks again, and the
        // room stays unjoined until the user leaves. An empty result array, as when the request is
        // interrupted, passes the loop, and initEngine then checks again and asks again.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == ENGINE_INIT_PERMISSION_REQUEST_CODE) {
            initEngine();
        }
    }

    /**
     * 邀请页返回选中的医生，发送邀请
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invite page's own request code, together with its success code, carries the
        // selected doctors.
        if (requestCode != InviteMeetingActivity.REQUEST_CODE || resultCode != InviteMeetingActivity.RESULT_CODE) {
            return;
        }
        // The doctor ids come back under the "data" extra. A missing or empty list sends no
        // invitation.
        ArrayList<String> ids = data.getStringArrayListExtra("data");
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // channelId ties the invitation to this meeting; the result is only shown as a toast.
        RetrofitRequestUtil.getInstance().inviteDoctors(channelId, ids, new HttpCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Toast.makeText(MeetingActivity.this, "邀请已发送", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 读取页面参数，有误时提示并关闭
     */
    private boolean initData() {
        channelId = getIntent().getStringExtra(KEY_MEETING_ID);
        customerIdStr = getIntent().getStringExtra(KEY_CUSTOMER_ID);
        ownerIdStr = getIntent().getStringExtra(KEY_OWNER_DOCTOR_ID);
        localIdStr = getIntent().getStringExtra(KEY_CURRENT_DOCTOR_ID);
        // A missing role extra gives 0.
        role = getIntent().getIntExtra(KEY_DOCTOR_ROLE, 0);
        // The customer id is not checked. When it is null, no remote user is marked as the
        // customer, because equals(null) is false.
        if (StringUtil.isEmpty(ownerIdStr) || StringUtil.isEmpty(channelId) || role == -1 || StringUtil.isEmpty(localIdStr)) {
            Toast.makeText(this, "参数有误", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        // Role 0 is the owner doctor, any other role an invited one; the identity is the role.
        localUserInfo = new VideoUserJoinedModel(localIdStr, role, 0, true, role == 0, false);
        // Created here, before any room callback, because initLocalVideo and the listener both use
        // it.
        meetingVideoManager = new MeetingVideoManager(this);
        return true;
    }

    /**
     * 初始化View
     */
    private void initView() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey3));

        // Missing extras set null text, which a TextView shows as empty.
        String customerName = getIntent().getStringExtra(KEY_CUSTOMER_NAME);
        customerNameTv.setText(customerName);
        customerNameTv2.setText(customerName);
        customerAgeTv.setText(getIntent().getStringExtra(KEY_CUSTOMER_AGE));
        customerSexTv.setText(getIntent().getStringExtra(KEY_CUSTOMER_SEX));
        typeTv.setText(getIntent().getStringExtra(KEY_MEETING_TYPE));
        otherTv.setText(getIntent().getStringExtra(KEY_DESCRIPTION));
    }

    /**
     * 获取UserSign
     */
    private void getUserSign() {
        RetrofitRequestUtil.getInstance().getRTCSign(localIdStr, new HttpCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // The sign is in the message; the room is entered only once it has arrived.
                userSign = data.getMsg();
                initEngine();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_LONG).show();
                // Without a sign the room cannot be entered, so failure leaves at once. With no
                // one joined and the timer not started, this returns RESULT_CANCELED with 0
                // seconds.
                leaveChannel();
            }
        });
    }

    private void initPhoneListener() {
        // If the telephony service is missing, the listener exists but is never registered.
        // onDestroy then skips unregistering because telephonyManager is null.
        telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener(this);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 初始化腾讯云的视频SDK
     */
    private void initEngine() {
        // If any one of the three permissions is missing, all three are requested and setup
        // resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, ENGINE_INIT_PERMISSION_REQUEST_CODE);
            return;
        }
        // The SDK's shared instance is used, which is why leaveChannel and onDestroy call
        // destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = APP_ID;
        // The user is this doctor's id. The room number is the absolute hash of the meeting id, so
        // a hash of -42 gives room 42.
        params.userId = localIdStr;
        // 房间号由会诊id得出，各端一致
        params.roomId = Math.abs(channelId.hashCode());
        params.userSig = userSign;
        // Every participant enters as anchor, so each one can publish audio and video.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        //进房
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Audio starts right after enterRoom and before the encoder is set; local video is added
        // last, through the manager.
        mTRTCCloud.startLocalAudio();
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = 112;
        // Encoder settings: portrait mode at 15 fps with bitrate 1200.
        encParam.videoFps = 15;
        encParam.videoBitrate = 1200;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
        initLocalVideo();
    }

    /**
     * 本地视频放在第二个窗口
     */
    private void initLocalVideo() {
        // onConvertVoice also calls this to bring local video back after stopLocalPreview.
        meetingVideoManager.add(localUserInfo);
    }

    /**
     * 处理视频事件回调。26（透传消息类型3）不带数据，本页也没有从服务器取的内容可刷新，不处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCallBack(VideoEventModel model) {
        // Code 25 updates the timer text, 24 requests full screen and 21 reports the user count.
        // Codes 9 and 10 go to onPhoneCome and onPhoneIdle. Any other code is ignored.
        switch (model.getCallBackCode()) {
            case 25:
                timerTv.setText(model.getVideoTimerModel().getTimerStr());
                break;
            case 24:
                onToFullScreen(model.getVideoUserJoinedModel());
                break;
            case 21:
                onUserNumChanged(model.getVideoUserNumChangeModel());
                break;
            case 9:
                onPhoneCome();
                break;
            case 10:
                onPhoneIdle();
                break;
        }
    }

    /**
     * 离开频道：有人来过且已都离开为OK，否则为取消，都带上时长
     */
    private void leaveChannel() {
        Intent intent = new Intent();
        intent.putExtra("seconds", meetingSeconds);
        // Example: if one doctor joined and left, userHistoryCount is 2 and currentUserCount is
        // back to 1, giving RESULT_OK. If nobody joined (history 1), or someone is still in the
        // room (current 2), the result is RESULT_CANCELED.
        if (userHistoryCount >= 2 && currentUserCount <= 1) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        // Same release as in onDestroy. Nulling mTRTCCloud here keeps onDestroy from repeating it.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
            mTRTCCloud = null;
            TRTCCloud.destroySharedInstance();
        }
        finish();
    }

    /**
     * 主诊医生离开房间 弹框提示
     */
    private void onOwnerHangUp() {
        // Cancel keeps the doctor in the room. The prompt appears again only if the owner rejoins
        // and leaves again.
        new DialogUtil().showOkCancelDialog(this, "视频会诊", "主诊医生已离开会议，是否离开？", "离开房间", "暂不退出", new DialogUtil.DialogClickListener() {
            @Override
            public void onOk() {
                leaveChannel();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 邀请医生
     */
    @OnClick({R.id.btn_invite1, R.id.btn_invite2})
    public void onInvite() {
        // The selected doctors come back through onActivityResult under
        // InviteMeetingActivity.REQUEST_CODE; the local id is passed along to the invite page.
        Intent intent = new Intent(this, InviteMeetingActivity.class);
        intent.putExtra("localIdStr", localIdStr);
        startActivityForResult(intent, InviteMeetingActivity.REQUEST_CODE);
    }

    /**
     * 扬声器模式
     */
    @OnClick(R.id.btn_speaker_phone)
    public void onSpeakerPhone() {
        // Until the sign has come and the engine is started, the controls do nothing.
        if (mTRTCCloud == null) {
            return;
        }
        // The route is set to the opposite of the current flag before the flag flips: while on
        // speaker, a tap switches to the earpiece.
        mTRTCCloud.setAudioRoute(isSpeakerPhone ? TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE : TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        isSpeakerPhone = !isSpeakerPhone;
        speakerPhoneIv.setImageDrawable(ContextCompat.getDrawable(this, isSpeakerPhone ? R.mipmap.ic_speaker_close : R.mipmap.ic_speaker_open));
        speakerPhoneIv.setBackground(ContextCompat.getDrawable(this, isSpeakerPhone ? R.drawable.bg_meeting_check : R.drawable.bg_meeting_un_check));
    }

    /**
     * 切换摄像头
     */
    @OnClick(R.id.btn_switch_camera)
    public void onSwitchCamera() {
        if (mTRTCCloud == null) {
            return;
        }
        mTRTCCloud.switchCamera();
    }

    /**
     * 转换视频
     */
    @OnClick(R.id.btn_convert_voice)
    public void onConvertVoice() {
        if (mTRTCCloud == null) {
            return;
        }
        // Turning video off only stops the local preview. Turning it back on goes through
        // initLocalVideo and the manager again.
        if (isVideoEnable) {
            mTRTCCloud.stopLocalPreview();
        } else {
            initLocalVideo();
        }
        isVideoEnable = !isVideoEnable;
        convertVoiceIv.setImageDrawable(ContextCompat.getDrawable(this, isVideoEnable ? R.mipmap.ic_video_open_camera : R.mipmap.ic_video_close_camera));
        convertVoiceIv.setBackground(ContextCompat.getDrawable(this, isVideoEnable ? R.drawable.bg_meeting_check : R.drawable.bg_meeting_un_check));
    }

    /**
     * 静音
     */
    @OnClick(R.id.btn_mute)
    public void onMute() {
        if (mTRTCCloud == null) {
            return;
        }
        // Muting stops local audio capture, and unmuting restarts it.
        if (isMuted) {
            mTRTCCloud.startLocalAudio();
        } else {
            mTRTCCloud.stopLocalAudio();
        }
        isMuted = !isMuted;
        muteIv.setImageDrawable(ContextCompat.getDrawable(this, isMuted ? R.mipmap.ic_mute_open : R.mipmap.ic_mute_close));
        muteIv.setBackground(ContextCompat.getDrawable(this, isMuted ? R.drawable.bg_meeting_check : R.drawable.bg_meeting_un_check));
    }

    /**
     * 挂断
     */
    @OnClick(R.id.btn_hangup)
    public void onHangUp() {
        // Only the OK button leaves; cancel closes the dialog and the call goes on.
        new DialogUtil().showOkCancelDialog(this, "挂断", "确定结束本次会诊？", "挂断", "继续通话", new DialogUtil.DialogClickListener() {
            @Override
            public void onOk() {
                leaveChannel();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 展示客户详情
     */
    @OnClick({R.id.iv_detail, R.id.tv_detail})
    public void onShowCustomDetail() {
        // INVISIBLE rather than GONE keeps the detail panel's layout space.
        isDetailShow = !isDetailShow;
        detailBg.setVisibility(isDetailShow ? View.VISIBLE : View.INVISIBLE);
        detailTagIv.setImageDrawable(ContextCompat.getDrawable(this, isDetailShow ? R.mipmap.ic_close_video_detail : R.mipmap.ic_open_video_detail));
    }

    /**
     * 关闭全屏
     */
    @OnClick(R.id.btn_close_full_screen)
    public void onCloseFullScreen() {
        // Requires currentFullScreenUserInfo to be set, which holds while closeFullBtn is visible.
        // The full-screen render stops before the user is handed back to the manager.
        mTRTCCloud.stopRemoteView(currentFullScreenUserInfo.getUid());
        fullVideoScreen.setVisibility(View.INVISIBLE);
        closeFullBtn.setVisibility(View.INVISIBLE);
        meetingVideoManager.restartVideo(currentFullScreenUserInfo);
        currentFullScreenUserInfo = null;
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        timerTv.setVisibility(View.VISIBLE);
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes. Each tick
        // recomputes the seconds from this base, so late ticks add no drift.
        final long baseTimer = SystemClock.elapsedRealtime();
        timer = new Timer("meetingTimer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int seconds = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000);
                meetingSeconds = seconds;
                // Example: 3725 s gives hh 01, mm 02, ss 05 and the text 01:02:05. 125 s gives hh
                // 00, so the hour is dropped and the text is 02:05.
                String hh = new DecimalFormat("00").format(seconds / 3600);
                String mm = new DecimalFormat("00").format(seconds % 3600 / 60);
                String ss = new DecimalFormat("00").format(seconds % 60);
                String timeFormat = "00".equals(hh) ? mm + ":" + ss : hh + ":" + mm + ":" + ss;
                // 计时线程不能改View，经EventBus回到主线程
                VideoEventModel eventModel = new VideoEventModel(25);
                eventModel.setVideoTimerModel(new VideoTimerModel(timeFormat));
                EventBus.getDefault().post(eventModel);
            }
        };
        // The first tick runs at once and shows 00:00; after that there is one tick per second.
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    private void stopTimer() {
        // Safe to call twice: a second call finds timer null and does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 返回键同挂断，先确认
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the page without the hang-up
        // confirmation.
        onHangUp();
    }

    /**
     * 人数变化：空窗口上显示邀请按钮（2人两个都显示，3人只显示第二个，满4人不显示）
     */
    private void onUserNumChanged(VideoUserNumChangeModel model) {
        // inviteBtn1 hides above 2 users. inviteBtn2 depends on MeetingVideoManager.MAX_USER_NUM,
        // so changing that limit changes when it hides.
        int num = model.getNum();
        inviteBtn1.setVisibility(num <= 2 ? View.VISIBLE : View.GONE);
        inviteBtn2.setVisibility(num < MeetingVideoManager.MAX_USER_NUM ? View.VISIBLE : View.GONE);
    }

    private void onUserJoined(VideoUserJoinedModel model) {
        // Both counts rise for every remote user, the customer included; userHistoryCount drives
        // the OK or cancel choice in leaveChannel.
        userHistoryCount++;
        currentUserCount++;
        LogUtil.logI("onUserJoined: uid:" + model.getUid());
        // Ownership is decided here from ownerIdStr, and the model is kept so a later leave can be
        // matched to the owner.
        if (model.getUid().equals(ownerIdStr)) {
            model.setOwner(true);
            ownerUserInfo = model;
        }
        meetingVideoManager.add(model);
    }

    private void onUserOffLine(VideoUserOfflineModel model) {
        // Only the current count falls; userHistoryCount keeps every join.
        currentUserCount--;
        meetingVideoManager.remove(model.getUserId());
        if (ownerUserInfo != null && model.getUserId().equals(ownerUserInfo.getUid())) {
            onOwnerHangUp();
        }
    }

    /**
     * 来电时关扬声器并静音，挂断后取消静音
     */
    private void onPhoneCome() {
        // The button handlers do the toggling. Before the engine starts they return early, so the
        // flags stay as they were.
        isPhoneCome = true;
        if (isSpeakerPhone) {
            onSpeakerPhone();
        }
        if (!isMuted) {
            onMute();
        }
    }

    private void onPhoneIdle() {
        // Only the mute is undone; after a call that switched the route, audio stays on the
        // earpiece.
        if (isPhoneCome) {
            if (isMuted) {
                onMute();
            }
            isPhoneCome = false;
        }
    }

    /**
     * 同一时间只全屏一位远端用户
     */
    private void onToFullScreen(VideoUserJoinedModel model) {
        // The close button doubles as the full-screen flag: while it is visible, further requests
        // are ignored.
        if (closeFullBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        // The user's grid video is paused first, then rendered into the full-screen view.
        meetingVideoManager.pauseVideo(model);
        currentFullScreenUserInfo = model;
        mTRTCCloud.startRemoteView(model.getUid(), fullVideoScreen);
        fullVideoScreen.setVisibility(View.VISIBLE);
        closeFullBtn.setVisibility(View.VISIBLE);
    }

    private class TRTCCloudImplListener extends TRTCCloudListener {
        /**
         * Read in onError before showing the toast.
         */
        private WeakReference<MeetingActivity> mContext;

        public TRTCCloudImplListener(MeetingActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onEnterRoom(long result) {
            // 进房成功后开始计时
            if (result > 0) {
                // A result of zero or below starts no timer, so meetingSeconds stays 0.
                startTimer();
            }
        }

        /**
         * Every remote entry counts as a join. The model is built without the owner flag;
         * onUserJoined sets that from ownerIdStr.
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // 客户进第一个窗口，其余医生进空窗口
            onUserJoined(new VideoUserJoinedModel(userId, 0, 0, false, false, userId.equals(customerIdStr)));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // The leave reason is ignored; every leave is handled the same way.
            onUserOffLine(new VideoUserOfflineModel(userId, 0));
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // The local id is skipped. For a remote user, a fresh model with owner and customer
            // flags taken from the ids goes to the manager.
            if (!userId.equals(localIdStr)) {
                VideoUserJoinedModel model = new VideoUserJoinedModel(userId, 0, 0, false, userId.equals(ownerIdStr), userId.equals(customerIdStr));
                if (available) {
                    meetingVideoManager.restartVideo(model);
                } else {
                    meetingVideoManager.pauseVideo(model);
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Every error shows a toast with its message and code, but only this one code leaves
            // the room.
            MeetingActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "视频连接失败，错误码: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // 进房失败时离开房间
                if (errCode == -3301) {
                    leaveChannel();
                }
            }
        }
    }
}
