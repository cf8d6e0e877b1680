package com.zalvero.realmerit.maen.plugin.tpns;

/**
 * tpns通知事件实体：通知的自定义内容（json），外加通知送达或点击的事件类型。
 * 整个实体作为 data 发给 Flutter，Flutter 按 route 跳转，id 为该页面的数据 id。
 */
public class TpnsNotifyEventModel {
    private int actionType; // 事件类型，由 TPNSReceiver 设置
    private String route;   // 跳转页面用的路由
    private String id;      // 页面数据 id

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getRoute() {
        return route;
    }
}
