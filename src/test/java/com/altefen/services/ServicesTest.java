/*
 * Tests services against stub server answers that each test shapes. A test can pass a callback
 * that edits the stub's data before the server starts. pref() repeats the app's setup: it loads
 * settings.json into an AltefenPref and copies the Magtipon and Paystack URLs into static fields
 * on Common. Each test starts its own server with its own data, so there is no @Before. tearDown
 * stops whatever server the test started.
 */
package com.altefen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altefen.AppHost;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.MagtiponTSQStatus;
import com.altefen.bean.Paystack.BvnValidationResponse;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;

import stubs.StubServer;

/** The services' replies to the bank's, Magtipon's and Paystack's answers, and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private StubServer server;
    private final RestServiceClient client = new RestServiceClient("test");

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The preferences with settings.json's client settings, and the Magtipon and Paystack URLs from them (as the splash sets). */
    private AltefenPref pref() throws Exception {
        AltefenPref pref = new AltefenPref(RuntimeEnvironment.getApplication());
        ClientSetting settings = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("settings.json")), ClientSetting.class);
        pref.setClientSetting(settings);
        // These are static fields, shared by every test in the run, so they are set again on each
        // call.
        Common.urlMagtipon = settings.getMagtiponURL();
        Common.urlPaystack = settings.getPaystackURL();
        return pref;
    }

    @Test
    public void bvnLookUpKeepsTheNumberOutOfTheLog() throws Exception {
        server = StubServer.start();
        BvnValidationResponse response = new PaystackService(pref(), client).validateBvn("22233300011");

        assertTrue(response.getMessage(), response.getStatus());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log message is checked, not just the last one. String.valueOf turns a
            // null message into "null", so contains is never called on null.
            assertFalse(item.msg, String.valueOf(item.msg).contains("22233300011"));
        }
    }

    @Test
    public void transactionKeepsTheCentsOfAMillionNairaAmount() throws Exception {
        // Before the server starts, the first posting's amount becomes 1234567.89. The zero delta
        // below then demands exactly that value, cents included.
        server = StubServer.start(data -> data.getAsJsonArray("Postings").get(0).getAsJsonObject().addProperty("Amount", 1234567.89));
        AltefenPref pref = pref();
        AltefenService service = new AltefenService(pref, client);
        // A login comes first, which stores a session in the pref as the login test shows, and
        // only then is the transaction fetched.
        service.Login("ada", "Ada#2026", 1, 2, true);

        assertEquals(1234567.89, service.GetTransaction(1).getAmount(), 0);
    }

    @Test
    public void statusQueryAnsweredWithoutACodeEndsFailed() throws Exception {
        // The stored payment for TSQ1 has only a reference and a kind, with no response code. The
        // status query must turn that into FAILED.
        server = StubServer.start(data -> data.add("magtiponPayments",
                JsonParser.parseString("{\"TSQ1\": {\"RequestRef\": \"TSQ1\", \"Kind\": \"Payment\"}}")));

        assertEquals(MagtiponTSQStatus.FAILED, new MagtiponService(pref(), client).checkTransactionStatus("TSQ1", 2));
    }

    @Test
    public void removingAKeyNotInTheCacheLeavesItAsItWas() throws Exception {
        // The cache is set up on the app's cache directory before its singleton is used.
        BitmapCacheService.Init(RuntimeEnvironment.getApplication().getCacheDir().getPath());

        // Removing a key that was never cached must not throw, and a lookup afterwards still gives
        // null.
        BitmapCacheService.getInstance().removeCacheFile("mandate");
        assertNull(BitmapCacheService.getInstance().getCacheFile("mandate"));
    }
}
