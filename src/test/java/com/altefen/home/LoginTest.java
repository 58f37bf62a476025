/*
 * Drives LoginActivity through the AppHost helpers against a StubServer, checking both the screen
 * and the server's JSON state after each step. Each test starts its own server, several with a
 * seed edit that sets up one case: a newer required version, an account bound to another device,
 * or a user with a temporary password; tearDown stops it. One test starts no server and checks
 * only what the screen builds from loaded settings and remembered preferences.
 */
package com.altefen.home;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.LoginActivity;
import com.altefen.bean.BranchBean;
import com.altefen.fragment.AltefenPref;
import com.altefen.tools.Utils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Logging in: the checks of the form, the version gate, the device binding and the temporary password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Left null by the test that starts no server.
     */
    private StubServer server;

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void rightPasswordRegistersVersionBindsDeviceAndOpensDashboard() throws Exception {
        server = StubServer.start();
        LoginActivity login = loginScreen();
        // The branch spinner is filled before any log-in, with Head Office selected.
        assertEquals("Head Office", ((BranchBean) ((android.widget.Spinner) login.findViewById(R.id.spinner_branch)).getSelectedItem()).getName());
        submitLogin(login, "ada", "Ada#2026");
        // A device not yet bound gets this prompt before the dashboard opens; its positive button
        // binds the device.
        AlertDialog prompt = alertAfter(null);
        assertEquals("This device is not yet linked to your Altefen Microfinance Bank account. Do you want to use this device for Altefen Microfinance Bank mobile banking?", message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        IbankDashboardActivity home = next(login, IbankDashboardActivity.class);

        assertEquals("Altefen Microfinance Bank", ((TextView) home.findViewById(R.id.bank_name)).getText().toString());
        JsonObject state = server.state();
        // The log-in records version 3.0; the outdated test shows a seeded 3.1 is left as it was.
        assertEquals(3.0, state.getAsJsonObject("Version").get("Version").getAsDouble(), 0);
        // Binding stores the hash of this device's id, the same hash NyenweziTest seeds for ada.
        assertEquals(Utils.getHash("5f3e9a1c2b7d4e60"), Home.customer(state, 1).get("IdNumber").getAsString());
        // The session id kept in the preferences must be one the server created.
        assertTrue(state.getAsJsonObject("sessions").has(new AltefenPref(app()).getSessionID()));
        // The progress dialog must be dismissed once the dashboard starts.
        assertFalse(Home.busy());
    }

    @Test
    public void aRememberedUserOnALoginWithoutBranchesIsShown() throws Exception {
        // No server is started; the screen is built from the loaded settings and the remembered
        // username alone, and its login button stays disabled.
        loadSettings();
        AltefenPref pref = new AltefenPref(app());
        pref.setRememberMe(true);
        pref.setUsername("ada");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ada", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
        assertFalse(login.findViewById(R.id.rv_login).isEnabled());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        server = StubServer.start();
        LoginActivity login = loginScreen();
        EditText user = login.findViewById(R.id.et_username), password = login.findViewById(R.id.et_password);
        // Empty fields are caught on the form: field errors appear and no alert shows, so nothing
        // was sent.
        submitLogin(login, "", "Ada#2026");
        assertEquals("Enter your user name", String.valueOf(user.getError()));
        submitLogin(login, "ada", "");
        assertEquals("Enter your password", String.valueOf(password.getError()));
        assertNull(alert());

        // A wrong password shows the server's refusal, starts no screen and leaves the sessions
        // map empty.
        submitLogin(login, "ada", "Ada#2025");
        assertEquals("Invalid username or password.", message(alertAfter(null)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, server.state().getAsJsonObject("sessions").size());
    }

    @Test
    public void anOutdatedAppMustUpdateOrClose() throws Exception {
        // A seeded 3.1 is newer than the app, so the log-in stops at the update dialog.
        server = StubServer.start(data -> data.getAsJsonObject("Version").addProperty("Version", 3.1));
        LoginActivity login = loginScreen();
        submitLogin(login, "ada", "Ada#2026");
        AlertDialog outdated = alertAfter(null);
        assertEquals("App Outdated!", String.valueOf(shadowOf(outdated).getTitle()));
        press(outdated, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store listing by its market URI.
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.altefen", store.getDataString());

        submitLogin(login, "ada", "Ada#2026");
        // Passing the first dialog to alertAfter gets the second, identically titled one; its
        // negative button closes the app.
        press(alertAfter(outdated), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The app never overwrites a newer server version with its own.
        assertEquals(3.1, server.state().getAsJsonObject("Version").get("Version").getAsDouble(), 0);

        server.stop();
        // ForceUpdate false turns the gate into a choice: the positive button now continues to the
        // next dialog, titled Confirm.
        server = StubServer.start(data -> {
            data.getAsJsonObject("Version").addProperty("Version", 3.1);
            data.getAsJsonObject("Version").addProperty("ForceUpdate", false);
        });
        login = loginScreen();
        submitLogin(login, "ada", "Ada#2026");
        AlertDialog optional = alertAfter(null);
        assertEquals("App Outdated!", String.valueOf(shadowOf(optional).getTitle()));
        press(optional, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Confirm", String.valueOf(shadowOf(alertAfter(optional)).getTitle()));
    }

    @Test
    public void aDeviceBoundElsewhereIsRefused() throws Exception {
        // An IdNumber other than this device's hash means another device holds the account.
        server = StubServer.start(data -> Home.customer(data, 1).addProperty("IdNumber", "-123456"));
        LoginActivity login = loginScreen();
        submitLogin(login, "ada", "Ada#2026");
        AlertDialog refused = alertAfter(null);
        assertEquals("Your account is linked to another device. Please contact Altefen Microfinance Bank to use this device.", message(refused));
        // Idling lets pending work finish, so the missing started activity is not merely late.
        idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A refused device leaves the stored binding untouched.
        assertEquals("-123456", Home.customer(server.state(), 1).get("IdNumber").getAsString());
    }

    @Test
    public void aTemporaryPasswordMustBeChangedFirst() throws Exception {
        server = StubServer.start();
        LoginActivity login = loginScreen();
        submitLogin(login, "bayo", "Temp#1234");
        // Accepts the device-link prompt; the temporary password then swaps the form for the
        // change-password panel.
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        View panel = login.findViewById(R.id.change_pwd_content);
        waitFor("the change-password panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.main_1).getVisibility());
        EditText fresh = login.findViewById(R.id.et_new_password), confirm = login.findViewById(R.id.et_confirm_password);
        // With both fields empty, the new password's field gets the error.
        tap(login.findViewById(R.id.rv_change_pwd));
        assertEquals("Enter your password", String.valueOf(fresh.getError()));
        type(fresh, "Bayo#2027");
        type(confirm, "Bayo#2028");
        tap(login.findViewById(R.id.rv_change_pwd));
        assertEquals("The passwords do not match", String.valueOf(confirm.getError()));
        // Mismatched passwords are refused on the form and the server still holds the temporary
        // password.
        assertEquals("Temp#1234", Home.user(server.state(), "bayo").get("Password").getAsString());

        type(confirm, "Bayo#2027");
        tap(login.findViewById(R.id.rv_change_pwd));
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IbankDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, Home.user(server.state(), "bayo").get("IsTemporaryPassword").getAsBoolean());

        // The old temporary password no longer works; the new one logs in straight to the
        // dashboard with no device prompt, the device being bound already.
        submitLogin(login, "bayo", "Temp#1234");
        assertEquals("Invalid username or password.", message(alertAfter(null)));
        submitLogin(login, "bayo", "Bayo#2027");
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IbankDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
