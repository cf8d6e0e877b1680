/*
 * Tests the doctorMeeting method of the "meeting" channel. open() invokes it, builds the
 * DoctorMeetingActivity that MainActivity starts for result, and keeps the intent, controller,
 * activity and shared TRTC cloud in fields for later steps and tearDown. args() supplies the case
 * as string fields plus the role, parallel lists of other doctors' names and hospitals, and two
 * copies of one image path as case pictures. Replies build up in replies once the activity's
 * result is handed back to MainActivity by hand. The tests cover the case display, window
 * placement and full screen, controls and phone calls, a failed sign and a missing id.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.tencent.trtc.TRTCCloud;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.net.RetrofitManager;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.plugin.rtc.meeting.MeetingVideoView;
import com.zalvero.realmerit.server.ApiServer;

import io.flutter.embedding.engine.DartSide;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorMeetingTest {
    /**
     * The relative path resolves against the JVM working directory, so the tests expect to run
     * from the module directory.
     */
    private static final String PIC = new File("src/main/res/mipmap/ic_launcher.png").getAbsolutePath();
    private ApiServer server;
    private MainActivity main;
    private Intent started;
    private ActivityController<DoctorMeetingActivity> controller;
    private DoctorMeetingActivity activity;
    private TRTCCloud cloud;
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, "stubs/server");
        server.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RetrofitRequestUtil.refreshApiUrl(Collections.singletonMap("apiUrl", "http://127.0.0.1:" + server.getPort() + "/"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Null when a test already destroyed the activity itself.
            controller.destroy();
        }
        TRTCCloud.destroySharedInstance();
        server.stop();
        // Resets the request setup changed by refreshApiUrl, so the next test starts clean.
        RetrofitManager.resetData();
    }

    private static HashMap<String, Object> args() {
        HashMap<String, Object> m = new HashMap<>();
        // Flat key and value pairs read two at a time; the array needs an even length or kv[i + 1]
        // runs past its end.
        String[] kv = {"token", "t-doctor2", "diagnoseId", "meeting-1001", "customerId", "c1", "ownerDoctorId", "doctor1",
                "currentDoctorId", "doctor2", "customerName", "赵敏", "nickName", "小敏", "age", "35", "sex", "女",
                "status", "会诊中", "authorDoctorName", "王建国", "createTime", "06-01 09:00", "meetingTime", "06-02 10:00",
                "meetingEndTime", "06-02 11:00", "sickHistory", "高血压", "checkHistory", "心电图", "conclusionInfo", "继续观察",
                "targetInfo", "血压达标"};
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        // The role and the lists are not strings, so they are added outside the loop.
        m.put("doctorRole", 1);
        // Names and hospitals are paired by index, so both lists must stay the same length and
        // order.
        m.put("otherDoctorNames", new ArrayList<>(Arrays.asList("张伟", "陈静")));
        m.put("otherDoctorHospitals", new ArrayList<>(Arrays.asList("瑞金医院", "中山医院")));
        m.put("checkHistoryPicList", new ArrayList<>(Arrays.asList(PIC, PIC)));
        return m;
    }

    /** Flutter calls doctorMeeting; the page MainActivity starts is built. */
    private void open(HashMap<String, Object> args) {
        main.getFlutterEngine().getDartSide().invokeMethod("meeting", "doctorMeeting", args, new DartSide.Reply() {
            public void success(Object r) { replies.add(r); }
            public void error(String code, String msg, Object details) { replies.add(msg); }
            public void notImplemented() { }
        });
        // Only the intent is kept; it is needed later to route the result back to MainActivity.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(DoctorMeetingActivity.class, started).setup();
        activity = controller.get();
        // Taken after setup, and it is the same shared instance the activity uses.
        cloud = TRTCCloud.sharedInstance(activity);
    }

    private void openInRoom() throws InterruptedException {
        open(args());
        // The timer appears only once the room has been entered.
        waitFor(() -> activity.timerTv.getVisibility() == View.VISIBLE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, idling and then sleeping 20 ms, about 5 seconds in all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MeetingVideoView window(int i) {
        int[] ids = {R.id.remote_view1, R.id.remote_view2, R.id.remote_view3, R.id.remote_view4};
        return activity.findViewById(ids[i]);
    }

    private View tile(int i) {
        // video_layout inside each window is the view handed to TRTC for rendering, so tests
        // compare views by identity.
        return window(i).findViewById(R.id.video_layout);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickDialog(WhichButton which, String text) {
        View button = DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), which);
        // Checking the button label makes the test fail if a different dialog is on top.
        assertEquals(text, ((android.widget.TextView) button).getText().toString());
        button.performClick();
        idle();
    }

    private static void assertIcon(int res, ImageView view) {
        assertEquals(res, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void doctorMeetingShowsCaseEntersRoomAndRepliesOnHangUp() throws Exception {
        openInRoom();
        assertEquals("赵敏", activity.customerNameTv.getText().toString());
        // Each other doctor is shown as name(hospital), joined in list order by the separator
        // shown.
        assertEquals("张伟(瑞金医院)、陈静(中山医院)", activity.otherDoctorTv.getText().toString());
        assertEquals("血压达标", activity.targetInfoTv.getText().toString());
        // One image is shown per path. The test waits until the second image has actually loaded a
        // drawable.
        waitFor(() -> activity.picGridView.getChildCount() == 2 && ((ImageView) activity.picGridView.getChildAt(1)).getDrawable() != null);
        // The room id for diagnoseId "meeting-1001" is fixed at this value.
        assertEquals(1653144398, cloud.getRoomId());
        assertEquals(ApiServer.sign("doctor2"), cloud.getUserSig());
        // In this screen, the local preview renders in window 0.
        assertSame(tile(0), cloud.getLocalView());

        assertTrue(cloud.cloudUserEnter("doctor3"));
        idle();
        // The first remote doctor renders in window 1's tile. After it leaves, the timer keeps
        // counting to 01:05.
        assertSame(tile(1), cloud.getRemoteView("doctor3"));
        cloud.cloudUserLeave("doctor3", 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        waitFor(() -> "01:05".contentEquals(activity.timerTv.getText()));

        click(R.id.btn_hangup);
        clickDialog(WhichButton.POSITIVE, "挂断");
        assertTrue(activity.isFinishing());
        assertFalse(cloud.isInRoom() || cloud.isLocalAudioStarted() || cloud.isLocalPreviewStarted());
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Map<?, ?> reply = (Map<?, ?>) replies.get(0);
        assertEquals(true, reply.get("result"));
        // The reply's seconds match the 65 seconds the clock was moved forward.
        assertEquals(65, reply.get("seconds"));
    }

    @Test
    public void remoteWindowsShiftGoFullScreenAndOwnerLeavingAsks() throws Exception {
        openInRoom();
        // doctor1, the owner, takes window 1, doctor3 window 2 and doctor4 window 3. When doctor3
        // leaves, doctor4 moves to window 2, and its rendering view moves with it.
        Arrays.asList("doctor1", "doctor3", "doctor4").forEach(cloud::cloudUserEnter);
        idle();
        assertTrue(window(1).getUserInfo().isOwner());
        cloud.cloudUserLeave("doctor3", 0);
        idle();
        assertEquals("doctor4", window(2).getUserInfo().getUid());
        assertNull(window(3).getUserInfo());
        assertSame(tile(2), cloud.getRemoteView("doctor4"));

        // Tapping a tile moves that user's rendering to the full-screen view; closing full screen
        // moves it back to the tile.
        tile(2).performClick();
        idle();
        assertSame(activity.fullVideoScreen, cloud.getRemoteView("doctor4"));
        assertEquals(View.VISIBLE, activity.fullVideoScreen.getVisibility());
        click(R.id.btn_close_full_screen);
        assertSame(tile(2), cloud.getRemoteView("doctor4"));

        cloud.cloudUserLeave("doctor1", 0);
        idle();
        // Declining the owner-left dialog keeps the screen open, and doctor4 moves up again into
        // window 1.
        clickDialog(WhichButton.NEGATIVE, "暂不退出");
        assertFalse(activity.isFinishing());
        assertEquals("doctor4", window(1).getUserInfo().getUid());
        // back asks as hang-up does; doctor4 is still in the room, so the result is not OK
        activity.onBackPressed();
        clickDialog(WhichButton.POSITIVE, "挂断");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void controlsAndPhoneCallsChangeRtcStateAndIcons() throws Exception {
        openInRoom();
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // A ringing call stops local audio and shows the muted icon, and idle restarts audio. The
        // audio route stays 1 throughout.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        assertFalse(cloud.isLocalAudioStarted());
        assertEquals(1, cloud.getAudioRoute());
        assertIcon(R.mipmap.ic_mute_open, activity.muteIv);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        assertTrue(cloud.isLocalAudioStarted());
        assertEquals(1, cloud.getAudioRoute());

        click(R.id.btn_speaker_phone);
        // The speaker button switches the route from 1 to 0.
        assertEquals(0, cloud.getAudioRoute());
        assertIcon(R.mipmap.ic_speaker_close, activity.speakerPhoneIv);
        click(R.id.btn_mute);
        assertFalse(cloud.isLocalAudioStarted());
        click(R.id.btn_convert_voice);
        // The first click on the voice button stops the camera preview; the second click renders
        // the local view in tile 0 again.
        assertFalse(cloud.isLocalPreviewStarted());
        assertIcon(R.mipmap.ic_video_close_camera, activity.convertVoiceIv);
        click(R.id.btn_convert_voice);
        assertSame(tile(0), cloud.getLocalView());
        click(R.id.btn_switch_camera);
        // Switching cameras turns off the front camera, so the test expects the front camera on
        // before the click.
        assertFalse(cloud.isFrontCamera());

        click(R.id.tv_detail);
        // The detail panel is shown by the text and hidden by the icon, which sets it INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, activity.detailBg.getVisibility());
        assertIcon(R.mipmap.ic_close_video_detail, activity.detailTagIv);
        click(R.id.iv_detail);
        assertEquals(View.INVISIBLE, activity.detailBg.getVisibility());
    }

    @Test
    public void failedSignClosesAndReplies_closingWithoutHangUpLeavesRoom() throws Exception {
        RetrofitRequestUtil.refreshApiUrl(Collections.singletonMap("apiUrl", "http://127.0.0.1:1/"));
        open(args());
        // The mute button still changes its icon while the failing request is pending and the room
        // has not been entered.
        click(R.id.btn_mute);
        assertIcon(R.mipmap.ic_mute_close, activity.muteIv);
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // A failed start replies result false with 0 seconds.
        assertEquals(Map.of("result", false, "seconds", 0), replies.get(0));
        controller.destroy();

        RetrofitRequestUtil.refreshApiUrl(Collections.singletonMap("apiUrl", "http://127.0.0.1:" + server.getPort() + "/"));
        openInRoom();
        waitFor(() -> "00:00".contentEquals(activity.timerTv.getText()));
        // Destroying without hanging up still leaves the room and stops audio and preview. The
        // controller is set to null so tearDown skips it.
        controller.destroy();
        controller = null;
        idle();
        assertFalse(cloud.isInRoom() || cloud.isLocalAudioStarted() || cloud.isLocalPreviewStarted());
    }

    @Test
    public void missingMeetingIdToastsAndCloses() {
        HashMap<String, Object> args = args();
        // Without a diagnoseId, the screen shows a toast and closes during creation, and it never
        // enters the room.
        args.remove("diagnoseId");
        open(args);
        assertEquals("参数有误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(cloud.isInRoom());
    }
}
