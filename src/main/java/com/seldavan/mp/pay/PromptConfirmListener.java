/*
 * Answers a pending JavaScript prompt with the text typed into the EditText that
 * JsDialogChromeClient.onJsPrompt placed in its dialog; the text is read at click time, so every
 * edit up to that moment counts.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class PromptConfirmListener implements OnClickListener {
    final EditText input;
    final JsPromptResult result;
    final JsDialogChromeClient outer;

    PromptConfirmListener(JsDialogChromeClient outer, EditText input, JsPromptResult result) {
        this.outer = outer;
        this.input = input;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.result.confirm(this.input.getText().toString());
    }
}
