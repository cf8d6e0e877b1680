/*
 * Turns phone call state changes into payload-free VideoEventModel posts on the default EventBus:
 * ringing posts 9, idle posts 10 and off-hook posts 101. The phone number is not forwarded, and
 * the listener keeps no state, so each of those three states yields exactly one post.
 */
package com.zalvero.realmerit.maen.plugin.rtc.tools;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 来电监听：通话状态以视频事件发出，9 来电响铃，10 空闲（通话结束），101 接听
 */
public class PhoneListener extends PhoneStateListener {

    public PhoneListener(Context context) {
        super();
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                EventBus.getDefault().post(new VideoEventModel(9));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                EventBus.getDefault().post(new VideoEventModel(10));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                EventBus.getDefault().post(new VideoEventModel(101));
                break;
        }
    }
}
