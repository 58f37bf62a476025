/*
 * Shows the customer's name, phone and email, and opens the change-password and
 * change-transaction-PIN screens. onCreateView wires the buttons, then myProfile runs the
 * MyProfile task only when Utils.haveInternet reports a connection. The task builds AltefenService
 * in onPreExecute and fetches basic customer info in the background. onPostExecute then fills the
 * text views and shows an alert on failure unless IsSessionExpired reports a session expiry.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.ChangePasswordActivity;
import com.altefen.activity.ChangeTransPinActivity;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

public class MyProfileFragment extends BaseFragment {

    private AltefenPref altefenPref;
    private TextView tv_phone_text,tv_email_text,tv_name;
    ProgressBar pb_icon;
    private Button bt_change_pin,bt_change_password;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_profile_fragment, container, false);
        altefenPref = new AltefenPref(getActivity());
        pb_icon=(ProgressBar) v.findViewById(R.id.img_icon);
        initRestClient();

        ImageView image_plus=(ImageView)v.findViewById(R.id.image_plus);
        // The plus icon finishes the host activity rather than navigating within it.
        image_plus.setOnClickListener(clickedView -> getActivity().finish());

        tv_phone_text=(TextView)v.findViewById(R.id.tv_phone_text);
        tv_email_text=(TextView)v.findViewById(R.id.tv_email_text);
        tv_name=(TextView)v.findViewById(R.id.tv_name);

        bt_change_pin=(Button)v.findViewById(R.id.bt_change_pin);
        bt_change_password=(Button) v.findViewById(R.id.bt_change_password);

        // The PIN button works only for customer logins, not agent logins, that use the NIP PIN;
        // in every other case it is hidden.
        if (!altefenPref.isLoginAgent() && altefenPref.getUseNipPIN()) {
            bt_change_pin.setOnClickListener(clickedView -> {
                Bundle customerbundle = new Bundle();
                customerbundle.putInt("customerId", altefenPref.getCustomerID());
                // false tells the PIN screen this is a regular change of an existing PIN, not a
                // temporary one.
                customerbundle.putBoolean("isTemporaryPin",false);

                Intent customerintent = new Intent(getActivity(), ChangeTransPinActivity.class);
                customerintent.putExtras(customerbundle);
                // This launch and the password launch below both use request code 123, so a result
                // handler cannot tell them apart by code.
                startActivityForResult(customerintent,123);
            });
        }
        else
        {
            bt_change_pin.setVisibility(View.GONE);
        }


        bt_change_password.setOnClickListener(clickedView -> {
            Intent customerintent = new Intent(getActivity(), ChangePasswordActivity.class);
            startActivityForResult(customerintent,123);
        });

        myProfile();
        return v;
    }

    private void myProfile() {
        // With no connection, nothing is requested: no progress bar, no message, and the fields
        // keep their layout text.
        if (Utils.haveInternet(getActivity())) {
            new MyProfile().execute();
        }
    }

    private class MyProfile extends AsyncTask<String, Void, Boolean> {
        BasicCustomerInfo profileBean;
        String error_message;
        /**
         * Created in onPreExecute on the UI thread, which always runs before doInBackground reads
         * it.
         */
        AltefenService altefenService;

        @Override
        protected Boolean doInBackground(String... args) {
            try {

                profileBean=altefenService.GetCustomerBasicInfo(null);
            } catch (Exception e) {
                e.printStackTrace();
                error_message=e.getMessage();
                return false;

            }
            return true;
        }

        @Override
        protected void onPreExecute() {

            altefenService = new AltefenService(altefenPref, restClient);
            // Showing progress bar before sending http request
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // After detachment, getActivity and getString cannot be used, so the result is
            // dropped.
            if (!isAdded()) {
                return;
            }

            pb_icon.setVisibility(View.GONE);

            if (result) {


               // Null fields are skipped, so the view keeps whatever text the layout defines for
               // it.
               if(profileBean.getName()!=null)
               {
                   tv_name.setText(profileBean.getName());
               }

                if(profileBean.getPhone()!=null)
                {
                    tv_phone_text.setText(profileBean.getPhone());
                }


                if(profileBean.getEmail()!=null)
                {
                    tv_email_text.setText(profileBean.getEmail());
                }

            } else {
                if(IsSessionExpired(error_message))
                    return;

                // Failures other than an expired session show the exception message in a
                // dismiss-only alert.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.label_error));
                alert.setMessage(error_message);
                alert.setPositiveButton(R.string.label_ok, (dialog, whichButton) -> dialog.cancel());
                alert.show();
            }

        }
    }



}
