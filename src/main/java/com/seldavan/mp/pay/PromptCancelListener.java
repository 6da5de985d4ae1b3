/*
 * Cancels a pending JavaScript prompt when the user taps the button it is attached to in
 * JsDialogChromeClient.onJsPrompt, so the script gets null instead of text.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsPromptResult;

class PromptCancelListener implements OnClickListener {
    final JsPromptResult result;
    final JsDialogChromeClient outer;

    PromptCancelListener(JsDialogChromeClient outer, JsPromptResult result) {
        this.outer = outer;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
