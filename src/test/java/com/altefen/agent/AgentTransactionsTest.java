package com.altefen.agent;

import static com.altefen.AppHost.*;
import static com.altefen.agent.AgentHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.bean.PrintBean;
import com.altefen.fragment.AgentTransferTypeSelectorFragment;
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
        JsonObject sms = last(server.state().getAsJsonArray("sms"));
        assertEquals("08059876543", sms.get("PhoneNumber").getAsString());
        return sms.get("Message").getAsString().replaceAll("\\D", "");
    }

    @Test
    public void depositCreditsTheCustomerAndOffersTheReceipt() throws Exception {
        form(R.id.rl_deposit, R.id.acctNameSearchProgress);
        assertEquals("Bayo Adewale", text(agent, R.id.tv_name_label));
        tapOn(agent, R.id.bt_continue);
        assertNull(compatAlert());
        type(field(agent, R.id.et_amount), "500000");
        type(field(agent, R.id.et_narration), "Cash in");
        tapOn(agent, R.id.bt_continue);
        androidx.appcompat.app.AlertDialog confirm = compatAlert();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the deposit", () -> compatAlert() != null && compatAlert() != confirm);
        assertEquals(125000, balance(server, "1000000021"), 0.001);
        JsonObject entry = last(server.state().getAsJsonArray("entries"));
        assertEquals("Mobile:Cash in", entry.get("Comments").getAsString());
        assertEquals(10, entry.get("PersonId").getAsInt());

        tap(compatAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the receipt", () -> shadowOf(agent).peekNextStartedActivity() != null);
        PrintBean receipt = (PrintBean) shadowOf(agent).getNextStartedActivity().getSerializableExtra("model");
        assertTrue(receipt.getBody(), receipt.getBody().contains("Trans. Type: Credit"));
    }

    @Test
    public void withdrawalDebitsOnceTheTokenSentToThePhoneIsTyped() throws Exception {
        form(R.id.rl_withdrawal, R.id.acctNameSearchProgress);
        type(field(agent, R.id.et_amount), "2000000");
        tapOn(agent, R.id.bt_generate_token);
        waitFor("the token", () -> field(agent, R.id.ll_send_token).getVisibility() == View.VISIBLE);
        type(field(agent, R.id.et_token), "1111");
        tapOn(agent, R.id.bt_continue);
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        type(field(agent, R.id.et_token), token());
        tapOn(agent, R.id.bt_continue);
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(alertAfter(confirm)).startsWith("The withdrawal was successful."));
        assertEquals(100000, balance(server, "1000000021"), 0.001);
    }

    @Test
    public void tooShortAPhoneGetsNoToken() throws Exception {
        server.stop();
        server = StubServer.start(data -> data.getAsJsonArray("Customers").get(1).getAsJsonObject().addProperty("Phone", "08059"));
        form(R.id.rl_withdrawal, R.id.acctNameSearchProgress);
        tapOn(agent, R.id.bt_generate_token);
        assertEquals("Invalid phone number!", message(alert()));
        assertEquals(0, server.state().getAsJsonArray("sms").size());
    }

    @Test
    public void transferToAnotherCustomerWithTheTokenSentToTheCustomer() throws Exception {
        form(R.id.rl_to_other_customers, R.id.progress);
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
        assertEquals(119000, balance(server, "1000000021"), 0.001);
        assertEquals(251000, balance(server, "1000000011"), 0.001);
        press(done, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen(agent) instanceof AgentTransferTypeSelectorFragment);
    }

    @Test
    public void transferToOtherBanksStartsFromTheCustomersAccount() throws Exception {
        form(R.id.rl_to_other_banks, R.id.progress);
        tapOn(agent, R.id.bt_continue);
        assertTrue(screen(agent) instanceof NibssTransferToOtherBanksFragment);
        assertEquals("1000000021", screen(agent).getArguments().getString("AccountNumber"));
    }
}
