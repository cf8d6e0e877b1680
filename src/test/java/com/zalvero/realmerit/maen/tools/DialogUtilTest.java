/*
 * Robolectric test that opens each dialog DialogUtil builds on a started MainActivity and presses
 * its buttons. Through one shared list, it checks which callbacks ran and in what order.
 */
package com.zalvero.realmerit.maen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zalvero.realmerit.maen.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void dialogsOpenAndCallBack() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        DialogUtil util = new DialogUtil();
        DialogUtil.DialogInputClickListener input = new DialogUtil.DialogInputClickListener() {
            public void onOk(String text) { calls.add("ok:" + text); }
            public void onCancel() { calls.add("cancel"); }
        };

        MaterialDialog single = util.showSingleBtnDialog(activity, "提示", "已保存", "知道了", () -> calls.add("single"));
        DialogActionExtKt.getActionButton(single, WhichButton.POSITIVE).performClick();
        // Pressing the positive button ran the callback and closed the dialog.
        assertFalse(single.isShowing());

        MaterialDialog named = util.showInputDialog(activity, "备注", "确定", "取消", "请输入", 10, input);
        // an empty field keeps OK off
        assertFalse(DialogActionExtKt.getActionButton(named, WhichButton.POSITIVE).isEnabled());
        DialogInputExtKt.getInputField(named).setText("复查血压");
        // With text in the field OK is pressed, and onOk receives that text, as the final list
        // shows.
        DialogActionExtKt.getActionButton(named, WhichButton.POSITIVE).performClick();

        MaterialDialog noTitle = util.showInputNoTitleDialog(activity, "确定", "取消", "请输入", 10, input);
        assertTrue(noTitle.isShowing());
        // The negative button of the title-less dialog reports onCancel, with no text.
        DialogActionExtKt.getActionButton(noTitle, WhichButton.NEGATIVE).performClick();
        assertEquals(Arrays.asList("single", "ok:复查血压", "cancel"), calls);

        KProgressHUD hud = util.createLoadDialog(activity, "加载中");
        // createLoadDialog returns the HUD unshown; showing and dismissing it is left to the
        // caller.
        assertFalse(hud.isShowing());
        hud.show();
        assertTrue(hud.isShowing());
        hud.dismiss();
    }
}
