/*
 * Tests the consultation screen started by the "meeting" channel's rtcDiagnose method.
 * MainActivity starts MeetingActivity for result, the test builds it from the captured intent,
 * drives the stubbed TRTC cloud with user enter and leave events, and hands the meeting's result
 * back to MainActivity to read the reply Flutter gets. An ApiServer on a free port backs the
 * user-sig, doctor-list and invitation requests; setUp points Retrofit at it and grants camera,
 * audio and storage permissions before any activity asks. The doctor-choosing screen
 * InviteMeetingActivity and MeetingInviteDialog are covered too. tearDown destroys an open meeting
 * before the shared TRTC instance and the server.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.gson.Gson;
import com.tencent.trtc.TRTCCloud;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.response.DoctorInfoResponse;
import com.zalvero.realmerit.server.ApiServer;

import io.flutter.embedding.engine.DartSide;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** rtcDiagnose from Flutter: the consultation screen, inviting doctors, the invite dialog. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    private ApiServer server;
    private MainActivity main;
    /**
     * Kept so the meeting's result can later be routed back to MainActivity against the intent
     * that started it.
     */
    private ShadowActivity.IntentForResult started;
    private ActivityController<MeetingActivity> meeting;
    /**
     * Only the last reply is kept; an error stores just its message.
     */
    private Object replied;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, "stubs/server");
        server.start();
        // enterHome hands the api url at login
        RetrofitRequestUtil.refreshApiUrl(Map.of("apiUrl", "http://127.0.0.1:" + server.getPort() + "/"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Tests that destroy the meeting themselves set this field to null, so it is not destroyed
        // twice.
        if (meeting != null) meeting.pause().stop().destroy();
        // The TRTC instance is shared and static, so it is destroyed here to keep the room,
        // signature and audio state from reaching the next test.
        TRTCCloud.destroySharedInstance();
        server.stop();
    }

    /**
     * localId becomes currentDoctorId and the token "t-"+localId. The owner is always doctor1, so
     * open("doctor1", 0) makes the local user the owner.
     */
    private MeetingActivity open(String localId, int role) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashMap<String, Object> args = new HashMap<>();
        args.put("diagnoseId", "m1");
        args.put("customerId", "c1");
        args.put("ownerDoctorId", "doctor1");
        args.put("currentDoctorId", localId);
        args.put("doctorRole", role);
        args.put("pageUrl", "https://example.org/case/m1");
        args.put("description", "复诊咨询");
        args.put("meetingType", "视频会诊");
        args.put("customerName", "张三");
        args.put("nickName", "小张");
        args.put("age", "30");
        args.put("sex", "男");
        args.put("token", "t-" + localId);
        main.getFlutterEngine().getDartSide().invokeMethod("meeting", "rtcDiagnose", args, new DartSide.Reply() {
            public void success(Object r) { replied = r; }
            public void error(String code, String msg, Object details) { replied = msg; }
            public void notImplemented() { replied = "notImplemented"; }
        });
        started = shadowOf(main).getNextStartedActivityForResult();
        // The meeting is started for result with request code 1004.
        assertEquals(1004, started.requestCode);
        meeting = Robolectric.buildActivity(MeetingActivity.class, started.intent).setup();
        return meeting.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, sleeping before each idle, about 5 seconds in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MeetingVideoView window(Activity a, int i) {
        // Index 0 to 3 maps to the four video windows in layout order; any other index throws.
        int[] ids = {R.id.remote_view1, R.id.remote_view2, R.id.remote_view3, R.id.remote_view4};
        return a.findViewById(ids[i]);
    }

    private static String uid(Activity a, int i) {
        // Returns null for an empty window, so assertions can check that a window is free.
        return window(a, i).getUserInfo() == null ? null : window(a, i).getUserInfo().getUid();
    }

    private static void assertInviteButtons(MeetingActivity m, int first, int second) {
        assertEquals(first, m.inviteBtn1.getVisibility());
        assertEquals(second, m.inviteBtn2.getVisibility());
    }

    private static void press(WhichButton which) {
        // Acts on the most recent dialog, then idles so the button's dismissal and follow-up work
        // have run.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), which).performClick();
        idle();
    }

    /** Lays the list out and gives its rows. */
    private static List<View> rows(RecyclerView rv) {
        // RecyclerView creates no rows until it is laid out, so it is measured and laid out at
        // 1080x1920 by hand. Each call lays it out again, so calling it after a click returns the
        // rebound rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_staff_name)).getText().toString();
    }

    private static boolean chosen(View row) {
        ImageView check = row.findViewById(R.id.iv_invite_check);
        // A row counts as chosen when its check image was created from the selected drawable
        // resource.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.bg_invite_item_select;
    }

    @Test
    public void rtcDiagnoseOpensConsultationAndPlacesUsers() throws Exception {
        MeetingActivity m = open("doctor1", 0);
        assertEquals("张三", m.customerNameTv.getText().toString());
        assertEquals("张三", m.customerNameTv2.getText().toString());
        assertEquals("30", m.customerAgeTv.getText().toString());
        assertEquals("男", m.customerSexTv.getText().toString());
        assertEquals("视频会诊", m.typeTv.getText().toString());
        assertEquals("复诊咨询", m.otherTv.getText().toString());

        TRTCCloud cloud = TRTCCloud.sharedInstance(m);
        await(() -> m.timerTv.getVisibility() == View.VISIBLE);
        // The user sig is the one the stub server signs for doctor1.
        assertEquals(ApiServer.sign("doctor1"), cloud.getUserSig());
        // The room id is derived from the diagnose id: the absolute value of "m1".hashCode().
        assertEquals(Math.abs("m1".hashCode()), cloud.getRoomId());
        // The local user takes window 1 and is marked owner because doctor1 is also ownerDoctorId.
        assertEquals("doctor1", uid(m, 1));
        assertTrue(window(m, 1).getUserInfo().isOwner());
        assertTrue(cloud.isLocalPreviewStarted());
        assertInviteButtons(m, View.VISIBLE, View.VISIBLE);

        cloud.cloudUserEnter("c1");
        cloud.cloudUserEnter("doctor2");
        idle();
        // The customer goes to window 0 and the other doctors fill windows 2 and 3. The invite
        // buttons follow the free doctor windows: two free shows both, one free shows only the
        // second, none free hides both.
        assertEquals("c1", uid(m, 0));
        assertTrue(window(m, 0).getUserInfo().isCustomer());
        assertEquals("doctor2", uid(m, 2));
        assertInviteButtons(m, View.GONE, View.VISIBLE);

        cloud.cloudUserEnter("doctor3");
        idle();
        assertEquals("doctor3", uid(m, 3));
        assertInviteButtons(m, View.GONE, View.GONE);

        cloud.cloudUserLeave("doctor2", 0);
        idle();
        // When doctor2 leaves, doctor3 moves up from window 3 to window 2 and window 3 empties, so
        // the second invite button returns.
        assertEquals("doctor3", uid(m, 2));
        assertNull(uid(m, 3));
        assertInviteButtons(m, View.GONE, View.VISIBLE);
    }

    @Test
    public void ownerLeavingAsksAndHangUpRepliesResultAndSeconds() throws Exception {
        MeetingActivity m = open("doctor2", 1);
        TRTCCloud cloud = TRTCCloud.sharedInstance(m);
        await(() -> m.timerTv.getVisibility() == View.VISIBLE);
        // doctor2 is not the owner, so it has no owner flag; doctor1 entering is placed in window
        // 2 and marked owner.
        assertFalse(window(m, 1).getUserInfo().isOwner());
        cloud.cloudUserEnter("doctor1");
        idle();
        assertTrue(window(m, 2).getUserInfo().isOwner());
        cloud.cloudUserLeave("doctor1", 0);
        // The owner leaving opens a dialog, and declining keeps the meeting. Back opens a second
        // dialog, and declining that also keeps the activity open.
        idle();
        press(WhichButton.NEGATIVE); // 暂不退出
        m.onBackPressed();
        press(WhichButton.NEGATIVE); // 继续通话
        assertFalse(m.isFinishing());

        // idleFor moves the looper clock forward 65 seconds, so the timer reads 01:05 and the
        // reply carries seconds 65.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        await(() -> "01:05".contentEquals(m.timerTv.getText()));
        m.findViewById(R.id.btn_hangup).performClick();
        press(WhichButton.POSITIVE);
        // Confirming the hang-up finishes the screen and leaves the room; the result then gives
        // result true.
        assertTrue(m.isFinishing());
        assertFalse(cloud.isInRoom());
        shadowOf(main).receiveResult(started.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(Map.of("result", true, "seconds", 65), replied);
    }

    @Test
    public void failedSignClosesAndReplies_closingWithoutHangUpLeavesRoom() throws Exception {
        // Nothing listens on port 1, so the signature request fails with a network error toast and
        // the screen closes by itself.
        RetrofitRequestUtil.refreshApiUrl(Map.of("apiUrl", "http://127.0.0.1:1/"));
        MeetingActivity m = open("doctor2", 1);
        m.findViewById(R.id.btn_speaker_phone).performClick();
        await(m::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
        shadowOf(main).receiveResult(started.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // A failed start replies result false with 0 seconds.
        assertEquals(Map.of("result", false, "seconds", 0), replied);
        // Destroyed here so that the second open builds a fresh meeting.
        meeting.pause().stop().destroy();

        RetrofitRequestUtil.refreshApiUrl(Map.of("apiUrl", "http://127.0.0.1:" + server.getPort() + "/"));
        MeetingActivity inRoom = open("doctor2", 1);
        // sharedInstance returns the single shared object, so taking it with main gives the
        // instance the meeting uses.
        TRTCCloud cloud = TRTCCloud.sharedInstance(main);
        // A timer reading 00:00 means the room was entered and counting has started.
        await(() -> "00:00".contentEquals(inRoom.timerTv.getText()));
        meeting.pause().stop().destroy();
        // Set to null so tearDown does not destroy the already-destroyed controller.
        meeting = null;
        idle();
        // Destroying the screen without hanging up still leaves the room and stops local audio.
        assertFalse(cloud.isInRoom() || cloud.isLocalAudioStarted());
    }

    @Test
    public void inviteListsSearchesChoosesAndSendsToServer() throws Exception {
        MeetingActivity m = open("doctor1", 0);
        // The invite button is used only after the room is joined.
        await(() -> TRTCCloud.sharedInstance(m).isInRoom());
        m.inviteBtn2.performClick();
        ShadowActivity.IntentForResult invite = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(InviteMeetingActivity.REQUEST_CODE, invite.requestCode);

        InviteMeetingActivity inv = Robolectric.buildActivity(InviteMeetingActivity.class, invite.intent).setup().get();
        // The server's doctor list gives five rows, and the local doctor1 is not among them.
        await(() -> inv.recyclerView.getAdapter().getItemCount() == 5);
        for (View row : rows(inv.recyclerView)) assertNotEquals("王建国", name(row)); // doctor1, the local one

        // The search text filters the list to two rows. Choosing the second row clears the first,
        // so only one doctor is chosen at a time here.
        inv.searchEdit.setText("瑞金");
        await(() -> inv.recyclerView.getAdapter().getItemCount() == 2);
        rows(inv.recyclerView).get(0).performClick();
        assertTrue(chosen(rows(inv.recyclerView).get(0)));
        rows(inv.recyclerView).get(1).performClick();
        List<View> rows = rows(inv.recyclerView);
        assertEquals("陈静", name(rows.get(1)));
        assertFalse(chosen(rows.get(0)));
        assertTrue(chosen(rows.get(1)));
        inv.okBtn.performClick();
        // The result carries the chosen doctor ids as a string ArrayList under "data"; the second
        // row's id is doctor4.
        assertEquals(InviteMeetingActivity.RESULT_CODE, shadowOf(inv).getResultCode());
        Intent data = shadowOf(inv).getResultIntent();
        assertEquals(Arrays.asList("doctor4"), data.getStringArrayListExtra("data"));
        // Feeding that result to the meeting sends the invitation for m1 to the server, which then
        // records exactly doctor4, and a confirmation toast is shown.
        shadowOf(m).receiveResult(invite.intent, InviteMeetingActivity.RESULT_CODE, data);
        await(() -> server.invitations("m1").equals(Set.of("doctor4")));
        await(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));

        InviteMeetingActivity back = Robolectric.buildActivity(InviteMeetingActivity.class, invite.intent).setup().get();
        back.backBtn.performClick();
        assertTrue(back.isFinishing());
        // Leaving through back finishes the screen with no result intent.
        assertNull(shadowOf(back).getResultIntent());

        // With an empty token, the server rejects the list request, and its "token required"
        // message is shown as a toast.
        RetrofitRequestUtil.refreshToken(Map.of("token", ""));
        Robolectric.buildActivity(InviteMeetingActivity.class, invite.intent).setup();
        await(() -> "token required".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteDialogHandsTheChosenDoctorOrCancels() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<DoctorInfoResponse> doctors = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"id\":\"d1\",\"name\":\"A\"},{\"id\":\"d2\",\"name\":\"B\"}]", DoctorInfoResponse[].class)));
        List<DoctorInfoResponse> handed = new ArrayList<>();
        boolean[] cancelled = {false};
        MeetingInviteDialog dialog = new MeetingInviteDialog(host, doctors, 2);
        dialog.setClickListener(new MeetingInviteDialog.InviteClickListener() {
            public void onCancel() { cancelled[0] = true; }
            public void onOk(List<DoctorInfoResponse> inviteList) { handed.addAll(inviteList); }
        });
        dialog.show();
        // Clicking the second row and then OK hands over only d2.
        rows(dialog.recyclerView).get(1).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, handed.size());
        assertEquals("d2", handed.get(0).getId());
        idle();
        // Cancel calls onCancel; it does not hand over a list.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled[0]);
    }
}
