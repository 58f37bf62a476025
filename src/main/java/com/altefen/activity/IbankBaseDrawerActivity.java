/*
 * Base for the signed-in drawer screens. Subclasses call onCreate, set their layout and then call
 * onCreateDrawer, which wires the toolbar, the drawer toggle and the navigation menu, hides menu
 * entries according to the client settings and shows the login name in the header. An idle timer
 * on a Handler starts in onCreate, restarts on every user interaction and is cancelled on destroy
 * or logout. If it runs, the session-timeout dialog appears and its OK button finishes the screen.
 * Drawer item clicks either start another screen, usually finishing this one, or swap a fragment
 * into R.id.frame on the back stack, which onBackPressed later pops.
 */
package com.altefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.altefen.R;
import com.altefen.fragment.AirTimeFragment;
import com.altefen.fragment.PayBillsFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.BitmapCacheService;
import com.altefen.tools.Common;

public abstract class IbankBaseDrawerActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
    private DrawerLayout mDrawerLayout;
    private NavigationView navigation_view;

    public ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    AltefenPref altefenPref;
    private Menu drawerMenu;
    private Handler mHandler;
    /**
     * The idle-timeout action passes true, so the dialog comes with vibration. The same Runnable
     * instance is posted and removed, which is what lets removeCallbacks find the pending post.
     */
    private Runnable mRunnable = () -> DisplaySessionExpired(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the Handler
        mHandler = new Handler();
        // First arming of the idle timer, Common.startTime milliseconds after creation.
        // DisplaySessionExpired reads altefenPref, which only onCreateDrawer sets, so subclasses
        // must call onCreateDrawer before that delay elapses.
        mHandler.postDelayed(mRunnable, Common.startTime);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key press pushes the timeout back by a full Common.startTime, so the dialog
        // only shows after that long without input.
        resetHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot run for a destroyed screen.
        cancelIdleHandler();
    }

    private void resetHandler() {
        // The handler is gone once the idle timer has been cancelled (e.g. on logout)
        if (mHandler == null) {
            return;
        }
        // Removing before re-posting keeps at most one pending timeout. Without it, each
        // interaction would queue another dialog.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, Common.startTime);
    }

    public void cancelIdleHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            // Nulling the handler turns later resetHandler calls into no-ops, so the timer stays
            // off for good after logout or destroy.
            mHandler = null;
        }
    }

    /**
     * Must run after setContentView, since it looks up R.id.toolbar, R.id.navigation_view and
     * R.id.drawer in the activity layout. menuItemId picks the entry shown as checked, and
     * initAltefenPref supplies the client settings and login name. It also creates mDrawerToggle,
     * which onPostCreate, onConfigurationChanged, onOptionsItemSelected and onBackPressed all use.
     */
    protected void onCreateDrawer(Activity activity, int menuItemId, AltefenPref initAltefenPref) {
        toolbar = activity.findViewById(R.id.toolbar);
        navigation_view = activity.findViewById(R.id.navigation_view);
        mDrawerLayout = activity.findViewById(R.id.drawer);
        altefenPref = initAltefenPref;
        // The bitmap cache is rooted at the external cache directory and emptied each time a
        // drawer screen is built.
        BitmapCacheService.Init(getExternalCacheDir().getPath());
        BitmapCacheService.getInstance().clearCache();

        setSupportActionBar(toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        // The toggle uses this listener when its drawer indicator is disabled, so the toolbar's up
        // arrow then acts like the back key.
        mDrawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        drawerMenu = this.navigation_view.getMenu();
        // getItem covers only the menu's top-level items, and each of them routes its clicks to
        // onMenuItemClick.
        for (int i = 0; i < drawerMenu.size(); i++) {
            MenuItem mi = drawerMenu.getItem(i);
            mi.setOnMenuItemClickListener(this);
        }

        Menu menu = this.navigation_view.getMenu();
        MenuItem menuItem = menu.findItem(menuItemId);
        // A menuItemId not found in the menu is ignored and nothing is checked.
        if (menuItem != null) {
            menuItem.setChecked(true);
        }

        MenuItem airtime_menu_item = menu.findItem(R.id.airtime);
        MenuItem billPayment_menu_item = menu.findItem(R.id.bill_payment);
        // The disable flags hide an entry when true, while the loan, sub-account and investment
        // entries below are hidden when their enable flags are false. The null checks let a menu
        // that lacks an entry skip it.
        if (altefenPref.getClientSetting().getDisableAirtime() && airtime_menu_item != null) {
            airtime_menu_item.setVisible(false);
        }
        if (altefenPref.getClientSetting().getDisablePaybill() && billPayment_menu_item != null) {
            billPayment_menu_item.setVisible(false);
        }
        MenuItem loanMenuItem = menu.findItem(R.id.lnk_loans);
        if (loanMenuItem != null && !altefenPref.getClientSetting().getEnableCreateLoan()) {
            loanMenuItem.setVisible(false);
        }

        MenuItem subAccountMenuItem = menu.findItem(R.id.lnk_sub_account);
        if (subAccountMenuItem != null && !altefenPref.getClientSetting().getAllowCustomerSubAccount()) {
            subAccountMenuItem.setVisible(false);
        }
        MenuItem investmentAccountMenuItem = menu.findItem(R.id.lnk_investment_account);
        if (investmentAccountMenuItem != null && !altefenPref.getClientSetting().isShowInvestmentButton()) {
            investmentAccountMenuItem.setVisible(false);
        }

        // Header view 0 of the navigation view must contain R.id.tv_login_fullname.
        TextView tv_login_fullname = this.navigation_view.getHeaderView(0).findViewById(R.id.tv_login_fullname);
        tv_login_fullname.setText(altefenPref.getLoginName());

    }

    /**
     * Recognises the server's session-ended error by a fixed substring. On a match it shows the
     * timeout dialog without vibration and returns true, so the caller can skip its own error
     * alert. Null or empty messages return false.
     */
    public boolean IsSessionExpired(String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty() && errorMessage.contains("The Login session for user")) {
            DisplaySessionExpired(false);
            return true;
        } else
            return false;
    }

    public void DisplaySessionExpired(boolean display_vibration) {
        // Skipped while the preferences report busy or the screen is already finishing. The idle
        // timer is not re-armed here, so a skipped timeout only comes back after the next user
        // interaction.
        if (!altefenPref.isBusy() && !isFinishing()) {
            if (display_vibration)
                vibrate();
            // Confirming closes the dialog and finishes this screen.
            new AlertDialog.Builder(IbankBaseDrawerActivity.this).setTitle(R.string.label_session_timeout).setMessage(R.string.label_session_timeout_message).setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.cancel();
                IbankBaseDrawerActivity.this.finish();
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the up arrow, then pops one fragment. When the popped entry was the
        // last one (count 1), the drawer hamburger is restored. With nothing to pop it toggles the
        // drawer instead, so back never finishes a drawer screen by itself.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            getSupportFragmentManager().popBackStack();
            if (backStackEntryCount == 1) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger icon with the drawer state after a restore. mDrawerToggle is only
        // set if onCreateDrawer ran during onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ibank_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets home-button presses first and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == R.id.action_home) {
            gotoHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Flips the tapped item's checked state before acting on it.
        if (item.isChecked())
            item.setChecked(false);
        else
            item.setChecked(true);
        // The drawer closes before every action, including for entries that have no case below.
        mDrawerLayout.closeDrawers();

        switch (item.getItemId()) {
            // Screen entries start their target and finish this one, keeping one drawer screen in
            // the task. The profile entry is the exception and leaves this screen beneath it.
            case R.id.lnk_accounts:
                Intent in = new Intent(this, IbankAccountListActivity.class);
                startActivity(in);
                finish();
                return true;
            case R.id.lnk_sub_account:
                in = new Intent(this, SubAccountActivity.class);
                startActivity(in);
                finish();
                return true;
            case R.id.lnk_investment_account:
                in = new Intent(this, InvestmentAccountActivity.class);
                startActivity(in);
                finish();
                return true;
            case R.id.myprofile:
                in = new Intent(this, CustomerProfileActivity.class);
                startActivity(in);
                return true;
            case R.id.lnk_home:
                gotoHome();
                finish();
                return true;
            case R.id.lnk_transfers_funds:
                in = new Intent(this, FundTransferActivity.class);
                startActivity(in);
                finish();
                return true;
            case R.id.lnk_loans:
                in = new Intent(this, LoanActivity.class);
                startActivity(in);
                finish();
                return true;
            // Airtime and bill payment stay in this activity. The fragment replaces R.id.frame and
            // goes on the back stack, so onBackPressed pops it again.
            case R.id.airtime:
                AirTimeFragment fragment = new AirTimeFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            case R.id.bill_payment:
                PayBillsFragment payBillsFragment = new PayBillsFragment();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, payBillsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            case R.id.logout:
                // The idle timer is stopped before finishing so no timeout dialog is posted while
                // the screen closes.
                cancelIdleHandler();
                this.finish();
                return true;
            default:
                // Unmatched items are still reported as handled.
                return true;
        }
    }

    /**
     * Starts the dashboard and finishes this screen.
     */
    public void gotoHome() {
        Intent in = new Intent(this, IbankDashboardActivity.class);
        startActivity(in);
        finish();
    }

    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

}
