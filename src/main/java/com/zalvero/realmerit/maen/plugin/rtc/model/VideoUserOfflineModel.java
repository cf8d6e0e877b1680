/*
 * Immutable payload for a user leaving the room: the user's id and an int reason code.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 离开房间的用户
 */
public class VideoUserOfflineModel {
    private final String userId;
    private final int reason;

    public VideoUserOfflineModel(String userId, int reason) {
        this.userId = userId;
        this.reason = reason;
    }

    public String getUserId() {
        return userId;
    }

    public int getReason() {
        return reason;
    }
}
