/*
 * Immutable payload pairing a user id with that user's mute state, true when muted.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 用户静音状态
 */
public class VideoUserMuteModel {
    private final String userId;
    private final boolean muted;

    public VideoUserMuteModel(String userId, boolean muted) {
        this.userId = userId;
        this.muted = muted;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMuted() {
        return muted;
    }
}
