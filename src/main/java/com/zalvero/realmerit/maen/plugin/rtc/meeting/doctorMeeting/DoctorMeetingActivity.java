/*
 * Runs a video consultation screen for doctors. It reads meeting and patient details from the
 * launching Intent and shows them in a panel that can be toggled. It fetches an RTC signature from
 * the server, then enters a TRTC room whose number is derived from the meeting id. Timer and
 * phone-call events arrive through EventBus as VideoEventModel codes that onVideoCallBack
 * dispatches, while room events come straight from TRTCCloudImplListener; both paths feed
 * DoctorMeetingVideoManager, which holds the participant tiles. The order of steps is fixed:
 * getUserSign must succeed before initEngine runs, and initEngine may first wait on a permission
 * request. leaveChannel returns the elapsed seconds and an OK or canceled result to the caller,
 * then tears the engine down.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoAudioRouteChangedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoTimerModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserJoinedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserKickedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserMuteModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserNumChangeModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserOfflineModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoVoiceChangedModel;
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
 * 医生视频会诊页
 */
public class DoctorMeetingActivity extends Activity {
    /**
     * Extra names under which the launching Intent passes meeting, doctor and patient data;
     * initData reads them, and a missing extra comes back as null.
     */
    public static String KEY_MEETING_ID = "meetingId";
    public static String KEY_OWNER_DOCTOR_ID = "authorDoctorId";
    public static String KEY_OWNER_DOCTOR_NAME = "authorDoctorName";
    public static String KEY_CURRENT_DOCTOR_ID = "currentDoctorId";
    public static String KEY_DOCTOR_ROLE = "doctorRole";
    public static String KEY_CUSTOMER_ID = "customerId";
    public static String KEY_CUSTOMER_NAME = "customName";
    public static String KEY_CUSTOMER_AGE = "customAge";
    public static String KEY_NICK_NAME = "nickName";
    public static String KEY_CUSTOMER_SEX = "customSex";
    public static String KEY_PAGE_URL = "pageUrl";
    public static String KEY_OTHER_DOCTOR_NAMES = "otherDoctorNames";
    public static String KEY_OTHER_DOCTOR_HOSPITALS = "otherDoctorHospitals";
    public static String KEY_DESCRIPTION = "description";
    public static String KEY_SICK_HISTORY = "sickHistory";
    public static String KEY_CHECK_HISTORY = "checkHistory";
    public static String KEY_CONCLUSION_INFO = "conclusionInfo";
    public static String KEY_MEETING_STATUS = "status";
    public static String KEY_MEETING_TIME = "meetingTime";
    public static String KEY_MEETING_END_TIME = "meetingEndTime";
    public static String KEY_CREATE_TIME = "createTime";
    public static String KEY_CHECK_HISTORY_PIC_LIST = "checkHistoryPicList";
    public static String KEY_TARGET_INFO = "targetInfo";
    /**
     * Identity values handed to VideoUserJoinedModel for the local user: role 0 maps to
     * IDENTITY_OWN_DOCTOR and role 1 to IDENTITY_OTHER_DOCTOR.
     */
    public static int IDENTITY_OWN_DOCTOR = 0;
    public static int IDENTITY_OTHER_DOCTOR = 1;
    /**
     * Request codes by which onRequestPermissionsResult decides what to resume after every
     * permission in a request is granted.
     */
    private static int ENGINE_INIT_PERMISSION_REQUEST_CODE = 0;
    private static int RECORD_PERMISSION_REQUEST_CODE = 1;
    private static int RECORD_ACTIVITY_REQUEST_CODE = 2;
    private static int RECORD_VIDEO_ACTIVITY_REQUEST_CODE = 8080;
    /**
     * Views are injected by ButterKnife.bind in onCreate and stay null before that call, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.video_full)
    TXCloudVideoView fullVideoScreen;
    @BindView(R.id.tv_customer_name)
    TextView customerNameTv;
    @BindView(R.id.tv_customer_nickname)
    TextView customerNickNameTv;
    @BindView(R.id.tv_customer_age)
    TextView customerAgeTv;
    @BindView(R.id.tv_customer_sex)
    TextView customerSexTv;
    @BindView(R.id.tv_meeting_status)
    TextView meetingStatusTv;
    @BindView(R.id.tv_owner_doctor)
    TextView ownerDoctorTv;
    @BindView(R.id.tv_customer_other_doctor)
    TextView otherDoctorTv;
    @BindView(R.id.tv_create_time)
    TextView createTimeTv;
    @BindView(R.id.tv_meeting_time)
    TextView meetingTimeTv;
    @BindView(R.id.tv_sick_history)
    TextView sickHistoryTv;
    @BindView(R.id.tv_meeting_end_time)
    TextView meetingEndTimeTv;
    @BindView(R.id.tv_check_history)
    TextView checkHistoryTv;
    @BindView(R.id.tv_conclusion_info)
    TextView conclusionInfoTv;
    @BindView(R.id.tv_target_info)
    TextView targetInfoTv;
    @BindView(R.id.tv_check_history_pic_gird)
    ExpandableHeightGridView picGridView;
    @BindView(R.id.btn_convert_voice)
    ImageView convertVoiceIv;
    @BindView(R.id.btn_close_full_screen)
    ImageView closeFullBtn;
    @BindView(R.id.btn_mute)
    ImageView muteIv;
    @BindView(R.id.btn_speaker_phone)
    ImageView speakerPhoneIv;
    @BindView(R.id.tv_timer)
    TextView timerTv;
    @BindView(R.id.detail_bg)
    ConstraintLayout detailBg;
    @BindView(R.id.iv_detail)
    ImageView detailTagIv;
    /**
     * Passed as sdkAppId in the room parameters built by initEngine.
     */
    private int APP_ID = 1400535276;
    private String channelId;
    /**
     * Starts empty and is replaced by the server's sign response before initEngine puts it into
     * userSig.
     */
    private String userSign = "";
    private String ownerIdStr;
    private String localIdStr;
    private String customerIdStr;
    private String customerNickName;
    private String customerAge;
    private String customerSex;
    private String customerName;
    /**
     * localUserInfo is built in initData and handed to the video manager. ownerUserInfo is set
     * only when the owner's uid joins and is used to spot the owner leaving.
     * currentFullScreenUserInfo is set by onToFullScreen and cleared by onCloseFullScreen.
     */
    private VideoUserJoinedModel localUserInfo;
    private VideoUserJoinedModel ownerUserInfo;
    private VideoUserJoinedModel currentFullScreenUserInfo;
    public boolean mIsFrontCamera = true;
    private DoctorMeetingVideoManager meetingVideoManager;
    /**
     * Null until initEngine runs, and set back to null by leaveChannel and onDestroy; the audio
     * and camera handlers test it and do nothing while it is null.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Taken from KEY_DOCTOR_ROLE with default 0; initData rejects -1 and builds the local model
     * for 0 and 1.
     */
    private int role = 0;
    /**
     * Numeric room id shared by every participant, derived from the meeting id string in initData.
     */
    private int meetingIdHashCode;
    private int screenWidth;
    private int screenHeight;
    private int screenDpi;
    private PhoneListener phoneListener;
    private TelephonyManager telephonyManager;

