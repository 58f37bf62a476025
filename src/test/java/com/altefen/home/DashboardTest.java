/*
 * Drives the client's home screens in Robolectric against a StubServer whose JSON state the tests
 * seed and then read back, logging in through the AppHost helpers before each check. Each test
 * starts its own server, sometimes with a seed edit, and tearDown stops it. The tests cover the
 * dashboard's account card and recent postings, the forced change of a temporary PIN, the
 * navigation drawer and the settings that hide its items, and the idle-session timer across a
 * logout and a second customer's log-in.
 */
package com.altefen.home;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.ChangeTransPinActivity;
import com.altefen.activity.CustomerProfileActivity;
import com.altefen.activity.DetailAccountActivity;
import com.altefen.activity.FundTransferActivity;
import com.altefen.activity.IbankAccountListActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.InvestmentAccountActivity;
import com.altefen.activity.LoanActivity;
import com.altefen.activity.LoginActivity;
import com.altefen.activity.SubAccountActivity;
import com.altefen.bean.ClientSetting;
import com.altefen.fragment.AirTimeFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.PayBillsFragment;
import com.altefen.tools.Common;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The client's home after the log-in: dashboard, drawer and session. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Set by each test's first line so tearDown can stop whichever server that test started.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so no server outlives its test.
        stop(server);
    }

    @Test
    public void dashboardShowsBankMainAccountAndLastFifteenDays() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        ListView transactions = home.findViewById(R.id.transactionlist);
        // The adapter is set only once the background refresh has returned, so this wait guards
        // every assertion that follows.
        waitFor("the transactions", () -> transactions.getAdapter() != null);

        assertEquals("Altefen Microfinance Bank", ((TextView) home.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("Savings", ((TextView) home.findViewById(R.id.tv_account_Type)).getText().toString());
        assertEquals("1000000011", ((TextView) home.findViewById(R.id.tv_account_number)).getText().toString());
        // Reads the seeded balance straight from the server state, so the formatted "N250,000.00"
        // below is checked against the same number.
        assertEquals(250000.0, Home.account(server.state(), "1000000011").get("Balance").getAsDouble(), 0);
        assertEquals("N250,000.00", ((TextView) home.findViewById(R.id.tv_account_balance)).getText().toString());
        // Only these two comments appear, each followed by "|" as Home.rows builds it; the test
        // name ties them to the last fifteen days of postings.
        assertEquals("School fees|Refund from shop|", Home.rows(transactions));

        // The card's intent carries the account's ObjectID, 11, not its number 1000000011.
        tap(home.findViewById(R.id.rv_view_main_account_details));
        Intent statement = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailAccountActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals("11", statement.getStringExtra("objectID"));
    }

    @Test
    public void theAccountCardTappedBeforeTheFirstRefreshOpensNothing() throws Exception {
        server = StubServer.start();
        LoginActivity login = loginScreen();
        submitLogin(login, "ada", "Ada#2026");
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        // Waiting for the started intent, not the activity, lets the executor be overridden before
        // the dashboard is created.
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The dashboard's refresh is held until after the tap.
        List<Runnable> held = new ArrayList<>();
        // From here each AsyncTask is added to held instead of running, so the dashboard comes up
        // with no main account loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        IbankDashboardActivity home = next(login, IbankDashboardActivity.class);
        tap(home.findViewById(R.id.rv_view_main_account_details));
        // With no account loaded yet, the card tap must start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The override is cleared before the held tasks are replayed on the thread pool, so any
        // tasks they start run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        TextView number = home.findViewById(R.id.tv_account_number);
        // Polls the account number because the replayed refresh fills the card later on the main
        // looper.
        waitFor("the main account", () -> "1000000011".contentEquals(number.getText()));
        tap(home.findViewById(R.id.rv_view_main_account_details));
        assertEquals("11", shadowOf(home).getNextStartedActivity().getStringExtra("objectID"));
    }

    @Test
    public void aTemporaryPinMustBeChangedFirst() throws Exception {
        // Marks customer 1 as holding a temporary PIN, which makes the dashboard open the
        // change-PIN screen on its own.
        server = StubServer.start(data -> Home.customer(data, 1).addProperty("IsTemporaryPin", true));
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        waitFor("the PIN check", () -> shadowOf(home).peekNextStartedActivity() != null);
        ChangeTransPinActivity change = next(home, ChangeTransPinActivity.class);
        assertEquals("Change your temporary PIN", String.valueOf(change.getSupportActionBar().getTitle()));

        // 1234 is the seeded PIN, changed to 5678 with a matching confirmation.
        Home.changePin(change, "1234", "5678", "5678");
        press(alertAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        // Both the local preference and the server flag must clear, or the next log-in would ask
        // again.
        assertFalse(new AltefenPref(app()).getCustomerHasTemporyPin());
        assertEquals("5678", Home.customer(server.state(), 1).get("Pin").getAsString());
        assertFalse(Home.customer(server.state(), 1).get("IsTemporaryPin").getAsBoolean());
    }

    @Test
    public void everyDrawerItemOpensItsScreen() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        NavigationView navigation = home.findViewById(R.id.navigation_view);
        assertEquals("Ada O.", ((TextView) navigation.getHeaderView(0).findViewById(R.id.tv_login_fullname)).getText().toString());
        // items and screens are parallel arrays: the drawer item at each index must open the
        // activity at the same index, so both must be edited together.
        int[] items = {R.id.myprofile, R.id.lnk_accounts, R.id.lnk_transfers_funds, R.id.lnk_sub_account,
                R.id.lnk_investment_account, R.id.lnk_loans, R.id.lnk_home};
        Class<?>[] screens = {CustomerProfileActivity.class, IbankAccountListActivity.class, FundTransferActivity.class,
                SubAccountActivity.class, InvestmentAccountActivity.class, LoanActivity.class, IbankDashboardActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            Activity screen = next(home, screens[i].asSubclass(Activity.class));
            // Each new screen marks the item that opened it as checked in its own drawer.
            assertTrue(((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().findItem(items[i]).isChecked());
            // The dashboard stays alive only for index 0; from index 1 on it must be finishing
            // once the item is chosen.
            assertEquals(i > 0, home.isFinishing()); // the profile comes back here
        }
        // Airtime and bill payment swap a fragment into the dashboard's frame instead of starting
        // an activity.
        drawer(home, R.id.airtime);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AirTimeFragment);
        drawer(home, R.id.bill_payment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PayBillsFragment);

        // The toolbar's home action starts the dashboard again.
        shadowOf(home).clickMenuItem(R.id.action_home);
        assertEquals(IbankDashboardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsTheSettingsTurnOffAreHidden() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        AltefenPref pref = new AltefenPref(app());
        // The settings change after the log-in, so only screens built afterwards read them; the
        // accounts list opened next is checked, not the dashboard.
        ClientSetting setting = pref.getClientSetting();
        setting.setDisableAirtime(true);
        setting.setDisablePaybill(true);
        setting.setEnableCreateLoan(false);
        setting.setAllowCustomerSubAccount(false);
        setting.setShowInvestmentButton(false);
        pref.setClientSetting(setting);
        drawer(home, R.id.lnk_accounts);
        Menu menu = ((NavigationView) next(home, IbankAccountListActivity.class).findViewById(R.id.navigation_view)).getMenu();
        // Each of these five items is tied to one of the settings just changed.
        for (int hidden : new int[] {R.id.airtime, R.id.bill_payment, R.id.lnk_loans, R.id.lnk_sub_account, R.id.lnk_investment_account}) {
            assertFalse(menu.findItem(hidden).isVisible());
        }
        // Items with no setting of their own stay visible.
        for (int shown : new int[] {R.id.lnk_home, R.id.lnk_accounts, R.id.lnk_transfers_funds, R.id.myprofile, R.id.logout}) {
            assertTrue(menu.findItem(shown).isVisible());
        }
    }

    @Test
    public void logoutThenAnotherCustomerSeesTheirOwnHomeUntilIdle() throws Exception {
        // bayo gets a permanent password and PIN so his log-in goes straight to the dashboard, and
        // the seventh posting moves to four days ago so it falls inside the dashboard's window.
        server = StubServer.start(data -> {
            Home.user(data, "bayo").addProperty("IsTemporaryPassword", false);
            Home.customer(data, 2).addProperty("IsTemporaryPin", false);
            data.getAsJsonArray("Postings").get(6).getAsJsonObject().addProperty("DaysAgo", 4);
        });
        IbankDashboardActivity ada = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        waitFor("the dashboard to load", () -> ((ListView) ada.findViewById(R.id.transactionlist)).getAdapter() != null);
        drawer(ada, R.id.logout);
        assertTrue(ada.isFinishing());
        // Twice the idle timeout passes after logout with no dialog, so logging out must stop
        // ada's timer.
        idleFor(Duration.ofMillis(Common.startTime * 2));
        assertNull(alert());

        IbankDashboardActivity home = logIn("bayo", "Temp#1234", IbankDashboardActivity.class);
        ListView transactions = home.findViewById(R.id.transactionlist);
        // Also stops on an alert, so a server error shows as a failed assertNull rather than a
        // wait timeout.
        waitFor("the dashboard to load", () -> transactions.getAdapter() != null || alert() != null);
        assertNull(alert());
        assertEquals("Opening deposit|", Home.rows(transactions));
        assertEquals("1000000021", ((TextView) home.findViewById(R.id.tv_account_number)).getText().toString());

        // With T = Common.startTime: idle T − 60 s, interact, then 120 s more; that is T + 60 s
        // since the dashboard opened but only 120 s since the interaction, so no dialog yet, while
        // a further T passes the limit.
        idleFor(Duration.ofMillis(Common.startTime - 60_000));
        home.onUserInteraction();
        idleFor(Duration.ofMillis(120_000));
        assertNull(alert());
        idleFor(Duration.ofMillis(Common.startTime));
        AlertDialog timeout = alert();
        assertEquals("Session timeout", String.valueOf(shadowOf(timeout).getTitle()));
        press(timeout, DialogInterface.BUTTON_POSITIVE);
        // OK on the timeout dialog ends the session by finishing the dashboard.
        assertTrue(home.isFinishing());
    }
}
