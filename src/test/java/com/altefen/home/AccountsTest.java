/*
 * Covers the customer's account list and an account's statement screen, logged in against a stub
 * server that each test starts and tearDown stops. Tests go from the dashboard through the drawer
 * into the list and then into the statement, whose date pickers are driven by pick() and whose
 * shown dates are compared with day(). Other tests restart or stop the server, change the default
 * locale, or hold back AsyncTask work, checking how the screens behave when calls fail, return
 * late or meet other digits.
 */
package com.altefen.home;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.DetailAccountActivity;
import com.altefen.activity.IbankAccountListActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.fragment.AltefenPref;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.StubServer;

/** My accounts: the customer's accounts and an account's statement for a range of dates. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StubServer server;

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void accountsThenStatementOfTheLastFifteenDaysThenOtherDates() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        drawer(home, R.id.lnk_accounts);
        IbankAccountListActivity accounts = next(home, IbankAccountListActivity.class);
        ListView list = accounts.findViewById(R.id.list);
        waitFor("the accounts", () -> list.getAdapter() != null);
        assertEquals("My Accounts", accounts.getTitle().toString());
        assertEquals(3, list.getAdapter().getCount());
        String second = screenText(list.getAdapter().getView(1, null, list));
        // The second row's text must contain both its account number and its balance written with
        // grouping and two decimals.
        assertEquals(true, second.contains("1000000012") && second.contains("80,000.00"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DetailAccountActivity statement = next(accounts, DetailAccountActivity.class);
        ListView rows = statement.findViewById(R.id.list);
        waitFor("the statement", () -> rows.getAdapter() != null);
        assertEquals("Savings", ((TextView) statement.findViewById(R.id.tv_title)).getText().toString());
        // The statement opens on a range from 15 days ago to today, both written dd/MM/yyyy as
        // day() writes them.
        assertEquals(day(-15), ((TextView) statement.findViewById(R.id.tv_fecha_start1)).getText().toString());
        assertEquals(day(0), ((TextView) statement.findViewById(R.id.tv_fecha_end1)).getText().toString());
        assertEquals("School fees|Refund from shop|", Home.rows(rows));

        // Moving the start 45 days back must widen the list to four rows, with the two older ones
        // after the first two.
        pick(statement, R.id.rl_buttons_date_start, -45);
        assertEquals(day(-45), ((TextView) statement.findViewById(R.id.tv_fecha_start1)).getText().toString());
        waitFor("the longer statement", () -> rows.getAdapter().getCount() == 4);
        assertEquals("School fees|Refund from shop|Rent share|Salary March|", Home.rows(rows));

        // Moving the end to 10 days ago then drops the two newest rows, leaving only the older
        // pair.
        pick(statement, R.id.rl_buttons_date_end, -10);
        waitFor("the earlier statement", () -> rows.getAdapter().getCount() == 2);
        assertEquals("Rent share|Salary March|", Home.rows(rows));
    }

    @Test
    public void anExpiredSessionEndsTheScreen() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        // The server is restarted between login and opening the accounts, and the test expects the
        // list's calls to the new instance to end in the session-expired alert.
        server.stop();
        server = StubServer.start();
        drawer(home, R.id.lnk_accounts);
        IbankAccountListActivity accounts = next(home, IbankAccountListActivity.class);
        AlertDialog expired = alertAfter(null);
        assertEquals("Your session has expired, please Login to continue.", message(expired));
        press(expired, DialogInterface.BUTTON_POSITIVE);
        // Accepting the alert finishes the screen, and the list must never have received an
        // adapter.
        assertTrue(accounts.isFinishing());
        assertNull(((ListView) accounts.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void dashboardAndStatementLoadOnADeviceWhoseLocaleWritesOtherDigits() throws Exception {
        server = StubServer.start();
        Locale before = Locale.getDefault();
        // The default Locale is process-wide, so it is restored in finally for the tests that
        // follow.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            IbankDashboardActivity home = dashboard();
            assertEquals("School fees|Refund from shop|", Home.rows(home.findViewById(R.id.transactionlist)));
            // The statement is opened only once the customer's PIN flag has been stored.
            waitFor("the customer's PIN", () -> new AltefenPref(app()).getCustomerHasPin());
            tap(home.findViewById(R.id.rv_view_main_account_details));
            DetailAccountActivity statement = next(home, DetailAccountActivity.class);
            ListView rows = statement.findViewById(R.id.list);
            // Ends early on an alert, so assertNull fails with a clear cause if a call reported an
            // error under this locale.
            waitFor("the statement", () -> rows.getAdapter() != null || alert() != null);
            assertNull(alert());
            assertEquals("School fees|Refund from shop|", Home.rows(rows));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void leavingTheAccountsBeforeTheirCallsFailShowsNothing() throws Exception {
        server = StubServer.start();
        IbankDashboardActivity home = dashboard();
        drawer(home, R.id.lnk_accounts);
        List<Runnable> held = new ArrayList<>();
        // New AsyncTasks hand their work to held instead of running it, so the list's and the
        // basic info's calls stay pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<IbankAccountListActivity> accounts =
                Robolectric.buildActivity(IbankAccountListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The network drops, and the user opens another screen before the list and the basic info come back.
        server.stop();
        server = null;
        drawer(accounts.get(), R.id.lnk_home);
        // The activity is paused, stopped and destroyed while its tasks are still held.
        accounts.pause().stop().destroy();

        // The executor is reset and only then are the held tasks run, after the server is gone and
        // the screen destroyed, so each fails against a finished screen, and no alert may appear.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        idle();
        assertNull(alert());
    }

    /** Logs ada in and waits until the dashboard has its main account and transactions. */
    private static IbankDashboardActivity dashboard() throws Exception {
        IbankDashboardActivity home = logIn("ada", "Ada#2026", IbankDashboardActivity.class);
        TextView main = home.findViewById(R.id.tv_account_number);
        waitFor("the dashboard", () -> main.length() > 0 && ((ListView) home.findViewById(R.id.transactionlist)).getAdapter() != null);
        return home;
    }

    /** Taps a date button and picks the day so many days from today. */
    private static void pick(DetailAccountActivity statement, int button, int days) {
        tap(statement.findViewById(button));
        DatePickerDialog picker = (DatePickerDialog) alert();
        Calendar c = Calendar.getInstance();
        // DAY_OF_YEAR arithmetic rolls across month and year ends, so 10 days back from 5 January
        // lands in the previous December.
        c.add(Calendar.DAY_OF_YEAR, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static String day(int days) {
        // The product is computed as a long because of the L suffix: -45 days is -3,888,000,000
        // ms, outside the int range, so an int product would overflow.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }
}
