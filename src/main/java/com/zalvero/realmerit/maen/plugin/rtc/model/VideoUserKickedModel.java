/*
 * Immutable payload for being removed from the room, with the reason as an int.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 被踢出房间
 */
public class VideoUserKickedModel {
    private final int reason;

    public VideoUserKickedModel(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
