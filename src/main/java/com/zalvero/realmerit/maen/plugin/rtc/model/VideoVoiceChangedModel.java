/*
 * Immutable payload for one user's volume change, identified by uid, carrying two separate int
 * readings, audioLevel and audioLevelFullRange, passed on as given.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 用户音量变化
 */
public class VideoVoiceChangedModel {
    private final String uid;
    private final int audioLevel;
    private final int audioLevelFullRange;

    public VideoVoiceChangedModel(String uid, int audioLevel, int audioLevelFullRange) {
        this.uid = uid;
        this.audioLevel = audioLevel;
        this.audioLevelFullRange = audioLevelFullRange;
    }

    public String getUid() {
        return uid;
    }

    public int getAudioLevel() {
        return audioLevel;
    }

    public int getAudioLevelFullRange() {
        return audioLevelFullRange;
    }
}
