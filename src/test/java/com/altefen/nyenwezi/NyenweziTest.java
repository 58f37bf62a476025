/*
 * Tests the land-product wallet: after ada logs in, the wallet dashboard is built directly and
 * driven through its product list, purchase form, confirm dialog, receipt, purchase list,
 * instalment and funding forms, and the contact and policy screens. Each test starts a StubServer
 * through start, which binds ada's account to the device, or through serverWithAPurchase, which
 * adds her land account and one purchase; balances and purchase records are then read back from
 * the server state. The error tests check that refused or failed steps move no money, or undo what
 * moved, and that the idle-session timer still ends the screen afterwards.
 */
package com.altefen.nyenwezi;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.ui.nyenwezi.ContactNyenweziActivity;
import com.altefen.activity.ui.nyenwezi.MyPurchaseListActivity;
import com.altefen.activity.ui.nyenwezi.NyenweziDashboardActivity;
import com.altefen.activity.ui.nyenwezi.NyenweziPolicyActivity;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.MyProfileFragment;
import com.altefen.fragment.Nyenwezi.NyenweziDashboardFragment;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Consumer;

import stubs.StubServer;

/**
 * The land-product wallet (started by the host after a customer's login): dashboard, products,
 * purchase and receipt, purchases, instalments, wallet funding, details, contact and policy.
 */
@RunWith(RobolectricTestRunner.class)
public class NyenweziTest {

    /**
     * The URI the receipt PDF is written to; tests register an output stream for it on the content
     * resolver to capture or break the write.
     */
    private static final Uri RECEIPT = Uri.parse(MediaStore.Files.getContentUri("external") + "/1");
    private StubServer server;

    @After
    public void tearDown() {
        stop(server);
    }

    // ---- steps

    /** ada logs in, then the host starts the wallet dashboard; waits for the wallet, settings and products. */
    private NyenweziDashboardActivity wallet() throws Exception {
        logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        // The dashboard logIn returns is not used; the wallet is started on its own, as the host
        // does.
        NyenweziDashboardActivity screen = Robolectric.buildActivity(NyenweziDashboardActivity.class).setup().get();
        // All three must hold, since the balance text, the settings and the product adapter arrive
        // from separate requests.
        waitFor("the wallet and the products", () -> text(screen, R.id.tv_account_balance).length() > 0
                && screen.settings != null && list(screen).getAdapter() != null);
        return screen;
    }

    /** The servers, ada's account bound to this device (AppHost.boot's ANDROID_ID), and the test's own edits. */
    private static StubServer start(Consumer<JsonObject> edit) throws IOException {
        return StubServer.start(data -> {
            // ada is the first seeded customer; her IdNumber is set before the test's edit runs,
            // so that edit can still change it.
            data.getAsJsonArray("Customers").get(0).getAsJsonObject().addProperty("IdNumber", Utils.getHash("5f3e9a1c2b7d4e60"));
            edit.accept(data);
        });
    }

    /** The seed plus ada's land account 1000000014 and her purchase (id 7) of 500,000 with 200,000 paid. */
    private static StubServer serverWithAPurchase() throws Exception {
        return serverWithAPurchase(data -> { });
    }

    /** That seed and the test's own edits. */
    private static StubServer serverWithAPurchase(Consumer<JsonObject> edit) throws Exception {
        return start(data -> {
            // Account 14 with a 200,000 credit posting matches the purchase's TotalPaid, so the
            // product account's balance and the purchase agree.
            data.getAsJsonArray("Accounts").add(JsonParser.parseString(
                    "{ObjectID:14,AccountNumber:'1000000014',CustomerId:1,OfferingId:9,BranchId:1}"));
            data.getAsJsonArray("Postings").add(JsonParser.parseString(
                    "{AccountNumber:'1000000014',EntryType:'Credit',Amount:200000,Comments:'Plot',DaysAgo:2}"));
            // Amount 500,000 less TotalPaid 200,000 leaves 300,000 due, the balance the instalment
            // tests start from.
            data.add("purchases", JsonParser.parseString("[{PurchaseId:7,ProductId:1,WalletAccountNumber:'1000000011',"
                    + "ProductAccountNumber:'1000000014',Amount:500000,Discount:0,NumberofPlots:1,PurchaseDate:'2026-03-02T10:15:00',"
                    + "ApplyRenting:false,MonthlyRent:0,PlotNumber:'B-4',ProductDescription:'Green Acres Estate plot',TotalPaid:200000}]"));
            edit.accept(data);
        });
    }

