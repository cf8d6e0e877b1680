/*
 * Starts a real MainActivity under Robolectric and checks what startup registers: handlers for
 * each listed channel, the hud and speech ones included, and an EventBus receiver that stays
 * registered until the activity is destroyed. Hud calls are sent as Dart would; only error and
 * not-implemented replies are expected, since successful calls send no reply.
 */
package com.zalvero.realmerit.maen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Toast;

import io.flutter.embedding.engine.DartSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (MainActivity with its plugins), the hud channel and the speech channel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartSide dart;
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        // The controller is kept so a test can drive pause, stop and destroy.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartSide();
    }

    private void hud(String method, Object... args) {
        // With no arguments null is sent, otherwise a list in the given order, e.g. [Saved, 6] for
        // showToast.
        dart.invokeMethod("hud", method, args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), new DartSide.Reply() {
            public void success(Object r) { replies.add("success " + r); }
            // Only the error code is recorded, so the 6.0 call below records "error error".
            public void error(String code, String msg, Object details) { replies.add("error " + code); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
    }

    @Test
    public void startRegistersPluginsAndEventReceiver() {
        for (String channel : new String[]{"basicMessage", "auth", "hud", "image", "notification", "notificationEvent", "meeting"}) {
            assertTrue(channel, dart.hasHandler(channel));
        }
        Object receiver = activity.getEventReceiver();
        assertTrue(EventBus.getDefault().isRegistered(receiver));
        // The receiver is fetched before destroy so the same object can be checked after it
        // unregisters.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(receiver));
    }

    @Test
    public void loadingDialogShowsAndHides() {
        activity.showLoadingDialog();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        activity.hideLoadingDialog();
        assertFalse(hud.isShowing());

        // 用户取消后 hide 不做事，下次 show 复用同一个；正常 hide 后下次新建
        activity.showLoadingDialog();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(hud, second);
        second.cancel();
        activity.hideLoadingDialog();
        activity.showLoadingDialog();
        assertSame(second, ShadowDialog.getLatestDialog());
        assertTrue(second.isShowing());
    }

    @Test
    public void hudShowsSpinnerAndToasts() {
        hud("showLoading");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        hud("hideLoading");
        assertFalse(spinner.isShowing());

        // Duration 6 gives a long toast here, and 5 gives a short one further down.
        hud("showToast", "Saved", 6);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        hud("showToast", "Saved");
        // Still one toast: showToast without a duration shows nothing and, as the final reply list
        // shows, sends no reply.
        assertEquals(1, ShadowToast.shownToastCount());
        hud("showToast", "Hi", 5);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // Dart 传来小数时强转失败，调用方收到错误；未知方法未实现
        hud("showToast", "Saved", 6.0);
        hud("unknown");
        // Neither the 6.0 call nor the unknown method showed a toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("error error", "notImplemented"), replies);
    }

    @Test
    public void speechChannelsRegistered() {
        assertTrue(dart.hasHandler("speech"));
        assertTrue(dart.hasHandler("speechEvent"));
    }
}
