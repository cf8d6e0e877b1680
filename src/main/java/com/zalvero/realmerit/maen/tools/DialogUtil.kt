/*
 * Builds ready-made dialogs: a two-button confirm, a single-button notice, and a text input with
 * or without title and icon, plus an indeterminate spinner. Every MaterialDialog here is shown
 * before it is returned, can't be closed by back or an outside tap, and reports button presses
 * through one of the nested listener interfaces. The caller gets the dialog back to dismiss it
 * later. The spinner from createLoadDialog is returned without being shown, so the caller must
 * call show() on it.
 */
package com.zalvero.realmerit.maen.tools

import android.content.Context
import android.text.InputType

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.kaopiz.kprogresshud.KProgressHUD
import com.zalvero.realmerit.maen.R

class DialogUtil {
    fun showOkCancelDialog(
        context: Context,
        title: String,
        content: String,
        okBtnText: String,
        cancelBtnText: String,
        dialogClickListener: DialogClickListener
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
        // With both cancel paths off, the only ways out are the buttons or a dismiss by the
        // caller, so one listener method always runs unless the caller dismisses the dialog.
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.icon(R.mipmap.ic_launcher)
        dialog.title(text = title)
        dialog.message(text = content)
        dialog.positiveButton(text = okBtnText, click = { dialogClickListener.onOk() })
        dialog.negativeButton(text = cancelBtnText, click = { dialogClickListener.onCancel() })
        dialog.show()
        return dialog
    }


    fun showSingleBtnDialog(
        context: Context,
        title: String,
        content: String,
        btnText: String,
        dialogSingleClickListener: DialogSingleClickListener
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.icon(R.mipmap.ic_launcher)
        dialog.title(text = title)
        dialog.message(text = content)
        dialog.positiveButton(text = btnText, click = { dialogSingleClickListener.onSingleClick() })
        dialog.show()
        return dialog
    }


    fun showInputDialog(
        context: Context,
        title: String,
        okBtnText: String,
        cancelBtnText: String,
        hint: String,
        maxLength: Int,
        dialogInputClickListener: DialogInputClickListener
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.icon(R.mipmap.ic_launcher)
        dialog.title(text = title)
        // The input callback is null; the text is read from the field when the positive button is
        // pressed, and allowEmpty false keeps that button disabled while the field is empty.
        dialog.input(waitForPositiveButton = true,hintRes = null,hint = hint,
            allowEmpty = false,prefillRes = null,prefill = null,
            inputType = InputType.TYPE_CLASS_TEXT,
            maxLength =maxLength ,
            callback = null)
        // getInputField is read inside the click, so it returns the text at the moment of the
        // press, not at creation.
        dialog.positiveButton(text = okBtnText, click = { dialogInputClickListener.onOk(dialog.getInputField().text.toString()) })
        dialog.negativeButton(text = cancelBtnText, click = { dialogInputClickListener.onCancel() })
        dialog.show()

       return dialog
    }

    fun showInputNoTitleDialog(
        context: Context,
        okBtnText: String,
        cancelBtnText: String,
        hint: String,
        maxLength: Int,
        dialogInputClickListener: DialogInputClickListener
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        // Unlike showInputDialog, neither a title nor an icon is set, so the dialog shows only the
        // field and its two buttons.
        dialog.input(waitForPositiveButton = true,hintRes = null,hint = hint,
            allowEmpty = false,prefillRes = null,prefill = null,
            inputType = InputType.TYPE_CLASS_TEXT,
            maxLength =maxLength ,
            callback = null)
        dialog.positiveButton(text = okBtnText, click = { dialogInputClickListener.onOk(dialog.getInputField().text.toString()) })
        dialog.negativeButton(text = cancelBtnText, click = { dialogInputClickListener.onCancel() })
        dialog.show()

        return dialog
    }

    /**
     * Unlike MainActivity's spinner, this one can't be cancelled by the user and carries a label,
     * so the caller must dismiss it.
     */
    fun createLoadDialog(context: Context, label: String): KProgressHUD {
        val hud = KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(label)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        return hud
    }

    interface DialogClickListener {
        fun onOk()
        fun onCancel()
    }

    /**
     * onOk receives the field's text as a string, which can't be empty because allowEmpty is
     * false.
     */
    interface DialogInputClickListener {
       fun onOk(text:String)
        fun onCancel()
    }

    interface DialogSingleClickListener {
        fun onSingleClick()
    }
}
