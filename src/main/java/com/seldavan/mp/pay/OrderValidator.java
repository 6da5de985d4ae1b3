/*
 * Checks the order passed in the "order" intent extra and turns it into the JSON request
 * parameters for the payment page. The constructor does all validation: on the first failure it
 * clears the valid flag, finishes the activity and reports an error code through the order's
 * XxBeiResult, so callers should check isValid before using buildParams. Both methods rely on the
 * same positions in order.toList(): index 0 is sent as cporderid, 1 as waresname, 2 as price, 3 as
 * payType, 4 as merchantID and 5 as notifyurl.
 */
package com.seldavan.mp.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.seldavan.mp.XxBeiOrder;
import com.seldavan.mp.XxBeiResult;
import com.seldavan.mp.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderValidator {
    private final XxBeiOrder order;
    private final Activity activity;
    private final XxBeiResult payResult;
    /**
     * Starts true and is cleared only by a failed check, so an order that passes every check stays
     * valid.
     */
    private boolean valid = true;
    /**
     * Sent as the returnurl parameter and matched by PayWebViewClient.onPageFinished to detect the
     * result page.
     */
    static final String RESULT_URL = "http://api2.vendor.example/Api/index.php?m=api&c=h5&a=result";

    OrderValidator(Activity activity) {
        this.activity = activity;
        this.order = activity.getIntent().getParcelableExtra("order");
        this.payResult = this.order.getPayResult();
        // Either credential is enough; the order is rejected with CODE_SIGN_ERROR only when both
        // the private key and the sign are null.
        if (this.order.getPrivateKey() == null && this.order.getSign() == null) {
            this.valid = false;
            activity.finish();
            this.getResult().payResult(PayActivity.CODE_SIGN_ERROR, "签名为空");
        } else {
            ArrayList<String> list = this.order.toList();

            // Each failing check finishes the activity, reports once and breaks, so no later field
            // is checked after the first error.
            for (int i = 0; i < list.size(); ++i) {
                String value = list.get(i);
                // The first field may hold only letters, digits, underscore or dot; an empty value
                // also fails here because the pattern needs at least one character.
                if (0 == i && !value.matches("[a-z0-9A-Z_.]+$")) {
                    Logger.log(Log.WARN, "订单号中包含其他非正常字符");
                    this.valid = false;
                    activity.finish();
                    this.getResult().payResult(PayActivity.CODE_ORDER_ERROR, "订单信息有误！");
                    break;
                }

                // The price must be a plain decimal above zero: "12.5" passes, "0.00" matches the
                // pattern but parses to 0 and is rejected, and "-1" or "1e3" fail the pattern
                // before parseFloat runs, so it never throws.
                if (2 == i && (!value.matches("[0-9]+(\\.[0-9]+)?") || Float.parseFloat(value) <= 0.0F)) {
                    Logger.log(Log.WARN, "金额不能小于0！");
                    this.valid = false;
                    activity.finish();
                    this.getResult().payResult(PayActivity.CODE_ORDER_ERROR, "订单信息有误！");
                    break;
                }

                // Only the last field may be empty; it is then normalized to ""
                if (!TextUtils.isEmpty(value) && !value.trim().isEmpty() || i == list.size() - 1) {
                    if (i == list.size() - 1 && (TextUtils.isEmpty(value) || value.trim().isEmpty())) {
                        list.set(i, "");
                    }
                } else {
                    // Reached by any field other than the last that is null, empty or whitespace
                    // only.
                    Logger.log(Log.WARN, "订单信息有误！");
                    this.valid = false;
                    activity.finish();
                    this.getResult().payResult(PayActivity.CODE_ORDER_ERROR, "订单信息有误！");
                    break;
                }
            }
        }

    }

    final JSONObject buildParams() {
        JSONObject params = new JSONObject();
        ArrayList<String> list = this.order.toList();

        try {
            // Needs at least six fields from toList, since index 5 is read for notifyurl.
            params.put("merchantID", list.get(4));
            params.put("waresname", list.get(1));
            params.put("cporderid", list.get(0));
            params.put("price", list.get(2));
            params.put("returnurl", RESULT_URL);
            params.put("payType", list.get(3));
            // A non-empty sign takes precedence; the private key is sent only when the sign is
            // null or empty, so just one of the two keys is ever put.
            if (TextUtils.isEmpty(this.order.getSign())) {
                params.put("privateKey", this.order.getPrivateKey());
            } else {
                params.put("sign", this.order.getSign());
            }

            params.put("notifyurl", list.get(5));
        } catch (JSONException e) {
            Logger.log(Log.WARN, "订单信息有误！");
            this.activity.finish();
            this.getResult().payResult(PayActivity.CODE_ORDER_ERROR, "订单信息有误！");
        }

        return params;
    }

    final boolean isValid() {
        return this.valid;
    }

    protected final XxBeiResult getResult() {
        return this.payResult;
    }
}
