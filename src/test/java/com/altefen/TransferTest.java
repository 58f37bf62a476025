/*
 * Exercises fund transfers from the logged-in customer's accounts: to own accounts, to another
 * customer, to other banks by either of two routes chosen by the client setting, and through the
 * receipt viewer. transferFrom starts the stub with optional seed edits and logs in. It then waits
 * for the customer's details, opens the transfer screen from the drawer and taps a source row,
 * storing the screen for the helpers. A transfer runs lookUp, amount, then a token or PIN through
 * submit, which confirms and returns the closing alert. Balances and postings are read back from
 * server.state(), and error tests check reversals and that rotation leaves no loader showing.
 */
package com.altefen;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altefen.activity.FundTransferActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.ReceiptViewerActivity;
import com.altefen.bean.ClientSetting;
import com.altefen.fragment.AltefenPref;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/**
 * Transfers started from the drawer's transfer item: between own accounts, to another customer,
 * to another bank through Magtipon or NIBSS, and the receipt they offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private StubServer server;
    /**
     * The transfer screen the current test drives. view(), tapRow, receipt and close read it, so
     * transferFrom or the test must set it first.
     */
    private FundTransferActivity screen;

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Ada logs in, opens the drawer's transfers and taps her account at the given row. */
    private void transferFrom(int row, Consumer<JsonObject> data) throws Exception {
        server = StubServer.start(data);
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        AltefenPref pref = new AltefenPref(app());
        // The phone number and PIN flag are stored in the background after login. Waiting for both
        // means the transfer screen opens with them in place.
        waitFor("the customer's details", () -> pref.getBasicCustomerInfo().getPhone() != null && pref.getCustomerHasPin());
        // When the seed marks the PIN as temporary, the dashboard starts a PIN-change screen.
        // Taking that intent off the queue lets next() find the transfer screen behind it.
        if (pref.getCustomerHasTemporyPin()) {
            shadowOf(home).getNextStartedActivity(); // the PIN change the dashboard asks for, put off
        }
        drawer(home, R.id.lnk_transfers_funds);
        screen = next(home, FundTransferActivity.class);
        // Row 0 is account 1000000011, which most tests debit from its starting 250,000.
        tapRow(R.id.list, row);
    }

    private void transferFrom(int row) throws Exception {
        // An empty seed leaves the stub's data unchanged.
        transferFrom(row, data -> { });
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    /** Waits for the list's rows and taps one. */
    private void tapRow(int listId, int row) {
        ListView list = view(listId);
        waitFor("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // Here the row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** Types an account number and waits for the name looked up for it. */
    private String lookUp(String accountNumber, int labelId) {
        type(view(R.id.et_bank_account_number), accountNumber);
        TextView label = view(labelId);
        // The name label becomes visible and filled only after the lookup returns, so the wait
        // checks both.
        waitFor("the account's name", () -> label.getVisibility() == View.VISIBLE && label.getText().length() > 0);
        return label.getText().toString();
    }

    /** Types the amount (the field groups it) and a narration, then Continue. */
    private void amount(int amountId, String digits, int narrationId) {
        type(view(amountId), digits);
        type(view(narrationId), "Rent");
        tap(view(R.id.bt_continue));
    }

    /** The token of the latest SMS, once it is sent. */
    private String smsToken() {
        // The status line shows once the SMS is sent. The stub records each message in its sms
        // array, and the token is the four digits in the latest one.
        waitFor("the token's SMS", () -> view(R.id.tv_token_send_status).getVisibility() == View.VISIBLE);
        JsonArray sms = server.state().getAsJsonArray("sms");
        JsonObject last = sms.get(sms.size() - 1).getAsJsonObject();
        assertEquals("08031234567", last.get("PhoneNumber").getAsString());
        Matcher m = Pattern.compile("token is (\\d{4})").matcher(last.get("Message").getAsString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Types the token or PIN, taps Submit, confirms, and returns the alert that ends it. */
    private AlertDialog submit(int fieldId, String code) {
        type(view(fieldId), code);
        // Any alert already showing is remembered, so alertAfter waits for a new one instead of
        // returning it.
        AlertDialog before = alert();
        tap(view(R.id.bt_submit));
        AlertDialog confirm = alertAfter(before);
        assertEquals("Confirm Transaction", String.valueOf(shadowOf(confirm).getTitle()));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The alert after the confirmation is the outcome, either success or an error.
        return alertAfter(confirm);
    }

    /**
     * Unlike submit, no confirmation is expected: a refused code brings its alert straight after
     * the tap.
     */
    private AlertDialog refused(int fieldId, String code) {
        type(view(fieldId), code);
        AlertDialog before = alert();
        tap(view(R.id.bt_submit));
        return alertAfter(before);
    }

    private void useMagtipon() {
        AltefenPref pref = new AltefenPref(app());
        ClientSetting setting = pref.getClientSetting();
        // With the NIBSS client off, other-bank transfers go the way useMagtipon names, with its
        // own lookup, fee and receipt.
        setting.setUseNIBSSClient(false);
        pref.setClientSetting(setting);
    }

    /** Ada's transfer of N100,000 through Magtipon to the account looked up, ready for its token. */
    private void magtiponTransferTo(String accountNumber) throws Exception {
        transferFrom(0);
        useMagtipon();
        tap(view(R.id.rl_to_other_banks));
        lookUp(accountNumber, R.id.tv_account_name_label);
        amount(R.id.et_amount_ob, "100000", R.id.et_write_narration);
    }

    private static void pinOn(JsonObject data) {
        // Setting the first NibssSettings value to TRUE makes the screen ask for the transaction
        // PIN instead of sending an SMS token.
        data.getAsJsonArray("NibssSettings").get(0).getAsJsonObject().addProperty("SettingsValue", "TRUE");
    }

    private JsonObject account(String number) {
        for (JsonElement a : server.state().getAsJsonArray("Accounts")) {
            if (a.getAsJsonObject().get("AccountNumber").getAsString().equals(number)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + number);
    }

    private double balance(String number) {
        return account(number).get("Balance").getAsDouble();
    }

    private int entries() {
        return server.state().getAsJsonArray("entries").size();
    }

    private void waitForBalance(String number, double expected) {
        // Polls within a thousandth, because reversals are posted in the background after the
        // error alert.
        waitFor(number + " at " + expected, () -> Math.abs(balance(number) - expected) < 0.001);
    }

    /** The dashboard the transfer returns to, showing the main account's balance. */
    private void backHomeShowing(Activity from, String balance) {
        IbankDashboardActivity home = next(from, IbankDashboardActivity.class);
        TextView shown = home.findViewById(R.id.tv_account_balance);
        waitFor("the balance " + balance, () -> shown.getText().toString().equals(balance));
    }

    /** Taps the success alert's Generate Receipt and returns the receipt viewer it opens. */
    private ReceiptViewerActivity receipt(AlertDialog done) {
        assertEquals("Generate Receipt", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        ReceiptViewerActivity viewer = next(screen, ReceiptViewerActivity.class);
        // A short idle lets the viewer's posted work run before its views are read.
        idleFor(Duration.ofMillis(100));
        return viewer;
    }

    /** Taps the viewer's Close: it hands back to the transfer, which returns to the dashboard. */
    private void close(ReceiptViewerActivity viewer, String balance) {
        tap(viewer.findViewById(R.id.btn_close));
        assertTrue(viewer.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so receiveResult
        // delivers it to the transfer screen as the system would.
        shadowOf(screen).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        backHomeShowing(screen, balance);
    }

    // ---- the jobs

    @Test
    public void aBankWithoutAStoredNameStillOffersTransfers() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        // With an empty stored name, the label keeps its wording with a blank where the name goes.
        new AltefenPref(app()).setBankName("");
        drawer(home, R.id.lnk_transfers_funds);
        screen = next(home, FundTransferActivity.class);
        tapRow(R.id.list, 0);
        assertEquals("To .  Customer", ((TextView) view(R.id.tv_transfer_to_other_customer)).getText().toString());
    }

    @Test
    public void ownAccountsDebitThenCreditAndTheDashboardShowsIt() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_own_account));
        tapRow(R.id.list, 0);
        // The first destination row is refused with a Not Allowed alert, while row 1 is accepted
        // after it is dismissed.
        assertEquals("Not Allowed", String.valueOf(shadowOf(alert()).getTitle()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        tapRow(R.id.list, 1);

        // Typed 100000 is 1,000.00, so the source falls from 250,000 to 249,000 and the target
        // rises by 1,000 to 81,000.
        type(view(R.id.et_amount), "100000");
        type(view(R.id.et_remark), "To current");
        tap(view(R.id.bt_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertAfter(confirm);
        assertEquals("The transfer was successful.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);

        assertEquals(249000, balance("1000000011"), 0.001);
        assertEquals(81000, balance("1000000012"), 0.001);
        // The dashboard then shows the source's new balance with the N prefix and grouping.
        backHomeShowing(screen, "N249,000.00");
    }

    @Test
    public void anotherCustomerWithTheSmsTokenWrongTokenRefusedResendWorks() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_other_customer));
        assertEquals("Bayo Adewale ", lookUp("1000000021", R.id.tv_name_label));
        amount(R.id.et_amount, "250000", R.id.et_narration);
        // Typed 250000 appears in the summary as 2,500.00.
        assertEquals("2,500.00", ((TextView) view(R.id.et_sum_amount)).getText().toString());
        assertEquals("1000000021", ((TextView) view(R.id.et_sum_to_account_number)).getText().toString());
        String first = smsToken();

        // The code is 1000 unless that is the real token, in which case 1001, so it is always
        // wrong.
        String other = first.equals("1000") ? "1001" : "1000";
        AlertDialog wrong = refused(R.id.et_token, other);
        assertEquals("Invalid Token", String.valueOf(shadowOf(wrong).getTitle()));
        press(wrong, DialogInterface.BUTTON_POSITIVE);
        // A code far longer than four digits is refused the same way. Neither attempt moves money,
        // as the balance check after shows.
        AlertDialog tooLong = refused(R.id.et_token, other + "0000000");
        assertEquals("Invalid Token", String.valueOf(shadowOf(tooLong).getTitle()));
        press(tooLong, DialogInterface.BUTTON_POSITIVE);
        assertEquals(250000, balance("1000000011"), 0.001);

        tap(view(R.id.bt_refresh_token));
        // The wait excludes only the first refusal; the second was dismissed, and alert() returns
        // only a showing alert.
        AlertDialog resent = alertAfter(wrong);
        assertEquals("Token resent.", message(resent));
        press(resent, DialogInterface.BUTTON_POSITIVE);
        // The stub now holds two SMS, the first token and the resent one. smsToken reads the
        // latest.
        assertEquals(2, server.state().getAsJsonArray("sms").size());
        AlertDialog done = submit(R.id.et_token, smsToken());

        assertEquals("The transfer was successful.", message(done));
        // 2,500.00 moves: the source goes from 250,000 to 247,500, and the target from 120,000 to
        // 122,500.
        assertEquals(247500, balance("1000000011"), 0.001);
        assertEquals(122500, balance("1000000021"), 0.001);
        // The negative button dismisses without a receipt, and the screen returns to the
        // dashboard.
        press(done, DialogInterface.BUTTON_NEGATIVE);
        backHomeShowing(screen, "N247,500.00");
    }

    @Test
    public void anotherCustomerWithTheTransactionPinWrongPinRefused() throws Exception {
        transferFrom(0, TransferTest::pinOn);
        tap(view(R.id.rl_to_other_customer));
        lookUp("1000000021", R.id.tv_name_label);
        amount(R.id.et_amount, "100000", R.id.et_narration);
        // With the PIN on, the PIN row replaces the token row and no SMS is sent.
        assertEquals(View.GONE, view(R.id.rl_token).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_pin).getVisibility());
        assertEquals(0, server.state().getAsJsonArray("sms").size());

        // A wrong PIN still passes through the confirmation. The refusal comes afterwards, and
        // nothing is debited.
        AlertDialog wrong = submit(R.id.et_transaction_pin, "9999");
        assertEquals("Invalid transaction PIN!", message(wrong));
        assertEquals(250000, balance("1000000011"), 0.001);
        press(wrong, DialogInterface.BUTTON_POSITIVE);

        AlertDialog done = submit(R.id.et_transaction_pin, "1234");
        assertEquals("The transfer was successful.", message(done));
        assertEquals(249000, balance("1000000011"), 0.001);
        assertEquals(121000, balance("1000000021"), 0.001);
    }

    @Test
    public void anotherBankThroughMagtiponDebitsAmountAndFeeAndOffersTheReceipt() throws Exception {
        transferFrom(0);
        useMagtipon();
        tap(view(R.id.rl_to_other_banks));
        assertEquals("CHINEDU EZE", lookUp("0690000031", R.id.tv_account_name_label));
        amount(R.id.et_amount_ob, "100000", R.id.et_write_narration);
        assertEquals("CHINEDU EZE", ((TextView) view(R.id.et_sum_to_account_name)).getText().toString());
        AlertDialog done = submit(R.id.et_token, smsToken());

        assertEquals("The transfer was successful.", message(done));
        assertEquals(248900, balance("1000000011"), 0.001); // 1,000 and the fee of 100
        assertEquals(1060, balance("9000000001"), 0.001);    // the 3Line GL: all but the bank's income
        // 1,060 plus 40 is 1,100, the amount and its fee together, split between the two ledger
        // accounts.
        assertEquals(40, balance("9000000003"), 0.001);
        // The stub keys its payments by request, and the test reads the first entry.
        JsonObject paid = server.state().getAsJsonObject("magtiponPayments").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("0690000031", paid.get("Beneficiary").getAsString());
        assertEquals("044", paid.get("Code").getAsString());
        assertEquals(1000, paid.get("Amount").getAsDouble(), 0.001);

        ReceiptViewerActivity viewer = receipt(done);
        assertEquals("Magtipon Transfer", ((TextView) viewer.findViewById(R.id.tv_transaction_type)).getText().toString());
        assertEquals("ACCESS BANK", ((TextView) viewer.findViewById(R.id.tv_benficiary_bank)).getText().toString());
        close(viewer, "N248,900.00");
    }

    @Test
    public void anotherBankThroughNibssDebitsTheOriginatorAndItsReceiptIsThePdf() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_other_banks));
        // Spinner position 2 is the bank the later check expects to carry destination code 058.
        assertEquals("FUNKE ADEYEMI", lookUpAtBank(2, "0123456789"));
        amount(R.id.et_amount_ob, "300000", R.id.et_write_narration);
        AlertDialog done = submit(R.id.et_token, smsToken());

        // This route reports success with the single word Successful instead of the sentence the
        // other routes use.
        assertEquals("Successful", message(done));
        assertEquals(247000, balance("1000000011"), 0.001);
        // 3,000.00 leaves the source, from 250,000 to 247,000, and is credited to ledger
        // 9000000004.
        assertEquals(3000, balance("9000000004"), 0.001);
        JsonObject nip = server.state().getAsJsonArray("nipTransfers").get(0).getAsJsonObject();
        assertEquals("058", nip.get("DestinationInstitutionCode").getAsString());
        assertEquals("FUNKE ADEYEMI", nip.get("BeneficiaryAccountName").getAsString());

        ReceiptViewerActivity viewer = receipt(done);
        // This route's receipt is a PDF written under trans_Receipt in the viewer's cache. The
        // test expects one file larger than 1,000 bytes.
        File[] pdfs = new File(viewer.getCacheDir(), "trans_Receipt").listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().endsWith(".pdf") && pdfs[0].length() > 1000);
    }

    private String lookUpAtBank(int position, String accountNumber) {
        Spinner banks = view(R.id.spinner_bank);
        // The bank list arrives in the background, so the wait runs until it has an entry at the
        // wanted position.
        waitFor("the bank list", () -> banks.getAdapter() != null && banks.getAdapter().getCount() > position);
        banks.setSelection(position);
        idle();
        return lookUp(accountNumber, R.id.tv_account_name_label);
    }

    @Test
    public void theReceiptShowsEveryFieldSharesSavesAndCloses() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_other_banks));
        lookUpAtBank(0, "0690000031");
        // Typed 150050 is 1,500.50, shown on the receipt as NGR1,500.50. It leaves 250,000 less
        // 1,500.50, which is 248,499.50.
        amount(R.id.et_amount_ob, "150050", R.id.et_write_narration);
        ReceiptViewerActivity viewer = receipt(submit(R.id.et_token, smsToken()));

        String shown = screenText(viewer.findViewById(R.id.rl_image));
        // The source account is shown as xxx followed by its last seven digits, and each receipt
        // field appears on its own line.
        assertTrue(shown, shown.matches("(?s)Ada\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M\nNIP Transfer\nNGR1,500.50\n"
                + "xxx0000011\nAda Okafor \n0690000031\nCHINEDU EZE\nACCESS BANK\nRent\n"
                + "For further enquiries, please send an email to care@bank.example or call 0800 000 0000\n"));

        // Share writes a PNG to the cache and sends it with ACTION_SEND through the app's file
        // provider.
        tap(viewer.findViewById(R.id.btn_share));
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.altefen.fileprovider", png.getAuthority());
        assertTrue(png.getPath().matches("/cache/transactionreceipt_.*\\.png"));
        assertTrue(new File(viewer.getCacheDir(), png.getLastPathSegment()).length() > 100);

        ByteArrayOutputStream pictures = new ByteArrayOutputStream(); // the device's picture store
        // The output stream is registered for the first image row's URI, so the bytes the save
        // writes can be read back.
        shadowOf(viewer.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), pictures);
        tap(viewer.findViewById(R.id.btn_save));
        assertEquals("File saved successfully", ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("transactionreceipt_.*\\.png"));
        // A PNG file starts with one signature byte followed by the letters PNG.
        assertEquals("PNG", new String(pictures.toByteArray(), 1, 3));

        close(viewer, "N248,499.50");
        // Closing the viewer removes the shared PNG from the cache.
        assertFalse(new File(viewer.getCacheDir(), png.getLastPathSegment()).exists());
    }

    // ---- the error paths

    @Test
    public void aTemporaryPinBlocksTheTransfer() throws Exception {
        transferFrom(0, data -> {
            pinOn(data);
            // With PIN mode on, the first customer's PIN is marked temporary, so the screen shows
            // its warning.
            data.getAsJsonArray("Customers").get(0).getAsJsonObject().addProperty("IsTemporaryPin", true);
        });
        tap(view(R.id.rl_to_other_customer));
        lookUp("1000000021", R.id.tv_name_label);
        amount(R.id.et_amount, "100000", R.id.et_narration);
        assertEquals(View.VISIBLE, view(R.id.tv_temp_pin_warning).getVisibility());
        type(view(R.id.et_transaction_pin), "1234");
        int before = entries();
        tap(view(R.id.bt_submit));
        // After a second of idle time there is no alert and no new ledger entry, so the submit
        // sent nothing through.
        idleFor(Duration.ofSeconds(1));
        assertNull(alert());
        assertEquals(before, entries());
    }

    @Test
    public void moreThanTheBalanceIsRefusedAndNothingPosted() throws Exception {
        // Row 2 is account 1000000013, holding 10,000. Typed 2000000 is 20,000.00, which is more
        // than it holds.
        transferFrom(2);
        tap(view(R.id.rl_to_own_account));
        tapRow(R.id.list, 0);
        int before = entries();
        type(view(R.id.et_amount), "2000000");
        tap(view(R.id.bt_submit));
        AlertDialog confirm = alert();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog error = alertAfter(confirm);
        assertEquals("Insufficient funds in account 1000000013.", message(error));
        assertEquals(before, entries());
        assertEquals(10000, balance("1000000013"), 0.001);
    }

    @Test
    public void aFailedCreditReversesTheDebitToAnotherCustomerAndBetweenOwnAccounts() throws Exception {
        transferFrom(0, data -> {
            // Gson's JsonParser accepts this lenient form with unquoted keys and single quotes.
            // Two closed accounts are seeded, one of the customer's own and one of customer 2.
            data.getAsJsonArray("Accounts").add(JsonParser.parseString("{ObjectID: 14, AccountNumber: '1000000014', CustomerId: 1, OfferingId: 1, Status: 'Closed'}"));
            data.getAsJsonArray("Accounts").add(JsonParser.parseString("{ObjectID: 23, AccountNumber: '1000000023', CustomerId: 2, OfferingId: 1, Status: 'Closed'}"));
        });
        tap(view(R.id.rl_to_other_customer));
        lookUp("1000000023", R.id.tv_name_label);
        amount(R.id.et_amount, "100000", R.id.et_narration);
        AlertDialog error = submit(R.id.et_token, smsToken());
        assertEquals("Account 1000000023 is not active.", message(error));
        // One reversal is awaited before the error is dismissed. waitForReversals also checks that
        // the source is back at 250,000.
        waitForReversals(1);
        press(error, DialogInterface.BUTTON_POSITIVE);

        screen.onBackPressed();
        idle();
        tap(view(R.id.rl_to_own_account));
        // Row 3 of the own-account list is the seeded closed account 1000000014.
        tapRow(R.id.list, 3);
        type(view(R.id.et_amount), "100000");
        tap(view(R.id.bt_submit));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // alertAfter(error) works here because the earlier error was dismissed and no longer
        // counts as showing.
        assertEquals("Account 1000000014 is not active.", message(alertAfter(error)));
        waitForReversals(2);
    }

    /** Waits until the given number of debits of the source have been reversed, its balance whole again. */
    private void waitForReversals(int count) {
        waitFor(count + " reversals", () -> {
            int n = 0;
            for (JsonElement e : server.state().getAsJsonArray("entries")) {
                // An entry counts as a reversal when its ReversalOf is not JSON null.
                n += e.getAsJsonObject().get("ReversalOf").isJsonNull() ? 0 : 1;
            }
            return n == count;
        });
        assertEquals(250000, balance("1000000011"), 0.001);
    }

    @Test
    public void aRefusedMagtiponTransferReversesBothPostings() throws Exception {
        // The test expects the stub to refuse a payment to this beneficiary.
        magtiponTransferTo("4500000000");
        AlertDialog error = submit(R.id.et_token, smsToken());

        assertEquals("Transaction refused by the biller.", message(error));
        waitForBalance("1000000011", 250000);
        // Both postings are undone: the source gets back 1,100 and the ledger returns to 0.
        waitForBalance("9000000001", 0);
        assertEquals(0, balance("9000000003"), 0.001);
        press(error, DialogInterface.BUTTON_POSITIVE);
        backHomeShowing(screen, "N250,000.00");
    }

    @Test
    public void editingTheNumberOrChangingTheBankAfterTheLookUpAsksForANewOne() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_other_customer));
        lookUp("1000000021", R.id.tv_name_label);
        // A nine-digit number after a successful lookup disables Continue until a new lookup
        // succeeds.
        type(view(R.id.et_bank_account_number), "100000002");
        assertFalse(view(R.id.bt_continue).isEnabled());

        screen.onBackPressed();
        idle();
        tap(view(R.id.rl_to_other_banks));
        lookUpAtBank(2, "0123456789");
        type(view(R.id.et_bank_account_number), "012345678");
        assertFalse(view(R.id.bt_continue).isEnabled());
        lookUp("0123456789", R.id.tv_account_name_label);
        assertTrue(view(R.id.bt_continue).isEnabled());
        ((Spinner) view(R.id.spinner_bank)).setSelection(0); // the same number at another bank
        // Passing null makes alertAfter return the first alert that shows.
        AlertDialog notFound = alertAfter(null);
        assertEquals("Not Found", String.valueOf(shadowOf(notFound).getTitle()));
        assertFalse(view(R.id.bt_continue).isEnabled());
    }

    /** The device rotates just as the step starts: the screen is made anew before the step's result comes back. */
    private void rotatedAsItStarts(Runnable step) {
        step.run();
        screen.recreate(); // posted, so it runs before the step's result
        idle();
        // tasksEnd lets the background work finish and its result run against the recreated
        // screen.
        tasksEnd();
    }

    private static boolean aLoaderShows() {
        // A ProgressDialog still showing after the rotation is the leftover loader these tests
        // rule out.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void aRefusedMagtiponTransferIsStillReversedWhenTheDeviceRotates() throws Exception {
        magtiponTransferTo("4500000000");
        type(view(R.id.et_token), smsToken());
        tap(view(R.id.bt_submit));
        // The confirmation's positive button is clicked inside the step, so the rotation follows
        // it at once.
        rotatedAsItStarts(() -> alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        waitForBalance("1000000011", 250000);
        waitForBalance("9000000001", 0);
        assertFalse(aLoaderShows());
    }

    @Test
    public void rotatingWhileAnOwnTransferPostsClosesItsLoader() throws Exception {
        transferFrom(0);
        tap(view(R.id.rl_to_own_account));
        tapRow(R.id.list, 1);
        type(view(R.id.et_amount), "100000");
        tap(view(R.id.bt_submit));
        rotatedAsItStarts(() -> alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertFalse(aLoaderShows());
    }

    @Test
    public void rotatingWhileTheBanksLoadDoesNotCrash() throws Exception {
        transferFrom(0);
        rotatedAsItStarts(() -> view(R.id.rl_to_other_banks).performClick());
    }

    @Test
    public void rotatingWhileTheAccountsFailToLoadDoesNotCrash() throws Exception {
        transferFrom(0);
        // Stopping the stub makes the account load started by going back fail while the screen is
        // recreated.
        server.stop(); // the bank can't be reached
        rotatedAsItStarts(screen::onBackPressed);
    }

    @Test
    public void anUnansweredMagtiponTransferIsQueriedAndItsReceiptOffered() throws Exception {
        magtiponTransferTo("4600000000");
        AlertDialog done = submit(R.id.et_token, smsToken());

        assertEquals("The transfer was successful.", message(done));
        // The test expects the stub to leave this payment unanswered. The app's status query then
        // settles it as paid, so the balance is 248,900, as for an answered transfer.
        waitFor("the status query's log", () -> server.state().getAsJsonArray("logs").toString().contains("3Line TSQ RES(#0)"));
        assertEquals(248900, balance("1000000011"), 0.001);
        assertEquals("Generate Receipt", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
