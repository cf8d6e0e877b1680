/*
 * Assigns meeting participants to nine MeetingVideoView windows from the activity's layout, with
 * window 0 reserved for the local user and remote users in windows 1 to 8. add fills the first
 * empty remote window, remove hides a user's window and shifts later users forward so occupied
 * remote windows stay contiguous, and the other methods find windows by uid and forward mute,
 * speaking-level, pause and restart calls. A window counts as occupied when getUserInfo() is
 * non-null.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting;

import android.view.View;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.plugin.rtc.meeting.MeetingVideoView;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserJoinedModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserNumChangeModel;
import com.zalvero.realmerit.maen.tools.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DoctorMeetingVideoManager {
    public static int MAX_USER_NUM = 9;
    /**
     * Index order is layout order: index 0 is remote_view1, used for the local user.
     */
    private ArrayList<MeetingVideoView> videoWindowList;

    /**
     * Must run after the content view is set; findViewById returns null for ids not in the
     * hierarchy, and a null entry throws on the first getUserInfo() call.
     */
    public DoctorMeetingVideoManager(DoctorMeetingActivity activity) {
        videoWindowList = new ArrayList<>();
        videoWindowList.add(activity.findViewById(R.id.remote_view1));
        videoWindowList.add(activity.findViewById(R.id.remote_view2));
        videoWindowList.add(activity.findViewById(R.id.remote_view3));
        videoWindowList.add(activity.findViewById(R.id.remote_view4));
        videoWindowList.add(activity.findViewById(R.id.remote_view5));
        videoWindowList.add(activity.findViewById(R.id.remote_view6));
        videoWindowList.add(activity.findViewById(R.id.remote_view7));
        videoWindowList.add(activity.findViewById(R.id.remote_view8));
        videoWindowList.add(activity.findViewById(R.id.remote_view9));
    }

    public void add(VideoUserJoinedModel model) {
        LogUtil.logI("==========add");
        // Example: with remote users in windows 1 and 2, a new remote user skips i=0, finds 1 and
        // 2 occupied, and lands in window 3. A local model always takes window 0, occupied or not;
        // with windows 1 to 8 full, a remote user is silently not shown.
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (model.isLocal() && i == 0) {
                window.show(model);
                break;
            } else {
                if (window.getUserInfo() == null && i > 0) {
                    window.show(model);
                    break;
                }
            }
        }
    }

    public void remove(String uid) {
        LogUtil.logI("==========remove");
        // If no window matches, position stays 0. The shift below starts at window 1 at the
        // earliest, because window 0 is the local user's.
        int position = 0;
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null && window.getUserInfo().getUid().equals(uid)) {
                window.hide();
                position = i;
                break;
            }
        }
        // Shift the following users forward to fill the freed window
        for (int j = Math.max(position, 1); j < videoWindowList.size(); j++) {
            if (j < videoWindowList.size() - 1) {


                MeetingVideoView present = videoWindowList.get(j);
                MeetingVideoView next = videoWindowList.get(j + 1);
                if (next.getUserInfo() == null) {
                    LogUtil.logI("没得人了:" + j);
                    return;
                }
                if (present.getUserInfo() == null && next.getUserInfo() != null) {
                    VideoUserJoinedModel nextUserInfo = next.getUserInfo();
                    LogUtil.logI("补位:" + j);
                    next.hide();
                    present.show(nextUserInfo);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Does not stop at the first match, so every window showing this uid gets the new model.
     */
    public void update(VideoUserJoinedModel model) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null && model.getUid().equals(window.getUserInfo().getUid())) {
                window.show(model);
            }
        }
    }

    /**
     * Stops at the first matching window; an unknown uid changes nothing.
     */
    public void muteAudio(String uid, boolean mute) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null && window.getUserInfo().getUid().equals(uid)) {
                window.mute(mute);
                break;
            }
        }
    }

    public void updateSpeakState(String uid, int level, int threshold) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null && window.getUserInfo().getUid().equals(uid)) {
                window.updateSpeakState(level, threshold);
                break;
            }
        }
    }

    public void pauseVideo(VideoUserJoinedModel model) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null && model.getUid().equals(window.getUserInfo().getUid())) {
                window.pauseVideo();
            }
        }
    }

    /**
     * Makes every occupied window visible, not only the matching one.
     */
    public void restartVideo(VideoUserJoinedModel model) {
        for (int i = 0; i < videoWindowList.size(); i++) {
            MeetingVideoView window = videoWindowList.get(i);
            if (window.getUserInfo() != null) {
                window.setVisibility(View.VISIBLE);
            }
            if (window.getUserInfo() != null && model.getUid().equals(window.getUserInfo().getUid())) {
                window.restartVideo(model);
            }
        }
    }

    /**
     * Posts the occupied-window count on the default EventBus inside a VideoEventModel built with
     * code 21.
     */
    private void notifyUserNum() {
        int num = 0;
        for (int i = 0; i < videoWindowList.size(); i++) {

            if (videoWindowList.get(i).getUserInfo() != null) {
                num++;
            }
        }
        LogUtil.logI("onUserNumChange...");
        VideoEventModel videoEventModel = new VideoEventModel(21);
        VideoUserNumChangeModel model = new VideoUserNumChangeModel(num);
        videoEventModel.setVideoUserNumChangeModel(model);
        EventBus.getDefault().post(videoEventModel);
    }

    public int getUserNum() {
        int num = 0;
        for (int i = 0; i < videoWindowList.size(); i++) {

            if (videoWindowList.get(i).getUserInfo() != null) {
                num++;
            }
        }
        return num;
    }
}
