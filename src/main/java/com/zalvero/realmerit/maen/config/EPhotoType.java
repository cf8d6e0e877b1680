/*
 * Maps each photo-type string received from Flutter to a constant, which keeps it in photoType and
 * returns it through getPhotoType.
 */
package com.zalvero.realmerit.maen.config;

/**
 * 拍照类型，photoType 为 Flutter 传来的字符串
 */
public enum EPhotoType {
    FRONT("front"),
    LOOKUP("lookup"),
    LEFT90("left90"),
    LEFT45("left45"),
    RIGHT90("right90"),
    RIGHT45("right45"),
    NORMAL("normal");

    private final String photoType;

    EPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoType() {
        return photoType;
    }
}
