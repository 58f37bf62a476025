/*
 * Shows one account's transaction history for a date range the user can change. onCreateView reads
 * the account id and type from the host DetailAccountActivity, fills both date labels with a
 * default range ending today, and starts the first fetch. Each date picked in onClick rewrites a
 * label and fetches again. MyAccountDetails snapshots the two labels when it is created, turns
 * them into yyyyMMdd in the background, calls the account's transactionHistory endpoint and parses
 * the JSON list with Gson. The label text is the only carrier of the chosen range, so the format
 * onClick writes must match the one doInBackground parses.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.DetailAccountActivity;
import com.altefen.adapter.TransactionHistoryAdapter;
import com.altefen.bean.TransactionHistoryBean;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetailAccountFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_fecha_start1, tv_fecha_end1;
    /**
     * Scratch date parts shared by onClick and MyAccountDetails. onClick fills mYear/mMonth/mDay
     * with a 0-based month for the picker, and MyAccountDetails overwrites them with a 1-based
     * month. Each user sets them before reading, so no value carries over between the two.
     */
    private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;
    /**
     * Default range set once in onCreateView: todayEnd is the current instant and todayStart is 15
     * days earlier. Both pickers open on these values.
     */
    private Date todayStart, todayEnd;
    private RelativeLayout rl_buttons_date_start, rl_buttons_date_end;
    private View view;
    ProgressBar pb_icon;
    /**
     * The following two fields are in the yyyyMMdd format e.g. 20191114
     * They are sent to the server as transaction history start and end dates
     */
    private String formatStartDate, formatEndDate;
    private TransactionHistoryAdapter transactionAdapter;
    ListView list;
    /**
     * Account identifier placed in the request path; it is copied from the host activity in
     * onCreateView and is null until then.
     */
    private String _ObjectID = null;
    private String accountType = "";

    private AltefenPref altefenPref;

    /**
     * Builds the screen and starts the first fetch. The host must be a DetailAccountActivity, or
     * the two casts below throw ClassCastException.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myaccount_detail_fragment, container, false);

        altefenPref = new AltefenPref(getActivity());
        pb_icon = view.findViewById(R.id.img_icon);
        initRestClient();

        ImageView image = view.findViewById(R.id.image_plus);
        image.setOnClickListener(v -> getActivity().finish());

        TextView title = view.findViewById(R.id.tv_title);

        rl_buttons_date_start = view.findViewById(R.id.rl_buttons_date_start);
        rl_buttons_date_start.setOnClickListener(this);

        rl_buttons_date_end = view.findViewById(R.id.rl_buttons_date_end);
        rl_buttons_date_end.setOnClickListener(this);


        tv_fecha_start1 = view.findViewById(R.id.tv_fecha_start1);
        tv_fecha_end1 = view.findViewById(R.id.tv_fecha_end1);

        Calendar calendar = Calendar.getInstance();
        todayEnd = calendar.getTime();
        // Goes back fifteen days through calcDate, so 14/11/2019 gives 30/10/2019.
        todayStart = calcDate(todayEnd, -15);

        // The text views hold dd/MM/yyyy, and MyAccountDetails parses this same text back. Any
        // other display format, or the digits of another locale, would make every request fail.
        SimpleDateFormat format = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT, Locale.FRENCH);
        String todayEndStr = format.format(todayEnd);
        String todayStartStr = format.format(todayStart);
        tv_fecha_start1.setText(todayStartStr);
        tv_fecha_end1.setText(todayEndStr);
        list = view.findViewById(R.id.list);

        // Get object ID and account type from the host activity
        _ObjectID = ((DetailAccountActivity) getActivity()).objectID;
        accountType = ((DetailAccountActivity) getActivity()).accountType;
        title.setText(accountType);

        // Runs only after the labels and the id are set, because the task reads the labels when it
        // is constructed and reads the id in the background.
        myAccountDetails();

        return view;
    }

    /**
     * Wraps a Date in a Calendar of the default time zone and locale, so the pickers can read
     * year, month and day from it.
     */
    public static Calendar DateToCalendar(Date date)
    {
        Calendar ret = Calendar.getInstance();
        ret.setTime(date);
        return ret;
    }

    /**
     * Shifts a date by diff days. Calendar.add carries across month and year ends, so 05/01/2020
     * with -15 gives 21/12/2019.
     */
    public Date calcDate(Date from, int diff){
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.DAY_OF_YEAR, diff);
        return c.getTime();
    }


    /**
     * Starts a fetch only when Utils.haveInternet reports a connection. Otherwise the list keeps
     * what it already showed and no message appears.
     */
    private void myAccountDetails() {// Comprobar conexion
        // a internet
        if (Utils.haveInternet(getActivity()))
            new MyAccountDetails().execute();
    }

    @Override
    public void onClick(View v) {
        // Both branches work the same way, one for each label; a click on any other view does
        // nothing.
        if (v == rl_buttons_date_start) {
            // The picker starts on the default start date from onCreateView, not on the date
            // currently in the label.
            Calendar c = DateToCalendar(todayStart);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // DatePicker months are 0-based, hence the +1. Day and month are padded to
                        // two digits, so 3 March 2020 becomes 03/03/2020, the text that
                        // MyAccountDetails parses back.
                        tv_fecha_start1.setText(String.format(Locale.FRENCH, "%02d", dayOfMonth) + "/" + String.format(Locale.FRENCH, "%02d", (monthOfYear + 1)) + "/" + year);
                        // Each pick starts a new task, which reads both labels as they are at that
                        // moment.
                        myAccountDetails();
                    }, mYear, mMonth, mDay);

            datePickerDialog.show();
        }
        if (v == rl_buttons_date_end) {
            Calendar c = DateToCalendar(todayEnd);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {

                        tv_fecha_end1.setText(String.format(Locale.FRENCH, "%02d", dayOfMonth) + "/" + String.format(Locale.FRENCH, "%02d", (monthOfYear + 1)) + "/" + year);
                        myAccountDetails();
                    }, mYear, mMonth, mDay);

            datePickerDialog.show();
        }

    }

    /**
     * One fetch per instance, since an AsyncTask can run only once. The list is built on a
     * background thread and handed to the adapter on the UI thread.
     */
    private class MyAccountDetails extends AsyncTask<String, Void, Boolean> {

        /**
         * These field initializers run when the task is constructed on the UI thread, so the dates
         * are captured before the background work starts and later label changes do not affect
         * this run.
         */
        String startDate = tv_fecha_start1.getText().toString();
        String endDate = tv_fecha_end1.getText().toString();
        String error_message = "";
        ArrayList<TransactionHistoryBean> transactions = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Parsing date strings to format yyyyMMdd
                SimpleDateFormat format = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT, Locale.FRENCH);
                Date startD = format.parse(startDate);
                Calendar c = Calendar.getInstance();
                c.setTime(startD);
                mYear = c.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based; the +1 gives the calendar month used in the yyyyMMdd
                // string.
                mMonth = c.get(Calendar.MONTH) + 1;
                mDay = c.get(Calendar.DAY_OF_MONTH);

                Date endD = format.parse(endDate);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(endD);
                mYear2 = c2.get(Calendar.YEAR);
                mMonth2 = c2.get(Calendar.MONTH) + 1;
                mDay2 = c2.get(Calendar.DAY_OF_MONTH);
                String fullMOnth = String.format(Locale.FRENCH, "%02d",mMonth);
                String fullMOnth2 = String.format(Locale.FRENCH, "%02d",mMonth2);
                String fullDay = String.format(Locale.FRENCH, "%02d",mDay);
                String fullDay2 = String.format(Locale.FRENCH, "%02d",mDay2);
                // Joins the year with the padded month and day, so 30/10/2019 becomes 20191030.
                formatStartDate = mYear + fullMOnth + fullDay;
                formatEndDate = mYear2+ fullMOnth2 + fullDay2;

                // The session id is sent with an Altefen: prefix, passed together with the URL to
                // restClient.getCommon.
                String sessionID = "Altefen:" + altefenPref.getSessionID();
                String uri_TransactionHistory = altefenPref.getClientSetting().getApiURL()
                        + "/api/account/" + _ObjectID + "/transactionHistory/" + formatStartDate + "/" + formatEndDate;

                // This blocking network call is allowed here because doInBackground runs off the
                // UI thread.
                InputStream result = restClient.getCommon(uri_TransactionHistory, sessionID);
                String jsonResult = Utils.getAltefenApiPayload(result); // Extracts the payload from the response

                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<TransactionHistoryBean>>() {
                }.getType();
                // The TypeToken keeps the List<TransactionHistoryBean> element type, which a plain
                // class literal would lose to erasure.
                transactions = gson.fromJson(jsonResult, type);
            } catch (Exception e) {
                e.printStackTrace();
                error_message = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The task can finish after the fragment has been removed. Without this check,
            // getString would throw IllegalStateException and getActivity would return null.
            if(isAdded()){
                pb_icon.setVisibility(View.GONE);
                if (success) {
                    list.setVisibility(View.VISIBLE);
                    transactionAdapter = new TransactionHistoryAdapter(getActivity(), transactions);
                    list.setAdapter(transactionAdapter);

                } else {
                    list.setVisibility(View.GONE);
                    // The message goes to IsSessionExpired first; the error dialog appears only
                    // when that returns false.
                    if(!IsSessionExpired(error_message)){
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.label_error)).setMessage(error_message).setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.cancel();
                        }).show();
                    }
                }

            }


        }
    }

}
