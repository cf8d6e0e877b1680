/*
 * Immutable payload for an audio route change, carrying the new route as one int.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 音频路由变化
 */
public class VideoAudioRouteChangedModel {
    private final int routing;

    public VideoAudioRouteChangedModel(int routing) {
        this.routing = routing;
    }

    public int getRouting() {
        return routing;
    }
}
