/*
 * Exercises the agent's account search, an account's transaction history and the printing of a
 * receipt from My transactions. Each test signs in against a fresh stub server; the search,
 * history and My transactions screens each show a ListView with the id R.id.list, so the list is
 * looked up again after every navigation. receipt() reaches the printing screen's intent through a
 * deposit posted beforehand, and the printing tests start PrintingActivity from that intent, with
 * Robolectric's Bluetooth shadows set up with one bonded printer or with none.
 */
package com.altefen.agent;

import static com.altefen.AppHost.*;
import static com.altefen.agent.AgentHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.activity.PrintingActivity;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.TransactionHistoryBean;
import com.altefen.fragment.AgentDashboardFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.AltefenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgentHistoryTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void foundAccountShowsItsHistoryForTheChosenDates() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_account_search);
        type(field(agent, R.id.et_account), "1000000011");
        ListView accounts = field(agent, R.id.list);
        waitFor("the search", () -> accounts.getAdapter() != null);
        // tapRow matches the row's tag bean rather than its position, so the account is found
        // whatever order the search returns.
        tapRow(accounts, a -> ((MyAccountBean) a).getAccountNumber().equals("1000000011"));

        // Looked up again because the tap put the history screen in the frame, and its list has
        // the same id as the search list.
        ListView history = field(agent, R.id.list);
        waitFor("the history", () -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("School fees", ((TransactionHistoryBean) history.getAdapter().getView(0, null, history).getTag()).getComments());

        tapOn(agent, R.id.rl_buttons_date_start);
        Calendar from = Calendar.getInstance();
        // Moving the start 25 days back widens the range; the wait then needs exactly 3 rows, one
        // more than the 2 of the default range, with the older entry last.
        from.add(Calendar.DAY_OF_YEAR, -25);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the longer history", () -> history.getAdapter().getCount() == 3);
        assertEquals("Rent share", ((TransactionHistoryBean) history.getAdapter().getView(2, null, history).getTag()).getComments());
    }

    @Test
    public void theHistoryLoadsOnADeviceWhoseLocaleWritesOtherDigits() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        Locale before = Locale.getDefault();
        // The default Locale is process-wide, so it is changed only inside try and restored in
        // finally, leaving later tests on the original locale.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            tapOn(agent, R.id.rl_account_search);
            type(field(agent, R.id.et_account), "1000000011");
            ListView accounts = field(agent, R.id.list);
            waitFor("the search", () -> accounts.getAdapter() != null);
            tapRow(accounts, a -> ((MyAccountBean) a).getAccountNumber().equals("1000000011"));
            ListView history = field(agent, R.id.list);
            // The wait also ends when an alert shows, so an error under this locale makes the
            // count assertion fail at once instead of timing out.
            waitFor("the history", () -> history.getAdapter() != null || alert() != null);
            assertEquals(2, history.getAdapter().getCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The network drops; the agent types a number and leaves before the search fails. */
    @Test
    public void leavingTheSearchBeforeItFailsIsQuiet() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_account_search);
        EditText number = field(agent, R.id.et_account);
        // The server stops before the number is set, so the search can only fail; with server
        // null, tearDown passes null to stop.
        server.stop();
        server = null;
        number.setText("1000000011");
        // Back is pressed before tasksEnd lets the pending work finish, so the failure arrives
        // after the search screen has left; the test passes only if the dashboard stays in the
        // frame and nothing is thrown.
        agent.onBackPressed();
        tasksEnd();
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
    }

    /** A deposit the agent posted, then My transactions → its row → Yes: the printing screen's intent. */
    private Intent receipt() throws Exception {
        // The deposit is posted through the service directly, not through the screens, so My
        // transactions must list exactly this one entry afterwards.
        AgentDashboardActivity agent = signIn(server);
        new AltefenService(new AltefenPref(app()), new RestServiceClient("test")).PostGenericTransaction(
                "{\"Transaction\":{\"amount\":5000,\"PaymentType\":1,\"TransactionType\":2,\"GlEntryType\":1,"
                        + "\"comments\":\"Mobile:Cash in\",\"TargetAccount\":{\"AccountId\":21}}}");
        tapOn(agent, R.id.rl_my_transactions);
        ListView mine = field(agent, R.id.list);
        waitFor("my transactions", () -> mine.getAdapter() != null);
        assertEquals(1, mine.getAdapter().getCount());
        tapRow(mine, t -> ((TransactionHistoryBean) t).getComments().equals("Mobile:Cash in"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity
        // below then removes it from the queue and returns it.
        waitFor("the printing screen", () -> shadowOf(agent).peekNextStartedActivity() != null);
        return shadowOf(agent).getNextStartedActivity();
    }

    private static BluetoothDevice bondedPrinter() {
        // The adapter is enabled and holds this single bonded device, which is why the printing
        // screen's list is expected to have exactly one entry.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("RPP210");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer));
        return printer;
    }

    @Test
    public void myTransactionPrintsItsReceiptOnTheBondedPrinter() throws Exception {
        BluetoothDevice printer = bondedPrinter();
        // The intent from receipt() is handed to a new PrintingActivity, because Robolectric
        // records started activities without launching them.
        PrintingActivity printing = Robolectric.buildActivity(PrintingActivity.class, receipt()).setup().get();
        ListView printers = printing.findViewById(R.id.lstView);
        assertEquals(1, printers.getAdapter().getCount());
        tapRow(printers, p -> true);
        // Printing counts as done once the activity is finishing.
        waitFor("the print", printing::isFinishing);

        // The printed bytes are read from the output-stream sink of the bonded device's RFCOMM
        // socket for this UUID and decoded with the default charset; the socket must be
        // disconnected again, and every expected receipt line has to appear somewhere in the text.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        assertFalse(socket.isConnected());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        String printed = new String(bytes);
        for (String line : new String[] {"ALTEFEN MICROFINANCE BANK", "Trans. Type: Credit", "Amount: N5,000.00",
                "Total Bal.: N125,000.00", "Processed By: M. Ibrahim", "Customer Care - 0800 000 0000"}) {
            assertTrue(printed, printed.contains(line));
        }
    }

    @Test
    public void noPairedPrinterThenNoAdapterAreTold() throws Exception {
        // No bondedPrinter call here, so no device is bonded and the empty-list text shows; then
        // Bluetooth is made unsupported and a refresh must switch that text to the no-adapter
        // message.
        PrintingActivity printing = Robolectric.buildActivity(PrintingActivity.class, receipt()).setup().get();
        assertEquals("No paired devices within range.\n", screenText(printing.findViewById(R.id.emptylist)));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(printing.findViewById(R.id.bt_refresh_printers));
        assertEquals("No bluetooth adapter available\n", screenText(printing.findViewById(R.id.emptylist)));
    }
}
