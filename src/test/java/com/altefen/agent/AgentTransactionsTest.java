/*
 * Runs deposit, withdrawal and transfer flows at the agent's counter against a fresh stub server,
 * checking the balances, journal entries and SMS records the server keeps. form() signs in, opens
 * a transaction tile, types the customer's account and waits for the look-up by watching that
 * screen's progress view; token() reads back the code sent by SMS so withdrawals and transfers can
 * be confirmed. Several tests change the typed number before its look-up returns, and firstResult
 * steps the main looper one message at a time so a test can assert between one look-up result and
 * the next.
 */
package com.altefen.agent;

import static com.altefen.AppHost.*;
import static com.altefen.agent.AgentHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.bean.PrintBean;
import com.altefen.fragment.AgentTransferTypeSelectorFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.Nibss.NibssTransferToOtherBanksFragment;
import com.altefen.fragment.TransferOtherCustomerFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Transactions for a customer at the agent's counter (bayo: 1000000021, phone 08059876543). */
@RunWith(RobolectricTestRunner.class)
public class AgentTransactionsTest {

    private StubServer server;
    /**
     * Assigned by form() or by a direct signIn in each test, and read by the wait lambdas
     * afterwards.
     */
    private AgentDashboardActivity agent;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /** Transactions → the tile, then bayo's account typed; waits for the look-up. */
    private void form(int tile, int progress) throws Exception {
        agent = signIn(server);
        tapOn(agent, R.id.rl_transactions);
        tapOn(agent, tile);
        type(field(agent, R.id.et_bank_account_number), "1000000021");
        waitFor("the look-up", () -> field(agent, progress).getVisibility() == View.GONE);
    }

    private String token() {
        // Takes the most recent SMS, asserts it went to the customer's phone, and removes every
        // non-digit from its text, so only the digits of the message are typed as the token.
        JsonObject sms = last(server.state().getAsJsonArray("sms"));
        assertEquals("08059876543", sms.get("PhoneNumber").getAsString());
        return sms.get("Message").getAsString().replaceAll("\\D", "");
    }

    @Test
    public void depositCreditsTheCustomerAndOffersTheReceipt() throws Exception {
        form(R.id.rl_deposit, R.id.acctNameSearchProgress);
        assertEquals("Bayo Adewale", text(agent, R.id.tv_name_label));
        tapOn(agent, R.id.bt_continue);
        // The first Continue, before any amount is typed, must not bring up a confirmation.
        assertNull(compatAlert());
        type(field(agent, R.id.et_amount), "500000");
        type(field(agent, R.id.et_narration), "Cash in");
        tapOn(agent, R.id.bt_continue);
        // The confirmation is kept so the wait below can tell the result alert apart from it.
        androidx.appcompat.app.AlertDialog confirm = compatAlert();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the deposit", () -> compatAlert() != null && compatAlert() != confirm);
        assertEquals(125000, balance(server, "1000000021"), 0.001);
        JsonObject entry = last(server.state().getAsJsonArray("entries"));
        // The stored entry's comment is the typed narration with a Mobile: prefix, and its
        // PersonId must be 10.
        assertEquals("Mobile:Cash in", entry.get("Comments").getAsString());
        assertEquals(10, entry.get("PersonId").getAsInt());

        tap(compatAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the receipt", () -> shadowOf(agent).peekNextStartedActivity() != null);
        // The receipt travels in the started intent as the serializable extra named model.
        PrintBean receipt = (PrintBean) shadowOf(agent).getNextStartedActivity().getSerializableExtra("model");
        assertTrue(receipt.getBody(), receipt.getBody().contains("Trans. Type: Credit"));
    }

    @Test
    public void withdrawalDebitsOnceTheTokenSentToThePhoneIsTyped() throws Exception {
        form(R.id.rl_withdrawal, R.id.acctNameSearchProgress);
        type(field(agent, R.id.et_amount), "2000000");
        tapOn(agent, R.id.bt_generate_token);
        waitFor("the token", () -> field(agent, R.id.ll_send_token).getVisibility() == View.VISIBLE);
        // A wrong token is refused with a toast; the real one from token() is typed next.
        type(field(agent, R.id.et_token), "1111");
        tapOn(agent, R.id.bt_continue);
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        type(field(agent, R.id.et_token), token());
        tapOn(agent, R.id.bt_continue);
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertAfter(confirm);
        assertTrue(message(done).startsWith("The withdrawal was successful."));
        assertEquals(100000, balance(server, "1000000021"), 0.001);

        // Backing out of the success alert and pressing Continue again must show no alert and
        // leave the balance at 100000, so the withdrawal is not posted a second time.
        done.onBackPressed();
        tapOn(agent, R.id.bt_continue);
        assertNull(alert());
        assertEquals(100000, balance(server, "1000000021"), 0.001);
    }

    /** Bayo's number typed, then its last digit deleted before the look-up returns. */
    @Test
    public void aLookUpForANumberNoLongerTypedIsNotTaken() throws Exception {
        agent = signIn(server);
        tapOn(agent, R.id.rl_transactions);
        // Both forms are checked in one sign-in; Back returns to the selector before the next tile
        // is tapped.
        for (int tile : new int[] {R.id.rl_deposit, R.id.rl_withdrawal}) {
            tapOn(agent, tile);
            EditText number = field(agent, R.id.et_bank_account_number);
            number.setText("1000000021");
            // Deleting the last digit leaves nine digits while the ten-digit look-up is still out,
            // so once the spinner hides the name label must still be GONE.
            number.setText("100000002");
            waitFor("the look-up", () -> field(agent, R.id.acctNameSearchProgress).getVisibility() == View.GONE);
            assertEquals(View.GONE, field(agent, R.id.tv_name_label).getVisibility());
            agent.onBackPressed();
        }
    }

    @Test
    public void tooShortAPhoneGetsNoToken() throws Exception {
        server.stop();
        // The seed data is changed before the server starts: the second customer's phone becomes
        // five digits, so the token request must stop at the phone check with no SMS recorded.
        server = StubServer.start(data -> data.getAsJsonArray("Customers").get(1).getAsJsonObject().addProperty("Phone", "08059"));
        form(R.id.rl_withdrawal, R.id.acctNameSearchProgress);
        tapOn(agent, R.id.bt_generate_token);
        assertEquals("Invalid phone number!", message(alert()));
        assertEquals(0, server.state().getAsJsonArray("sms").size());
    }

    @Test
    public void transferToAnotherCustomerWithTheTokenSentToTheCustomer() throws Exception {
        form(R.id.rl_to_other_customers, R.id.progress);
        // The account name ends in a space as this screen shows it.
        assertEquals("Bayo Adewale ", text(agent, R.id.tv_account_name));
        tapOn(agent, R.id.bt_continue);
        assertTrue(screen(agent) instanceof TransferOtherCustomerFragment);
        type(field(agent, R.id.et_bank_account_number), "1000000011");
        waitFor("the beneficiary", () -> field(agent, R.id.tv_name_label).getVisibility() == View.VISIBLE);
        type(field(agent, R.id.et_amount), "100000");
        tapOn(agent, R.id.bt_continue);
        waitFor("the token", () -> field(agent, R.id.tv_token_send_status).getVisibility() == View.VISIBLE);
        type(field(agent, R.id.et_token), token());
        tapOn(agent, R.id.bt_submit);
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertAfter(confirm);
        // Both balances are checked after the transfer: the sender's at 119000 and the
        // beneficiary's at 251000.
        assertEquals(119000, balance(server, "1000000021"), 0.001);
        assertEquals(251000, balance(server, "1000000011"), 0.001);
        // The negative button on the result alert returns to the transfer type selector.
        press(done, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen(agent) instanceof AgentTransferTypeSelectorFragment);
    }

    /** Runs the main looper's messages one at a time until the view is gone: the first result that hides it, no later one. */
    private static void firstResult(View progress) throws InterruptedException {
        // Gives up after 15 seconds of wall time; it sleeps 10 ms only while the main looper is
        // idle.
        long end = System.currentTimeMillis() + 15_000;
        while (progress.getVisibility() != View.GONE) {
            // One task per pass means the loop stops right after the message that hides the
            // spinner, before any later look-up result is delivered.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (System.currentTimeMillis() < end) {
                Thread.sleep(10);
            } else {
                throw new AssertionError("Timed out waiting for a result");
            }
        }
    }

