/*
 * Immutable payload holding the call-timer text, already formatted as a string.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 通话计时文字
 */
public class VideoTimerModel {
    private final String timerStr;

    public VideoTimerModel(String timerStr) {
        this.timerStr = timerStr;
    }

    public String getTimerStr() {
        return timerStr;
    }
}
