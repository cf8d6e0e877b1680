/*
 * Holds the type, title, text and route of a pass-through push message; with only getters, its
 * values come from the parsed JSON, and unset fields stay null.
 */
package com.zalvero.realmerit.maen.plugin.tpns;

/**
 * tpns透传消息实体，由消息的自定义内容（json）解析。
 */
public class TpnsCustomEventModel {
    private String type;  // 通知类型
    private String title; // 通知标题
    private String msg;   // 通知内容
    private String route; // 跳转页面用的路由

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getRoute() {
        return route;
    }
}
