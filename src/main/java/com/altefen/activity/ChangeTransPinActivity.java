/*
 * The button handler checks the three fields and then starts a ChangePin task with the old and new
 * PIN. The task works in three stages: onPreExecute locks the button and shows progress,
 * doInBackground sends the request off the main thread, and onPostExecute updates the stored PIN
 * flags and shows the outcome. On success the result is set only when the user confirms the
 * dialog.
 */
package com.altefen.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

/**
 * Changes the customer's transaction PIN on the NIBSS client API (extras customerId and
 * isTemporaryPin). The server checks the old PIN; on success the result is RESULT_OK.
 */
public class ChangeTransPinActivity extends BaseActivity {
    private AltefenPref altefenPref;
    private RestServiceClient restClient;
    private EditText et_old_pin;
    private EditText et_new_pin;
    private EditText et_confirm_pin;
    private Button bt_change_pin;
    private ProgressBar pb_icon;
    /**
     * Comes from the "customerId" extra; without that extra it falls back to the customer ID kept
     * in AltefenPref.
     */
    private int customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_trans_pin);
        altefenPref = new AltefenPref(this);
        restClient = new RestServiceClient(String.format(Common.USER_AGENT, Utils.getAppVersion(this)));
        customerId = getIntent().getIntExtra("customerId", altefenPref.getCustomerID());
        getSupportActionBar().setTitle(getIntent().getBooleanExtra("isTemporaryPin", false)
                ? "Change your temporary PIN" : "Change transaction PIN");

        et_old_pin = findViewById(R.id.et_old_pin);
        et_new_pin = findViewById(R.id.et_new_pin);
        et_confirm_pin = findViewById(R.id.et_confirm_pin);
        pb_icon = findViewById(R.id.img_icon);
        bt_change_pin = findViewById(R.id.bt_change_pin);
        // The checks run in order, and only the first field that fails gets an error. For example,
        // an empty old PIN is flagged even when the confirmation does not match either.
        bt_change_pin.setOnClickListener(v -> {
            String oldPin = et_old_pin.getText().toString();
            String newPin = et_new_pin.getText().toString();
            if (Utils.isNullOrEmpty(oldPin)) {
                et_old_pin.setError("Enter your current PIN");
            } else if (Utils.isNullOrEmpty(newPin)) {
                et_new_pin.setError("Enter the new PIN");
            } else if (!newPin.equals(et_confirm_pin.getText().toString())) {
                et_confirm_pin.setError("PIN does not matched");
            } else {
                new ChangePin(oldPin, newPin).execute();
            }
        });
    }

    /**
     * The PINs travel in the constructor rather than as execute() arguments, which is why the
     * varargs of doInBackground go unused.
     */
    private class ChangePin extends AsyncTask<String, Void, Boolean> {
        private final String oldPin;
        private final String newPin;
        private String errorDetails;

        ChangePin(String oldPin, String newPin) {
            this.oldPin = oldPin;
            this.newPin = newPin;
        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
            // The button stays disabled until onPostExecute, so a second tap cannot start another
            // request while one is running.
            bt_change_pin.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The customer ID and both PINs are formatted into the path of the client API base
                // URL taken from the stored client settings.
                String url = altefenPref.getClientSetting().getNibssClientApiURL()
                        + String.format(Common.urlUpdateTransactionPin, customerId, oldPin, newPin);
                // The second argument is the session ID with the prefix "Altefen:". Any exception
                // from the request or from reading its payload sends the task to the catch, and
                // the task reports failure.
                Utils.getNibssApiPayload(restClient.putBinary(url, "Altefen:" + altefenPref.getSessionID()));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // The message may be null, and the error dialog then shows no text.
                errorDetails = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            pb_icon.setVisibility(View.GONE);
            bt_change_pin.setEnabled(true);
            if (success) {
                // The stored flags are updated before the dialog, so they are already set when the
                // user taps OK.
                altefenPref.setCustomerHasPin(true);
                altefenPref.setCustomerHasTemporyPin(false);
                new AlertDialog.Builder(ChangeTransPinActivity.this).setTitle(R.string.label_success)
                        .setMessage("Your transaction PIN has been changed.")
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            // The dialog cannot be cancelled, so RESULT_OK is set only through
                            // this button.
                            setResult(RESULT_OK);
                            finish();
                        }).setCancelable(false).show();
            } else {
                new AlertDialog.Builder(ChangeTransPinActivity.this).setTitle(R.string.label_error)
                        .setMessage(errorDetails).setPositiveButton(R.string.label_ok, null).show();
            }
        }
    }
}
