/*
 * A custom RelativeLayout that renders one participant's video and shows an owner label and a
 * speaking indicator over it. show stores the participant, resets the mute flag and attaches
 * either the local camera preview or the participant's remote stream from TRTCCloud to its
 * TXCloudVideoView. hide stops the remote stream and clears the participant, so the window counts
 * as empty. Tapping the video posts a VideoEventModel with code 24 carrying a remote participant
 * on the default EventBus; taps on an empty window or on the local user's own video are ignored.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoUserJoinedModel;
import com.zalvero.realmerit.maen.tools.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议中单个用户的视频窗口
 */
public class MeetingVideoView extends RelativeLayout {
    public boolean mIsFrontCamera;

    private Context context;
    private View view;
    private TextView ownerTv;
    private ImageView speakIv;
    private TXCloudVideoView videoLayout;
    /**
     * Null means the window is empty; MeetingVideoManager tests this through getUserInfo to find
     * free slots.
     */
    private VideoUserJoinedModel userInfo;

    private TRTCCloud mTRTCCloud;
    private boolean isMuted;

    public MeetingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With attachToRoot true the layout's children join this view and inflate returns this
        // view as the root.
        view = LayoutInflater.from(context).inflate(R.layout.view_meeting_remote, this, true);
        speakIv = view.findViewById(R.id.video_speak);
        videoLayout = view.findViewById(R.id.video_layout);
        ownerTv = view.findViewById(R.id.tv_video_owner);
        // sharedInstance gives the one TRTCCloud instance, obtained with the application context
        // so it does not hold the activity.
        mTRTCCloud = TRTCCloud.sharedInstance(context.getApplicationContext());
        initListener();

    }

    private void initListener(){
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo==null){
                    return;
                }
                if (userInfo.isLocal()){
                    return;
                }
                VideoEventModel videoEventModel = new VideoEventModel(24);
                videoEventModel.setVideoUserJoinedModel(userInfo);
                EventBus.getDefault().post(videoEventModel);
            }
        });
    }

    public void show(VideoUserJoinedModel userInfo) {
        LogUtil.logI("-----------------------show");
        this.userInfo = userInfo;
        // A new occupant starts unmuted, not with the previous occupant's state.
        this.isMuted = false;

        LogUtil.logI("==========show userId:"+this.userInfo.getUid());
        if(userInfo.isOwner()){
            ownerTv.setVisibility(View.VISIBLE);
        }else {
            ownerTv.setVisibility(View.INVISIBLE);
        }

        if (userInfo.isLocal()) {
            // The true argument asks for the front camera in the local preview.
            mTRTCCloud.startLocalPreview(true, videoLayout);
        } else {
            // Remote participants are rendered from their big (main) video stream.
            mTRTCCloud.startRemoteView(userInfo.getUid(),
                    TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoLayout);
        }

        this.view.setVisibility(View.VISIBLE);

    }


    public void hide() {
        // Stops the big stream started in show, hides both overlays, then clears userInfo; the
        // view itself keeps its visibility.
        mTRTCCloud.stopRemoteView(userInfo.getUid(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        speakIv.setVisibility(View.INVISIBLE);
        ownerTv.setVisibility(View.INVISIBLE);
        userInfo = null;
    }

    public void mute(boolean mute){
        this.isMuted = mute;
        // The speaker icon is hidden while muted and shown otherwise.
        speakIv.setVisibility(isMuted ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Visibility first follows the mute flag, then a threshold under 1000 forces the icon hidden.
     * Levels 0–3, 4–6 and 7–9 pick the small, medium and large icons; a level outside 0–9 keeps
     * the previous image. Example: unmuted, level 5 and threshold 1200 show the medium icon.
     */
    public void updateSpeakState(int level, int threshold){
        speakIv.setVisibility(isMuted ? View.INVISIBLE : View.VISIBLE);

        //声音太小时，视为无声音
        if (threshold<1000){
            speakIv.setVisibility(View.INVISIBLE);
            return;
        }

        if(level>=0&&level<=3){
            speakIv.setImageResource(R.mipmap.ic_video_voice_s);

        }else if(level>3&&level<=6){
            speakIv.setImageResource(R.mipmap.ic_video_voice_m);

        }else if(level>6&&level<=9){
            speakIv.setImageResource(R.mipmap.ic_video_voice_l);

        }
    }

    public void pauseVideo(){
        // Uses the overload without a stream type and needs a non-null userInfo, which the manager
        // checks before calling.
        mTRTCCloud.stopRemoteView(userInfo.getUid());
    }

    public void restartVideo(VideoUserJoinedModel videoUserJoinedModel){
        // Uses the uid of the passed model and leaves the stored userInfo unchanged.
        mTRTCCloud.startRemoteView(videoUserJoinedModel.getUid(), videoLayout);
    }

    public VideoUserJoinedModel getUserInfo() {
        return userInfo;
    }
}
