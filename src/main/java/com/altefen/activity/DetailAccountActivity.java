package com.altefen.activity;

import android.os.Bundle;

import com.altefen.fragment.DetailAccountFragment;

/**
 * Shows one account's statement (DetailAccountFragment) for the extras objectID and accountType,
 * which the fragment reads from these fields.
 */
public class DetailAccountActivity extends BaseActivity {
    public String objectID;
    public String accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        objectID = getIntent().getStringExtra("objectID");
        accountType = getIntent().getStringExtra("accountType");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DetailAccountFragment()).commit();
        }
    }
}
