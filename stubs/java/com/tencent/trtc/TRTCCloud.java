// Stand-in for the Tencent TRTC SDK's TRTCCloud (served only with Android-native libraries that
// cannot load here, and it needs Tencent's cloud). It keeps the engine's real state: the room
// entered, local audio and preview, the camera, the audio route and which remote user renders into
// which view. Its cloud side (cloudUserEnter / cloudUserLeave / cloudUserVideo, for the console and
// tests) plays the remote users; listener callbacks are posted to the main thread as the SDK does.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    /** The SDK's ERR_ROOM_ENTER_FAIL. */
    public static final int ERR_ROOM_ENTER_FAIL = -3301;

    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams roomParams;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private boolean localAudioStarted;
    private TXCloudVideoView localView;
    private boolean frontCamera = true;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private final Set<String> remoteUsers = new LinkedHashSet<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public synchronized void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public synchronized void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        if (params.userId == null || params.userId.isEmpty() || params.userSig == null || params.userSig.isEmpty()) {
            post(l -> l.onError(ERR_ROOM_ENTER_FAIL, "enter room failed: userId or userSig is empty", null));
            return;
        }
        roomParams = params;
        final long start = SystemClock.elapsedRealtime();
        // result > 0 tells success, so an instant entry still reports 1 ms
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
    }

    public synchronized void exitRoom() {
        roomParams = null;
        remoteUsers.clear();
        remoteViews.clear();
    }

    public synchronized void startLocalAudio() {
        localAudioStarted = true;
    }

    public synchronized void stopLocalAudio() {
        localAudioStarted = false;
    }

    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public synchronized void stopLocalPreview() {
        localView = null;
    }

    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
    }

    public synchronized void setAudioRoute(int route) {
        audioRoute = route;
    }

    public synchronized void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public synchronized void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    public synchronized void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public void stopRemoteView(String userId) {
        stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    // ---- cloud side: what the TRTC cloud reports about remote users (console and tests) ----

    /** A remote user enters the room this engine is in; false when the engine is in no room. */
    public synchronized boolean cloudUserEnter(final String userId) {
        if (roomParams == null || userId.equals(roomParams.userId) || !remoteUsers.add(userId)) {
            return false;
        }
        post(l -> l.onRemoteUserEnterRoom(userId));
        return true;
    }

    /** A remote user in the room leaves it (reason 0 exit, 1 timeout, 2 kicked). */
    public synchronized boolean cloudUserLeave(final String userId, final int reason) {
        if (!remoteUsers.remove(userId)) {
            return false;
        }
        remoteViews.remove(userId);
        post(l -> l.onRemoteUserLeaveRoom(userId, reason));
        return true;
    }

    /** A remote user in the room turns the camera on or off. */
    public synchronized boolean cloudUserVideo(final String userId, final boolean available) {
        if (!remoteUsers.contains(userId)) {
            return false;
        }
        post(l -> l.onUserVideoAvailable(userId, available));
        return true;
    }

    // ---- state, for the console and tests ----

    public synchronized boolean isInRoom() {
        return roomParams != null;
    }

    /** The room entered, 0 when in none. */
    public synchronized int getRoomId() {
        return roomParams == null ? 0 : roomParams.roomId;
    }

    public synchronized String getUserId() {
        return roomParams == null ? null : roomParams.userId;
    }

    public synchronized String getUserSig() {
        return roomParams == null ? null : roomParams.userSig;
    }

    public synchronized Set<String> getRemoteUsers() {
        return new LinkedHashSet<>(remoteUsers);
    }

    public synchronized boolean isLocalAudioStarted() {
        return localAudioStarted;
    }

    public synchronized boolean isLocalPreviewStarted() {
        return localView != null;
    }

    public synchronized TXCloudVideoView getLocalView() {
        return localView;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    public synchronized int getAudioRoute() {
        return audioRoute;
    }

    public synchronized TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() {
        return encParam;
    }

    /** The view the user's video renders into, null when it renders nowhere. */
    public synchronized TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    private interface Callback {
        void call(TRTCCloudListener l);
    }

    /** Runs a callback on the main thread with the listener set at that time; none set, none called. */
    private void post(final Callback callback) {
        mainHandler.post(() -> {
            TRTCCloudListener l;
            synchronized (TRTCCloud.this) {
                l = listener;
            }
            if (l != null) {
                callback.call(l);
            }
        });
    }
}
