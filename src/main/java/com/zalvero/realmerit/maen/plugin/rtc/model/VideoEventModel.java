/*
 * Event posted on EventBus: one int code plus a slot for each kind of payload, where the code
 * tells a receiver which getter to read. Every slot starts null and is filled through its setter
 * after construction, so a sender builds the event, sets the slot that matches the code, then
 * posts it. Some events carry no payload at all, such as PhoneListener's codes 9, 10 and 101.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 视频事件，通过EventBus发送；callBackCode决定带的是哪个数据
 */
public class VideoEventModel<T> {
    /**
     * Final and set only in the constructor, so it is the one field a receiver can rely on being
     * present.
     */
    private final int callBackCode;
    /**
     * The constructor fills none of these slots, so a getter for a slot that does not match
     * callBackCode returns null.
     */
    private VideoUserJoinedModel videoUserJoinedModel;
    private VideoUserOfflineModel videoUserOfflineModel;
    private VideoUserMuteModel videoUserMuteModel;
    private VideoTimerModel videoTimerModel;
    private VideoVoiceChangedModel videoVoiceChangedModel;
    private VideoUserKickedModel videoUserKickedModel;
    private VideoUserNumChangeModel videoUserNumChangeModel;
    private VideoAudioRouteChangedModel videoAudioRouteChangedModel;

    public VideoEventModel(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public VideoUserJoinedModel getVideoUserJoinedModel() {
        return videoUserJoinedModel;
    }

    public void setVideoUserJoinedModel(VideoUserJoinedModel videoUserJoinedModel) {
        this.videoUserJoinedModel = videoUserJoinedModel;
    }

    public VideoUserOfflineModel getVideoUserOfflineModel() {
        return videoUserOfflineModel;
    }

    public void setVideoUserOfflineModel(VideoUserOfflineModel videoUserOfflineModel) {
        this.videoUserOfflineModel = videoUserOfflineModel;
    }

    public VideoUserMuteModel getVideoUserMuteModel() {
        return videoUserMuteModel;
    }

    public void setVideoUserMuteModel(VideoUserMuteModel videoUserMuteModel) {
        this.videoUserMuteModel = videoUserMuteModel;
    }

    public VideoTimerModel getVideoTimerModel() {
        return videoTimerModel;
    }

    public void setVideoTimerModel(VideoTimerModel videoTimerModel) {
        this.videoTimerModel = videoTimerModel;
    }

    public VideoVoiceChangedModel getVideoVoiceChangedModel() {
        return videoVoiceChangedModel;
    }

    public void setVideoVoiceChangedModel(VideoVoiceChangedModel videoVoiceChangedModel) {
        this.videoVoiceChangedModel = videoVoiceChangedModel;
    }

    public VideoUserKickedModel getVideoUserKickedModel() {
        return videoUserKickedModel;
    }

    public void setVideoUserKickedModel(VideoUserKickedModel videoUserKickedModel) {
        this.videoUserKickedModel = videoUserKickedModel;
    }

    public VideoUserNumChangeModel getVideoUserNumChangeModel() {
        return videoUserNumChangeModel;
    }

    public void setVideoUserNumChangeModel(VideoUserNumChangeModel videoUserNumChangeModel) {
        this.videoUserNumChangeModel = videoUserNumChangeModel;
    }

    public VideoAudioRouteChangedModel getVideoAudioRouteChangedModel() {
        return videoAudioRouteChangedModel;
    }

    public void setVideoAudioRouteChangedModel(VideoAudioRouteChangedModel videoAudioRouteChangedModel) {
        this.videoAudioRouteChangedModel = videoAudioRouteChangedModel;
    }
}
