/*
 * Shared base for the app's fragments: it holds a REST client built on demand by initRestClient,
 * helpers for progress dialogs, alerts, toasts, the keyboard and the title, and parsers for API
 * JSON responses. Nested AsyncTasks do network work off the UI thread: reversing a transaction,
 * fetching one for printing, sending an SMS and validating a PIN. Each task takes the client and
 * preferences from its caller and reports on the UI thread in onPostExecute. Three of them build a
 * token from the session ID. IsSessionExpired looks for a session-expiry phrase in error text and,
 * on a match, shows a dialog that finishes the activity. RandomGenerator hands out four-digit
 * numbers that do not repeat within its recent history.
 */
package com.altefen.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.altefen.Interface.OnTaskCompleted;
import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.activity.PrintingActivity;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.Enum.PrinterTypes;
import com.altefen.bean.PINValidationResponse;
import com.altefen.bean.PrintBean;
import com.altefen.bean.TransactionBean;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.PrintingService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * The nested task classes are inner classes, so each holds a reference to the fragment that
 * created it and uses its getActivity, isAdded and dialog helpers.
 */
public class BaseFragment extends Fragment {


    /****************
     * VARIABLES
     ***************/
    ProgressDialog progressDialog;
    /**
     * Null until initRestClient runs, so any use before then fails; ChangePasswordFragment
     * therefore calls initRestClient in onCreateView before its submit task can read this field.
     */
    public RestServiceClient restClient = null;
    /**
     * Created with the fragment, so its history of issued numbers lasts as long as this fragment
     * instance.
     */
    public RandomGenerator randomGenerator = new RandomGenerator();

    /*********************
     * CONSTRUCTORS
     ********************/
    public BaseFragment() {

    }

