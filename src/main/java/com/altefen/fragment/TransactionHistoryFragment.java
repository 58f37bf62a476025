/*
 * Shows the signed-in person's transactions between a start date and an end date as a list,
 * loading them from the REST API on a background task. onViewCreated sets up preferences and the
 * REST client, sets the default range and then loads once. Each date change made in a picker
 * updates its field and loads again. LoadTransactionsTask reads the shared dates and preferences
 * off the UI thread, parses the JSON payload into beans, and then either fills the list or shows
 * an error. Tapping a row offers to print that transaction's receipt.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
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

public class TransactionHistoryFragment extends BaseFragment {

    @BindView(R.id.list) ListView mListView;
    @BindView(R.id.img_icon) ProgressBar mProgressView;
    @BindView(R.id.tv_fecha_start1) TextView mStartDateView;
    @BindView(R.id.tv_fecha_end1) TextView mEndDateView;

    private AltefenPref altefenPref;
    private Date startDate;
    private Date endDate;

    /**
     * Formats dates for the two on-screen date labels, while the second formatter below renders
     * the same dates for the request URL.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT);
    private SimpleDateFormat serverDateFormatter = new SimpleDateFormat(Common.SERVER_DATE_FORMAT);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        altefenPref = new AltefenPref(getActivity());
        // This must run before loadTransactions, because the task reads restClient, startDate and
        // endDate, and formatting a null date would throw.
        initRestClient();
        initiateDates();
        loadTransactions();

        // This relies on each row view's tag holding its TransactionHistoryBean; any other tag
        // type throws ClassCastException.
        mListView.setOnItemClickListener((parent, vw, position, id) -> {
            TransactionHistoryBean tr = (TransactionHistoryBean)vw.getTag();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.label_want_to_print_receipt)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                        new PrintTransaction(restClient, altefenPref, tr.getObjectID()).execute();
                    })
                    .setNegativeButton(android.R.string.no, ((dialog, which) -> {
                        dialog.dismiss();
                    }))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });
    }

    @OnClick({R.id.rl_buttons_date_start, R.id.rl_buttons_date_end})
    public void onDateSelectClick(View v) { showDatePicker(v.getId()); }

    private void showDatePicker(int id) {
        // The picker opens on the date already stored for the tapped field, and any id other than
        // the start button falls through to the end date.
        final Calendar cal = Calendar.getInstance();
        switch (id) {
            case R.id.rl_buttons_date_start: cal.setTime(startDate); break;
            default: cal.setTime(endDate); break;
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (dpview, y, m, d) -> {
            // Only year, month and day are replaced, so the current time of day is kept. The month
            // is zero-based both from the picker and in Calendar, so March arrives as m=2 and is
            // stored as 2.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m);
            calendar.set(Calendar.DAY_OF_MONTH, d);
            Date date = calendar.getTime();

            switch (id) {
                case R.id.rl_buttons_date_start:
                    startDate = date;
                    mStartDateView.setText(dateFormatter.format(date));
                    break;
                case R.id.rl_buttons_date_end:
                    endDate = date;
                    mEndDateView.setText(dateFormatter.format(date));
                    break;
            }

            // The list reloads after every confirmed pick, including a pick that leaves the date
            // unchanged.
            loadTransactions();

            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void initiateDates() {
        Calendar calendar = Calendar.getInstance();
        // If today is the 20th, start is the 5th at the current time of day and end is now.
        calendar.add(Calendar.DAY_OF_YEAR, -15); // By default the period is the last 15 days
        startDate = calendar.getTime();
        endDate = new Date();
        mStartDateView.setText(dateFormatter.format(startDate));
        mEndDateView.setText(dateFormatter.format(endDate));
    }

    private void loadTransactions() {
        // Without connectivity no task starts, so the list keeps whatever it last showed and no
        // progress or error appears.
        if (Utils.haveInternet(getActivity()))  new LoadTransactionsTask().execute();
    }

    private class LoadTransactionsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The initial empty list is replaced by the parsed result when the request succeeds.
         */
        ArrayList<TransactionHistoryBean> transactions = new ArrayList();
        private String error_message;

        protected void onPreExecute() {
            mProgressView.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(String... strParams) {
            try {
                String sessionToken = "Altefen:" + altefenPref.getSessionID();

                // The API base URL from the client settings is joined with the history path
                // template, which is filled with the person ID and the two dates in server format.
                String uri = altefenPref.getClientSetting().getApiURL() + String.format(Common.urlTransactionHistoryByUser,
                        altefenPref.getPersonID(),
                        serverDateFormatter.format(startDate),
                        serverDateFormatter.format(endDate));
                InputStream result = restClient.getCommon(uri, sessionToken);
                String payload = Utils.getAltefenApiPayload(result);
                transactions = new Gson().fromJson(payload, new TypeToken<List<TransactionHistoryBean>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
                error_message = e.getMessage();
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {
            // The fragment may have been detached while the request ran, and touching its views or
            // getActivity then would fail.
            if (!isAdded()) return;
            mProgressView.setVisibility(View.GONE);

            if(success) {
                mListView.setVisibility(View.VISIBLE);
                // A new adapter is set on each successful load, replacing the previous rows.
                TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(getActivity(), transactions);
                mListView.setAdapter(adapter);
            }
            else {
                mListView.setVisibility(View.GONE);
                // Errors for which IsSessionExpired returns true get no dialog here.
                if (!IsSessionExpired(error_message)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_error))
                            .setMessage(error_message)
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> dialog.cancel())
                            .show();
                }
            }
        }
    }
}
