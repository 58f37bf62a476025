/*
 * Looks up accounts by number. When the search field holds exactly 10 characters, the keyboard is
 * hidden and a background task asks AltefenService for matching accounts. Matches fill the list;
 * when there are none, the list container is hidden. Tapping a result opens AccountHistoryFragment
 * with the account's identifier and type. The login mode read from AltefenPref sets both the
 * screen title and which identifier is passed on.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.MyAccountBean;
import com.altefen.services.AltefenService;

import java.util.ArrayList;

public class SearchViewAccountFragment extends BaseFragment {
    ProgressBar progress,pb_icon;
    ListView list;
    private EditText et_account;
    private ArrayList<MyAccountBean> lstAccountBean;
    private AltefenPref altefenPref;
    private boolean runningService = false;
    private RelativeLayout rl_lstView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_view_fragment, container, false);

        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        pb_icon = (ProgressBar)view.findViewById(R.id.img_icon);
        rl_lstView = (RelativeLayout)view.findViewById(R.id.rl_lstView);

        list=(ListView)view.findViewById(R.id.list);
        // Each row's tag must be a MyAccountBean, or the cast throws.
        list.setOnItemClickListener((parent, view1, position, id) -> {

            MyAccountBean accountBean;

            accountBean = (MyAccountBean)view1.getTag();

            Bundle bundle = new Bundle();
            // agents identify accounts by number, customers by object id
            bundle.putString("objectID",altefenPref.isLoginAgent()?accountBean.getAccountNumber():String.valueOf(accountBean.getObjectID()));
            bundle.putString("accountType",accountBean.getAccountType());

            AccountHistoryFragment fragment = new AccountHistoryFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame, fragment);
            // Setting arguments after replace still works, because the transaction only takes
            // effect once it is committed.
            fragment.setArguments(bundle);
            // Back returns to the search results.
            transaction.addToBackStack(null);
            transaction.commit();

        });

        et_account= (EditText)view.findViewById(R.id.et_account);
        et_account.addTextChangedListener(new MyTextWatcher());

        if (altefenPref.isLoginAgent()) {
            changeTitle(R.string.label_accout_transactions);
        } else {
            changeTitle(R.string.my_account_string);
        }

        return view;
    }
    @Override
    public void hideSoftKeyboard() {
        if(getActivity().getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    private void myAccountSuccess(ArrayList<MyAccountBean> accountlist)
    {
        // This guards against the task finishing after the fragment has lost its activity.
        if (getActivity() != null) {
            MyAccountAdapter adapter =new MyAccountAdapter(getActivity(),accountlist);
            list.setAdapter(adapter);

            // An empty result hides the whole list container instead of showing an empty list.
            if(accountlist.size() > 0) {
                rl_lstView.setVisibility(View.VISIBLE);
            }else{
                rl_lstView.setVisibility(View.GONE);
            }
        }
    }
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            Log.i("OnTextChanged: ",s.toString());

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // search once a full 10-digit account number has been typed
            if(editable.toString().length() == 10)
            {
                // This runs on every edit that leaves exactly 10 characters. Typing an 11th
                // character does nothing, deleting back to 10 searches again, and pasting a
                // 10-character value searches once.
                hideSoftKeyboard();
                new SearchAccount().execute();

            }
        }
    }

    private class SearchAccount extends AsyncTask<String , Void ,Boolean> {
        String errorMessage;
        /**
         * Initialised when the task is constructed on the UI thread, so doInBackground uses this
         * snapshot instead of reading the EditText off the main thread.
         */
        String account = et_account.getText().toString();
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                lstAccountBean= (new AltefenService(altefenPref, restClient)).SearchAccount(account);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            runningService = false;
            if(result)
            {
                myAccountSuccess(lstAccountBean);
            }else if (getActivity() != null)
            {

                // On failure, an alert needs an attached activity, and it is skipped when
                // IsSessionExpired returns true for the message.
                if (!IsSessionExpired(errorMessage)) {
                    showAlert(getContext(), getString(R.string.label_error), errorMessage);
                }
            }
        }
    }
}
