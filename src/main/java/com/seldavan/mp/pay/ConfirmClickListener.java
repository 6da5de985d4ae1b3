/*
 * Settles a pending JavaScript confirm() when a ConfirmDialog button is tapped, using the JsResult
 * that JsDialogChromeClient.onJsConfirm passed in.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

import com.seldavan.mp.pay.dialog.ConfirmDialog;

class ConfirmClickListener implements OnClickListener {
    final JsResult result;
    final JsDialogChromeClient outer;

    ConfirmClickListener(JsDialogChromeClient outer, JsResult result) {
        this.outer = outer;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any id other than POSITIVE_BUTTON_ID cancels, so the script always gets an answer before
        // the dialog closes.
        if (which == ConfirmDialog.POSITIVE_BUTTON_ID) {
            this.result.confirm();
        } else {
            this.result.cancel();
        }

        dialog.dismiss();
        dialog.cancel();
    }
}
