/*
 * Tests logging in through AltefenService against a stub server that is started before each test
 * and stopped after it. setUp loads client settings from the settings.json asset into a fresh
 * AltefenPref and then builds the service over that same pref. Because the test and the service
 * share the pref, the test reads login results from it. One test checks that a correct password
 * stores the session and the user's details. The other checks that a wrong password throws the
 * server's message and stores no session.
 */
package com.altefen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altefen.AppHost;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.LoginResponse;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AltefenServiceLoginTest {

    private StubServer server;
    private AltefenPref pref;
    private AltefenService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        pref = new AltefenPref(RuntimeEnvironment.getApplication());
        // The client settings are stored before the service is created over the same pref.
        pref.setClientSetting(new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("settings.json")), ClientSetting.class));
        service = new AltefenService(pref, new RestServiceClient("test"));
    }

    @After
    public void tearDown() {
        // Each test starts its own stub server, so it is stopped here.
        AppHost.stop(server);
    }

    @Test
    public void rightPasswordStoresSessionAndNames() throws Exception {
        LoginResponse response = service.Login("ada", "Ada#2026", 1, 2, true);

        assertFalse(response.getSessionId().isEmpty());
        // The returned session ID must also be the one saved in the pref.
        assertEquals(response.getSessionId(), pref.getSessionID());
        assertEquals(1, pref.getCustomerID());
        assertEquals(1, pref.getPersonID());
        assertEquals("Ada Okafor", pref.getFullname());
        assertEquals("Ada O.", pref.getLoginName());
        assertEquals(1, pref.getBranch());
    }

    @Test
    public void wrongPasswordEndsInServersError() {
        try {
            service.Login("ada", "wrong", 1, 2, true);
            fail("login passed");
        } catch (Exception e) {
            assertEquals("Invalid username or password.", e.getMessage());
        }
        // This sits outside the try, so it runs whether or not Login threw; a refused login must
        // leave the stored session ID empty.
        assertTrue(pref.getSessionID().isEmpty());
    }
}
