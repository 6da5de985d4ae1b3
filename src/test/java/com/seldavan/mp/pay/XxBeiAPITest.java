/*
 * Calls XxBeiAPI.queryPay against the in-process gateway after a page payment has created the
 * order. It checks the code and message that queryPay hands its callback.
 */
package com.seldavan.mp.pay;

import static org.junit.Assert.assertEquals;

import com.seldavan.mp.XxBeiAPI;

import java.util.Base64;

import org.junit.Test;

/**
 * XxBeiAPI.queryPay against the gateway stand-in.
 */
public class XxBeiAPITest extends GatewayTest {

    /**
     * The answer is read as soon as queryPay returns, so this returns null if the callback only
     * comes later.
     */
    private static String query(String cporderid, String key) {
        String[] answer = new String[1];
        XxBeiAPI.queryPay(cporderid, key, (code, msg) -> answer[0] = code + " " + msg);
        return answer[0];
    }

    @Test
    public void queryAnswersWhetherTheOrderIsPaid() throws Exception {
        payOnWebPage("query1");
        // A kept order that is not yet paid answers 20000 with result 0 as the message. After
        // markPaid, the same query gives result 1.
        assertEquals("20000 {\"result\":0}", query("query1", MERCHANT_KEY));
        gateway.markPaid("query1");
        assertEquals("20000 {\"result\":1}", query("query1", MERCHANT_KEY));
    }

    @Test
    public void unknownOrdersWrongKeysAndNoGatewayAreRefused() throws Exception {
        payOnWebPage("query2");
        assertEquals("10009 ", query("query3", MERCHANT_KEY));
        // A key from a fresh pair signs the query, so the gateway refuses it with 10006.
        String otherKey = Base64.getEncoder().encodeToString(newKeyPair().getPrivate().getEncoded());
        assertEquals("10006 ", query("query2", otherKey));
        cutNetwork();
        assertEquals("30102 网络错误", query("query2", MERCHANT_KEY));
    }
}
