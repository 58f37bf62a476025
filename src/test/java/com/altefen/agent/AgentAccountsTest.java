/*
 * Drives the agent app through Robolectric against a stub server that is started fresh before each
 * test and stopped after it. The tests cover opening an account for a new customer with a captured
 * mandate, funding it, and applying for loans for new and for found customers. Every outcome is
 * checked both on screen and in the stub's stored JSON state. Other tests leave a screen while a
 * network task is still pending and check that nothing shows up or breaks afterwards.
 */
package com.altefen.agent;

import static com.altefen.AppHost.*;
import static com.altefen.agent.AgentHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.activity.CameraActivity;
import com.altefen.activity.ImageViewerActivity;
import com.altefen.bean.AccountSearchApiInfo;
import com.altefen.bean.LightWeightOffering;
import com.altefen.fragment.AgentDashboardFragment;
import com.altefen.fragment.CreateLoanFragment;
import com.altefen.fragment.NewAccountFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Account opening for a new customer, and loans for new and existing customers. */
@RunWith(RobolectricTestRunner.class)
public class AgentAccountsTest {

    /**
     * Each test gets its own instance from setUp, so the stored customers and accounts start the
     * same for every test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Reports that the device has a camera, so the capture button's path to the camera screen
        // can be exercised.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /** Capture mandate: the camera app's picture (Robolectric's result) goes back to the form. */
    private static void takeMandate(AgentDashboardActivity agent) {
        tapOn(agent, R.id.btn_capture_mandate);
        // Robolectric records a startActivityForResult call in its started-activity queue as well
        // as the for-result queue. The next line discards that duplicate so a later look at the
        // next started activity finds the right one.
        Intent toCamera = shadowOf(agent).getNextStartedActivityForResult().intent;
        shadowOf(agent).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Returns the bitmap in the "data" extra, which is how ACTION_IMAGE_CAPTURE hands back a
        // thumbnail when no output file is given.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());
        // Forwards the camera screen's result to the dashboard, which plays the role of
        // onActivityResult for the form.
        shadowOf(agent).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    @Test
    public void newCustomerWithMandateGetsAFundedAccount() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_new_account);
        newCustomerForm(agent, "Current Account", "Chidi");
        takeMandate(agent);
        tapOn(agent, R.id.btn_view_mandate);
        ImageViewerActivity viewer = next(agent, ImageViewerActivity.class);
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
        tap(viewer.findViewById(R.id.btn_cancel));
        assertTrue(viewer.isFinishing());

        tapOn(agent, R.id.bt_continue);
        assertEquals("1995-06-15", text(agent, R.id.tv_dob));
        assertNotNull(((ImageView) field(agent, R.id.mandate_view)).getDrawable());
        // The opening deposit is typed as 10000, and the stored balance is checked against 10000
        // below.
        openingDeposit(agent, "10000");

