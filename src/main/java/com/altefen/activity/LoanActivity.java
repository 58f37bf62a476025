package com.altefen.activity;

import android.os.Bundle;

import com.altefen.R;
import com.altefen.fragment.CreateLoanFragment;
import com.altefen.fragment.AltefenPref;

public class LoanActivity extends IbankBaseDrawerActivity {

    private AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.loan_activity);
        super.onCreateDrawer(this, R.id.lnk_loans, altefenPref);
        // Same order as the other drawer screens. The fragment is not on the back stack. After a
        // recreation the framework restores it, with what the user had entered.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, CreateLoanFragment.newInstance("")).commit();
        }
    }

}
