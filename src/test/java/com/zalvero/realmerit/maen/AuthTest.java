/*
 * Drives the auth channel of a real MainActivity under Robolectric against a local stub ApiServer.
 * Calls are sent as Dart would, every reply is recorded as a string, and the tests poll the main
 * looper until the server or the replies show the expected state. Covers push id registration on
 * enterHome, its removal on logout, and how RetrofitRequestUtil reports missing configuration, a
 * missing token and network failure.
 */
package com.zalvero.realmerit.maen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvero.realmerit.maen.net.HttpCallBack;
import com.zalvero.realmerit.maen.net.RetrofitManager;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.response.BaseResponse;
import com.zalvero.realmerit.server.ApiServer;

import io.flutter.embedding.engine.DartSide;

import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private static final String TOKEN = "t-doctor1";
    private ApiServer server;
    private MainActivity activity;
    private DartSide dart;
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the actual port is read back through getPort, so no fixed port is
        // assumed.
        server = new ApiServer(0, "stubs/server");
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
    }

    @After
    public void tearDown() {
        server.stop();
        // The api url and token set through RetrofitRequestUtil persist between calls, as the last
        // test relies on, so they are reset after each test.
        RetrofitManager.resetData();
    }

    /**
     * token and system are added only when non-null, so tests can send calls with either key
     * absent.
     */
    private HashMap<String, Object> args(String token, String system) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("apiUrl", "http://127.0.0.1:" + server.getPort());
        if (token != null) m.put("token", token);
        m.put("aesKey", "0123456789abcdef");
        if (system != null) m.put("system", system);
        return m;
    }

    /**
     * Replies are recorded in call order, e.g. "success:null" for a success with no result.
     */
    private void call(String method, Object arguments) {
        dart.invokeMethod("auth", method, arguments, new DartSide.Reply() {
            public void success(Object r) { replies.add("success:" + r); }
            public void error(String code, String msg, Object details) { replies.add("error:" + msg); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
    }

    private Map<String, ?> preferences() {
        return activity.getSharedPreferences("FlutterSharedPreferences", 0).getAll();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s; the final
        // assert fails the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String enterHome() throws InterruptedException {
        call("enterHome", args(TOKEN, null));
        // Waits until the server holds a push id for TOKEN before reading the stored regId.
        waitFor(() -> !server.pushIds(TOKEN).isEmpty());
        return (String) preferences().get("flutter.regId");
    }

    @Test
    public void enterHomeRegistersPushIdUnlessModelToSaas() throws Exception {
        call("enterHome", args(TOKEN, "modelToSaas"));
        // With system modelToSaas, once the posted work runs, nothing is stored and no push id
        // reaches the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences().isEmpty());
        assertTrue(server.pushIds(TOKEN).isEmpty());

        String regId = enterHome();
        assertTrue(regId != null && !regId.isEmpty());
        // The server holds exactly the id stored locally, and both enterHome calls replied success
        // with null.
        assertEquals(Set.of(regId), server.pushIds(TOKEN));
        assertEquals(List.of("success:null", "success:null"), replies);
    }

    @Test
    public void logoutRemovesPushIdAndClearsPreferences() throws Exception {
        enterHome();
        HashMap<String, Object> logout = new HashMap<>();
        logout.put("token", TOKEN);
        call("logout", logout);
        // One reply from enterHome and one from logout.
        waitFor(() -> replies.size() == 2);
        assertTrue(server.pushIds(TOKEN).isEmpty());
        assertEquals(List.of("success:null", "success:null"), replies);
        assertTrue(preferences().isEmpty());
    }

    @Test
    public void refusedOrFailedRequestsReachOnFailure() throws Exception {
        List<String> results = new ArrayList<>();
        HttpCallBack<BaseResponse> callBack = new HttpCallBack<BaseResponse>() {
            public void onSuccess(BaseResponse data) { results.add("ok:" + data.getMsg()); }
            public void onFailure(String message) { results.add("fail:" + message); }
        };
        // Trace: with no api url it fails locally with the not-set message; a url without a token
        // fails with token required; adding the token returns the sign in msg; a closed port fails
        // with the network-failure prefix.
        RetrofitRequestUtil.getInstance().getRTCSign("doctor1", callBack);
        RetrofitRequestUtil.refreshApiUrl(args(null, null));
        RetrofitRequestUtil.getInstance().getRTCSign("doctor1", callBack);
        waitFor(() -> results.size() == 2);
        RetrofitRequestUtil.refreshToken(args(TOKEN, null));
        RetrofitRequestUtil.getInstance().getRTCSign("doctor1", callBack);
        waitFor(() -> results.size() == 3);
        Map<String, Object> closed = new HashMap<>();
        // Port 1 on loopback serves as a port with nothing listening.
        closed.put("apiUrl", "http://127.0.0.1:1/");
        RetrofitRequestUtil.refreshApiUrl(closed);
        RetrofitRequestUtil.getInstance().getRTCSign("doctor1", callBack);
        waitFor(() -> results.size() == 4);

        assertEquals(List.of("fail:接口地址未设置", "fail:token required", "ok:" + ApiServer.sign("doctor1")),
                results.subList(0, 3));
        assertTrue(results.get(3), results.get(3).startsWith("fail:网络请求失败"));
    }
}
