/*
 * Base for tests that pay end to end. Before each test a fresh GatewayStub starts with the shared
 * key halves and the example HostActivity is set up; after each test the gateway stops. Helpers
 * start payments through the host, drive the main looper until PayActivity has handled the
 * gateway's reply, and read results from the host's queue. Subclasses call pay or payOnWebPage,
 * then inspect the cashier WebView or nextResult.
 */
package com.seldavan.mp.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.host.AndroidSystem;
import com.example.host.HostActivity;

import gateway.GatewayStub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that pay through the gateway stand-in, from the example host app's XxBeiAPI.startPay.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTest {

    /**
     * Generated once when the class loads and shared by all tests; the gateway gets the merchant's
     * public and the platform's private half, and the SDK gets the other two.
     */
    protected static final KeyPair MERCHANT = newKeyPair();
    protected static final KeyPair PLATFORM = newKeyPair();
    /**
     * Base64 of the PKCS#8 and X.509 encodings, the text forms the SDK takes.
     */
    protected static final String MERCHANT_KEY = Base64.getEncoder().encodeToString(MERCHANT.getPrivate().getEncoded());
    protected static final String PLATFORM_KEY = Base64.getEncoder().encodeToString(PLATFORM.getPublic().getEncoded());

    protected GatewayStub gateway;
    protected HostActivity host;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayStub(MERCHANT.getPublic(), PLATFORM.getPrivate());
        gateway.start();
        // As on a device, an Intent that no installed app takes can't be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host = Robolectric.setupActivity(HostActivity.class);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    protected static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the SDK's URLs at a loopback port where nothing listens, as with no network. */
    protected static void cutNetwork() throws IOException {
        // Port 0 lets the system pick a free loopback port; closing the socket at once leaves a
        // port where nothing listens, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The property stays set for the rest of the JVM, since nothing here clears it.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    protected ActivityController<PayActivity> pay(String cporderid, String payType) {
        host.pay(cporderid, payType, MERCHANT_KEY, PLATFORM_KEY);
        return AndroidSystem.startNext(host, PayActivity.class);
    }

    /** Runs the main looper until PayActivity has handled the gateway's reply. */
    protected static void awaitReply(PayActivity activity) throws Exception {
        // await stops on non-null, so the check answers true or null; the dialog is dismissed once
        // the reply has been handled.
        AndroidSystem.await(() -> shadowOf(activity.progressDialog).hasBeenDismissed() ? true : null);
    }

    /** Pays an order on the gateway's cashier page, once that is loaded. */
    protected ActivityController<PayActivity> payOnWebPage(String cporderid) throws Exception {
        ActivityController<PayActivity> activity = pay(cporderid, "web");
        awaitReply(activity.get());
        // The gateway's reply names this URL, so seeing it loaded shows that PayActivity accepted
        // the reply.
        assertEquals("http://api.paygate.example:7500/pay?cporderid=" + cporderid, shadowOf(page(activity)).getLastLoadedUrl());
        return activity;
    }

    protected static WebView page(ActivityController<PayActivity> activity) {
        return (WebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    protected String nextResult() throws Exception {
        // Waits up to 10 s for the next "code msg" entry and fails with AssertionError if none
        // comes.
        return AndroidSystem.await(host.results::poll);
    }
}
