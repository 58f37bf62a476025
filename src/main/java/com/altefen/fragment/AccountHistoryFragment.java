/*
 * Shows the transactions of one account between two dates in a list. On creation it sets the range
 * to the fifteen days before today and reads the account key from the fragment arguments. It then
 * starts a load, and each date picked in either picker starts another. The two date TextViews are
 * the only store of the chosen range: the background task reads them when it is created, rebuilds
 * them as year-month-day strings, fetches the JSON with the REST client from the base class, and
 * fills the list or shows an error. The m* date fields are shared between the pickers and the
 * task.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.adapter.TransactionHistoryAdapter;
import com.altefen.bean.TransactionHistoryBean;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountHistoryFragment extends BaseFragment implements View.OnClickListener {
    private View view;

    ProgressBar pb_icon;
    private TransactionHistoryAdapter transactionAdapter;

    private RelativeLayout rl_buttons_date_start;
    private RelativeLayout rl_buttons_date_end;

    private TextView tv_fecha_start1;
    private TextView tv_fecha_end1;

    private Date todayEnd;
    private Date todayStart;

    private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;

    private String formatStartDate, formatEndDate;

    ListView list;

    private String _ObjectID = null;
    private String accountType = "";
    private AltefenPref altefenPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.history_fragment, container, false);

        // Holds the session ID and API settings that the task later uses to build the request.
        altefenPref = new AltefenPref(getActivity());

        pb_icon = (ProgressBar) view.findViewById(R.id.img_icon);

        // Must run before loadAccountDetails, because the task calls restClient.
        initRestClient();

        this.rl_buttons_date_start = (RelativeLayout) view.findViewById(R.id.rl_buttons_date_start);
        this.rl_buttons_date_start.setOnClickListener(this);

        this.rl_buttons_date_end = (RelativeLayout) view.findViewById(R.id.rl_buttons_date_end);
        this.rl_buttons_date_end.setOnClickListener(this);

        this.tv_fecha_start1 = (TextView) view.findViewById(R.id.tv_fecha_start1);
        this.tv_fecha_end1 = (TextView) view.findViewById(R.id.tv_fecha_end1);

        Calendar c = Calendar.getInstance();
        this.todayEnd = c.getTime();
        // The default start is fifteen days before now, with the current time of day kept.
        this.todayStart = this.calcDate(this.todayEnd, -15);

        SimpleDateFormat ft = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT, Locale.ENGLISH);
        String strDateEnd = ft.format(this.todayEnd);
        String strDateStart = ft.format(this.todayStart);

        tv_fecha_start1.setText(strDateStart);
        tv_fecha_end1.setText(strDateEnd);

        list = (ListView) view.findViewById(R.id.list);

        // getArguments() must be set with these keys; a missing bundle throws here.
        this._ObjectID = this.getArguments().getString("objectID");
        this.accountType = this.getArguments().getString("accountType");

        this.loadAccountDetails();

        return view;
    }

    public static Calendar DateToCalendar(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Adds projected days, which may be negative, rolling over months and years as Calendar does.
     */
    public Date calcDate(Date d, int projected){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_YEAR, projected);
        return calendar.getTime();
    }

    private void loadAccountDetails(){
        // Without a connection nothing happens: no request and no message, and the list keeps its
        // old content.
        if(Utils.haveInternet(getActivity()))
            new AccountTransactionDetails().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == this.rl_buttons_date_start) {

            // The picker opens on todayStart, which is only set in onCreateView, not on the date
            // last picked.
            final Calendar c = DateToCalendar(this.todayStart);

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialogStart = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // DatePicker months are zero-based, hence the +1. The task parses this
                        // dd/MM/yyyy text with Common.DEFAULT_DATE_DISPLAY_FORMAT, so that pattern
                        // must accept it or the load ends in the error branch.
                        tv_fecha_start1.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", (monthOfYear + 1)) + "/" + year);
                        // Each pick starts a new task without cancelling earlier ones; whichever
                        // finishes last sets the list.
                        loadAccountDetails();
                    }, mYear, mMonth, mDay);
            datePickerDialogStart.show();
        }
        if (v == this.rl_buttons_date_end) {
            final Calendar c = DateToCalendar(this.todayEnd);

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialogEnd = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        tv_fecha_end1.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", (monthOfYear + 1)) + "/" + year);
                        loadAccountDetails();
                    }, mYear, mMonth, mDay);
            datePickerDialogEnd.show();
        }
    }

    /**
     * doInBackground runs off the UI thread; onPreExecute and onPostExecute run on it.
     */
    private class AccountTransactionDetails extends AsyncTask<String, Void, Boolean> {
        String error_message = "";

        /**
         * These initializers run on the UI thread when the task is constructed, so the dates are
         * taken before the background work and doInBackground never reads the views.
         */
        String startDate = tv_fecha_start1.getText().toString();
        String endDate = tv_fecha_end1.getText().toString();

        ArrayList<TransactionHistoryBean> transactions = new ArrayList<TransactionHistoryBean>();

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                SimpleDateFormat formatter = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT, Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                cal.setTime(formatter.parse(startDate));

                mYear = cal.get(Calendar.YEAR);
                // Calendar months start at 0, so +1 gives the calendar month, padded below to two
                // digits, e.g. 3 becomes "03".
                mMonth = cal.get(Calendar.MONTH) + 1;
                mDay = cal.get(Calendar.DAY_OF_MONTH);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(formatter.parse(endDate));

                mYear2 = cal2.get(Calendar.YEAR);
                mMonth2 = cal2.get(Calendar.MONTH) + 1;
                mDay2 = cal2.get(Calendar.DAY_OF_MONTH);

                String mes1 = String.format(Locale.ENGLISH, "%02d", mMonth);
                String mes2 = String.format(Locale.ENGLISH, "%02d", mMonth2);

                String day = String.format(Locale.ENGLISH, "%02d", mDay);
                String day2 = String.format(Locale.ENGLISH, "%02d", mDay2);

                // The int year joined with the padded strings gives an eight-digit yyyyMMdd value.
                formatStartDate = mYear + mes1 + day;
                formatEndDate = mYear2 + mes2 + day2;

                String apiKey = "Altefen:" + altefenPref.getSessionID();
                // The URL template depends on whether the login is an agent; the account key,
                // start and end fill its placeholders in that order.
                String url = altefenPref.getClientSetting().getApiURL()
                        + String.format(
                                altefenPref.isLoginAgent() ? Common.urlTransactionHistoryByAccountNumber : Common.urlTransactionHistoryByAccountId,
                                _ObjectID,
                                formatStartDate,
                                formatEndDate);

                String response;

                response = Utils.getAltefenApiPayload(restClient.getCommon(url, apiKey));
                Gson gson = new Gson();
                // Any failure here or above, whether parsing, the network or the payload, lands in
                // the catch and makes the task report false with the exception message.
                transactions = gson.fromJson(response, new TypeToken<List<TransactionHistoryBean>>() {
                }.getType());

            } catch (Exception e) {
                e.printStackTrace();
                error_message = e.getMessage();
                return false;
            }   //catch

            return true;
        }   //DoInBack


        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }   //preexec

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been detached while the request ran, and getActivity and
            // getString need it attached.
            if(isAdded()) {
                pb_icon.setVisibility(View.GONE);
                if (result) {
                    list.setVisibility(View.VISIBLE);
                    transactionAdapter = new TransactionHistoryAdapter(getActivity(), transactions);
                    list.setAdapter(transactionAdapter);
                } else {
                    list.setVisibility(View.GONE);
                    // When IsSessionExpired is true for the message, no dialog is shown here.
                    if (!IsSessionExpired(error_message)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(error_message)
                                .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.cancel())
                                .show();
                    }

                }
            }
        }   //postExec

    }

}
