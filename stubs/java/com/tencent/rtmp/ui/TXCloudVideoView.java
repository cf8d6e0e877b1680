// Stand-in for the Tencent LiteAV SDK's TXCloudVideoView (not served without its Android-native
// libraries): the view the RTC engine renders a video stream into. TRTCCloud records which user
// renders into which view.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
