/*
 * Shows the password fragment full screen, with the action bar hidden.
 */
package com.altefen.activity;

import android.os.Bundle;

import com.altefen.fragment.ChangePasswordFragment;

/**
 * Hosts ChangePasswordFragment, which sets this screen's result and finishes it.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ChangePasswordFragment.newInstance()).commit();
        }
    }
}