    /** Bayo looked up, his number edited; then his and Ada's numbers typed one after the other while his look-up runs. */
    @Test
    public void theTransferGoesOnOnlyWithTheNumberShownAndItsCustomer() throws Exception {
        form(R.id.rl_to_other_customers, R.id.progress);
        EditText number = field(agent, R.id.et_bank_account_number);
        View progress = field(agent, R.id.progress);
        View next = field(agent, R.id.bt_continue);
        type(number, "100000002");
        // Nine digits are not enough, so Continue stays disabled.
        assertFalse(next.isEnabled());

        // Both numbers are set back to back, so the first look-up is still running when the second
        // number replaces it.
        number.setText("1000000021");
        number.setText("1000000011");
        firstResult(progress);
        // After the first result Continue must still be disabled, since that result belongs to a
        // number no longer in the field; only the later look-up may enable it.
        assertFalse(next.isEnabled());
        waitFor("Ada's look-up", () -> next.isEnabled());
        assertEquals("Ada Okafor ", text(agent, R.id.tv_account_name));
        // The customer stored in preferences must have id 1, so the stale result did not overwrite
        // it.
        assertEquals(1, new AltefenPref(app()).getBasicCustomerInfo().getCustomerId());
    }

    @Test
    public void aBankWithoutAStoredNameStillOffersTransactions() throws Exception {
        agent = signIn(server);
        // An empty bank name is stored after sign-in, and the Transactions tile must still open
        // the selector.
        new AltefenPref(app()).setBankName("");
        tapOn(agent, R.id.rl_transactions);
        assertTrue(screen(agent) instanceof AgentTransferTypeSelectorFragment);
    }

    @Test
    public void transferToOtherBanksStartsFromTheCustomersAccount() throws Exception {
        form(R.id.rl_to_other_banks, R.id.progress);
        tapOn(agent, R.id.bt_continue);
        assertTrue(screen(agent) instanceof NibssTransferToOtherBanksFragment);
        // The other-banks screen receives the looked-up customer's number as its AccountNumber
        // argument.
        assertEquals("1000000021", screen(agent).getArguments().getString("AccountNumber"));
    }
}