    /**
     * Toggle states flipped only by the button handlers. isPhoneCome marks that onPhoneCome
     * changed them, so onPhoneIdle undoes only that case.
     */
    private boolean isSpeakerPhone = true;
    private boolean isVideoEnable = true;
    private boolean isMuted = false;
    private boolean isPhoneCome = false;
    private boolean isDetailShow = false;
    private Timer timer;
    /**
     * meetingSeconds is written by the timer thread and read by leaveChannel for the "seconds"
     * result extra. userHistoryCount starts at 1 for the local user, grows on every remote join
     * and is never decreased.
     */
    int meetingSeconds = 0;
    int userHistoryCount = 1;


    String meetingStatus;
    String ownerDoctorName;
    ArrayList<String> otherDoctorNames;
    ArrayList<String> otherDoctorHospitals;
    String createTime;
    String meetingTime;
    String meetingEndTime;
    String sickHistory;
    String checkHistory;
    ArrayList<String> checkHistoryPicList;
    String conclusionInfo;
    String targetInfo;

    /**
     * Participants present now, the local user included: raised by onUserJoined and lowered by
     * onUserOffLine.
     */
    int currentUserCount = 1;

    /**
     * Registers with EventBus before initData can finish the page, so the unregister in onDestroy
     * always has a matching register. The view, sign request and phone listener are set up only
     * when the intent data passed validation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_meeting);
        ButterKnife.bind(this);
        initEventBus();
        initData();
        // 参数有误时页面已关闭
        if (isFinishing()) {
            return;
        }
        initView();
        getUserSign();
        initPhoneListener();
    }

    @Override
    protected void onResume() {
        // Keeps the screen awake while the page is in the foreground; onStop clears the flag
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
        // The page is unregistered from EventBus, the call-state listener is stopped and a room
        // still entered is left here, so none keeps a reference to the destroyed page.
        EventBus.getDefault().unregister(this);
        if (phoneListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
            telephonyManager = null;
        }
        stopTimer();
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
        // A single non-granted result aborts the whole request, and nothing retries it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty grantResults array skips the loop above and reaches this point; initEngine then
        // checks the permissions itself and asks again if any is still missing.
        if (requestCode == ENGINE_INIT_PERMISSION_REQUEST_CODE) {
            initEngine();
        }
        // The call timer starts once the room is entered (onEnterRoom); nothing in this class
        // requests RECORD_PERMISSION_REQUEST_CODE now.
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE) {
            startTimer();
        }
    }

    /**
     * 初始化EventBus
     */
    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 读取页面参数
     */
    private void initData() {
        // Only the four values tested below are required; other extras may be null, and setText
        // then shows an empty field.
        channelId = getIntent().getStringExtra(KEY_MEETING_ID);
        ownerIdStr = getIntent().getStringExtra(KEY_OWNER_DOCTOR_ID);
        localIdStr = getIntent().getStringExtra(KEY_CURRENT_DOCTOR_ID);
        role = getIntent().getIntExtra(KEY_DOCTOR_ROLE, 0);
        customerName = getIntent().getStringExtra(KEY_CUSTOMER_NAME);
        customerNickName = getIntent().getStringExtra(KEY_NICK_NAME);
        customerAge = getIntent().getStringExtra(KEY_CUSTOMER_AGE);
        customerSex = getIntent().getStringExtra(KEY_CUSTOMER_SEX);
        meetingStatus = getIntent().getStringExtra(KEY_MEETING_STATUS);
        ownerDoctorName = getIntent().getStringExtra(KEY_OWNER_DOCTOR_NAME);
        otherDoctorNames = getIntent().getStringArrayListExtra(KEY_OTHER_DOCTOR_NAMES);
        otherDoctorHospitals = getIntent().getStringArrayListExtra(KEY_OTHER_DOCTOR_HOSPITALS);
        createTime = getIntent().getStringExtra(KEY_CREATE_TIME);
        meetingTime = getIntent().getStringExtra(KEY_MEETING_TIME);
        meetingEndTime = getIntent().getStringExtra(KEY_MEETING_END_TIME);
        sickHistory = getIntent().getStringExtra(KEY_SICK_HISTORY);
        checkHistory = getIntent().getStringExtra(KEY_CHECK_HISTORY);
        checkHistoryPicList = getIntent().getStringArrayListExtra(KEY_CHECK_HISTORY_PIC_LIST);
        conclusionInfo = getIntent().getStringExtra(KEY_CONCLUSION_INFO);
        targetInfo = getIntent().getStringExtra(KEY_TARGET_INFO);

        if (StringUtil.isEmpty(ownerIdStr) || StringUtil.isEmpty(channelId) || role == -1 || StringUtil.isEmpty(localIdStr)) {
            Toast.makeText(DoctorMeetingActivity.this, "参数有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Every doctor who opens the same meeting id string gets the same hash and so joins the
        // same room; Math.abs turns a negative hash into its positive counterpart.
        meetingIdHashCode = Math.abs(channelId.hashCode());
        if (role == 0) {
            localUserInfo = new VideoUserJoinedModel(localIdStr, IDENTITY_OWN_DOCTOR, 0, true, true, false);
        } else if (role == 1) {
            localUserInfo = new VideoUserJoinedModel(localIdStr, IDENTITY_OTHER_DOCTOR, 0, true, false, false);
        }
        // Screen size and density are read once here, after validation, from the default display.
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        screenDpi = getDpi();
        // The video manager receives this activity and is fed user models by the join, leave,
        // mute, voice and video-availability handlers.
        meetingVideoManager = new DoctorMeetingVideoManager(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey3));

        customerNameTv.setText(customerName);
        customerAgeTv.setText(customerAge);
        customerSexTv.setText(customerSex);
        customerNickNameTv.setText(customerNickName);
        meetingStatusTv.setText(meetingStatus);
        ownerDoctorTv.setText(ownerDoctorName);

        // Joins each name with its hospital at the same index, separated by "、": names [A, B] with
        // hospitals [H1, H2] give "A(H1)、B(H2)". The hospital list must therefore be at least as
        // long as the name list.
        if (otherDoctorNames != null) {
            String doctorsText = "";
            for (int i = 0; i < otherDoctorNames.size(); i++) {
                doctorsText += otherDoctorNames.get(i) + "(" + otherDoctorHospitals.get(i) + ")";
                if (i < otherDoctorNames.size() - 1) {
                    doctorsText += "、";
                }
            }
            otherDoctorTv.setText(doctorsText);
        }
        createTimeTv.setText(createTime);
        meetingTimeTv.setText(meetingTime);
        meetingEndTimeTv.setText(meetingEndTime);
        sickHistoryTv.setText(sickHistory);
        checkHistoryTv.setText(checkHistory);
        // The picture grid gets an adapter only when there is at least one picture; otherwise it
        // stays empty.
        if (checkHistoryPicList != null && checkHistoryPicList.size() > 0) {
            DoctorMeetingPicGirdAdapter adapter = new DoctorMeetingPicGirdAdapter(this, checkHistoryPicList);
            picGridView.setAdapter(adapter);
        }
        conclusionInfoTv.setText(conclusionInfo);
        targetInfoTv.setText(targetInfo);
    }

    /**
     * Converts dp to pixels with rounding: 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    private int dpToPx(int dpValue) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density; // 屏幕密度
        return Math.round(dpValue * density);
    }

    /**
     * 获取UserSign
     */
    private void getUserSign() {
        // Requested for localIdStr, the same id initEngine uses as the TRTC userId, because a TRTC
        // signature belongs to one user id.
        RetrofitRequestUtil.getInstance().getRTCSign(localIdStr, new HttpCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // The signature is carried in the response message. The engine is started only
                // after the signature arrives, because entering the room needs it. On failure the
                // message is shown and the page closes as at hang-up.
                userSign = data.getMsg();
                initEngine();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(DoctorMeetingActivity.this, msg, Toast.LENGTH_LONG).show();
                leaveChannel();
            }
        });
    }

    private void initPhoneListener() {
        // Call-state changes reach the page through PhoneListener; onDestroy switches the listener
        // off with LISTEN_NONE.
        telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener(this);
        // getSystemService can return null on a device without telephony, and then no call events
        // are received.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 初始化腾讯云的视频SDK
     */
    private void initEngine() {
        // All three permissions are needed before the engine starts; if any is missing, all three
        // are requested and onRequestPermissionsResult calls back into this method once every one
        // is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[3];
            permissions[0] = Manifest.permission.CAMERA;
            permissions[1] = Manifest.permission.RECORD_AUDIO;
            permissions[2] = Manifest.permission.READ_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(this, permissions, ENGINE_INIT_PERMISSION_REQUEST_CODE);
            return;
        }
        // The SDK singleton is created with the application context so it does not hold the page;
        // leaveChannel and onDestroy release it with destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        // 设置SDK回调
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = APP_ID;
        params.userId = localIdStr;
        params.roomId = meetingIdHashCode;
        params.userSig = userSign;
        // Entering as anchor lets this user publish audio and video, not only receive.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        //进房
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Local audio starts right after the room request, without waiting for onEnterRoom.
        mTRTCCloud.startLocalAudio();
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = 112;
        // Encoder set to 15 frames per second, bitrate 1200 and portrait mode before the local
        // video is shown.
        encParam.videoFps = 15;
        encParam.videoBitrate = 1200;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
        initLocalVideo();
    }

    /**
     * 初始化本地的视频窗口
     */
    private void initLocalVideo() {
        // Also called by onConvertVoice when video is switched back on, so that path takes the
        // same step as engine start.
        meetingVideoManager.add(localUserInfo);
    }

    /**
     * 处理视频事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCallBack(VideoEventModel model) {
        // EventBus runs this handler on the main thread, which lets the Timer thread post code 25
        // safely. Code 24 opens the full-screen view, 9, 10 and 101 reach the call handlers, and
        // codes not listed are ignored.
        switch (model.getCallBackCode()) {
            case 1:
                onUserJoined(model.getVideoUserJoinedModel());
                break;
            case 2:
                onUserOffLine(model.getVideoUserOfflineModel());
                break;
            case 7:
                onConnectLost();
                break;
            case 16:
                onUserMuted(model.getVideoUserMuteModel());
                break;
            case 25:
                onUpdateTimer(model.getVideoTimerModel());
                break;
            case 24:
                onToFullScreen(model.getVideoUserJoinedModel());
                break;
            case 4:
                onVoiceChanged(model.getVideoVoiceChangedModel());
                break;
            case 20:
                onUserKick(model.getVideoUserKickedModel());
                break;
            case 21:
                onUserNumChanged(model.getVideoUserNumChangeModel());
                break;
            case 17:
                onAudioRouteChanged(model.getVideoAudioRouteChangedModel());
                break;
            case 9:
                onPhoneCome();
                break;
            case 10:
                onPhoneIdle();
                break;
            case 101:
                onPhoneOffHook();
                break;
        }
    }

    /**
     * 离开频道
     */
    private void leaveChannel() {
        // The caller gets the elapsed call seconds in any case. RESULT_OK means someone else
        // joined at some point and nobody else is left now. Example: one remote doctor joins and
        // leaves, giving a history of 2 and a current count of 1, so OK. If the remote doctor is
        // still present the current count is 2; if nobody ever joined the history is 1; both cases
        // give CANCELED.
        Intent intent = new Intent();
        intent.putExtra("seconds", meetingSeconds);
        if (userHistoryCount >= 2 && currentUserCount <= 1) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        // Nulling the engine here makes the same block in onDestroy skip, so the room is left and
        // the singleton destroyed only once.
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
     * 主治医生离开房间 弹框提示
     */
    private void onOwnerHangUp() {
        // Shown when the owner's uid leaves; choosing to stay keeps this doctor in the room with
        // the others.
        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.showOkCancelDialog(this, "视频面诊", "主诊医生已离开会议，是否离开？", "离开房间", "暂不退出", new DialogUtil.DialogClickListener() {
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
     * 扬声器模式
     */
    @OnClick(R.id.btn_speaker_phone)
    public void onSpeakerPhone() {
        // Until the sign has come and the engine is started, the controls do nothing.
        if (mTRTCCloud == null) {
            return;
        }
        // Flips between speaker and earpiece output, then updates the flag and the button's icon
        // and background to match the new state.
        if (isSpeakerPhone) {
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        } else {
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        }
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
        // Switches between the front and back cameras; nothing in this class reads or updates
        // mIsFrontCamera here.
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
        // Turning video off only stops the local preview and leaves audio running; turning it on
        // hands the local user to the video manager again.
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
        // Muting stops local audio capture altogether rather than lowering a volume; unmuting
        // starts it again.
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
     * 挂断电话
     */
    @OnClick(R.id.btn_hangup)
    public void onHangUp() {
        // Only the confirm button leaves; the other button keeps the call going. Back presses,
        // kicks and lost connections all come through this dialog.
        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.showOkCancelDialog(this, "挂断", "确定结束本次会诊？", "挂断", "继续通话", new DialogUtil.DialogClickListener() {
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
     * 展示会议详情
     */
    @OnClick({R.id.iv_detail, R.id.tv_detail})
    public void onShowMeetingDetail() {
        // INVISIBLE hides the detail panel but keeps its layout space; the arrow icon switches to
        // match.
        isDetailShow = !isDetailShow;
        detailBg.setVisibility(isDetailShow ? View.VISIBLE : View.INVISIBLE);
        if (isDetailShow) {
            detailTagIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_close_video_detail));
        } else {
            detailTagIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_open_video_detail));
        }
    }

    /**
     * 关闭全屏
     */
    @OnClick(R.id.btn_close_full_screen)
    public void onCloseFullScreen() {
        // Reverses onToFullScreen: the remote stream is detached from the full-screen view and
        // given back to its tile, and clearing the field marks full screen as closed.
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
        // Started from onEnterRoom once the room is entered; stopTimer in onDestroy cancels it.
        timerTv.setVisibility(View.VISIBLE);
        // elapsedRealtime counts from boot and is not changed by clock adjustments, so the call
        // length stays correct.
        final long baseTimer = SystemClock.elapsedRealtime();
        timer = new Timer("meetingTimer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Seconds are recomputed from the base on each tick rather than counted up, so a
                // late or skipped tick does not make the value drift.
                int seconds = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000);
                meetingSeconds = seconds;
                String hh = new DecimalFormat("00").format(seconds / 3600);
                String mm = new DecimalFormat("00").format(seconds % 3600 / 60);
                String ss = new DecimalFormat("00").format(seconds % 60);
                String timeFormat;
                // Hours are shown only when they are not zero: 125 seconds gives "02:05", and 3725
                // seconds gives "01:02:05".
                if ("00".equals(hh)) {
                    timeFormat = mm + ":" + ss;
                } else {
                    timeFormat = hh + ":" + mm + ":" + ss;
                }
                VideoEventModel eventModel = new VideoEventModel(25);
                eventModel.setVideoTimerModel(new VideoTimerModel(timeFormat));
                // The task runs on the Timer's own thread, so it posts the text instead of
                // touching the view; onUpdateTimer sets it on the main thread.
                EventBus.getDefault().post(eventModel);
            }
        };
        // The first tick runs at once and then every 1000 ms.
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    private void stopTimer() {
        // Cancelling and nulling makes a second call do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the hang-up confirmation, so leaving by back also sets the result in
        // leaveChannel.
        onHangUp();
    }

    public int getScreenWidth() {
        // Reads the default display's metrics; getScreenHeight and getDpi below repeat the same
        // lookup for height and density.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public int getDpi() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    private void onUpdateTimer(VideoTimerModel model) {
        timerTv.setText(model.getTimerStr());
    }

    private void onUserKick(VideoUserKickedModel model) {
        // A kick only shows its reason and then asks for confirmation through onHangUp; the page
        // stays open until the user confirms.
        Toast.makeText(this, "网络异常，请稍后再试，原因：" + model.getReason(), Toast.LENGTH_SHORT).show();
        onHangUp();
    }

    private void onUserNumChanged(VideoUserNumChangeModel model) {

    }

    private void onTokenWillExpired() {

    }

    private void onConnectLost() {
        // Like a kick, a lost connection shows a toast and then the hang-up confirmation.
        Toast.makeText(this, "网络异常，", Toast.LENGTH_SHORT).show();
        onHangUp();
    }

    private void onUserJoined(VideoUserJoinedModel model) {
        // Both counters rise for every remote join; leaveChannel compares them to choose the
        // result code.
        userHistoryCount++;
        currentUserCount++;
        LogUtil.logI("onUserJoined: uid:" + model.getUid());
        // The owner is recognised by uid alone; its model is marked and kept so onUserOffLine can
        // spot the owner leaving.
        if (model.getUid().equals(ownerIdStr)) {
            model.setOwner(true);
            ownerUserInfo = model;
            meetingVideoManager.add(model);
        } else {
            meetingVideoManager.add(model);
        }
    }

    private void onUserOffLine(VideoUserOfflineModel model) {
        // Only the current count drops, so userHistoryCount still records that someone joined.
        currentUserCount--;
        meetingVideoManager.remove(model.getUserId());
        // Only the owner's departure prompts to leave; other doctors leaving just lose their tile.
        if (ownerUserInfo != null && model.getUserId().equals(ownerUserInfo.getUid())) {
            onOwnerHangUp();
        }

    }

    private void onUserMuted(VideoUserMuteModel model) {
        // Passes the user id and mute flag to the video manager, which updates that user's tile.
        meetingVideoManager.muteAudio(model.getUserId(), model.isMuted());
    }

    private void onAudioRouteChanged(VideoAudioRouteChangedModel model) {
        // Each route value from 0 to 4 shows a toast naming the output; any other value shows
        // nothing.
        switch (model.getRouting()) {
            case 0:
                Toast.makeText(this, "当前为耳机播放模式", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "当前为扬声器播放模式", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "当前为听筒播放模式", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, "当前为耳机播放模式，注意：当前耳机没有麦克风", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(this, "当前为蓝牙耳机播放模式", Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void onPhoneCome() {
        LogUtil.logI("onPhoneCome...");
        // On an incoming call, output moves to the earpiece and the microphone is muted through
        // the button handlers, so flags and icons stay in step. The handlers do nothing while the
        // engine is null, but isPhoneCome is still set.
        isPhoneCome = true;
        if (isSpeakerPhone) {
            onSpeakerPhone();
        }
        if (!isMuted) {
            onMute();
        }
    }

    private void onPhoneOffHook() {
        LogUtil.logI("onPhoneOffHook...");
    }


    private void onPhoneIdle() {
        LogUtil.logI("onPhoneIdle...");
        // After the call only the microphone is turned back on; the audio route stays on the
        // earpiece until the user changes it.
        if (isPhoneCome) {
            if (isMuted) {
                onMute();
            }
            isPhoneCome = false;
        }
    }

    private void onVoiceChanged(VideoVoiceChangedModel model) {
        // Passes the uid and both audio level values to the video manager, which updates that
        // user's speaking state.
        meetingVideoManager.updateSpeakState(model.getUid(), model.getAudioLevel(), model.getAudioLevelFullRange());
    }

    private void onToFullScreen(VideoUserJoinedModel model) {
        // The visible close button marks full screen as open, so a second request is ignored until
        // onCloseFullScreen runs.
        if (closeFullBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        // The user's tile is paused before the stream is drawn into the full-screen view, so one
        // stream is not drawn into two views.
        meetingVideoManager.pauseVideo(model);
        currentFullScreenUserInfo = model;
        mTRTCCloud.startRemoteView(model.getUid(), fullVideoScreen);
        fullVideoScreen.setVisibility(View.VISIBLE);
        closeFullBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Being a non-static inner class, its callbacks reach the activity's fields and methods
     * directly; the weak reference is read only in onError.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {
        private WeakReference<DoctorMeetingActivity> mContext;

        public TRTCCloudImplListener(DoctorMeetingActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onEnterRoom(long result) {
            // result > 0 means the room is entered: the call timer starts here
            if (result > 0) {
                startTimer();
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Remote joins skip EventBus and go straight to onUserJoined with a fresh model for
            // the user id.
            VideoUserJoinedModel model = new VideoUserJoinedModel(userId, 0, 0, false, false, false);
            onUserJoined(model);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // The leave reason is not passed on; onUserOffLine needs only the user id.
            VideoUserOfflineModel model = new VideoUserOfflineModel(userId, 0);
            onUserOffLine(model);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Events for the local user are ignored. For a remote user a model is built with the
            // owner flag from ownerIdStr, and the tile is restarted or paused as the stream comes
            // and goes.
            if (!userId.equals(localIdStr)) {
                boolean isOwner = userId.equals(ownerIdStr);
                VideoUserJoinedModel model = new VideoUserJoinedModel(userId, 0, 0, false, isOwner, false);
                if (available) {
                    meetingVideoManager.restartVideo(model);
                } else {
                    meetingVideoManager.pauseVideo(model);
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // The error text and code are shown only while the activity is still reachable through
            // the weak reference.
            DoctorMeetingActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "视频连接失败，错误码: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // 进房失败时离开房间
                if (errCode == -3301) {
                    leaveChannel();
                    finish();
                }
            }
        }
    }
}
