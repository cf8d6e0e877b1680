/*
 * Bridges push events from EventBus to MainActivity. Once constructed, it is subscribed, and each
 * notify or custom model is forwarded to the activity's notification plugin on the main thread.
 */
package com.zalvero.realmerit;

import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.plugin.tpns.TpnsCustomEventModel;
import com.zalvero.realmerit.maen.plugin.tpns.TpnsNotifyEventModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收 TPNSReceiver 在 EventBus 上发出的推送事件，在主线程交给 MainActivity 的通知插件发往 Flutter。
 */
public class ActivityEventReceiver {
    private final MainActivity activity;

    public ActivityEventReceiver(MainActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus holds its subscribers strongly, so this must be called when the activity goes away;
     * otherwise the receiver and the activity both stay reachable.
     */
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTpnsNotifyEvent(TpnsNotifyEventModel model) {
        activity.getNotificationPlugin().sendTpnsNotifyEvent(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTpnsCustomEvent(TpnsCustomEventModel model) {
        activity.getNotificationPlugin().sendTpnsCustomEvent(model);
    }
}
