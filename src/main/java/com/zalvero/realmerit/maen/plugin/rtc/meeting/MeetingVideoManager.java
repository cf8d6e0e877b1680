/*
 * Assigns meeting participants to four MeetingVideoView windows taken from MeetingActivity's
 * layout and publishes how many are in use. Window 0 is kept for the customer and window 1 for the
 * local user; other users take the first empty window from index 2, and removing the user in
 * window 2 moves window 3's user down into it. add and remove post a VideoEventModel with code 21
 * carrying the user count on the default EventBus. The other methods find windows by uid and
 * forward update, mute, speaking level, pause and restart calls to them.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.view.View;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserJoinedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserNumChangeModel;
import com.zalvero.realmerit.maen.tools.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理会议中的四个视频窗口
 */
public class MeetingVideoManager {

    private ArrayList<MeetingVideoView> videoWindowList;
    /**
     * Equals the number of windows the constructor collects.
     */
    public static int MAX_USER_NUM = 4;

    public MeetingVideoManager(MeetingActivity activity){
        videoWindowList = new ArrayList<>();
        // The order of these adds fixes the slot indices used throughout: 0 customer, 1 local
        // user, 2 and 3 other participants.
        videoWindowList.add(activity.findViewById(R.id.remote_view1));
        videoWindowList.add(activity.findViewById(R.id.remote_view2));
        videoWindowList.add(activity.findViewById(R.id.remote_view3));
        videoWindowList.add(activity.findViewById(R.id.remote_view4));

    }

    /**
     * The customer and the local user are placed in their slots without checking whether those
     * slots are taken. Example: with windows 2 and 3 empty, two remote doctors land in 2 then 3; a
     * third finds no empty window and is not shown, yet the count is still posted.
     */
    public void add(VideoUserJoinedModel userInfo) {
        LogUtil.logI("==========add");
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView videoWindow = videoWindowList.get(i);
            if (userInfo.isCustomer()) {
                if (i == 0) {
                    videoWindow.show(userInfo);
                    break;
                }
            } else if (userInfo.isLocal()) {
                if (i == 1) {
                    videoWindow.show(userInfo);
                    break;
                }
            } else {
                // 第一个留给客户用，第二个留给自己用
                if (videoWindow.getUserInfo() == null && i > 1) {
                    videoWindow.show(userInfo);
                    break;
                }
            }
        }
        notifyUserNum();

    }

    /**
     * Searches only windows 2 and 3, so the customer and local windows are never cleared here.
     * Example: A in 2, B in 3; removing A hides B in window 3 and shows B in window 2, leaving
     * window 3 free. Removing a uid not found still posts the count.
     */
    public void remove(String uid) {
        LogUtil.logI("==========remove");
        for (int i = 2; i < videoWindowList.size(); i++) {
            MeetingVideoView removeWindow = videoWindowList.get(i);
            if (removeWindow.getUserInfo() != null
                    && removeWindow.getUserInfo().getUid().equals(uid)) {
                if (i == 2) {
                    // 后一位补到前一位上
                    MeetingVideoView secondWindow = videoWindowList.get(3);

                    if (secondWindow.getUserInfo() != null) {
                        VideoUserJoinedModel newUserInfo = secondWindow.getUserInfo();
                        // Hiding first stops B's stream on window 3 and clears its userInfo, so
                        // window 3 counts as empty for the next add.
                        secondWindow.hide();
                        removeWindow.show(newUserInfo);
                    } else {
                        removeWindow.hide();
                    }
                } else {
                    removeWindow.hide();
                }
                break;
            }
        }
        notifyUserNum();
    }

    /**
     * Does not stop at the first match, so every window holding this uid is shown again with the
     * new model.
     */
    public void update(VideoUserJoinedModel userInfo) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                if (userInfo.getUid().equals(window.getUserInfo().getUid())) {
                    window.show(userInfo);
                }
            }
        }

    }

    /**
     * Stops at the first window holding the uid.
     */
    public void muteAudio(String uid, boolean mute) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                if (window.getUserInfo().getUid().equals(uid)) {
                    window.mute(mute);
                    break;
                }
            }
        }
    }

    public void updateSpeakState(String uid, int level, int threshold) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                if (window.getUserInfo().getUid().equals(uid)) {
                    window.updateSpeakState(level, threshold);
                    break;
                }
            }
        }
    }


    public void pauseVideo(VideoUserJoinedModel userInfo) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                if (userInfo.getUid().equals(window.getUserInfo().getUid())) {
                    window.pauseVideo();
                }
            }
        }
    }

    public void restartVideo(VideoUserJoinedModel userInfo) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                // Every occupied window is made visible, not only the one whose video restarts.
                window.setVisibility(View.VISIBLE);
            }

            if (window.getUserInfo() != null) {
                if (userInfo.getUid().equals(window.getUserInfo().getUid())) {
                    window.restartVideo(userInfo);
                }
            }
        }
    }

    /**
     * The count starts at 2 for the reserved windows whether or not they are occupied; for
     * example, one other participant in window 2 gives 3.
     */
    private void notifyUserNum(){
        int userNum = 2;
        for (int i = 2; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                userNum++;
            }
        }
        LogUtil.logI("onUserNumChange...");
        VideoEventModel videoEventModel = new VideoEventModel(21);
        videoEventModel.setVideoUserNumChangeModel(new VideoUserNumChangeModel(userNum));
        EventBus.getDefault().post(videoEventModel);
    }

    /**
     * Same count as notifyUserNum, returned without posting an event.
     */
    public int getUserNum(){
        int userNum = 2;
        for (int i = 2; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                userNum++;
            }
        }
        return userNum;
    }
}