    /** From the wallet's drawer to My Purchases, once the list has loaded. */
    private static MyPurchaseListActivity purchases(Activity from) {
        // Waits for the adapter because the list loads after the screen opens.
        drawer(from, R.id.view_purchases);
        MyPurchaseListActivity screen = next(from, MyPurchaseListActivity.class);
        waitFor("the purchases", () -> list(screen).getAdapter() != null);
        return screen;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.lv_products);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A list row as shown on the screen. */
    private static View row(ListView list, int position) {
        // A ListView has no child views until it is laid out, so the list is measured and laid out
        // once into a 1000 by 4000 box before the first look-up.
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
        }
        return list.getChildAt(position);
    }

    /** The view of the fragment shown in the screen's frame. */
    private static View frame(FragmentActivity screen) {
        // Forms open as fragments in the screen's frame, not as new activities.
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Opens a product's purchase form and asks for one plot, plot A-12. */
    private static View buy(NyenweziDashboardActivity screen, int position) {
        // Tapping a row's buy button swaps the purchase form into the frame, priced from the
        // tapped product.
        tap(row(list(screen), position).findViewById(R.id.rv_buy));
        View form = frame(screen);
        type(form.findViewById(R.id.et_plots), "1");
        type(form.findViewById(R.id.et_plotnumber), "A-12");
        return form;
    }

    private static AlertDialog confirmAndWait(Dialog confirm, int button) {
        // The tapped button belongs to the custom confirm dialog; the alert that follows carries
        // the server's answer.
        tap(confirm.findViewById(button));
        return alertAfter(confirm);
    }

    private static double balance(JsonObject state, String accountNumber) {
        // Reads the Balance field the server keeps per account and throws when the number is
        // unknown.
        for (var a : state.getAsJsonArray("Accounts")) {
            if (accountNumber.equals(a.getAsJsonObject().get("AccountNumber").getAsString())) {
                return a.getAsJsonObject().get("Balance").getAsDouble();
            }
        }
        throw new AssertionError("no account " + accountNumber);
    }

    /** The screen left idle for the timeout raises the session-timeout dialog; its OK closes the screen. */
    private static void idleTimeoutEnds(Activity screen) {
        // The dialog shown before idling is kept so an older alert is not taken for the timeout.
        AlertDialog before = alert();
        // The test relies on eight idle minutes passing the session limit.
        idleFor(Duration.ofMinutes(8));
        AlertDialog timeout = alert();
        assertTrue("no session timeout dialog", timeout != null && timeout != before);
        assertEquals("Session timeout", String.valueOf(shadowOf(timeout).getTitle()));
        press(timeout, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    // ---- jobs

    @Test
    public void dashboardShowsTheWalletAndTheAvailableProducts() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();

        assertEquals("Altefen Microfinance Bank", text(screen, R.id.bank_name));
        assertEquals("Wallet Account", text(screen, R.id.tv_account_name));
        assertEquals("1000000011", text(screen, R.id.tv_account_number));
        assertEquals("N250,000.00", text(screen, R.id.tv_account_balance));
        assertEquals("Ada O.", text(screen, R.id.tv_username));
        assertEquals("000001", text(screen, R.id.tv_broker_number));
        assertEquals(2, list(screen).getCount());
        // Only product 0 carries the rental-option line.
        assertEquals("Buy\nGreen Acres Estate plot\nBlock A\n450sqm\nN500,000.00\n* Has Rental Option \n", screenText(row(list(screen), 0)));
        assertEquals("Buy\nRiverside Farmland\nZone 3\n1000sqm\nN250,000.00\n", screenText(row(list(screen), 1)));
    }

    @Test
    public void drawerAndToolbarLeadToTheWalletScreens() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        assertEquals("Ada O.", text(((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0), R.id.tv_login_fullname));

        drawer(screen, R.id.myprofile);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MyProfileFragment);
        drawer(screen, R.id.logout);
        // Logout only finishes the wallet; it starts no other screen.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Parallel arrays: the drawer item at each index must start the activity at the same
        // index.
        int[] items = {R.id.lnk_home, R.id.view_purchases, R.id.lnk_contact_us, R.id.lnk_rental_policy};
        Class<?>[] screens = {NyenweziDashboardActivity.class, MyPurchaseListActivity.class, ContactNyenweziActivity.class, NyenweziPolicyActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(screen, items[i]);
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(screen).clickMenuItem(R.id.action_home);
        assertEquals(NyenweziDashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftIdleTheWalletEndsTheSession() throws Exception {
        server = start(data -> { });
        idleTimeoutEnds(wallet());
    }

    @Test
    public void buyInFullEarningRentMakesThePurchaseMovesTheMoneyAndWritesTheReceipt() throws Exception {
        // A 300,000 top-up takes the wallet from 250,000 to 550,000, enough for the 475,000 price.
        server = start(data -> data.getAsJsonArray("Postings").add(JsonParser.parseString(
                "{AccountNumber:'1000000011',EntryType:'Credit',Amount:300000,Comments:'Top up',DaysAgo:1}")));
        NyenweziDashboardActivity screen = wallet();
        View form = buy(screen, 0);
        tap(form.findViewById(R.id.rb_earn_rent));
        // Earning rent on 500,000 gives a 5% discount: 500,000 − 25,000 = 475,000.
        assertEquals("N475,000.00", text(form, R.id.tv_total));
        tap(form.findViewById(R.id.rv_submit));

        Dialog confirm = dialog();
        assertEquals("N475,000.00", text(confirm.getWindow().getDecorView(), R.id.tv_c_amount_paid));
        assertEquals("(5.0%)N25,000.00", text(confirm.getWindow().getDecorView(), R.id.tv_c_amount_saved));
        // Monthly rent is 2% of the price paid: 475,000 × 0.02 = 9,500.
        assertEquals("(2.0%)N9,500.00", text(confirm.getWindow().getDecorView(), R.id.tv_c_rent));
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Registered before confirming, so the receipt written after success lands in pdf.
        shadowOf(screen.getContentResolver()).registerOutputStream(RECEIPT, pdf);
        AlertDialog done = confirmAndWait(confirm, R.id.rv_c_submit);
        assertEquals("Your purchase was successful.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your transaction receipt is generated and downloaded", message(alertAfter(done)));
        // Newlines become spaces so the sentence matches across page 1's line breaks.
        String receipt = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.toByteArray()), 1).replace('\n', ' ');
        assertTrue(receipt, receipt.contains("AMOUNT PAID: N475,000.00 AMOUNT IN WORDS: Four hundred seventy-five thousand naira only"));
        // 550,000 − 475,000 = 75,000, the balance the reloaded wallet must show.
        waitFor("the wallet to reload", () -> text(screen, R.id.tv_account_balance).equals("N75,000.00"));

        JsonObject state = server.state();
        JsonObject purchase = state.getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals("1000000011", purchase.get("WalletAccountNumber").getAsString());
        assertEquals("A-12", purchase.get("PlotNumber").getAsString());
        assertEquals(475000, purchase.get("Amount").getAsDouble(), 0);
        assertEquals(9500, purchase.get("MonthlyRent").getAsDouble(), 0);
        assertEquals(475000, purchase.get("TotalPaid").getAsDouble(), 0);
        assertEquals(75000, balance(state, "1000000011"), 0);
        // The whole 475,000 goes to the new product account, whose number is read from the
        // purchase record.
        assertEquals(475000, balance(state, purchase.get("ProductAccountNumber").getAsString()), 0);
    }

    @Test
    public void myPurchasesShowsEachPurchaseWithItsTotalPaidAndBalance() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_place_holder).getVisibility());
        // Balance is Amount Due less Total Paid: 500,000 − 200,000 = 300,000.
        assertEquals("Pay\nGreen Acres Estate plot\n1 Plot(s)\n02/03/2026 10:15 AM\nAmount Due: N500,000.00\n"
                + "Total Paid: N200,000.00\nBalance: N300,000.00\n", screenText(row(list(screen), 0)));
    }

    @Test
    public void withoutPurchasesMyPurchasesOffersToBuy() throws Exception {
        server = start(data -> { });
        MyPurchaseListActivity screen = purchases(wallet());
        // With no purchases the list is hidden and the buy button offered instead.
        assertEquals(View.GONE, list(screen).getVisibility());
        tap(screen.findViewById(R.id.rv_buy));
        next(screen, NyenweziDashboardActivity.class);
        // Going back to buy finishes the purchase list.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payingAnInstalmentMovesTheMoneyAndTheListShowsTheNewTotal() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        tap(row(list(screen), 0).findViewById(R.id.rv_pay));
        View form = frame(screen);
        assertEquals("N300,000.00", text(form, R.id.tv_c_balance));
        type(form.findViewById(R.id.et_amount_paid), "100000.00");
        tap(form.findViewById(R.id.rv_submit));
        AlertDialog confirm = alert();
        // The payment runs only after the positive button of this confirm alert.
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        AlertDialog done = alertAfter(confirm);
        assertEquals("Your payment has been processed.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // The list reloads after the success dialog closes, so the wait reads the adapter's first
        // item until its total reaches 300,000.
        waitFor("the new total", () -> list(screen).getAdapter() != null
                && ((NyenweziPurchase) list(screen).getAdapter().getItem(0)).getTotalPaid() == 300000);
        assertTrue(screenText(row(list(screen), 0)).contains("Total Paid: N300,000.00\nBalance: N200,000.00"));
        JsonObject state = server.state();
        assertEquals(300000, state.getAsJsonArray("purchases").get(0).getAsJsonObject().get("TotalPaid").getAsDouble(), 0);
        assertEquals(100000, state.getAsJsonArray("purchasePayments").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        // The 100,000 leaves the wallet (250,000 → 150,000) and reaches the product account
        // (200,000 → 300,000).
        assertEquals(150000, balance(state, "1000000011"), 0);
        assertEquals(300000, balance(state, "1000000014"), 0);
    }

    @Test
    public void fundingTheWalletMovesMoneyFromAnotherAccountAndReloadsTheBalance() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        tap(screen.findViewById(R.id.rv_fund_account));
        View form = frame(screen);
        assertEquals("1000000011", text(form, R.id.tv_wallet_account));
        Spinner from = form.findViewById(R.id.sp_source_account);
        // The source spinner lists ada's other account with its 80,000 balance.
        assertEquals("1000000012 (N80,000.00)", from.getSelectedItem());
        type(form.findViewById(R.id.et_amount), "50000.00");
        tap(form.findViewById(R.id.rv_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        AlertDialog done = alertAfter(confirm);
        assertEquals("Your wallet has been funded.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // 250,000 + 50,000 = 300,000, while the source drops from 80,000 to 30,000.
        waitFor("the wallet to reload", () -> text(screen, R.id.tv_account_balance).equals("N300,000.00"));
        // After funding, the frame returns to the dashboard fragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof NyenweziDashboardFragment);
        JsonObject state = server.state();
        assertEquals(30000, balance(state, "1000000012"), 0);
        assertEquals(300000, balance(state, "1000000011"), 0);
    }

    @Test
    public void tappingAPurchaseShowsItsDetails() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        ListView list = list(screen);
        // performItemClick needs the row's view, so the list is laid out first through row.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        // Idling lets the details fragment's transaction run before the frame is read.
        idle();
        assertEquals("Green Acres Estate plot\n1 Plot(s)\nPlot Number: B-4\n02/03/2026 10:15 AM\nProduct Account: 1000000014\n"
                + "Amount Due: N500,000.00\nDiscount: N0.00\nTotal Paid: N200,000.00\nBalance: N300,000.00\n", screenText(frame(screen)));
    }

    @Test
    public void contactAndRentalPolicyScreens() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        tap(screen.findViewById(R.id.tv_policy));
        NyenweziPolicyActivity policy = next(screen, NyenweziPolicyActivity.class);
        assertEquals("Rental Policy", policy.getSupportActionBar().getTitle());
        // The policy states the 45% no-rent discount, the rate the full-payment test relies on.
        assertTrue(screenText(policy.findViewById(R.id.drawer)).contains("No Rent: you get a 45% discount on the price instead."));

        drawer(policy, R.id.lnk_contact_us);
        ContactNyenweziActivity contact = next(policy, ContactNyenweziActivity.class);
        assertEquals("Contact Us", contact.getSupportActionBar().getTitle());
        tap(contact.findViewById(R.id.lnk_site));
        Intent site = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.estate.example", site.getDataString());
    }

    // ---- error paths

    @Test
    public void purchaseChecksStopBeforeAnyMoneyMoves() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        tap(row(list(screen), 0).findViewById(R.id.rv_buy));
        View form = frame(screen);
        TextView amount = form.findViewById(R.id.et_amount_paid);
        tap(form.findViewById(R.id.rb_partial));
        tap(form.findViewById(R.id.rv_submit));
        // Both errors of the plots field appear together, joined by a newline.
        assertEquals("This field is required\nInvalid number of plot", String.valueOf(((TextView) form.findViewById(R.id.et_plots)).getError()));
        assertEquals("This field is required", String.valueOf(((TextView) form.findViewById(R.id.et_plotnumber)).getError()));

        type(form.findViewById(R.id.et_plots), "1");
        type(form.findViewById(R.id.et_plotnumber), "A-12");
        // Each pair is an amount and its expected error: 600,000 exceeds the 500,000 due, and
        // 50,000 is under the 100,000 smallest partial payment.
        String[][] cases = {{"600000.00", "Please enter amount equal or less than amount due"}, {"50000.00", "You cannot pay less than N100,000.00"}};
        for (String[] c : cases) {
            type(amount, c[0]);
            tap(form.findViewById(R.id.rv_submit));
            assertEquals(c[1], String.valueOf(amount.getError()));
        }
        type(amount, "300000.00");
        tap(form.findViewById(R.id.rv_submit));
        // 300,000 passes the form but exceeds the 250,000 wallet, so the refusal comes after
        // confirming and no purchase is recorded.
        AlertDialog refused = confirmAndWait(dialog(), R.id.rv_c_submit);
        assertEquals("Your wallet balance is not enough. Please fund your wallet and try again.", message(refused));
        assertEquals(0, server.state().getAsJsonArray("purchases").size());
    }

    @Test
    public void switchingBackToFullPaymentKeepsTheDiscount() throws Exception {
        server = start(data -> { });
        View form = buy(wallet(), 0);
        tap(form.findViewById(R.id.rb_partial));
        tap(form.findViewById(R.id.rb_full));
        tap(form.findViewById(R.id.rv_submit));
        assertNull(((TextView) form.findViewById(R.id.et_amount_paid)).getError());
        // Full payment without rent takes 45% off: 500,000 × 0.55 = 275,000.
        assertEquals("N275,000.00", text(dialog().getWindow().getDecorView(), R.id.tv_c_amount_paid));
    }

    @Test
    public void aPurchaseWhoseWalletDebitFailsTakesBackTheCredit() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        // ada spends from her wallet elsewhere after the screen showed its balance.
        new AltefenService(new AltefenPref(screen), new RestServiceClient("test")).DebitCustomer("1000000011", 100000, 0, "Shop");
        tap(buy(screen, 1).findViewById(R.id.rv_submit));
        // The outside debit left 150,000, so the purchase's wallet debit fails.
        assertEquals("Insufficient funds in account 1000000011.", message(confirmAndWait(dialog(), R.id.rv_c_submit)));
        JsonObject state = server.state();
        assertEquals(150000, balance(state, "1000000011"), 0);
        // The purchase record exists but its product account is back at 0, so the credit made
        // first was taken back.
        assertEquals(0, balance(state, state.getAsJsonArray("purchases").get(0).getAsJsonObject().get("ProductAccountNumber").getAsString()), 0);
    }

    @Test
    public void aPaymentWhoseCreditFailsReversesTheDebit() throws Exception {
        // The purchase points at an account the server does not have, so the credit fails after
        // the wallet debit.
        server = serverWithAPurchase(data -> data.getAsJsonArray("purchases").get(0).getAsJsonObject().addProperty("ProductAccountNumber", "1000000099"));
        MyPurchaseListActivity screen = purchases(wallet());
        tap(row(list(screen), 0).findViewById(R.id.rv_pay));
        type(frame(screen).findViewById(R.id.et_amount_paid), "100000.00");
        tap(frame(screen).findViewById(R.id.rv_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Account 1000000099 not found.", message(alertAfter(confirm)));
        // Polled, since the reversal may land after the error dialog shows; the wallet returns to
        // its seeded 250,000.
        waitFor("the debit reversed", () -> balance(server.state(), "1000000011") == 250000);
    }

    @Test
    public void withoutAWalletMyPurchasesOffersToBuy() throws Exception {
        // Changes the offering of the fifth seeded account; with that, My Purchases shows its
        // placeholder.
        server = start(data -> data.getAsJsonArray("Accounts").get(4).getAsJsonObject().addProperty("OfferingId", 2));
        MyPurchaseListActivity screen = purchases(wallet());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_place_holder).getVisibility());
    }

    @Test
    public void paymentChecksTheAmountAndTheWalletBalance() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        tap(row(list(screen), 0).findViewById(R.id.rv_pay));
        View form = frame(screen);
        TextView amount = form.findViewById(R.id.et_amount_paid);
        tap(form.findViewById(R.id.rv_submit));
        assertEquals("This field is required", String.valueOf(amount.getError()));
        // Empty and zero amounts are caught on the form before any request.
        type(amount, "0.00");
        tap(form.findViewById(R.id.rv_submit));
        assertEquals("Invalid amount", String.valueOf(amount.getError()));
        // 260,000 is within the 300,000 due but over the 250,000 wallet, so the wallet check
        // refuses it and no payment is recorded.
        type(amount, "260000.00");
        tap(form.findViewById(R.id.rv_submit));
        assertEquals("Your wallet balance is not enough. Please fund your wallet and try again.", message(alert()));
        assertEquals(0, server.state().getAsJsonArray("purchasePayments").size());
    }

    @Test
    public void fundingWithMoreThanTheSourceHoldsIsRefusedAndNothingMoves() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        tap(screen.findViewById(R.id.rv_fund_account));
        // 90,000 is more than the 80,000 the source holds; the server refuses and both balances
        // stay as seeded.
        type(frame(screen).findViewById(R.id.et_amount), "90000.00");
        tap(frame(screen).findViewById(R.id.rv_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Insufficient funds in account 1000000012.", message(alertAfter(confirm)));
        JsonObject state = server.state();
        assertEquals(80000, balance(state, "1000000012"), 0);
        assertEquals(250000, balance(state, "1000000011"), 0);
    }

    @Test
    public void aPurchaseThatFailsLeavesTheIdleTimeoutWorking() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        View form = buy(screen, 1);
        tap(form.findViewById(R.id.rv_submit));
        Dialog confirm = dialog();
        // The server goes down between the form and the confirm, so only the purchase request
        // fails to connect; the field is nulled so tearDown does not stop it again.
        server.stop();
        server = null;
        assertEquals("Connection refused", message(confirmAndWait(confirm, R.id.rv_c_submit)));
        idleTimeoutEnds(screen);
    }

    @Test
    public void aReceiptThatFailsLeavesTheIdleTimeoutWorking() throws Exception {
        server = start(data -> { });
        NyenweziDashboardActivity screen = wallet();
        tap(buy(screen, 1).findViewById(R.id.rv_submit));
        // Every write throws, so the receipt fails after the purchase has succeeded.
        shadowOf(screen.getContentResolver()).registerOutputStream(RECEIPT, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        AlertDialog done = confirmAndWait(dialog(), R.id.rv_c_submit);
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(alertAfter(done)).endsWith("No space left on device"));
        // The wallet ends at 0: the purchase of product 1 took the full 250,000 even though the
        // receipt failed.
        assertEquals(0, balance(server.state(), "1000000011"), 0);
        idleTimeoutEnds(screen);
    }

    @Test
    public void closingThePaymentSuccessLeavesTheIdleTimeoutWorking() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        tap(row(list(screen), 0).findViewById(R.id.rv_pay));
        type(frame(screen).findViewById(R.id.et_amount_paid), "100000.00");
        tap(frame(screen).findViewById(R.id.rv_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The negative button closes the success dialog instead of the positive one.
        press(alertAfter(confirm), DialogInterface.BUTTON_NEGATIVE);
        idleTimeoutEnds(screen);
    }

    @Test
    public void aPaymentThatFailsLeavesTheIdleTimeoutWorking() throws Exception {
        server = serverWithAPurchase();
        MyPurchaseListActivity screen = purchases(wallet());
        tap(row(list(screen), 0).findViewById(R.id.rv_pay));
        View form = frame(screen);
        type(form.findViewById(R.id.et_amount_paid), "100000.00");
        tap(form.findViewById(R.id.rv_submit));
        // The server stops after the form is submitted but before the confirm, so only the payment
        // request fails.
        server.stop();
        server = null;
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Connection refused", message(alertAfter(confirm)));
        idleTimeoutEnds(screen);
    }
}