        AlertDialog done = alertAfter(null);
        // Keeps only the digits of the message as the account number; the next assertion then
        // proves the message contains no other digits.
        String number = message(done).replaceAll("\\D", "");
        assertEquals("Account " + number + " has been created.", message(done));
        JsonObject account = account(server, number);
        assertEquals(2, account.get("OfferingId").getAsInt());
        assertEquals(10000, account.get("Balance").getAsDouble(), 0.001);
        JsonObject customer = last(server.state().getAsJsonArray("Customers"));
        assertEquals("Chidi", customer.get("FirstName").getAsString());
        assertEquals(customer.get("CustomerId"), account.get("CustomerId"));
        // The captured mandate must reach the server as the customer's specimen.
        assertFalse(customer.get("Specimen").isJsonNull());
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
    }

    @Test
    public void leavingTheOfferingsBeforeTheirLoadFailsShowsNothing() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        List<Runnable> held = new ArrayList<>();
        // Background work of AsyncTasks is collected in the list instead of run, so the offerings
        // load stays pending while the agent leaves.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tapOn(agent, R.id.rl_new_account);
        // The network drops, and the agent goes back before the offerings come back.
        server.stop();
        // The server is already stopped here, so the field is cleared.
        server = null;
        agent.onBackPressed();
        assertTrue(screen(agent) instanceof AgentDashboardFragment);

        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held loads only after the screen is gone; they fail because the server is down,
        // and no alert may appear.
        held.forEach(Runnable::run);
        idle();
        assertNull(alert());
    }

    @Test
    public void theFormWantsADateAndTheRequiredFieldsAndTheMandateCanBeRemoved() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_new_account);
        newCustomerForm(agent, "Savings Account", "");
        // Month 13 makes the date invalid, so continuing must set the error on the date field.
        type(field(agent, R.id.et_dob), "31/13/1995");
        tapOn(agent, R.id.bt_continue);
        assertEquals("Invalid Date.", String.valueOf(((EditText) field(agent, R.id.et_dob)).getError()));
        type(field(agent, R.id.et_dob), "15/06/1995");
        tapOn(agent, R.id.bt_continue);
        // With a valid date but an empty first name, the first-name field gets an error and the
        // form stays open.
        assertNotNull(((EditText) field(agent, R.id.et_first_name)).getError());
        assertTrue(screen(agent) instanceof NewAccountFragment);

        takeMandate(agent);
        assertEquals(View.VISIBLE, field(agent, R.id.cancel_mandate_section).getVisibility());
        tapOn(agent, R.id.btn_cancel_mandate);
        assertEquals(View.GONE, field(agent, R.id.view_mandate_section).getVisibility());
        // After the mandate is cancelled, the preview keeps a BitmapDrawable, but its bitmap is
        // null.
        assertNull(((BitmapDrawable) ((ImageView) field(agent, R.id.img_profile)).getDrawable()).getBitmap());
        // Neither rejected continue sent a customer to the stub.
        assertEquals(2, server.state().getAsJsonArray("Customers").size());
    }

    /**
     * The loan form: Asset Loan, 50,000.00 from 1 July 2026 for 6 months, then the start date typed
     * again (the date field keeps its focus), submitted; returns the loan account.
     */
    private JsonObject applyForLoan(AgentDashboardActivity agent, String startDate, String endDate) {
        assertEquals("Apply for a Loan", agent.getSupportActionBar().getTitle().toString());
        Spinner offerings = field(agent, R.id.spn_loan_offering);
        // Waits until the offerings adapter is set and no progress dialog is showing.
        waitFor("the loan offerings", () -> offerings.getAdapter() != null && (dialog() == null || !dialog().isShowing()));
        // There is no break, so the last "Asset Loan" entry wins. If none matches, the selection
        // is unchanged and the offering check below fails.
        for (int i = 0; i < offerings.getCount(); i++) {
            if (((LightWeightOffering) offerings.getItemAtPosition(i)).getOfferingName().equals("Asset Loan")) {
                offerings.setSelection(i);
            }
        }
        // Typed as 5000000 and stored as 50000, so the amount field reads its last two digits as
        // the fraction (50,000.00).
        type(field(agent, R.id.et_amount), "5000000");
        type(field(agent, R.id.et_start_date), "01/07/2026");
        type(field(agent, R.id.et_tenor), "6");
        // Maturity is derived from start plus tenor: six months after the typed start lands on the
        // first of the following January.
        assertEquals("01/01/2027", text(agent, R.id.et_maturity));
        type(field(agent, R.id.et_start_date), startDate);
        tapOn(agent, R.id.btn_submit);
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertAfter(confirm);
        // The regex turns the whole message into the digits after "Loan account: ". A message of
        // another form is passed on unchanged and finds no account.
        JsonObject loan = account(server, message(done).replaceAll(".*Loan account: (\\d+)\\.", "$1"));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
        assertEquals(8, loan.get("OfferingId").getAsInt());
        assertEquals("Pending", loan.get("Status").getAsString());
        assertEquals(50000, loan.get("LoanAppliedAmount").getAsDouble(), 0.001);
        // The end date comes back in year-month-day form, while the form uses day/month/year.
        assertEquals(endDate, loan.get("LoanTenorEndDate").getAsString());
        assertEquals(10, loan.get("OriginatingOfficerId").getAsInt());
        return loan;
    }

    @Test
    public void loanForANewCustomerOpensTheirAccountFirst() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_loan);
        tapOn(agent, R.id.bt_new_customer);
        newCustomerForm(agent, "Savings Account", "Ngozi");
        tapOn(agent, R.id.bt_continue);
        openingDeposit(agent, "2000");
        waitFor("the loan form", () -> screen(agent) instanceof CreateLoanFragment);
        JsonObject customer = last(server.state().getAsJsonArray("Customers"));
        assertEquals("Ngozi", customer.get("FirstName").getAsString());
        // The loan must belong to the customer just created by the account-opening step.
        assertEquals(customer.get("CustomerId"), applyForLoan(agent, "01/07/2026", "2027-01-01").get("CustomerId"));
    }

    @Test
    public void loanForAnExistingCustomerFoundByAccount() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_loan);
        tapOn(agent, R.id.bt_old_customer);
        EditText number = field(agent, R.id.et_account_number);
        type(number, "1000000011");
        // Simulates the keyboard's search action, which starts the account lookup.
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = field(agent, R.id.lstView);
        waitFor("the search", () -> results.getVisibility() == View.VISIBLE);
        // Picks the result row whose account number matches the one searched.
        tapRow(results, a -> ((AccountSearchApiInfo) a).getAccountNumber().equals("1000000011"));
        // The account searched for belongs to customer 1, so the loan is filed under that
        // customer.
        assertEquals(1, applyForLoan(agent, "01/08/2026", "2027-02-01").get("CustomerId").getAsInt());
    }

    @Test
    public void leavingTheLoanSearchBeforeItEndsIsQuiet() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_loan);
        tapOn(agent, R.id.bt_old_customer);
        EditText number = field(agent, R.id.et_account_number);
        number.setText("1000000011");
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Leaves the search screen while the lookup may still be running.
        agent.onBackPressed();
        // After pending tasks finish, the dashboard must still be showing.
        tasksEnd();
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
    }

    /** The phone turned (the screen recreated) just as the opening deposit is confirmed. */
    @Test
    public void turningThePhoneWhileTheAccountOpensStillFundsIt() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_new_account);
        newCustomerForm(agent, "Current Account", "Chidi");
        tapOn(agent, R.id.bt_continue);
        tapOn(agent, R.id.bt_continue);
        type(field(agent, R.id.et_amount), "10000");
        tapOn(agent, R.id.bt_post);
        // Confirms the deposit, and the very next line recreates the activity before the funding
        // completes.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        agent.recreate();
        // Funding is confirmed through the stub's last account, because the recreated screen is
        // not checked for a message.
        waitFor("the funding", () -> last(server.state().getAsJsonArray("Accounts")).get("Balance").getAsDouble() == 10000);
        tasksEnd();
        assertEquals("Chidi", last(server.state().getAsJsonArray("Customers")).get("FirstName").getAsString());
    }
}
