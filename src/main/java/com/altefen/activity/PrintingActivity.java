/*
 * Lists paired Bluetooth devices whose names match one of two supported printer models, and prints
 * the PrintBean from the launching intent to the device the user taps. onCreate reads the printer
 * type and model from the extras, then loadDevices either fills the list or shows an error panel.
 * A tap stores the device in selectedDevice and starts HandleBluetoothPrinting. That task opens an
 * RFCOMM socket (openBT) and writes the document (printData), then on the UI thread closes the
 * connection (closeBT) and either finishes or shows an alert. The socket and its streams are
 * shared fields, so openBT must run before printData, and closeBT after both.
 */
package com.altefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altefen.R;
import com.altefen.adapter.ListAdapter;
import com.altefen.bean.Enum.PrinterTypes;
import com.altefen.bean.GenericListBean;
import com.altefen.bean.PrintBean;
import com.altefen.tools.PrinterCommand;
import com.altefen.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class PrintingActivity extends AppCompatActivity {

    ListView list;
    TextView label;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by openBT on the background thread and cleared by closeBT; together they hold a single
     * connection at a time.
     */
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    ProgressDialog progress;
    Set<BluetoothDevice> pairedDevices;
    /**
     * Set by a list tap just before the print task starts; openBT and printData read it from the
     * background thread.
     */
    BluetoothDevice selectedDevice;
    ImageButton closeBtn;
    PrinterTypes printerType;
    PrintBean printBean;

    /**
     * Exact device names accepted as printers: loadBluetoothDevices filters on them and printData
     * switches on them to pick the command set.
     */
    final String PRINTER_RPP210 = "RPP210";
    final String PRINTER_MPT_II = "MPT-II";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printing);

        Bundle b = getIntent().getExtras();
        // A missing defaultPrinterType extra falls back to Bluetooth; a name that is not a
        // PrinterTypes constant makes valueOf throw.
        printerType = PrinterTypes.valueOf(b.getString("defaultPrinterType", PrinterTypes.Bluetooth.name()));
        printBean = (PrintBean)b.getSerializable("model");

        label = findViewById(R.id.label);
        Button refreshPrinter = findViewById(R.id.bt_refresh_printers);
        closeBtn = findViewById(R.id.bt_close);
        progress = new ProgressDialog(this);

        list = findViewById(R.id.lstView);

        // Runs once at creation; the refresh button runs it again to rebuild the list.
        loadDevices();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDevices();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View row, int position, long id) {
                // The row tag is the GenericListBean built in loadBluetoothDevices, whose data is
                // the BluetoothDevice itself.
                GenericListBean item = (GenericListBean) row.getTag();

                // Only the Bluetooth type starts printing; with any other type a tap does nothing.
                if(printerType == PrinterTypes.Bluetooth) {
                    selectedDevice = (BluetoothDevice) item.getData();

                    new HandleBluetoothPrinting().execute();
                }
            }
        });

    }

    /**
     * Modal alert that the user can only dismiss with OK; both callers pass a null title.
     */
    private void showAlert(String msg, String title){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.label_ok, (dialog1, which) -> dialog1.cancel())
                .setCancelable(false).show();
    }

    /**
     * Only a non-empty message updates and reveals the status view; an empty one leaves its
     * earlier text and visibility as they were.
     */
    private void setViewText(String msg){
        TextView tv_status = findViewById(R.id.tv_status);

        if(!Utils.isNullOrEmpty(msg)){
            tv_status.setText(msg);
            tv_status.setVisibility(View.VISIBLE);
        }
    }

    private void toggleViewText(boolean state){
        RelativeLayout emptyList = findViewById(R.id.emptylist);
        if(state){
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.GONE);
        }
    }

    private void toggleListView(boolean state){
        if(state){
            list.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.GONE);
        }
    }

    /**
     * Every failure, including the deliberate USB exception, reaches the catch, which puts its
     * message in the status view and swaps the list for the empty panel. On success the list is
     * shown and the panel hidden.
     */
    private void loadDevices(){
        try {
            switch (printerType) {
                case Bluetooth:
                    loadBluetoothDevices();
                    label.setText("Select Bluetooth Printer");
                    break;
                case USB:
                    label.setText("Select USB Printer");
                    // Sets the label first so the USB heading is still visible next to the error
                    // message.
                    throw new Exception("USB printer not yet supported");
                default:
                    break;
            }

            toggleListView(true);
            toggleViewText(false);
        }catch (Exception ex){
            ex.printStackTrace();
            setViewText(ex.getMessage());
            toggleListView(false);
            toggleViewText(true);
            if(progress.isShowing()) {
                progress.hide();
            }
        }
    }

    /**
     * Builds one GenericListBean per bonded device named exactly RPP210 or MPT-II, keyed by the
     * device hash code, and installs it as the list adapter. It throws with a user-facing message
     * when there is no adapter, no bonded device or no matching device, and loadDevices shows that
     * message.
     */
    private void loadBluetoothDevices() throws Exception {
        ArrayList<GenericListBean> data = new ArrayList<>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            throw new Exception("No bluetooth adapter available");
        }

        // The enable prompt is launched, and this call goes straight on to read bonded devices
        // without waiting for the prompt's result.
        if(!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, 0);
        }

        pairedDevices = mBluetoothAdapter.getBondedDevices();
        if(pairedDevices.size() <= 0){
            throw new Exception("No paired devices within range.");
        }

        for(BluetoothDevice device : pairedDevices) {
            String deviceName = device.getName();
            if(deviceName.equals(PRINTER_RPP210) || deviceName.equals(PRINTER_MPT_II)) {
                data.add(new GenericListBean(deviceName, device.hashCode(), device));
            }
        }

        if(data.isEmpty()){
            throw new Exception("No supported bluetooth printer within range.");
        }

        ListAdapter adapter = new ListAdapter(PrintingActivity.this, data);
        list.setAdapter(adapter);
    }

    /**
     * Runs connect and print off the UI thread. onProgressUpdate copies each published step into
     * status, so the catch can tell a connect failure (0) from a send failure (1); errorMsg
     * carries the text to onPostExecute.
     */
    public class HandleBluetoothPrinting extends AsyncTask<String, Integer, Boolean> {
        String errorMsg = "";
        int status = 0;

        public HandleBluetoothPrinting() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                publishProgress(0);
                openBT();

                publishProgress(1);
                printData();

                publishProgress(2);
            } catch (Exception e) {
                e.printStackTrace();
                // For example, if connect throws after step 0 was delivered, status is 0 and the
                // user gets the connection message with the exception detail appended.
                if (status == 0) {
                    errorMsg = "Error connecting to printer. Please ensure the printer is within range and turn on.\r\n";
                    errorMsg += "Details: " + e.getMessage();
                } else if (status == 1) {
                    errorMsg = "Error sending document to printer.\r\n";
                    errorMsg += "Details: " + e.getMessage();
                } else {
                    errorMsg = e.getMessage();
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progressState = values[0];
            status = progressState;

            if (progressState == 0) {
                progress.setMessage("Connecting to printer...");
            }

            if (progressState == 1) {
                progress.setMessage("Sending doc. to printer...");
            }

            if (progressState == 2) {
                progress.setMessage("Doc. sent to printer...");
            }
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.show();
            closeBtn.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            closeBtn.setEnabled(true);
            closeBT();

            if (success) {
                finish();
            } else {
                showAlert(errorMsg, null);
            }
        }
    }

    /**
     * Creates an RFCOMM socket to selectedDevice with the serial-port UUID, blocks in connect
     * until it connects or throws IOException, and keeps both streams for printData and closeBT.
     */
    private void openBT() throws IOException {

        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID
        mmSocket = selectedDevice.createRfcommSocketToServiceRecord(uuid);
        mmSocket.connect();
        mmOutputStream = mmSocket.getOutputStream();
        mmInputStream = mmSocket.getInputStream();

    }

    /**
     * Writes the header and two blank lines, wrapped in bold on and off commands only for the
     * RPP210, then the title, body and footer, then four blank lines. The text is encoded with
     * getBytes in the platform default charset.
     */
    private void printData() throws IOException {
        String selected_printer = selectedDevice.getName();
        String s = printBean.getHeader() + PrinterCommand.BLANK_LINE + PrinterCommand.BLANK_LINE;

        switch (selected_printer){
            case PRINTER_RPP210:
                mmOutputStream.write(PrinterCommand.RPP210_BOLD_ON);
                mmOutputStream.write(s.getBytes());
                mmOutputStream.write(PrinterCommand.RPP210_BOLD_OFF);
                break;
            case PRINTER_MPT_II:
                mmOutputStream.write(s.getBytes());
                break;
        }

        mmOutputStream.write((printBean.getTitle() + PrinterCommand.BLANK_LINE + PrinterCommand.BLANK_LINE).getBytes());
        mmOutputStream.write((printBean.getBody() + PrinterCommand.BLANK_LINE).getBytes());

        // A null or empty footer becomes an empty string so the write below has something to
        // encode; this also changes the shared printBean.
        if(Utils.isNullOrEmpty(printBean.getFooter())){
            printBean.setFooter("");
        }
        mmOutputStream.write(printBean.getFooter().getBytes());
        mmOutputStream.write((PrinterCommand.BLANK_LINE + PrinterCommand.BLANK_LINE).getBytes());
        mmOutputStream.write((PrinterCommand.BLANK_LINE + PrinterCommand.BLANK_LINE).getBytes());
    }

    /**
     * Closes the input stream, then the output stream, then the socket, nulling each so a repeat
     * call skips it. The first failure skips the closes after it and shows its message.
     */
    private void closeBT() {
        try {
            if (mmInputStream != null) {
                mmInputStream.close();
                mmInputStream = null;
            }
            if (mmOutputStream != null) {
                mmOutputStream.close();
                mmOutputStream = null;
            }
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(ex.getMessage(), null);
        }
    }
}
