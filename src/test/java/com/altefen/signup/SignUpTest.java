/*
 * Drives the sign-up screen end to end under Robolectric against a StubServer. Each test starts
 * its own replacement server, sometimes with its seed data edited by a lambda, then uses start()
 * to reach the login screen through AppHost and open NewSignUpActivity. The private step helpers
 * fill whichever pager page is current and tap its button, and the tests check the stage label,
 * field errors, alerts and the server's JSON state. start() must run before page() or stage(),
 * because it sets controller and signup. tearDown stops each server only after the app's
 * background tasks have drained.
 */
package com.altefen.signup;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.LoginActivity;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.activity.ui.newsignup.SectionsPagerAdapter;
import com.altefen.controls.CustomViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.StubServer;

/** Sign up from the login screen: contact details, BVN check, basic details, login details. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Set by each test before start(); tearDown passes it to stop, which also accepts null.
     */
    private StubServer server;
    /**
     * Kept so that a test can pause and resume the screen; signup is the activity it built.
     */
    private ActivityController<NewSignUpActivity> controller;
    private NewSignUpActivity signup;

    /**
     * Runs after every test, pass or fail, so that an AsyncTask still running cannot post its
     * result into the next test.
     */
    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void signUpThenLogInAndSeeTheNewAccount() throws Exception {
        server = StubServer.start();
        start();
        // The label counts the four pages as "page/total".
        assertEquals("1/4", stage());
        contactDetails("emeka.nwosu@example.com", "10");
        assertEquals("2/4", stage());
        // The typed date is day, month, year without separators; page 3 shows it as "15/06/1995".
        bvn("22233300011", "Emeka Nwosu", "15061995");
        assertEquals("3/4", stage());
        View basic = page();
        // The first name arrives upper-cased from the BVN record, and the last name is locked.
        assertEquals("EMEKA", text(basic, R.id.et_first_name));
        assertEquals("15/06/1995", text(basic, R.id.et_dob));
        assertFalse(basic.findViewById(R.id.et_last_name).isEnabled());
        basicDetails();
        assertEquals("4/4", stage());
        AlertDialog done = loginDetails("emeka", "Emeka#95", "2468");
        assertEquals("Your account has been created.\nPlease log in with your new user name and password.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(signup.isFinishing());

        // The new customer, account and user are the last entries of their lists in the server's
        // state.
        JsonObject state = server.state();
        JsonObject customer = last(state, "Customers");
        assertEquals("NWOSU", customer.get("LastName").getAsString());
        assertEquals("1995-06-15", customer.get("Dob").getAsString());
        assertEquals("emeka.nwosu@example.com", customer.get("Email").getAsString());
        assertEquals("2468", customer.get("Pin").getAsString());
        JsonObject account = last(state, "Accounts");
        String number = account.get("AccountNumber").getAsString();
        assertEquals(customer.get("CustomerId"), account.get("CustomerId"));
        // Officer "10", typed on the contact page, is stored as OriginatingOfficerId 10.
        assertEquals(1, account.get("OfferingId").getAsInt());
        assertEquals(10, account.get("OriginatingOfficerId").getAsInt());
        assertEquals(500.0, account.get("Balance").getAsDouble(), 0);
        // The new account's 500 is matched by account 9000000002 standing at -500; the home screen
        // later shows it as "Mobile:Sign up bonus".
        assertEquals(-500.0, account(state, "9000000002").get("Balance").getAsDouble(), 0);
        assertEquals(customer.get("CustomerId"), last(state, "Users").get("CustomerId"));

        // Logs in from the splash, as a user would; the accounts load asynchronously, hence the
        // wait.
        IbankDashboardActivity home = logIn("emeka", "Emeka#95", IbankDashboardActivity.class);
        waitFor("the new account", () -> screenText(home.getWindow().getDecorView()).contains(number));
        assertTrue(screenText(home.getWindow().getDecorView()).contains("Mobile:Sign up bonus"));
    }

    @Test
    public void takenEmailOrUnknownOfficerStopsTheContactPage() throws Exception {
        // The first seed customer is given this e-mail, and the page below types it in upper case,
        // so the check must ignore case.
        server = StubServer.start(data -> data.getAsJsonArray("Customers").get(0).getAsJsonObject()
                .addProperty("Email", "ada.okafor@example.com"));
        start();
        // An empty officer is accepted; the second attempt below uses unknown officer 99.
        contactDetails("ADA.OKAFOR@example.com", "");
        TextView email = page().findViewById(R.id.et_email_address);
        waitFor("the e-mail check", () -> email.getError() != null);
        assertEquals("This e-mail address is already registered.", email.getError().toString());
        assertEquals("1/4", stage());

        contactDetails("emeka.nwosu@example.com", "99");
        TextView officer = page().findViewById(R.id.et_originating_officer);
        waitFor("the officer check", () -> officer.getError() != null);
        assertEquals("Broker does not exist", officer.getError().toString());
        assertEquals("1/4", stage());
    }

    @Test
    public void bvnNameMismatchAndUnder18AreRefused() throws Exception {
        server = StubServer.start();
        start();
        contactDetails("emeka.nwosu@example.com", "");
        // Both checks stay on page 2: a name that is not the BVN's, then a BVN whose holder was
        // born in 2012.
        bvn("22233300011", "Emeka Okafor", "15061995");
        AlertDialog mismatch = alert();
        assertEquals("Invalid card credentials", message(mismatch));
        assertEquals("2/4", stage());

        bvn("22233300022", "Zainab Bello", "20012012");
        // The mismatch alert is still the latest dialog, so the test waits for a different one.
        AlertDialog young = alertAfter(mismatch);
        assertEquals("You must be 18yrs and above", message(young));
        assertEquals("2/4", stage());
    }

    @Test
    public void passwordRulesAndTakenUserName() throws Exception {
        server = StubServer.start();
        start();
        contactDetails("emeka.nwosu@example.com", "");
        // The name in reverse order still matches the BVN.
        bvn("22233300011", "Nwosu Emeka", "15061995");
        basicDetails();
        View login = page();
        // Typed by hand because the confirmation differs; "emeka95" breaks the password rule.
        type(login.findViewById(R.id.et_username), "emeka");
        type(login.findViewById(R.id.et_password), "emeka95");
        type(login.findViewById(R.id.et_confirm_password), "emeka96");
        type(login.findViewById(R.id.et_pin), "2468");
        type(login.findViewById(R.id.et_confirm_pin), "2468");
        tap(login.findViewById(R.id.btn_submit));
        assertTrue(error(login, R.id.et_password).startsWith("Invalid password"));
        assertTrue(error(login, R.id.et_confirm_password).startsWith("Passwords don't match"));
        // Field errors alone stop the submit, so no alert appears.
        assertNull(alert());

        // "ada" is a seed user. The customer is created, but the login details are refused.
        AlertDialog taken = loginDetails("ada", "Emeka#95", "2468");
        assertTrue(message(taken).endsWith("But login details could not be created.\nThe user name ada is already taken."));
        JsonObject state = server.state();
        // The Users list still ends with the seed's signup.service, so no user was added.
        assertEquals("signup.service", last(state, "Users").get("Username").getAsString());
    }

    @Test
    public void aFailedServiceSignInAfterARotationIsShownOnTheNewScreen() throws Exception {
        // Changing the seed password of user index 3 makes the sign-up screen's service sign-in
        // fail.
        server = StubServer.start(data -> data.getAsJsonArray("Users").get(3).getAsJsonObject()
                .addProperty("Password", "Changed#2027"));
        LoginActivity login = loginScreen();
        List<Runnable> held = new ArrayList<>();
        // Holds every AsyncTask started while the first screen is tapped open and then recreated,
        // so the sign-ins of both instances are still pending after the rotation.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(login.findViewById(R.id.rv_signup));
        Robolectric.buildActivity(NewSignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().recreate();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Releases the held tasks onto the real pool; the failure must show as an alert on the
        // recreated screen.
        held.forEach(pool::execute);
        waitFor("both sign-ins", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && alert() != null);
        idle();
        assertEquals("Invalid username or password.", message(alert()));
    }

    @Test
    public void anEditedBvnHidesContinueUntilItsOwnLookUp() throws Exception {
        server = StubServer.start();
        start();
        contactDetails("emeka.nwosu@example.com", "");
        View page = page();
        // Eleven digits start the look-up; removing one leaves ten, which must hide Continue
        // again.
        type(page.findViewById(R.id.et_bvn), "22233300011");
        waitFor("the BVN look-up", () -> page.findViewById(R.id.bt_continue).getVisibility() == View.VISIBLE);
        type(page.findViewById(R.id.et_bvn), "2223330001");
        assertEquals(View.GONE, page.findViewById(R.id.bt_continue).getVisibility());
    }

    @Test
    public void aSeventeenYearOldIsRefusedUntilTheBirthday() throws Exception {
        // The birthday is today minus 18 years plus one day, so the holder turns 18 tomorrow and
        // is refused today.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -18);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        // Seed BVN index 1 is given that birthday, and the page below types it as ddMMyyyy to
        // match.
        server = StubServer.start(data -> data.getAsJsonArray("Bvns").get(1).getAsJsonObject()
                .addProperty("formatted_dob", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.getTime())));
        start();
        contactDetails("emeka.nwosu@example.com", "");
        bvn("22233300022", "Zainab Bello", new SimpleDateFormat("ddMMyyyy", Locale.US).format(birthday.getTime()));
        assertEquals("2/4", stage());
        assertEquals("You must be 18yrs and above", message(alert()));
    }

    @Test
    public void emailAndPhoneChangedOnTheBasicPageAreCheckedAndKept() throws Exception {
        // The e-mail collision is checked again, this time when the address is edited on the
        // basic-details page.
        server = StubServer.start(data -> data.getAsJsonArray("Customers").get(0).getAsJsonObject()
                .addProperty("Email", "ada.okafor@example.com"));
        start();
        contactDetails("emeka.nwosu@example.com", "");
        bvn("22233300011", "Emeka Nwosu", "15061995");
        View page = page();
        type(page.findViewById(R.id.et_email_address), "ada.okafor@example.com");
        basicDetails();
        waitFor("the e-mail check", () -> !error(page, R.id.et_email_address).isEmpty());
        assertEquals("This e-mail address is already registered.", error(page, R.id.et_email_address));
        // The error keeps the user on page 3.
        assertEquals("3/4", stage());

        type(page.findViewById(R.id.et_email_address), "emeka.n@example.com");
        type(page.findViewById(R.id.et_phone_number), "08079990000");
        tap(page.findViewById(R.id.bt_continue));
        waitFor("the e-mail check", () -> "4/4".equals(stage()));
        // The corrected e-mail and phone replace the contact-page values in the view model.
        assertEquals("emeka.n@example.com", signup.newAccountPageViewModel.getEmailAddress());
        assertEquals("08079990000", signup.newAccountPageViewModel.getPhoneNumber());
    }

    @Test
    public void theDateOfBirthStaysReadableWhenTheScreenResumes() throws Exception {
        server = StubServer.start();
        start();
        contactDetails("emeka.nwosu@example.com", "");
        bvn("22233300011", "Emeka Nwosu", "15061995");
        View page = page();
        tap(page.findViewById(R.id.bt_continue));
        assertEquals("3/4", stage());
        // A pause and resume must not reformat or clear the date of birth shown.
        controller.pause().resume();
        assertEquals("15/06/1995", text(page, R.id.et_dob));
        basicDetails();
        assertEquals("4/4", stage());
    }

    @Test
    public void aRefusedAccountIsRetriedForTheSameCustomer() throws Exception {
        // Removing the first offering makes account creation fail with "Offering 1 not found."
        server = StubServer.start(data -> data.getAsJsonArray("Offerings").remove(0));
        start();
        contactDetails("emeka.nwosu@example.com", "");
        bvn("22233300011", "Emeka Nwosu", "15061995");
        basicDetails();
        View login = page();
        AlertDialog refused = loginDetails("emeka", "Emeka#95", "2468");
        assertEquals("Offering 1 not found.", message(refused));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        // Retries from the same page after the refusal.
        tap(login.findViewById(R.id.btn_submit));
        alertAfter(refused);
        // Three customers after the retry means the second attempt reused the customer instead of
        // adding another.
        assertEquals(3, server.state().getAsJsonArray("Customers").size());
    }

    // ---- the steps of the sign-up, as a user goes through them

    private void start() throws Exception {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.rv_signup));
        // Builds the sign-up screen from the intent that the login's sign-up tap started.
        controller = Robolectric.buildActivity(NewSignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        signup = controller.get();
        // dialog() is the latest dialog, here the progress dialog of the screen's own service
        // sign-in.
        waitFor("the service sign-in", () -> !dialog().isShowing());
    }

    /**
     * The view of the fragment on the pager's current item, so it follows each page change.
     */
    private View page() {
        CustomViewPager pager = signup.findViewById(R.id.view_pager);
        return ((SectionsPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    private String stage() {
        return ((TextView) signup.findViewById(R.id.stage_label)).getText().toString();
    }

    /**
     * Fills the contact page with a fixed phone number.
     */
    private void contactDetails(String email, String officer) {
        View page = page();
        type(page.findViewById(R.id.et_email_address), email);
        type(page.findViewById(R.id.et_phone_number), "08071112222");
        type(page.findViewById(R.id.et_originating_officer), officer);
        tap(page.findViewById(R.id.bt_continue));
        // Waits for both validation spinners to hide rather than for page 2, so callers can also
        // inspect the errors of a refused page.
        waitFor("the contact checks", () -> page.findViewById(R.id.pb_email_validation).getVisibility() == View.GONE
                && page.findViewById(R.id.pb_broker_validation).getVisibility() == View.GONE);
    }

    /** Types the BVN, waits for its look-up, then the name and date of birth, and continues. */
    private void bvn(String bvn, String fullName, String dob) {
        // Continue appears only once the BVN look-up has answered.
        View page = page();
        type(page.findViewById(R.id.et_bvn), bvn);
        waitFor("the BVN look-up", () -> page.findViewById(R.id.bt_continue).getVisibility() == View.VISIBLE);
        type(page.findViewById(R.id.et_fullname), fullName);
        type(page.findViewById(R.id.et_dob), dob);
        tap(page.findViewById(R.id.bt_continue));
    }

    private void basicDetails() {
        View page = page();
        // Male, the state at spinner position 3, and a city complete the basic details.
        tap(page.findViewById(R.id.rb_male));
        ((Spinner) page.findViewById(R.id.sp_state)).setSelection(3);
        type(page.findViewById(R.id.et_city), "Enugu");
        tap(page.findViewById(R.id.bt_continue));
    }

    private AlertDialog loginDetails(String username, String password, String pin) {
        View page = page();
        // Uses the same value for password and confirmation, and for PIN and confirmation.
        type(page.findViewById(R.id.et_username), username);
        type(page.findViewById(R.id.et_password), password);
        type(page.findViewById(R.id.et_confirm_password), password);
        type(page.findViewById(R.id.et_pin), pin);
        type(page.findViewById(R.id.et_confirm_pin), pin);
        tap(page.findViewById(R.id.btn_submit));
        // Passing the current alert, which may be null, makes alertAfter wait for a fresh one.
        return alertAfter(alert());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when the field has no error, so waits can test isEmpty().
     */
    private static String error(View page, int id) {
        CharSequence error = ((TextView) page.findViewById(id)).getError();
        return error == null ? "" : error.toString();
    }

    /**
     * The entry added last; the list must not be empty.
     */
    private static JsonObject last(JsonObject state, String list) {
        JsonArray items = state.getAsJsonArray(list);
        return items.get(items.size() - 1).getAsJsonObject();
    }

    /**
     * Looks the account up by number among the server's accounts and fails the test if none
     * matches.
     */
    private static JsonObject account(JsonObject state, String number) {
        for (JsonElement a : state.getAsJsonArray("Accounts")) {
            if (number.equals(a.getAsJsonObject().get("AccountNumber").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("No account " + number);
    }
}
