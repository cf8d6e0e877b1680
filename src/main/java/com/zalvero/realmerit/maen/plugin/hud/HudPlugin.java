package com.zalvero.realmerit.maen.plugin.hud;

import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.plugin.BaseMethodPlugin;
import com.zalvero.realmerit.maen.tools.StringUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Method-channel plugin that shows or hides one shared loading spinner and shows toasts.
 */
public class HudPlugin extends BaseMethodPlugin {

    private KProgressHUD progressHUD;

    public HudPlugin(MainActivity activity,String pluginKey)
    {
        super(activity,pluginKey);
    }

    @Override
    public void onCall(MethodCall call, MethodChannel.Result result) {
        // The latest Result is stored on the base plugin, so replies go to the most recent call.
        // None of these three methods sends a success reply.
        this.result = result;
        String method = call.method;
        switch (method){
            case "showLoading":
                showHud();
                break;
            case "hideLoading":
                hideHud();
                break;
            case "showToast":
                showTextHud(call.arguments);
                break;
            default:
                resultNotImplemented();
        }
    }

    //初始化loading样式
    private void initHud() {
        progressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2);

    }


    /**
     * 显示loading
     */
    public void showHud() {
        // A visible HUD is dismissed before a fresh one is created, so that only one spinner is
        // ever shown.
        if(progressHUD != null && progressHUD.isShowing()){
            progressHUD.dismiss();
        }
        initHud();
        progressHUD.show();
    }

    /**
     * 消除loading
     */
    public void hideHud() {
        if(progressHUD != null){
            progressHUD.dismiss();
        }
    }

    /**
     * 显示文字提示
     * @param arguments
     */
    private void showTextHud(Object arguments) {
        // Any loading HUD is hidden before a toast is shown.
        if(progressHUD != null){
            progressHUD.dismiss();
        }
        if(arguments == null){
            return;
        }
        // Arguments are expected as a list of [message, seconds]. Fewer than two items or a null
        // item shows nothing.
        ArrayList<Object> list = StringUtil.objectToList(arguments,Object.class);
        if(list.size()<2){
            return;
        }
        if((list.get(0) == null) || (list.get(1) == null)){
            return;
        }
        int type  = Toast.LENGTH_SHORT;
        String msg       = list.get(0).toString();
        // This cast throws ClassCastException if the second item is not an Integer, for example a
        // double sent from Dart.
        int showTime = (int) list.get(1);
        // Android toasts support only a short or a long duration. Above 5, for example 6, gives
        // LENGTH_LONG, while 5 or less gives LENGTH_SHORT.
        if(showTime > 5){
            type = Toast.LENGTH_LONG;
        }

        Toast toast = Toast.makeText(activity, msg,type);
        toast.show();
    }
}
