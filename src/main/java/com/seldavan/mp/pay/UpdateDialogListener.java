/*
 * Handles the only button of the WeChat update dialog from PayUrlHandler: it closes the dialog,
 * finishes the payment activity and reports CODE_WECHAT_VERSION_ERROR through the handler's shared
 * XxBeiResult.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class UpdateDialogListener implements OnClickListener {
    final PayUrlHandler owner;

    UpdateDialogListener(PayUrlHandler owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialog.cancel();
        this.owner.activity.finish();
        this.owner.result.payResult(PayActivity.CODE_WECHAT_VERSION_ERROR, "微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本");
    }
}
