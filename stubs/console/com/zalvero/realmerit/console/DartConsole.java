/*
 * The start of the app: MainActivity under Robolectric (Android's host here), with the Dart side of the Flutter
 * stand-in on standard input and output, one command a line (README lists them). What the app starts, finishes,
 * asks and shows is played as Android would: its activities are launched and their results handed back, a
 * system picker or a permission request waits for its answer line, toasts and dialogs are printed.
 * Not a test: main() runs it through JUnit so that Robolectric sets Android up; surefire's name patterns skip it.
 */
package com.zalvero.realmerit.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.StubCameraDevice;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushCloud;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.zalvero.realmerit.maen.MainActivity;

import io.flutter.embedding.engine.DartSide;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(DartConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** As the installer does: the app's signing certificate (a DER file, e.g. from keytool -exportcert), if given. */
    private void installSigner(String certFile) {
        if (certFile.isEmpty()) {
            return;
        }
        try {
            SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(Files.readAllBytes(Path.of(certFile)))});
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
        } catch (Exception e) {
            out("! app.cert: " + e);
        }
    }

    private static final Set<String> PICKERS = Set.of(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT);
    private static final Map<String, Integer> CALL_STATES = Map.of("idle", TelephonyManager.CALL_STATE_IDLE,
            "ringing", TelephonyManager.CALL_STATE_RINGING, "offhook", TelephonyManager.CALL_STATE_OFFHOOK);
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An activity of this app on the back stack, or a system picker (no controller) waiting for "pick". */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity starter;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity starter) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.starter = starter;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<Object> seenRequests = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private DartSide dart;
    private ShadowActivity.PermissionsRequest pendingRequest;
    private Activity pendingRequester;
    private int toastCount;
    private Dialog shownDialog;
    private long clock = System.nanoTime();
    private volatile long lastOutput;

    @Test
    public void run() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        installSigner(System.getProperty("app.cert", ""));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        stack.push(new Screen(main, null, -1, null));
        dart = main.get().getFlutterEngine().getDartSide();
        out("* MainActivity started");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "console-stdin");
        reader.setDaemon(true);
        reader.start();
        settle();
        while (!stack.isEmpty()) {
            // 没有输入时也继续推进主线程（定时器、后台回调照常到达）
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                step();
                continue;
            }
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                handle(line);
            } catch (Throwable e) {
                fail(e);
            }
            settle();
        }
    }

    /** Prints what the platform sends back on a channel, as it arrives. */
    private final class Printer implements DartSide.Reply, DartSide.Events {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void success(Object r) {
            out("< " + name + " success: " + GSON.toJson(r));
        }

        @Override
        public void onEvent(Object e) {
            out("< " + name + " event: " + GSON.toJson(e));
        }

        @Override
        public void error(String code, String msg, Object details) {
            out("< " + name + " error: " + code + " " + msg + " " + GSON.toJson(details));
        }

        @Override
        public void onError(String code, String msg, Object details) {
            error(code, msg, details);
        }

        @Override
        public void notImplemented() {
            out("< " + name + " notImplemented");
        }

        @Override
        public void onEndOfStream() {
            out("< " + name + " end of stream");
        }
    }

    private void handle(String line) {
        String[] w = line.split("\\s+", 4);
        String[] w3 = line.split("\\s+", 3);
        String rest = w3.length > 2 ? w3[2] : null; // 第二个词之后的全部
        switch (w[0]) {
            case "call":
                dart.invokeMethod(w[1], w[2], w.length > 3 ? json(w[3]) : null, new Printer(w[1] + "." + w[2]));
                break;
            case "send":
                dart.send(w[1], json(rest), r -> out("< " + w[1] + " reply: " + GSON.toJson(r)));
                break;
            case "listen":
                dart.listen(w[1], rest != null ? json(rest) : null, new Printer(w[1]));
                break;
            case "cancel":
                dart.cancel(w[1], null);
                break;
            case "click":
                find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).performClick();
                break;
            case "type": {
                View view = find(w[1], 0);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException(w[1] + " is no input field");
                }
                ((EditText) view).setText(rest != null ? rest : "");
                break;
            }
            case "back":
                back();
                break;
            case "grant":
            case "deny":
                answerPermission(w[0].equals("grant"));
                break;
            case "pick": {
                String[] all = line.split("\\s+");
                pick(Arrays.asList(all).subList(1, all.length));
                break;
            }
            case "screen":
                printScreen();
                break;
            case "push": {
                // push text|showed|clicked <json> [actionType]
                String content = rest != null ? rest : "";
                int actionType = NotificationAction.clicked.getType();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*[}\\]\"])\\s+(-?\\d+)").matcher(content);
                if (m.matches()) {
                    content = m.group(1);
                    actionType = Integer.parseInt(m.group(2));
                }
                XGPushCloud.deliver(app, w[1], content, actionType);
                break;
            }
            case "rtc": {
                TRTCCloud cloud = TRTCCloud.sharedInstance(app);
                boolean taken;
                if (w[1].equals("enter")) {
                    taken = cloud.cloudUserEnter(w[2]);
                } else if (w[1].equals("leave")) {
                    taken = cloud.cloudUserLeave(w[2], 0);
                } else if (w[1].equals("video")) {
                    taken = cloud.cloudUserVideo(w[2], "on".equals(w[3]));
                } else {
                    throw new IllegalArgumentException("rtc enter|leave <userId>, rtc video <userId> on|off");
                }
                if (!taken) {
                    out("! rtc: not taken (no room entered, or no such user in it)");
                }
                break;
            }
            case "phone": {
                Integer state = CALL_STATES.get(w[1]);
                if (state == null) {
                    throw new IllegalArgumentException("phone ringing|offhook|idle");
                }
                out("* phone call state: " + w[1]);
                // 系统把通话状态报给所有注册的监听：每个界面的 TelephonyManager 各自持有监听
                Set<TelephonyManager> managers = Collections.newSetFromMap(new IdentityHashMap<>());
                managers.add(app.getSystemService(TelephonyManager.class));
                for (Screen s : stack) {
                    if (s.controller != null) managers.add(s.controller.get().getSystemService(TelephonyManager.class));
                }
                for (TelephonyManager manager : managers) {
                    shadowOf(manager).setCallState(state);
                }
                break;
            }
            case "camera": {
                CameraView camera = cameraView(currentActivity().getWindow().getDecorView());
                if (camera == null) {
                    throw new IllegalStateException("no camera on this screen");
                }
                StubCameraDevice.shoot(camera);
                break;
            }
            default:
                out("! unknown command: " + w[0]);
        }
    }

    // ---- Android's part: the main thread, the back stack, permission requests, pickers ----

    /** Runs the main thread up to now (its clock follows real time) and plays what the app asked of Android. */
    private boolean step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean busy = !looper.isIdle();
        try {
            long now = System.nanoTime();
            // Delayed main-thread work only runs when a step advances this clock. It can therefore
            // run later than on a device, where the looper runs it when due, by about the 50 ms
            // input wait.
            looper.idleFor(Duration.ofNanos(now - clock));
            clock = now;
            busy |= updateScreens();
        } catch (Throwable e) {
            fail(e);
            busy = true;
        }
        return busy;
    }

    /** Steps until nothing has happened for a short while: no main-thread work, no output, no busy worker. */
    private void settle() throws InterruptedException {
        long start = System.nanoTime();
        long quietSince = start;
        while (!stack.isEmpty() && System.nanoTime() - quietSince < 300_000_000L && System.nanoTime() - start < 30_000_000_000L) {
            if (step() | workersBusy() | lastOutput > quietSince) {
                quietSince = System.nanoTime();
            }
            Thread.sleep(20);
        }
    }

    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (t.getState() == Thread.State.RUNNABLE && (name.startsWith("Rx") || name.startsWith("OkHttp") || name.startsWith("pool-"))) {
                return true;
            }
        }
        return false;
    }

    private boolean updateScreens() throws ReflectiveOperationException {
        boolean changed = false;
        // 结束的界面：结果交回启动它的界面
        while (!stack.isEmpty() && stack.peek().controller != null && stack.peek().controller.get().isFinishing()) {
            Screen top = stack.peek();
            ShadowActivity shadow = shadowOf(top.controller.get());
            out("* " + top.controller.get().getClass().getSimpleName() + " finished"
                    + (top.requestCode >= 0 ? ": result " + shadow.getResultCode() + " " + describe(shadow.getResultIntent()) : ""));
            close(top, shadow.getResultCode(), shadow.getResultIntent());
            changed = true;
        }
        if (stack.isEmpty()) {
            return changed;
        }
        // 新启动的界面（Robolectric 只记录，按启动顺序处理）
        Activity top = stack.peek().controller != null ? stack.peek().controller.get() : stack.peek().starter;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        for (ShadowActivity.IntentForResult s : started) {
            changed = true;
            Intent intent = s.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue; // 权限请求在下面处理
            }
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                // 应用已在运行：启动器意图只把它的任务带到前台
                out("* the app is brought to the front");
                continue;
            }
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                cover(intent, s.requestCode, top);
                top = stack.peek().controller.get();
            } else if (PICKERS.contains(intent.getAction())) {
                stack.peek().controller.pause().stop();
                stack.push(new Screen(null, intent, s.requestCode, top));
                out("* system picker " + intent.getAction() + " " + intent.getType() + " waiting: pick <path> [path...], or back");
            } else {
                // An intent for another app is only printed. Android would launch the activity
                // that resolves it, or throw ActivityNotFoundException from startActivity when
                // none does.
                out("* started outside the app (not played): " + intent);
            }
        }
        // 权限请求：全部已授予时由系统直接答复
        for (Screen s : stack) {
            if (s.controller == null) continue;
            Activity activity = s.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && seenRequests.add(request)) {
                changed = true;
                pendingRequest = request;
                pendingRequester = activity;
                boolean allGranted = true;
                for (String permission : request.requestedPermissions) {
                    allGranted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
                out("* permission request " + String.join(", ", request.requestedPermissions)
                        + (allGranted ? " (already granted)" : " waiting: grant, or deny"));
                if (allGranted) {
                    answerPermission(true);
                }
            }
        }
        // When several toasts appear between two steps, only the latest is printed. Android shows
        // each one in turn.
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            out("* toast (" + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? "long" : "short") + "): "
                    + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        Dialog dialog = showingDialog();
        if (dialog != shownDialog) {
            out(dialog == null ? "* dialog closed" : "* dialog shown: " + String.join(", ", texts(dialog.getWindow().getDecorView())));
            shownDialog = dialog;
            changed = true;
        }
        return changed;
    }

    /** The app starts one of its activities: it is launched on top, the one below paused and stopped. */
    private void cover(Intent intent, int requestCode, Activity starter) throws ReflectiveOperationException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek().controller;
        below.pause();
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode, starter));
        below.stop();
        out("* " + cls.getSimpleName() + " started" + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
    }

    /** The top screen goes: the one below comes back and, when it asked for one, gets the result. */
    private void close(Screen top, int resultCode, Intent data) {
        stack.pop();
        if (top.controller != null) top.controller.pause();
        Screen below = stack.peek();
        if (below != null) below.controller.restart();
        if (top.requestCode >= 0) shadowOf(top.starter).receiveResult(top.intent, resultCode, data);
        if (below != null) below.controller.resume();
        if (top.controller != null) top.controller.stop().destroy();
        if (top.controller != null && top.controller.get() == pendingRequester) pendingRequest = null;
        if (below == null) out("* the app has closed");
    }

    private void back() {
        Screen top = stack.peek();
        if (top.controller == null) {
            out("* system picker cancelled");
            close(top, Activity.RESULT_CANCELED, null);
        } else if (showingDialog() != null) {
            showingDialog().onBackPressed();
        } else {
            top.controller.get().onBackPressed();
        }
    }

    private void answerPermission(boolean grant) {
        if (pendingRequest == null) {
            throw new IllegalStateException("no permission request is waiting");
        }
        String[] permissions = pendingRequest.requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer. Android's request dialog lets the user
        // grant or deny each permission separately.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        int requestCode = pendingRequest.requestCode;
        pendingRequest = null;
        out("* permission " + (grant ? "granted" : "denied"));
        pendingRequester.onRequestPermissionsResult(requestCode, permissions, results);
    }

    private void pick(List<String> paths) {
        Screen top = stack.peek();
        if (top.controller != null) {
            throw new IllegalStateException("no system picker is waiting");
        }
        if (paths.isEmpty()) {
            throw new IllegalArgumentException("pick <path> [path...]");
        }
        List<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path).getAbsoluteFile();
            if (!file.isFile()) {
                throw new IllegalArgumentException("no file " + file);
            }
            // The picked files come back as file: URIs. Android's document picker returns content:
            // URIs from a provider instead.
            uris.add(Uri.fromFile(file));
        }
        Intent data = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() == 1) {
            data.setData(uris.get(0));
        } else {
            // 多选：以 ClipData 返回
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (Uri uri : uris.subList(1, uris.size())) {
                clip.addItem(new ClipData.Item(uri));
            }
            data.setClipData(clip);
        }
        out("* system picker picked " + uris);
        close(top, Activity.RESULT_OK, data);
    }

    // ---- views ----

    private Activity currentActivity() {
        if (stack.peek().controller == null) {
            throw new IllegalStateException("a system picker is waiting: pick <path> [path...], or back");
        }
        return stack.peek().controller.get();
    }

    private static Dialog showingDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The index-th shown view with that id name: in the showing dialog first, else on the current screen. */
    private View find(String idName, int index) {
        Activity activity = currentActivity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id named " + idName);
        List<View> found = new ArrayList<>();
        Dialog dialog = showingDialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), id, found);
        if (found.isEmpty()) collect(activity.getWindow().getDecorView(), id, found);
        if (index >= found.size()) {
            throw new IllegalArgumentException("no shown view " + idName + (index > 0 ? " #" + index : "") + " on "
                    + activity.getClass().getSimpleName());
        }
        return found.get(index);
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static CameraView cameraView(View view) {
        if (view instanceof CameraView) return (CameraView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CameraView found = cameraView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void printScreen() {
        Screen top = stack.peek();
        if (top.controller == null) {
            out("screen: system picker " + top.intent.getAction() + " " + top.intent.getType());
            return;
        }
        Activity activity = top.controller.get();
        out("screen " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) out("  " + text);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            out("dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) out("  " + text);
        }
    }

    /** The shown texts, spinners, clickable views with an id of the app and views that show something, as
     *  "id: "text" [input] [click]" and the marks of what the view shows. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        addTexts(root, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        String id = null;
        if (view.getId() != View.NO_ID) {
            try {
                if (!"android".equals(view.getResources().getResourcePackageName(view.getId()))) {
                    id = view.getResources().getResourceEntryName(view.getId());
                }
            } catch (Exception ignored) {
            }
        }
        boolean text = view instanceof TextView && (view instanceof EditText || ((TextView) view).getText().length() > 0);
        String marks = marks(view, id);
        if (view instanceof ProgressBar) {
            texts.add((id != null ? id : "-") + " [spinner]");
        } else if (text || (id != null && view.isClickable()) || !marks.isEmpty()) {
            texts.add((id != null ? id : "-") + (text ? ": \"" + ((TextView) view).getText() + "\"" : "")
                    + (view instanceof EditText ? " [input]" : "") + (view.isClickable() ? " [click]" : "") + marks);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** What a view shows: the streams the RTC engine renders into it, its image, the background of a view of the app's,
     *  a switch's state. */
    private static String marks(View view, String id) {
        StringBuilder marks = new StringBuilder();
        if (view instanceof TXCloudVideoView) {
            TRTCCloud cloud = TRTCCloud.sharedInstance(view.getContext());
            if (cloud.getLocalView() == view) {
                marks.append(" [camera ").append(cloud.isFrontCamera() ? "front" : "back").append("]");
            }
            for (String userId : cloud.getRemoteUsers()) {
                if (cloud.getRemoteView(userId) == view) marks.append(" [video ").append(userId).append("]");
            }
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            marks.append(resourceMark("image", image, view));
            if (image instanceof BitmapDrawable && shadowOf(image).getCreatedFromResId() <= 0 && ((BitmapDrawable) image).getBitmap() != null) {
                marks.append(" [picture ").append(((BitmapDrawable) image).getBitmap().getWidth()).append("x")
                        .append(((BitmapDrawable) image).getBitmap().getHeight()).append("]");
            }
        }
        if (id != null) {
            marks.append(resourceMark("background", view.getBackground(), view));
        }
        if (view instanceof CompoundButton) {
            marks.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        return marks.toString();
    }

    /** " [kind name]" when the drawable came from a resource (a background: of the app's, not a framework style's), else "". */
    private static String resourceMark(String kind, Drawable drawable, View view) {
        int resId = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        if (resId <= 0 || kind.equals("background") && "android".equals(view.getResources().getResourcePackageName(resId))) {
            return "";
        }
        return " [" + kind + " " + view.getResources().getResourceEntryName(resId) + "]";
    }

    // ---- values ----

    private static String describe(Intent intent) {
        if (intent == null) return "no data";
        Map<String, Object> map = new LinkedHashMap<>();
        if (intent.getData() != null) map.put("data", intent.getData().toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) map.put(key, String.valueOf(extras.get(key)));
        }
        return GSON.toJson(map);
    }

    /** JSON to the types Flutter's codec gives: Integer (or Long), Double, String, Boolean, ArrayList, HashMap. */
    static Object json(String text) {
        try {
            return toJava(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not JSON: " + text);
        }
    }

    private static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(toJava(item));
            return list;
        }
        if (e.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) map.put(entry.getKey(), toJava(entry.getValue()));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        if (number.matches("-?\\d+")) {
            try {
                long value = Long.parseLong(number);
                return value == (int) value ? (Object) (int) value : (Object) value;
            } catch (NumberFormatException ignored) {
            }
        }
        return p.getAsDouble();
    }

    /** A wrong line gets one line back; a fault of the app also its stack trace (on stderr). */
    private void fail(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        boolean ours = trace.length > 0 && trace[0].getClassName().startsWith(DartConsole.class.getName());
        out("! " + (ours && e instanceof ArrayIndexOutOfBoundsException ? "an argument is missing (README gives the lines)" : e));
        if (!ours) {
            e.printStackTrace();
        }
    }

    private synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
        lastOutput = System.nanoTime();
    }
}
