/*
 * Handles the buttons of the cancel-confirmation dialog: any button dismisses it, but only the
 * positive button closes the pay screen and reports CODE_USER_CANCEL to the caller's result
 * callback.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;

import com.seldavan.mp.pay.dialog.ConfirmDialog;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final PayActivity activity;

  CancelClickListener(PayActivity payActivity)
  {
    this.activity = payActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (which == ConfirmDialog.POSITIVE_BUTTON_ID) {
      this.activity.finish();
      this.activity.payContext.getResult().payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付！");
    }
  }
}
