/*
 * Runs one whole payment flow with real RSA keys: GatewayStub signs and verifies, HostActivity
 * starts each payment, and AndroidSystem carries each Intent into PayActivity and waits for the
 * result that HostActivity queues. The gateway starts before any payment and stops in the finally
 * block, so its port is freed even when a step throws.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldavan.mp.XxBeiAPI;
import com.seldavan.mp.pay.PayActivity;

import gateway.GatewayStub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: the host app pays two orders through the SDK against the gateway stand-in, then queries one, and
 * prints each XxBeiResult. Run it with {@code mvn -B -q test -Dtest=ExampleRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Each side keeps one half of each pair: the SDK signs orders with the merchant's private
        // key and checks replies with the platform's public key, while the gateway gets the other
        // two halves.
        KeyPair merchant = generator.generateKeyPair();
        KeyPair platform = generator.generateKeyPair();
        String merchantKey = Base64.getEncoder().encodeToString(merchant.getPrivate().getEncoded());
        String platformKey = Base64.getEncoder().encodeToString(platform.getPublic().getEncoded());
        GatewayStub gateway = new GatewayStub(merchant.getPublic(), platform.getPrivate());
        gateway.start();
        try {
            HostActivity host = Robolectric.setupActivity(HostActivity.class);

            System.out.println("Order demo001, paid on the gateway's cashier page:");
            host.pay("demo001", "web", merchantKey, platformKey);
            PayActivity payActivity = AndroidSystem.startNext(host, PayActivity.class).get();
            // PayActivity's content view holds the cashier WebView as its first child.
            WebView page = (WebView) ((ViewGroup) payActivity.findViewById(android.R.id.content)).getChildAt(0);
            // The URL stays null until the gateway's reply has been handled and the page loaded,
            // so await waits for it.
            System.out.println("Cashier page: " + AndroidSystem.await(() -> shadowOf(page).getLastLoadedUrl()));
            // The cashier page, once paid, goes on to the gateway's result page
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "http://api.paygate.example/Api/index.php?m=api&c=h5&a=result&cporderid=demo001");
            // HostActivity prints the result itself; polling only waits until it has arrived.
            AndroidSystem.await(host.results::poll);

            System.out.println("Order demo002 by Alipay H5; the Alipay stand-in answers unpaid:");
            host.pay("demo002", "alipay", merchantKey, platformKey);
            AndroidSystem.startNext(host, PayActivity.class);
            AndroidSystem.await(host.results::poll);

            System.out.println("Query of demo002, then again once the gateway has it paid:");
            // queryPay runs on this thread and answers before it returns, so no wait is needed
            // between the two queries.
            XxBeiAPI.queryPay("demo002", merchantKey, host);
            gateway.markPaid("demo002");
            XxBeiAPI.queryPay("demo002", merchantKey, host);
        } finally {
            gateway.stop();
        }
    }
}
