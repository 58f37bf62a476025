/*
 * Runs the airtime and bill payment screens end to end under Robolectric, against a stub server
 * started for each test, starting from a logged-in dashboard. Helpers go from the drawer to a
 * summary screen, wait for the token SMS, then type a token and pay. Assertions read the stub's
 * state: SMS messages, account balances, ledger entries with their reversals, and recorded biller
 * payments. In the success cases the paying account drops by the amount plus 50, and account
 * 9000000001 rises by the amount plus 30.
 */
package com.altefen;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altefen.activity.IbankDashboardActivity;
import com.altefen.bean.ServicesBean;
import com.altefen.fragment.AirTimeEnterMobileFragment;
import com.altefen.fragment.AirTimeFragment;
import com.altefen.fragment.AirTimeSummaryFragment;
import com.altefen.fragment.PayBills3Fragment;
import com.altefen.fragment.PayBills5Fragment;
import com.altefen.fragment.PayBillsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Buying airtime and paying a bill from the drawer, as the customer ada. */
@RunWith(RobolectricTestRunner.class)
public class AirtimeBillsTest {

    /**
     * Some tests replace this with a server on altered seed data, so tearDown stops whichever
     * server is current.
     */
    private StubServer server;
    private IbankDashboardActivity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void buyAirtimeWithAResentToken() {
        // Account 1000000012 holds 80000 before the purchase.
        airtime("MTN", "08031112222", "1000", "1000000012");
        // Kept so the test can show below that the first token stops working once a new one is
        // sent.
        String first = tokenSent();
        tap(view(R.id.bt_refresh_token));
        AlertDialog resent = alertAfter(null);
        assertEquals("Token resent.", message(resent));
        press(resent, DialogInterface.BUTTON_POSITIVE);
        // Two SMS messages: the first token and the resent one.
        assertEquals(2, server.state().getAsJsonArray("sms").size());
        assertEquals("08031234567", lastSms().get("PhoneNumber").getAsString());

        // The superseded token gets an alert titled Invalid Token.
        AlertDialog stale = pay(first);
        assertEquals("Invalid Token", String.valueOf(shadowOf(stale).getTitle()));
        press(stale, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = pay(tokenSent());
        assertEquals("Your airtime purchase was successful.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen() instanceof AirTimeFragment);
        // 80000 - 1000 - 50 = 78950, the amount plus a 50 charge, while the other account gains
        // 1030.
        assertEquals(80000 - 1000 - 50, balance("1000000012"), 0.001);
        assertEquals(1030, balance("9000000001"), 0.001);
        // 90000 is the response code every success case here expects.
        assertPayment("MTNVTU", "08031112222", 1000, "90000");
    }

    @Test
    public void payABill() {
        bill("DSTV", "DSTV Compact", "7012345678", "12500", "1000000011");
        AlertDialog done = pay(tokenSent());
        assertEquals("Successful", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen() instanceof PayBillsFragment);
        assertEquals(250000 - 12500 - 50, balance("1000000011"), 0.001);
        assertEquals(12530, balance("9000000001"), 0.001);
        assertPayment("DSTVCOMPACT", "7012345678", 12500, "90000");
    }

    @Test
    public void emptyFieldsKeepTheForm() {
        // Each form is left incomplete (no amount for airtime, no customer number for the bill),
        // so continue must keep the same screen up.
        drawer(home, R.id.airtime);
        pick(R.id.list, "GLO");
        type(view(R.id.et_mobile_nro), "08031112222");
        tap(view(R.id.bt_continue));
        assertTrue(screen() instanceof AirTimeEnterMobileFragment);

        drawer(home, R.id.bill_payment);
        pick(R.id.list, "IKEDC");
        pick(R.id.listAccount, "IKEDC Prepaid");
        type(view(R.id.et_amount), "5000");
        tap(view(R.id.bt_continue));
        assertTrue(screen() instanceof PayBills3Fragment);
    }

    @Test
    public void noTokenOrAWrongOneIsRefusedWithoutADebit() {
        bill("IKEDC", "IKEDC Postpaid", "4401234567", "3000", "1000000011");
        // An empty token gets a different message from a wrong one.
        AlertDialog none = pay("");
        assertEquals("The token you entered is invalid. Please confirm it and try again.", message(none));
        press(none, DialogInterface.BUTTON_POSITIVE);
        // Adding one modulo 10000 gives a number other than the sent token; for example, 4821
        // becomes 4822 and 9999 becomes 0.
        String wrong = String.valueOf((Integer.parseInt(tokenSent()) + 1) % 10000);
        AlertDialog refused = pay(wrong);
        assertEquals("Invalid Token", String.valueOf(shadowOf(refused).getTitle()));

        assertTrue(screen() instanceof PayBills5Fragment);
        assertEquals(250000, balance("1000000011"), 0.001);
        // The balance is unchanged and no payment was recorded, so neither refused token led to a
        // debit.
        assertEquals(0, server.state().getAsJsonObject("magtiponPayments").size());
    }

    @Test
    public void refusedPaymentsAreReportedAndReversed() {
        airtime("AIRTEL", "08099999999", "500", "1000000012");
        // reversals() counts across the whole ledger, so the airtime refusal expects 2 and the
        // bill refusal after it expects 4 in total.
        refusedThenBack(AirTimeFragment.class, 2);
        assertEquals(80000, balance("1000000012"), 0.001);
        // The refused payment is still recorded, with response code 51.
        assertPayment("AIRTELVTU", "08099999999", 500, "51");

        bill("IKEDC", "IKEDC Prepaid", "0000000000", "2000", "1000000011");
        refusedThenBack(PayBillsFragment.class, 4);
        assertEquals(250000, balance("1000000011"), 0.001);
        assertPayment("IKEDCPRE", "0000000000", 2000, "51");
        // Both other accounts end at 0, so the reversals also undid what those accounts had
        // received.
        assertEquals(0, balance("9000000001"), 0.001);
        assertEquals(0, balance("9000000003"), 0.001);
    }

    @Test
    public void anUnansweredPaymentIsFoundByTheStatusQuery() {
        airtime("GLO", "08088888888", "200", "1000000012");
        AlertDialog done = pay(tokenSent());
        assertEquals("Your airtime purchase was successful.", message(done));
        assertEquals(80000 - 200 - 50, balance("1000000012"), 0.001);
        assertPayment("GLOVTU", "08088888888", 200, "90000");
        // No reversal entries: the debit stands, matching the recorded 90000 response.
        assertEquals(0, reversals());
    }

    @Test
    public void aRefusalAfterLeavingTheScreenIsStillReversed() {
        airtime("AIRTEL", "08099999999", "500", "1000000012");
        type(view(R.id.et_token), tokenSent());
        // The result arrives after the screen has gone, and the reversals must still happen; the
        // wait below lasts until they do.
        tapThenBack(R.id.bt_pay);
        waitFor("the reversals", () -> reversals() == 2);
        assertEquals(80000, balance("1000000012"), 0.001);

        bill("IKEDC", "IKEDC Prepaid", "0000000000", "2000", "1000000011");
        type(view(R.id.et_token), tokenSent());
        tapThenBack(R.id.bt_pay);
        waitFor("the reversals", () -> reversals() == 4);
        assertEquals(250000, balance("1000000011"), 0.001);
    }

    @Test
    public void leavingWhileTheAccountsLoadKeepsTheFormOpen() {
        drawer(home, R.id.airtime);
        pick(R.id.list, "MTN");
        type(view(R.id.et_mobile_nro), "08031112222");
        type(view(R.id.et_amount), "1000");
        // Back is pressed before the accounts load; once the pending tasks end, the form must
        // still be on screen rather than the next step.
        tapThenBack(R.id.bt_continue);
        tasksEnd();
        assertTrue(screen() instanceof AirTimeEnterMobileFragment);

        drawer(home, R.id.bill_payment);
        pick(R.id.list, "DSTV");
        pick(R.id.listAccount, "DSTV Compact");
        type(view(R.id.et_mobile_nro), "7012345678");
        type(view(R.id.et_amount), "12500");
        tapThenBack(R.id.bt_continue);
        tasksEnd();
        assertTrue(screen() instanceof PayBills3Fragment);
    }

    @Test
    public void aBillerWithoutOptionsOffersNoneOfAnothers() throws Exception {
        // Swaps in a server whose seed data gains a biller with null options, keeping the
        // logged-in activity.
        AppHost.stop(server);
        server = StubServer.start(data -> data.getAsJsonObject("Magtipon").getAsJsonArray("Services")
                .add(JsonParser.parseString("{\"Name\": \"LAWMA\", \"IsRecharge\": false, \"Options\": null}")));
        drawer(home, R.id.bill_payment);
        pick(R.id.list, "LAWMA");
        // Null options must give an empty option list, not rows left from another biller.
        assertEquals(0, ((ListView) view(R.id.listAccount)).getAdapter().getCount());
    }

    @Test
    public void eachOptionOfANetworkIsListed() throws Exception {
        AppHost.stop(server);
        // Adds a second option to the first network in the seed data.
        server = StubServer.start(data -> data.getAsJsonObject("Magtipon").getAsJsonArray("Services").get(0).getAsJsonObject()
                .getAsJsonArray("Options").add(JsonParser.parseString("{\"Name\": \"MTN Data\", \"Code\": \"MTNDATA\", \"Amount\": 0, \"IsFixedAmount\": false}")));
        // Logs in again against the new server.
        home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        airtime("MTN", "08031112222", "1000", "1000000012");
        // The summary still shows the option the airtime helper picked.
        assertEquals("MTN Airtime", ((TextView) view(R.id.tv_product_value)).getText().toString());
        drawer(home, R.id.airtime);
        ListView list = view(R.id.list);
        waitFor("the networks", () -> list.getAdapter() != null);
        // The network list has one row per option, so row 1 holds the option added above.
        assertEquals("MTN Data", ((ServicesBean) list.getAdapter().getView(1, null, list).getTag()).getOptionName());
    }

    /** From the drawer to the airtime summary, whose token has been sent. */
    private void airtime(String network, String mobile, String amount, String account) {
        // The account is picked on the screen after continue; that pick opens the summary, which
        // sends the token, and the wait ends once the sent status shows.
        drawer(home, R.id.airtime);
        pick(R.id.list, network);
        type(view(R.id.et_mobile_nro), mobile);
        type(view(R.id.et_amount), amount);
        tap(view(R.id.bt_continue));
        pick(R.id.listAccount, account);
        assertTrue(screen() instanceof AirTimeSummaryFragment);
        waitFor("the token", () -> view(R.id.tv_token_send_status).getVisibility() == View.VISIBLE);
    }

    /** From the drawer to the bill's summary (PayBills5), whose token has been sent. */
    private void bill(String biller, String option, String number, String amount, String account) {
        drawer(home, R.id.bill_payment);
        pick(R.id.list, biller);
        pick(R.id.listAccount, option);
        type(view(R.id.et_mobile_nro), number);
        type(view(R.id.et_amount), amount);
        tap(view(R.id.bt_continue));
        // Picking the paying account opens PayBills5, which sends the token.
        pick(R.id.listPaymentAccount, account);
        assertTrue(screen() instanceof PayBills5Fragment);
        waitFor("the token", () -> view(R.id.tv_token_send_status).getVisibility() == View.VISIBLE);
    }

    /** Taps the button and goes back before the task it starts has answered. */
    private void tapThenBack(int buttonId) {
        // Pending fragment transactions are flushed before and after the back press, so screen()
        // sees the state each step leaves.
        view(buttonId).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private AlertDialog pay(String token) {
        // The alert already showing is handed on, so alertAfter returns the new alert rather than
        // a leftover one.
        AlertDialog before = alert();
        type(view(R.id.et_token), token);
        tap(view(R.id.bt_pay));
        return alertAfter(before);
    }

    /** Pays, sees Magtipon's refusal, waits for both postings to be reversed and taps OK. */
    private void refusedThenBack(Class<? extends Fragment> first, int reversals) {
        AlertDialog refused = pay(tokenSent());
        assertEquals("Transaction refused by the biller.", message(refused));
        // The count is cumulative over the stub's ledger, so callers pass the total expected so
        // far.
        waitFor("the reversals", () -> reversals() == reversals);
        press(refused, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the refusal returns to the first screen of the flow.
        assertTrue(first.isInstance(screen()));
    }

    private int reversals() {
        int count = 0;
        for (JsonElement e : server.state().getAsJsonArray("entries")) {
            // An entry counts as a reversal when its ReversalOf field is not JSON null.
            count += e.getAsJsonObject().get("ReversalOf").isJsonNull() ? 0 : 1;
        }
        return count;
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private <T extends View> T view(int id) {
        // Searches only the fragment shown in R.id.frame, so ids resolve on the current screen.
        return screen().getView().findViewById(id);
    }

    /** Taps the row showing the given text, once the list has its rows. */
    private void pick(int listId, String text) {
        ListView list = view(listId);
        // Matching uses contains, so the first row whose text includes the given text wins, and a
        // short text can match a longer label.
        waitFor("the rows of a list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (screenText(row).contains(text)) {
                list.performItemClick(row, i, 0);
                idle();
                return;
            }
        }
        // The failure names the text that no row showed.
        throw new AssertionError("No row shows " + text);
    }

    private JsonObject lastSms() {
        JsonArray sms = server.state().getAsJsonArray("sms");
        return sms.get(sms.size() - 1).getAsJsonObject();
    }

    private String tokenSent() {
        // Takes the digits after "token is" in the last SMS; a message without that phrase comes
        // back whole.
        return lastSms().get("Message").getAsString().replaceAll(".*token is (\\d+).*", "$1");
    }

    private double balance(String number) {
        // Reads the current balance from the stub's Accounts array; an unknown number fails the
        // test.
        for (JsonElement a : server.state().getAsJsonArray("Accounts")) {
            if (a.getAsJsonObject().get("AccountNumber").getAsString().equals(number)) {
                return a.getAsJsonObject().get("Balance").getAsDouble();
            }
        }
        throw new AssertionError("No account " + number);
    }

    private void assertPayment(String code, String beneficiary, double amount, String responseCode) {
        // Checks the first recorded payment whose beneficiary matches, comparing its code, amount
        // and response code; the map's keys are ignored.
        for (java.util.Map.Entry<String, JsonElement> e : server.state().getAsJsonObject("magtiponPayments").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (p.get("Beneficiary").getAsString().equals(beneficiary)) {
                assertEquals(code, p.get("Code").getAsString());
                assertEquals(amount, p.get("Amount").getAsDouble(), 0.001);
                assertEquals(responseCode, p.get("ResponseCode").getAsString());
                return;
            }
        }
        throw new AssertionError("No payment to " + beneficiary);
    }
}
