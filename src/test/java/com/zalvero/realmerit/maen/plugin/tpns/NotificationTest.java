/*
 * Robolectric tests for push handling. Each test starts MainActivity, and setUp subscribes to the
 * Dart-side "notificationEvent" stream, recording every event, error and end-of-stream marker in
 * one list. The tests then deliver pushes through XGPushCloud. They compare that list, the
 * activities started and the EventBus video codes with expected values. push() idles the main
 * looper after each delivery, so work posted to the main thread has reached the listener before
 * any assertion. tearDown destroys the activity.
 */
package com.zalvero.realmerit.maen.plugin.tpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushCloud;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;

import io.flutter.embedding.engine.DartSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String CASE = "{\"route\":\"/case/detail\",\"id\":\"42\"}";
    /**
     * Action type that NotificationAction gives for a click. It is passed with the "clicked"
     * pushes that are expected to reach Flutter and open the app, in contrast with the delete
     * type.
     */
    private static final int CLICKED = NotificationAction.clicked.getType();
    private ActivityController<MainActivity> controller;
    private DartSide dart;
    /**
     * Errors and stream ends are stored as marker strings beside the events, so an unexpected one
     * breaks the list equality checks.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Integer> videoCodes = new ArrayList<>();

    /**
     * Inner rather than static, so it can add to this test's videoCodes list. It only receives
     * events while registered with EventBus.
     */
    public class VideoSubscriber {
        @Subscribe
        public void onVideoEvent(VideoEventModel<?> e) {
            videoCodes.add(e.getCallBackCode());
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartSide();
        dart.listen("notificationEvent", null, new DartSide.Events() {
            public void onEvent(Object e) { events.add(e); }
            public void onError(String code, String msg, Object details) { events.add("error:" + msg); }
            public void onEndOfStream() { events.add("end"); }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void push(String kind, String json, int actionType) {
        XGPushCloud.deliver(controller.get(), kind, json, actionType);
        // Runs everything queued on the main looper, so whatever the delivery posted there has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shownAndClickedNotificationsReachFlutter() {
        push("showed", CASE, 0);
        push("clicked", CASE, CLICKED);
        // Map.equals compares values with equals, and Integer 1 never equals Long 1L. So the
        // expected actionType values must be Long, while the outer type stays Integer.
        assertEquals(List.of(Map.of("type", 1, "data", Map.of("actionType", 1L, "route", "/case/detail", "id", "42")),
                Map.of("type", 2, "data", Map.of("actionType", 2L, "route", "/case/detail", "id", "42"))), events);
        // getNextStartedActivity removes what it returns, so each call reads a further start
        // recorded by the application.
        Intent launch = nextStarted();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unroutableDismissedAndCancelledPushesAreNotSent() {
        push("showed", "{\"id\":\"42\"}", 0);
        push("clicked", CASE, NotificationAction.delete.getType());
        // Null means that neither the route-less "showed" push nor the click carrying delete's
        // action type started an activity.
        assertNull(nextStarted());
        // pushes without custom content: nothing sent, a click still opens the app
        push("text", "", 0);
        push("showed", "", 0);
        push("clicked", "", CLICKED);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        dart.cancel("notificationEvent", null);
        push("showed", CASE, 0);
        push("text", "{\"type\":\"1\",\"title\":\"t\",\"msg\":\"m\",\"route\":\"/r\"}", 0);
        // The list stays empty across the whole test. Route-less, deleted and empty pushes sent
        // nothing, and after cancel neither a routable show nor a text message arrives.
        assertEquals(List.of(), events);
    }

    @Test
    public void textMessageReachesFlutterAndType3PostsVideoEvent() {
        VideoSubscriber subscriber = new VideoSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            push("text", "{\"type\":\"1\",\"title\":\"New case\",\"msg\":\"Case 42\",\"route\":\"/case/detail\"}", 0);
            assertEquals(List.of(), videoCodes);
            push("text", "{\"type\":\"3\",\"title\":\"Meeting\",\"msg\":\"ended\"}", 0);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Only the type "3" text message posted a VideoEventModel, with callback code 26.
        assertEquals(List.of(26), videoCodes);
        Map<String, Object> third = new HashMap<>(Map.of("type", "3", "title", "Meeting", "msg", "ended"));
        // Map.of throws on null values, so the expected extras are built in a HashMap. This lets
        // them hold the null route that the type-3 message lacks.
        third.put("route", null);
        // Both text messages arrive as event type 3 with the parsed payload under "extras", whose
        // fields keep their string values such as "1".
        assertEquals(List.of(
                Map.of("type", 3, "data", Map.of("extras", Map.of("type", "1", "title", "New case", "msg", "Case 42", "route", "/case/detail"))),
                Map.of("type", 3, "data", Map.of("extras", third))), events);
    }

    @Test
    public void badgeIsZeroAndSettingItDoesNotReply() {
        List<Object> replies = new ArrayList<>();
        DartSide.Reply reply = new DartSide.Reply() {
            public void success(Object r) { replies.add(r); }
            public void error(String code, String msg, Object details) { replies.add("error:" + msg); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
        dart.invokeMethod("notification", "getApplicationBadge", null, reply);
        dart.invokeMethod("notification", "setApplicationBadge", 5, reply);
        // Only one reply arrives: getApplicationBadge answers 0, while setApplicationBadge calls
        // none of success, error or notImplemented.
        assertEquals(List.of(0), replies);
    }
}
