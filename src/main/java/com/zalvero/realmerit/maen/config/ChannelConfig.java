package com.zalvero.realmerit.maen.config;

/**
 * Channel names shared with the Flutter side, the error code of plugin replies and the TPNS event
 * types sent on the notification event channel.
 */
public class ChannelConfig {
    public static final String CHANNEL_BASIC_MESSAGE = "basicMessage";
    public static final String CHANNEL_AUTH = "auth";
    public static final String CHANNEL_SPEECH = "speech";
    public static final String CHANNEL_SPEECH_EVENT = "speechEvent";
    public static final String CHANNEL_HUD = "hud";
    public static final String CHANNEL_IMAGE = "image";
    public static final String CHANNEL_NOTIFICATION = "notification";
    public static final String CHANNEL_NOTIFICATION_EVENT = "notificationEvent";
    public static final String CHANNEL_MEETING = "meeting";

    public static final String PLUGIN_ERROR_CODE = "-1";

    //tpns事件类型：通知送达、通知点击、透传消息
    public static final int EVENT_TYPE_TPNS_NOTIFY_ARRIVED = 1;
    public static final int EVENT_TYPE_TPNS_NOTIFY_CLICK = 2;
    public static final int EVENT_TYPE_TPNS_CUSTOM = 3;
}