    /**
     * Builds the user agent by formatting Common.USER_AGENT with the app version, then assigns a
     * new client; calling it again discards the previous client.
     */
    public void initRestClient() {
        // initialize REST Client for API calls
        String userAgent = String.format(Common.USER_AGENT, Utils.getAppVersion(getActivity()));
        restClient = new RestServiceClient(userAgent);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /*******************************************
     * PUBLIC METHODS
     ******************************************/

    /**
     * Display a non-cancelable progress dialog with specified title and message
     */
    public void showDialog(int title, int message) {
        // Both string resources are resolved with getString, which needs the fragment to be
        // attached to a context.
        showDialog(getString(title), getString(message));
    }

    /**
     * Display a non-cancelable progress dialog with specified title and message
     */
    public void showDialog(String title, String message) {
        // The last argument makes the progress indeterminate. A second call overwrites
        // progressDialog, so dismissDialog then closes only the newest dialog.
        progressDialog = ProgressDialog.show(getActivity(), title, message, true);
        progressDialog.setCancelable(false);
    }


    /**
     * Displays Alert
     */
    public void showAlert(Context context, String title, String message) {
        // The dialog is non-cancelable, so only the OK button closes it; that listener just
        // cancels the dialog and has no other effect.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(false).show();
    }


    /**
     * Dismiss Dialog
     */
    public void dismissDialog() {
        // Does nothing if showDialog was never called or the dialog is already closed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.hide();
            }
        }
    }

    /**
     * Displays Long Toast
     */
    public void showLongToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Displays a Toast
     */
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int message) {
        Toast.makeText(getActivity(), getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hide Keyboard
     */
    public void hideSoftKeyboard() {
        // Only a focused view has a window token to hide the keyboard from; with no focus nothing
        // happens.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Parses an account-name lookup response. It reads Payload as a string, parses that string
     * again as JSON and takes AccountName from it. If AccountName is absent, the raw Payload
     * string is returned. If Payload is null and ErrorDetails is set, it throws with that text. If
     * both are null, it returns null.
     */
    public String handleAccountName(InputStream stream) throws Exception {
        String result = Utils.convertStreamToString(stream);
        Log.i("Result  ", result);
        String accountName = null;
        JSONObject jsonObj = new JSONObject(result);
        if (!jsonObj.isNull("Payload") && jsonObj.getString("Payload") != null) {
            accountName = jsonObj.getString("Payload");
            JSONObject payloadObj = new JSONObject(accountName);
            if (payloadObj != null && !payloadObj.isNull("AccountName")) {
                if (payloadObj.getString("AccountName") != null) {
                    accountName = payloadObj.getString("AccountName");
                    // Cuts the name at the first '[' when that is not the first character: "NAME
                    // [TAG]" gives "NAME " with the trailing space kept, while a name starting
                    // with '[' is returned whole.
                    int i = accountName.indexOf('[');
                    if (i > 0) {
                        String[] nameArray = accountName.split("\\[");
                        accountName = nameArray[0];
                    }
                }
            }
        } else if (!jsonObj.isNull("ErrorDetails") && jsonObj.getString("ErrorDetails") != null) {
            String errorMessage = jsonObj.getString("ErrorDetails");
            throw new Exception(errorMessage);
        }
        return accountName;
    }

    /**
     * Recognises expiry only by the substring "The Login session for user" in the error text, and
     * null or empty text returns false. On a match it also shows the session dialog, so a caller
     * that returns early on true avoids showing a second alert.
     */
    public boolean IsSessionExpired(String errorDetails) {
        if (errorDetails != null && (!errorDetails.isEmpty() && errorDetails.contains("The Login session for user"))) {
            SessionExpired(errorDetails);
            return true;
        }
        return false;
    }

    /**
     * Skipped while the activity is finishing; otherwise pressing OK finishes the host activity,
     * which sends the user out of this screen.
     */
    public void SessionExpired(String errorMessage) {
        if (!getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Session Expired")
                    .setMessage("Your session has expired, please Login to continue.")
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Signs by hashing hashCode concatenated with the client's primary key through
     * Utils.base64Sha512. It returns the literal scheme prefix, a space, the configured username,
     * a colon and that signature.
     */
    public String getAuthorization(String hashCode, AltefenPref altefenPref) {
        String authorization;
        String sig = Utils.base64Sha512(hashCode + altefenPref.getClientSetting().getMagtiponPrimaryKey());
        authorization = "magtipon " + altefenPref.getClientSetting().getMagtiponUsername() + ":" + sig;
        return authorization;
    }

    /**
     * Returns a device identifier only when READ_PHONE_STATE is granted, and an empty string
     * otherwise. From Android 10 (Q) on it returns ANDROID_ID; on earlier versions it uses the
     * telephony device ID and falls back to ANDROID_ID when that is null. Any exception is logged
     * and also yields an empty string.
     */
    public String GetIMEI() {
        String deviceId = "";
        Context context = getContext();
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = (mTelephonyMgr.getDeviceId() != null) ? mTelephonyMgr.getDeviceId() : Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
            Log.i("GetIMEI: ", e.getMessage());
            return "";
        }
        return deviceId;
    }

    /**
     * Dims a disabled button to 30% opacity and restores full opacity when it is enabled, so the
     * button's look follows its enabled state.
     */
    public void toggleButtonState(Button button, boolean isEnabled) {
        if (isEnabled) {
            button.setAlpha((float) 1);
            button.setEnabled(true);
        } else {
            button.setAlpha((float) 0.3);
            button.setEnabled(false);
        }
    }

    /**
     * From Android 6 (M) on, the activity title is set directly. Below that, the host is cast to
     * AgentDashboardActivity and its support action bar is used, so on those versions this
     * fragment must be hosted by that activity.
     */
    public void changeTitle(int titleId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().setTitle(titleId);
        }else {
            ((AgentDashboardActivity)getActivity()).getSupportActionBar().setTitle(titleId);
        }
    }

    /*****************************************
     * REST CALL TO REVERSE A TRANSACTION
     ****************************************/
    public class ReverseTransaction extends AsyncTask<String, Void, Boolean> {

        /**
         * Shadows the fragment's restClient; the task uses only the client passed to its
         * constructor.
         */
        RestServiceClient restClient = null;
        //session and transaction details
        String SessionId;
        AltefenPref altefenPref;
        int transactionId;

        public ReverseTransaction(RestServiceClient altefenRestServiceClient, AltefenPref altefenPref, int transactionId) {
            restClient = altefenRestServiceClient;
            // The session ID is read once here, so the token carries the session that was current
            // at construction, not at execution.
            SessionId = altefenPref.getSessionID();
            this.altefenPref = altefenPref;
            this.transactionId = transactionId;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * POSTs to the API URL + reversal path + transaction ID with a "Altefen:<session>" token.
         * Returns true unless the request or parse fails or ErrorDetails is present.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Log.i("Reversing Transaction", "transactionId:" + transactionId);
                // The token is the fixed prefix with a colon, followed by the captured session ID.
                String token = "Altefen:" + SessionId;

                // The transaction ID is appended directly to the reversal path of the configured
                // API URL.
                String _url = altefenPref.getClientSetting().getApiURL() + Common.urlElectFundReversal + transactionId;
                InputStream responseBody = restClient.postBinaryToken(_url, token);

                String result = Utils.convertStreamToString(responseBody);
                JSONObject jsonObj = new JSONObject(result);
                if (!jsonObj.isNull("Payload") && jsonObj.getString("Payload") != null) {
                    jsonObj.getString("Payload");
                }
                // A non-null ErrorDetails is turned into an exception, so the catch block logs it
                // and the task returns false, just as for a network or parse failure.
                if (!jsonObj.isNull("ErrorDetails") && jsonObj.getString("ErrorDetails") != null) {
                    String errorDetails = jsonObj.getString("ErrorDetails");
                    throw new Exception(errorDetails);

                }
                return true;

            } catch (Exception e) {
                //error parsing response
                e.printStackTrace();
                Log.i("Reversing Trans Failed:", String.valueOf(e.getMessage()));
                return false;
            }
        }

        /**
         * Empty, so the outcome shows only in the log and callers get no callback.
         */
        @Override
        protected void onPostExecute(Boolean success) {
        }
    }

    /**
     * Fetches a transaction and the basic info of its target account holder in the background,
     * then opens PrintingActivity with a receipt built from them; a progress dialog covers the
     * wait.
     */
    public class PrintTransaction extends AsyncTask<String, Void, Boolean> {

        RestServiceClient restClient;
        int transactionId = 0;
        //error, user and transaction details
        String errorDetails = "";
        AltefenPref altefenPref;
        TransactionBean transactionBean;
        BasicCustomerInfo customerInfo;
        ProgressDialog progress;

        public PrintTransaction(RestServiceClient altefenRestServiceClient, AltefenPref altefenPref, int transactionId) {
            this.transactionId = transactionId;
            restClient = altefenRestServiceClient;
            this.altefenPref = altefenPref;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                AltefenService altefenService = new AltefenService(altefenPref, restClient);

                transactionBean = altefenService.GetTransaction(transactionId);
                // A transaction without a target account stops here, and onPostExecute shows this
                // message as an alert.
                if (transactionBean.getTargetAccount() == null)
                    throw new Exception("Cannot print receipt for this transaction.\r\nTarget account is null!");

                // Customer info is looked up by the target account's number; any service exception
                // becomes errorDetails through its message.
                customerInfo = altefenService.GetCustomerBasicInfo(transactionBean.getTargetAccount().getAccountNumber());
                return true;
            } catch (Exception e) {
                errorDetails = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute on the UI thread before doInBackground starts, so the
            // progress field is set by the time onPostExecute reads it.
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Callers may replace the fragment while this runs, so it is the activity that counts:
            // once it is gone (e.g. after a rotation) there is none to open the printer or alert.
            if (getActivity() == null) {
                return;
            }
            if (progress.isShowing()) {
                progress.dismiss();
            }
            if (success) {
                // The receipt is built from the bank name plus the fetched transaction and
                // customer info, and the footer carries the customer care line. It is passed as
                // the "model" extra, with Bluetooth as the default printer type.
                PrintingService printingService = new PrintingService(altefenPref.getBankName());
                PrintBean printBean = printingService.buildPrintDocument(transactionBean, customerInfo);

                printBean.setFooter("Customer Care - " + altefenPref.getClientSetting().getCustomerCareLine());
                Intent intent = new Intent(getActivity(), PrintingActivity.class);
                intent.putExtra("defaultPrinterType", PrinterTypes.Bluetooth.name());
                intent.putExtra("model", printBean);
                startActivity(intent);
            } else {
                //Something went wrong. print failed
                showAlert(getContext(), null, errorDetails);
            }
        }
    }

    /**
     * Posts a JSON body with PhoneNumber and Message to the SMS endpoint. Success means that
     * neither the request nor the payload extraction threw.
     */
    public class SMSNotification extends AsyncTask<String, Void, Boolean> {

        RestServiceClient restClient = null;
        //error and user details
        String errorDetails = "";
        String SessionId;
        String phoneNumber;
        String message;
        AltefenPref altefenPref;
        boolean validResponse = false;
        private OnTaskCompleted _listener;

        public SMSNotification(OnTaskCompleted listener, RestServiceClient altefenRestServiceClient, AltefenPref altefenPref, String phoneNumber, String message) {
            _listener = listener;
            restClient = altefenRestServiceClient;
            SessionId = altefenPref.getSessionID();
            this.phoneNumber = phoneNumber;
            this.message = message;
            this.altefenPref = altefenPref;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String token = "Altefen:" + SessionId;

                // The session token is built the same way as in ReverseTransaction, but here it is
                // sent along with a JSON body.
                String _url = altefenPref.getClientSetting().getApiURL() + Common.urlSMS;
                JSONObject smsObj = new JSONObject();
                smsObj.put("PhoneNumber", phoneNumber);
                smsObj.put("Message", message);
                String postData = smsObj.toString();

                InputStream responseBody = restClient.postBinaryToken(_url, postData, token);
                String result = Utils.getAltefenApiPayload(responseBody);
                return true;

            } catch (Exception e) {
                //error parsing response
                e.printStackTrace();
                errorDetails = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs only while the fragment is attached, so a detached fragment drops the result
            // without calling the listener. The listener is told first; on failure, an error
            // dialog with the exception text follows.
            if (isAdded()) {
                _listener.onSMSTaskCompleted(success);
                if (!success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.label_error))
                            .setMessage("Unable to send SMS!\n\n" + errorDetails)
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                                dialog.cancel();
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Checks a customer's transaction PIN with a GET request and passes the verdict to the
     * listener.
     */
    public class ValidateTransactionPIN extends AsyncTask<String, Void, Boolean> {
        RestServiceClient restClient = null;
        //error and user details
        String errorDetails = "";
        String SessionId;
        String pin;
        int cutomerId;
        AltefenPref altefenPref;

        PINValidationResponse response;
        private OnTaskCompleted _listener;

        public ValidateTransactionPIN(OnTaskCompleted listener, RestServiceClient altefenRestServiceClient, AltefenPref altefenPref, int cutomerId, String pin) {
            _listener = listener;
            restClient = altefenRestServiceClient;
            SessionId = altefenPref.getSessionID();
            this.pin = pin;
            this.cutomerId = cutomerId;
            this.altefenPref = altefenPref;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String token = "Altefen:" + SessionId;

                // The customer ID and PIN are formatted into the Common.urlPINValidate template,
                // which is appended to the validation base URL from the client settings.
                String _url = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlPINValidate, cutomerId, pin);
                InputStream responseBody = restClient.getCommon(_url,token);

                // The payload is extracted and then deserialised with Gson's TypeToken into
                // PINValidationResponse; if either step throws, the task fails with that message.
                String result = Utils.getNibssApiPayload(responseBody);
                Type responseType = new TypeToken<PINValidationResponse>() {
                }.getType();
                response = Utils.getApiJsonObject(result, responseType);

                return true;

            } catch (Exception e) {
                //error parsing response
                e.printStackTrace();
                errorDetails = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Sends (IsValid, null) on success and (false, message) on failure, and is skipped
            // entirely when the fragment is detached.
            if (isAdded()) {
                if (success) {
                    _listener.onPINValidateTaskCompleted(response.IsValid(), null);
                } else {
                    _listener.onPINValidateTaskCompleted(false, errorDetails);
                }
            }
        }
    }

    /**
     * Hands out numbers from 1000 to 9999 and never repeats one still in its history list. The
     * history is cleared once it holds more than 50 entries, so repeats become possible after
     * that.
     */
    public class RandomGenerator {
        Random random;
        List<Integer> ints = new ArrayList<>();
        int size = 50;

        RandomGenerator() {
            ints.clear();
            random = new Random();

        }

        public int generate() {
            // The check runs at the start of a call, so the list grows to 51 entries and the 52nd
            // call empties it.
            if (ints.size() > size) {
                ints.clear();
            }
            // nextInt(10000) yields 0 to 9999. Values under 1000 or already issued are redrawn,
            // which keeps every result at four digits.
            int randInt = random.nextInt(10000);
            while (randInt < 1000 || ints.contains(randInt)) {
                randInt = random.nextInt(10000);
            }
            ints.add(randInt);
            return randInt;
        }
    }

}
