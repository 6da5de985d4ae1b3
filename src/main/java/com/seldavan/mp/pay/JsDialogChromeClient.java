/*
 * Replaces the WebView's default JavaScript alert, prompt and confirm dialogs with native UI. Each
 * handler returns true to tell the WebView it owns the JsResult, so the page's script stays
 * blocked until that result is confirmed or cancelled here or by the listener attached to the
 * dialog.
 */
package com.seldavan.mp.pay;

import android.app.AlertDialog.Builder;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.seldavan.mp.pay.dialog.ConfirmDialog;

final class JsDialogChromeClient extends WebChromeClient {
    /**
     * The alert is shown only as a short toast and confirmed at once, so script execution resumes
     * without waiting for the user.
     */
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        result.confirm();
        return true;
    }

    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // This EditText is shared with PromptConfirmListener, which reads its text when the user
        // confirms.
        EditText input = new EditText(view.getContext());
        Builder builder = new Builder(view.getContext());
        builder.setMessage(message);
        builder.setView(input);
        // android.R.string.ok confirms with the entered text, android.R.string.cancel cancels
        builder.setNegativeButton(android.R.string.ok, new PromptConfirmListener(this, input, result)).setPositiveButton(android.R.string.cancel, new PromptCancelListener(this, result));
        builder.show();
        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Settling the result is left to ConfirmClickListener once a button is tapped.
        ConfirmDialog dialog = new ConfirmDialog(view.getContext(), new ConfirmClickListener(this, result), null, message);
        dialog.show();
        return true;
    }
}
