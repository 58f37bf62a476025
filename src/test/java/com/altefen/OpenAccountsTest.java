/*
 * Covers opening a sub-account or an investment account and applying for a loan, each reached by a
 * fresh login and a drawer item on the dashboard. Each test starts its own StubServer, optionally
 * seeding its JSON data. It then checks the result both on screen and in server.state(), the
 * stub's records. offerings waits for the list, and open taps a row and calls confirm, which
 * accepts the question alert and takes the new ten-digit number from the success alert by regex.
 * tearDown lets background tasks drain before the stub stops.
 */
package com.altefen;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altefen.activity.IbankAccountListActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.InvestmentAccountActivity;
import com.altefen.activity.LoanActivity;
import com.altefen.activity.SubAccountActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** Opening a sub-account or an investment account and applying for a loan, from ada's drawer. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountsTest {

    /**
     * Set by each test. tearDown hands it to AppHost.stop, which skips stopping when it is still
     * null.
     */
    private StubServer server;

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void subAccountOpensTheOfferingNotHeldOnceThenShowsInTheAccountList() throws Exception {
        server = StubServer.start();
        SubAccountActivity screen = fromDrawer(R.id.lnk_sub_account, SubAccountActivity.class);
        ListView list = offerings(screen);
        assertEquals("Target Savings\nKids Savings\n", rows(list));

        // Row 0 is an offering the customer already holds, so a tap raises no confirmation alert
        // and nothing is opened.
        tapRow(list, 0);
        assertNull("offering 3 is held already", alert());
        // Row 1 is an offering not yet held. open confirms it and returns the digits of group 1 of
        // the success message.
        String number = open(list, 1, "Account (\\d{10}) has been created\\.");
        // The record is found on the stub by that number, so the offering, owner and status the
        // server stored can be checked.
        JsonObject account = account(number);
        assertEquals(4, account.get("OfferingId").getAsInt());
        assertEquals(1, account.get("CustomerId").getAsInt());
        assertEquals("Active", account.get("Status").getAsString());

        // After opening, the same row counts as held, and a second tap again raises no alert.
        tapRow(list, 1);
        assertNull("the new offering is held now", alert());

        drawer(screen, R.id.lnk_accounts);
        IbankAccountListActivity accounts = next(screen, IbankAccountListActivity.class);
        ListView rows = accounts.findViewById(R.id.list);
        // A count of 4 means the reloaded list includes the new account alongside the customer's
        // earlier ones.
        waitFor("the account list", () -> rows.getCount() == 4);
        assertTrue(rows(rows).contains(number));

        // The list screen stored the basic info anew: both offerings are held now.
        waitFor("the basic info", () -> accountsInBasicInfo() == 4);
        // Both listed offerings are held now, so the sub-account screen shows its placeholder.
        drawer(accounts, R.id.lnk_sub_account);
        SubAccountActivity again = next(accounts, SubAccountActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_place_holder).getVisibility());
    }

    @Test
    public void investmentAccountOpensAndItsOfferingIsThenDisabled() throws Exception {
        server = StubServer.start();
        InvestmentAccountActivity screen = fromDrawer(R.id.lnk_investment_account, InvestmentAccountActivity.class);
        ListView list = offerings(screen);
        assertEquals("Fixed Deposit\nTreasury Investment\n", rows(list));

        // Row 1 of this list is expected to carry offering 6. The success message has its own
        // wording, hence the separate pattern.
        String number = open(list, 1, "Your investment account (\\d{10}) has been created\\.");
        assertEquals(6, account(number).get("OfferingId").getAsInt());
        assertEquals(1, account(number).get("CustomerId").getAsInt());

        // The just-opened investment offering now raises no alert when tapped.
        tapRow(list, 1);
        assertNull(alert());
    }

    @Test
    public void allOfferingsHeldShowThePlaceholder() throws Exception {
        // The seed adds accounts for offerings 4, 5 and 6 to customer 1, with ObjectID 30 plus the
        // offering and the number ending in it. For example, offering 5 gives ObjectID 35 and
        // 1000000035. With every offering held, both screens must show only the placeholder.
        server = StubServer.start(data -> {
            JsonArray accounts = data.getAsJsonArray("Accounts");
            for (int offering : new int[]{4, 5, 6}) {
                accounts.add(JsonParser.parseString("{\"ObjectID\":" + (30 + offering) + ",\"AccountNumber\":\"100000003"
                        + offering + "\",\"CustomerId\":1,\"OfferingId\":" + offering + ",\"BranchId\":1}"));
            }
        });
        SubAccountActivity sub = fromDrawer(R.id.lnk_sub_account, SubAccountActivity.class);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_place_holder).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.ll_page_content).getVisibility());

        drawer(sub, R.id.lnk_investment_account);
        InvestmentAccountActivity investment = next(sub, InvestmentAccountActivity.class);
        assertEquals(View.VISIBLE, investment.findViewById(R.id.ll_place_holder).getVisibility());
        assertEquals(View.GONE, investment.findViewById(R.id.ll_page_content).getVisibility());
    }

    @Test
    public void loanApplicationCreatesAPendingLoanAccountThenOpensTheDashboard() throws Exception {
        server = StubServer.start();
        LoanActivity screen = fromDrawer(R.id.lnk_loans, LoanActivity.class);
        Spinner types = screen.findViewById(R.id.spn_loan_offering);
        // Two entries are expected while the spinner's view shows one name, since screenText reads
        // only the displayed item.
        waitFor("the loan offerings", () -> types.getCount() == 2);
        assertEquals("Salary Loan", screenText(types).trim());

        // Digits are taken as minor units: 15000000 is shown as 150,000.00 and is stored by the
        // server as 150000.0.
        type(screen.findViewById(R.id.et_amount), "15000000");
        // The date field is focused before typing, since the checks test shows this screen
        // reacting to focus. The eight digits come out slashed as dd/mm/yyyy.
        screen.findViewById(R.id.et_start_date).requestFocus();
        type(screen.findViewById(R.id.et_start_date), "31012026");
        type(screen.findViewById(R.id.et_tenor), "1");
        assertEquals("150,000.00", text(screen, R.id.et_amount));
        assertEquals("31/01/2026", text(screen, R.id.et_start_date));
        // A one-month tenor from the last day of a month lands on the last day of the shorter next
        // month instead of running past it.
        assertEquals("28/02/2026", text(screen, R.id.et_maturity));

        tap(screen.findViewById(R.id.btn_submit));
        String number = confirm("Your loan application has been submitted\\. Loan account: (\\d{10})\\.");
        JsonObject loan = account(number);
        assertEquals(7, loan.get("OfferingId").getAsInt());
        assertEquals("Pending", loan.get("Status").getAsString());
        assertEquals(150000.0, loan.get("LoanAppliedAmount").getAsDouble(), 0);
        assertEquals("2026-01-31", loan.get("LoanTenorStartDate").getAsString());
        assertEquals("2026-02-28", loan.get("LoanTenorEndDate").getAsString());

        // After success the loan screen starts the dashboard and finishes itself. The account list
        // then shows the pending loan's number.
        IbankDashboardActivity home = next(screen, IbankDashboardActivity.class);
        assertTrue(screen.isFinishing());
        drawer(home, R.id.lnk_accounts);
        ListView rows = next(home, IbankAccountListActivity.class).findViewById(R.id.list);
        waitFor("the account list", () -> rows.getCount() == 4);
        assertTrue(rows(rows).contains(number));
    }

    @Test
    public void loanChecksAmountStartDateTenorThenMaturityInThatOrder() throws Exception {
        server = StubServer.start();
        LoanActivity screen = fromDrawer(R.id.lnk_loans, LoanActivity.class);
        Spinner types = screen.findViewById(R.id.spn_loan_offering);
        waitFor("the loan offerings", () -> types.getCount() == 2);
        TextView amount = screen.findViewById(R.id.et_amount);
        TextView start = screen.findViewById(R.id.et_start_date);
        TextView tenor = screen.findViewById(R.id.et_tenor);
        View submit = screen.findViewById(R.id.btn_submit);

        tap(submit);
        // With nothing typed, the amount is the first field refused.
        assertEquals("Amount is invalid", String.valueOf(amount.getError()));

        type(amount, "500000");
        start.requestFocus();
        // A day that doesn't exist in that month is still slashed as typed, but at submit it
        // counts as a missing start date.
        type(start, "31022026");
        assertEquals("31/02/2026", start.getText().toString());
        tap(submit);
        // The amount's error clears once it is valid, so each submit reports the next failing
        // field in order.
        assertNull(amount.getError());
        assertEquals("Start date is required", String.valueOf(start.getError()));

        type(start, "01032026");
        type(tenor, "40");
        // A tenor of 40 is rejected as it is typed, leaving the field empty.
        assertEquals("", tenor.getText().toString());
        tap(submit);
        assertEquals("Tenor is required", String.valueOf(tenor.getError()));

        // The tenor typed while the date is incomplete, the date finished without leaving it.
        start.requestFocus();
        type(start, "0103");
        type(tenor, "6");
        // Changing the tenor while the date holds only four digits flags the date as invalid.
        assertEquals("Invalid Date", String.valueOf(start.getError()));
        type(start, "01032026");
        // The date was completed while the field kept focus, so no maturity was computed and
        // submit stops on it, with no confirmation alert.
        tap(submit);
        assertEquals("Maturity date is required", String.valueOf(((TextView) screen.findViewById(R.id.et_maturity)).getError()));
        assertNull(alert());

        // Moving focus to the tenor computes the maturity, six months after the start date.
        tenor.requestFocus();
        assertEquals("01/09/2026", text(screen, R.id.et_maturity));
        tap(submit);
        // The negative button declines the confirmation. The stub's account count staying at 9, as
        // seeded, shows nothing was opened.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("no account opened", 9, server.state().getAsJsonArray("Accounts").size());
    }

    @Test
    public void loanEntriesOutliveARotation() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        drawer(home, R.id.lnk_loans);
        // The controller is built by hand because recreate() needs it; next() returns only the
        // activity.
        ActivityController<LoanActivity> loan = Robolectric.buildActivity(LoanActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Spinner types = loan.get().findViewById(R.id.spn_loan_offering);
        waitFor("the loan offerings", () -> types.getCount() == 2);
        type(loan.get().findViewById(R.id.et_amount), "15000000");

        loan.recreate();
        // The amount survives recreation in its formatted form.
        assertEquals("150,000.00", text(loan.get(), R.id.et_amount));
    }

    /**
     * Each call logs in from the launcher, so every screen under test starts from the same fresh
     * session.
     */
    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) throws Exception {
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        drawer(home, item);
        return next(home, screen);
    }

    private static ListView offerings(Activity screen) {
        ListView list = screen.findViewById(R.id.listOffering);
        // Offerings load in the background, so the list is empty until that result has run on the
        // main looper.
        waitFor("the offerings", () -> list.getCount() > 0);
        return list;
    }

    /** Taps an offering, confirms, and returns the new number once the list is loaded again. */
    private static String open(ListView list, int position, String success) {
        // The reload after a success installs a new adapter. Keeping the old one lets the wait
        // below tell that the reload happened.
        ListAdapter before = list.getAdapter();
        tapRow(list, position);
        String number = confirm(success);
        waitFor("the offerings again", () -> list.getAdapter() != before);
        return number;
    }

    /** The text of every row of the list, scrolled into view or not. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(screenText(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static void tapRow(ListView list, int position) {
        // The item id comes from getItemIdAtPosition, so a click listener that reads the id gets
        // the adapter's real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Confirms, reads the account number from the success alert, and closes it. */
    private static String confirm(String success) {
        AlertDialog question = alert();
        assertNotNull(question);
        press(question, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertAfter(question);
        // matches() requires the whole message to fit the pattern. The message is the assertion
        // text, so a mismatch shows what actually arrived.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(success).matcher(message(done));
        assertTrue(message(done), m.matches());
        press(done, DialogInterface.BUTTON_POSITIVE);
        return m.group(1);
    }

    /**
     * Throws instead of returning null, so a missing account fails with its number named.
     */
    private JsonObject account(String number) {
        for (JsonElement a : server.state().getAsJsonArray("Accounts")) {
            if (number.equals(a.getAsJsonObject().get("AccountNumber").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("No account " + number + " on the server");
    }

    /**
     * Reads the stored basic info on each call, since the account list screen stores it anew after
     * loading.
     */
    private static int accountsInBasicInfo() {
        return new com.altefen.fragment.AltefenPref(app()).getBasicCustomerInfo().getAccounts().length;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
