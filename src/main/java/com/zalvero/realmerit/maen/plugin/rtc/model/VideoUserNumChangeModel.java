/*
 * Immutable payload carrying the new number of people in the room.
 */
package com.zalvero.realmerit.maen.plugin.rtc.model;

/**
 * 房间人数变化
 */
public class VideoUserNumChangeModel {
    private final int num;

    public VideoUserNumChangeModel(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
