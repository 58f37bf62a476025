/*
 * Reaches the profile screen through a log-in and the dashboard's drawer, then drives the password
 * and transaction-PIN change screens it opens, checking form errors, dialogs and the StubServer
 * state the changes leave. The private helpers run in order: profile() logs in and waits for the
 * loaded profile, changePassword taps its button and returns the next activity, and submit fills
 * the three password fields. validate() asks the NIBSS client API directly whether a PIN is now
 * valid.
 */
package com.altefen.home;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.ChangePasswordActivity;
import com.altefen.activity.ChangeTransPinActivity;
import com.altefen.activity.CustomerProfileActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The profile: the customer's details, the password change and the transaction-PIN change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Started fresh by each test; tearDown stops it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        stop(server);
    }

    private CustomerProfileActivity profile() throws Exception {
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        drawer(home, R.id.myprofile);
        CustomerProfileActivity profile = next(home, CustomerProfileActivity.class);
        // The icon turning GONE is taken as the sign that the customer's details have loaded.
        waitFor("the profile", () -> profile.findViewById(R.id.img_icon).getVisibility() == View.GONE);
        return profile;
    }

    private static ChangePasswordActivity changePassword(CustomerProfileActivity profile) {
        tap(profile.findViewById(R.id.bt_change_password));
        // Returns the activity the tap started, so it must be called on a loaded profile.
        return next(profile, ChangePasswordActivity.class);
    }

    private static void submit(Activity screen, String current, String fresh, String confirm) {
        type(screen.findViewById(R.id.et_current_password), current);
        type(screen.findViewById(R.id.et_new_password), fresh);
        type(screen.findViewById(R.id.et_confirm_new_password), confirm);
        tap(screen.findViewById(R.id.btn_submit));
    }

    @Test
    public void profileShowsTheCustomerAndChangesThePassword() throws Exception {
        server = StubServer.start();
        CustomerProfileActivity profile = profile();
        assertEquals("Ada Okafor", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("08031234567", ((TextView) profile.findViewById(R.id.tv_phone_text)).getText().toString());
        assertEquals("ada.okafor@mail.example", ((TextView) profile.findViewById(R.id.tv_email_text)).getText().toString());
        // With the seeded settings the change-PIN button is hidden; the PIN test turns it on
        // through NibssSettings.
        assertEquals(View.GONE, profile.findViewById(R.id.bt_change_pin).getVisibility());

        ChangePasswordActivity change = changePassword(profile);
        submit(change, "Ada#2026", "Okafor#2027", "Okafor#2027");
        AlertDialog done = alertAfter(null);
        assertEquals("Password changed successfully.", message(done));
        // No progress dialog may stay up behind the success dialog.
        assertFalse(Home.busy());
        press(done, DialogInterface.BUTTON_POSITIVE);
        // The result is set only once the success dialog is accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        assertEquals("Okafor#2027", Home.user(server.state(), "ada").get("Password").getAsString());
    }

    @Test
    public void passwordRulesHintsAndTheCurrentPasswordAreChecked() throws Exception {
        server = StubServer.start();
        ChangePasswordActivity change = changePassword(profile());
        EditText fresh = change.findViewById(R.id.et_new_password);
        // Each rule's label is blue when met and red when not: "okafor" has six characters but no
        // capital, digit or symbol.
        type(fresh, "okafor");
        assertEquals(Color.BLUE, ((TextView) change.findViewById(R.id.tv_6_char)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) change.findViewById(R.id.tv_upper_char)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) change.findViewById(R.id.tv_1_num)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) change.findViewById(R.id.tv_1_sym)).getCurrentTextColor());
        // "Okafor#7" meets all four rules.
        type(fresh, "Okafor#7");
        assertEquals(Color.BLUE, ((TextView) change.findViewById(R.id.tv_upper_char)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) change.findViewById(R.id.tv_1_num)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) change.findViewById(R.id.tv_1_sym)).getCurrentTextColor());

        // An empty current password, a weak new one and a different confirmation each get a field
        // error, and no alert appears because nothing is sent.
        submit(change, "", "okafor", "okafor2");
        assertTrue(((EditText) change.findViewById(R.id.et_current_password)).getError() != null);
        assertTrue(fresh.getError() != null);
        assertTrue(((EditText) change.findViewById(R.id.et_confirm_new_password)).getError() != null);
        assertEquals(null, alert());

        // The server refuses the wrong current password and the stored password stays "Ada#2026".
        submit(change, "Ada#2025", "Okafor#2027", "Okafor#2027");
        assertEquals("The current password is not correct.", message(alertAfter(null)));
        assertEquals("Ada#2026", Home.user(server.state(), "ada").get("Password").getAsString());
    }

    @Test
    public void transactionPinChangeChecksTheOldPin() throws Exception {
        // Setting the first NibssSettings entry to "TRUE" is what shows the change-PIN button on
        // the profile.
        server = StubServer.start(data -> data.getAsJsonArray("NibssSettings").get(0).getAsJsonObject().addProperty("SettingsValue", "TRUE"));
        CustomerProfileActivity profile = profile();
        tap(profile.findViewById(R.id.bt_change_pin));
        ChangeTransPinActivity change = next(profile, ChangeTransPinActivity.class);
        assertEquals("Change transaction PIN", String.valueOf(change.getSupportActionBar().getTitle()));

        // A mismatched confirmation is caught on the form, before the old PIN is checked.
        Home.changePin(change, "1234", "5678", "5679");
        assertEquals("PIN does not matched", String.valueOf(((EditText) change.findViewById(R.id.et_confirm_pin)).getError()));
        Home.changePin(change, "4321", "5678", "5678");
        AlertDialog refused = alertAfter(null);
        assertEquals("The current PIN is not correct.", message(refused));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        // The wrong old PIN 4321 leaves the seeded PIN 1234 in place.
        assertEquals("1234", Home.customer(server.state(), 1).get("Pin").getAsString());

        Home.changePin(change, "1234", "5678", "5678");
        press(alertAfter(refused), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The change is checked through the API rather than the app, trying both the new and the
        // old PIN.
        assertEquals("{\"Valid\":true}", validate("5678"));
        assertEquals("{\"Valid\":false}", validate("1234"));
    }

    /** The NIBSS client API's answer to validateTransactionPin for this session's customer. */
    private static String validate(String pin) throws Exception {
        AltefenPref pref = new AltefenPref(app());
        // The customer id and session id come from the preferences the log-in filled, so this
        // works only after profile() has run.
        String url = pref.getClientSetting().getNibssClientApiURL() + String.format("/api/customers/%d/validateTransactionPin?pin=%s", pref.getCustomerID(), pin);
        // The session id is sent with an "Altefen:" prefix as getCommon's second argument, and the
        // payload is compared as raw JSON text.
        return Utils.getNibssApiPayload(new RestServiceClient("test").getCommon(url, "Altefen:" + pref.getSessionID()));
    }
}
