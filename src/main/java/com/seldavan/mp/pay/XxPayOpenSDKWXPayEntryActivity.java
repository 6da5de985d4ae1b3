/*
 * Receives WeChat Pay's response and forwards it to PayActivity. WeChat delivers the result by
 * starting this activity. The IWXAPI, built with PayActivity.wxAppId, parses the intent and calls
 * onResp. onResp then starts PayActivity with errCode as the wxcode extra, which
 * PayActivity.onNewIntent maps to a result.
 */
package com.seldavan.mp.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class XxPayOpenSDKWXPayEntryActivity extends Activity
  implements IWXAPIEventHandler
{
  private IWXAPI api;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // wxAppId is static and set in PayActivity.onCreate, so it is only filled once PayActivity has
    // been created in this process.
    this.api = WXAPIFactory.createWXAPI(this, PayActivity.wxAppId);
    this.api.handleIntent(getIntent(), this);
  }

  @Override
  protected final void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent keeps getIntent() pointing at the newest result.
    setIntent(intent);
    this.api.handleIntent(intent, this);
  }

  public void onReq(BaseReq req)
  {
  }

  // Hands the WeChat result code back to PayActivity
  public void onResp(BaseResp resp)
  {
    Intent intent = new Intent(this, PayActivity.class);
    intent.putExtra("wxcode", resp.errCode);
    startActivity(intent);
  }
}
