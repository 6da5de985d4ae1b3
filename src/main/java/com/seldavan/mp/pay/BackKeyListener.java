/*
 * Intercepts the Back key while the loading progress dialog has focus and sends it to the
 * activity's cancel confirmation, so Back never closes that dialog on its own.
 */
package com.seldavan.mp.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  final PayActivity activity;

  BackKeyListener(PayActivity payActivity)
  {
    this.activity = payActivity;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled())) {
      activity.showCancelDialog();
      return true;
    }

    return false;
  }
}
