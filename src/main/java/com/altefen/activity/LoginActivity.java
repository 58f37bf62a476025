/*
 * Hosts LoginFragment full screen with the action bar hidden, and forwards activity results to it.
 */
package com.altefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.altefen.R;
import com.altefen.bean.BranchBean;
import com.altefen.fragment.LoginFragment;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

    ArrayList<BranchBean> lstBranchBean;
    public boolean secondCall = false;
    Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().hide();

        fragment = new LoginFragment();
        // On first creation the fragment is added with its class name as tag. After a recreation
        // the framework has already restored it, so the tag lookup points the field at that live
        // instance instead of the unattached one just built.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, LoginFragment.class.getName()).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            default:
                // No items of its own are handled, so every press goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the fragment held in the field; super is not called.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set once this activity instance is destroyed.
        secondCall = true;

    }
}
