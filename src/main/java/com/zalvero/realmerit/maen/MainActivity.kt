/*
 * Hosts the Flutter UI and, when the engine is configured, builds the app's own channel plugins
 * from the channel names in ChannelConfig and adds them to the engine. Each plugin is kept in a
 * public field, so other code can reach it through this activity. An event receiver is created in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity. The
 * activity also offers a loading spinner that is built on first show and dropped on hide.
 */
package com.zalvero.realmerit.maen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.kaopiz.kprogresshud.KProgressHUD
import com.zalvero.realmerit.ActivityEventReceiver
import com.zalvero.realmerit.maen.config.ChannelConfig
import com.zalvero.realmerit.maen.plugin.author.AuthPlugin
import com.zalvero.realmerit.maen.plugin.basicmesage.BasicMessagePlugin
import com.zalvero.realmerit.maen.plugin.hud.HudPlugin
import com.zalvero.realmerit.maen.plugin.image.ImagePlugin
import com.zalvero.realmerit.maen.plugin.rtc.meeting.MeetingPlugin
import com.zalvero.realmerit.maen.plugin.speech.SpeechPlugin
import com.zalvero.realmerit.maen.plugin.tpns.NotificationPlugin
import com.qiniu.android.storage.UploadManager

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterFragmentActivity() {
    /**
     * Plugin fields stay null until configureFlutterEngine runs, so code that reads them earlier
     * must handle null.
     */
    var authPlugin: AuthPlugin? = null
    var speechPlugin: SpeechPlugin? = null
    var hudPlugin: HudPlugin? = null
    var imagePlugin: ImagePlugin? = null
    var notificationPlugin: NotificationPlugin? = null
    var meetingPlugin: MeetingPlugin? = null
    var basicMessagePlugin: BasicMessagePlugin? = null
    var qiNiuUploadManager: UploadManager? = null
    var eventReceiver: ActivityEventReceiver? = null
    private var loadingDialog: KProgressHUD? = null


    /**
     * initEventBus runs after super.onCreate, so the receiver is built with an activity that is
     * already set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initEventBus()
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy, while the activity is still intact;
        // the safe call skips this if onCreate never created it.
        eventReceiver?.unRegister()
        super.onDestroy()
    }

    /**
     * Flutter's embedding calls this with the engine; the generated registrant adds the package
     * plugins first, then this activity's plugins are built with the activity and their channel
     * names.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        basicMessagePlugin = BasicMessagePlugin(this, ChannelConfig.CHANNEL_BASIC_MESSAGE)
        authPlugin = AuthPlugin(this, ChannelConfig.CHANNEL_AUTH)
        speechPlugin = SpeechPlugin(this, ChannelConfig.CHANNEL_SPEECH, ChannelConfig.CHANNEL_SPEECH_EVENT)
        hudPlugin = HudPlugin(this, ChannelConfig.CHANNEL_HUD)
        imagePlugin = ImagePlugin(this, ChannelConfig.CHANNEL_IMAGE)
        notificationPlugin = NotificationPlugin(this, ChannelConfig.CHANNEL_NOTIFICATION, ChannelConfig.CHANNEL_NOTIFICATION_EVENT)
        meetingPlugin = MeetingPlugin(this, ChannelConfig.CHANNEL_MEETING)

        //注册插件（此处注册的插件必须实现FlutterPlugin）
        flutterEngine.plugins.add(basicMessagePlugin as FlutterPlugin)
        // Each cast turns the just-assigned nullable field into a non-null value; a plugin class
        // that does not implement FlutterPlugin would throw ClassCastException here.
        flutterEngine.plugins.add(authPlugin as FlutterPlugin)
        flutterEngine.plugins.add(speechPlugin as FlutterPlugin)
        flutterEngine.plugins.add(hudPlugin as FlutterPlugin)
        flutterEngine.plugins.add(imagePlugin as FlutterPlugin)
        flutterEngine.plugins.add(notificationPlugin as FlutterPlugin)
        flutterEngine.plugins.add(meetingPlugin as FlutterPlugin)
    }

    private fun initPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                0
            )
        }
    }


    private fun initEventBus() {
        eventReceiver = ActivityEventReceiver(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * The spinner is built only when none exists, so repeated calls reuse one instance; it can be
     * cancelled by the user and dims the screen behind it by half.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        }
        loadingDialog!!.show()
    }

    fun hideLoadingDialog() {
        if (loadingDialog == null) {
            return
        }
        // The reference is cleared only after a dismiss, so the next show builds a new spinner; if
        // the user already cancelled it, the old instance is kept and shown again.
        if (loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

}
