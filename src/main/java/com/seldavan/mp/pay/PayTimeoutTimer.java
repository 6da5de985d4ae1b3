/*
 * Closes the pay screen when PayActivity's countdown runs out. It marks the activity as timed out,
 * finishes it and reports CODE_NETWORK_ERROR. Ticks are ignored, so only expiry has an effect.
 */
package com.seldavan.mp.pay;

import android.os.CountDownTimer;
import android.util.Log;

import com.seldavan.mp.utils.Logger;

class PayTimeoutTimer extends CountDownTimer
{
  final PayActivity activity;

  PayTimeoutTimer(PayActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  public void onTick(long millisUntilFinished)
  {
  }

  public void onFinish() {
    activity.timedOut = true;
    activity.finish();
    Logger.log(Log.DEBUG, "超时自动关闭，可能是网络原因");

    activity.payContext.getResult().payResult(PayActivity.CODE_NETWORK_ERROR, "超时。");
  }
}
