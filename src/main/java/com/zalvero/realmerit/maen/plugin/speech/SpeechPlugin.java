package com.zalvero.realmerit.maen.plugin.speech;

import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.plugin.BaseEventPlugin;

/**
 * Speech method and event channels, registered so that the Flutter side finds them; no method is
 * handled on Android.
 */
public class SpeechPlugin extends BaseEventPlugin {
    public SpeechPlugin(MainActivity activity, String pluginKey, String eventPluginKey) {
        super(activity, pluginKey, eventPluginKey);
    }
}
