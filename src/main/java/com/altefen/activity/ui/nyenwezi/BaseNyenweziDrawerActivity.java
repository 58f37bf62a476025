/*
 * Base for the nyenwezi screens. It sets up a navigation drawer bound to the toolbar, routes
 * drawer and toolbar menu clicks to other activities or URLs, and runs an idle timer that shows a
 * session-timeout dialog and closes the activity. The timer is posted in onCreate and restarted on
 * each user interaction; IsSessionExpired can raise the same dialog from a server error text.
 * Subclasses must call onCreateDrawer during their onCreate, after setContentView, because
 * onPostCreate, configuration changes, back presses and option items all use the drawer toggle it
 * creates.
 */
package com.altefen.activity.ui.nyenwezi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.altefen.R;
import com.altefen.activity.BaseActivity;
import com.altefen.fragment.MyProfileFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.tools.Common;

public abstract class BaseNyenweziDrawerActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
    private DrawerLayout mDrawerLayout;
    private NavigationView navigation_view;
    private Toolbar toolbar;
    /**
     * Created in onCreateDrawer and null until then.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    private Menu drawerMenu;
    /**
     * Set to null by cancelIdleHandler when the activity is destroyed.
     */
    private Handler mHandler;
    AltefenPref altefenPref;
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks cancels exactly the
     * pending timeout.
     */
    private Runnable mRunnable = () -> DisplaySessionExpired(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread, so the runnable runs where the dialog can be shown.
        mHandler = new Handler();
        // The timer starts before onCreateDrawer sets altefenPref, and DisplaySessionExpired reads
        // altefenPref. Subclasses must call onCreateDrawer before the timer can fire.
        mHandler.postDelayed(mRunnable, Common.startTime);
    }


    /**
     * Binds to views in the given activity's layout. That layout must contain the toolbar,
     * navigation_view and drawer ids, and a header with tv_login_fullname.
     */
    protected void onCreateDrawer(Activity activity, int selectedItem,AltefenPref altefenPref) {
        this.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        this.navigation_view = (NavigationView)activity.findViewById(R.id.navigation_view);

        this.mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer);
        this.altefenPref = altefenPref;


        setSupportActionBar(toolbar);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);


        // When the drawer indicator is turned off, the toolbar's navigation button acts as back.
        mDrawerToggle.setToolbarNavigationClickListener(view -> onBackPressed());

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        drawerMenu = navigation_view.getMenu();
        // Only the menu's top-level items get this activity as their click listener.
        for (int i = 0; i < drawerMenu.size(); i++) {
            drawerMenu.getItem(i).setOnMenuItemClickListener(this);
        }
        // findItem returns null when the id is not in the menu, and then no item is checked.
        MenuItem selectedMenuItem = navigation_view.getMenu().findItem(selectedItem);
        if (selectedMenuItem != null) selectedMenuItem.setChecked(true);

        //Set Name
        View headerView =  navigation_view.getHeaderView(0);

        TextView tv_login_fullname = (TextView)headerView.findViewById(R.id.tv_login_fullname);
        tv_login_fullname.setText(altefenPref.getLoginName());
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event restarts the idle delay.
        super.onUserInteraction();
        // interaction detected, reset the timer handler
        resetHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so the dialog cannot fire after destruction.
        cancelIdleHandler();
    }


    private void resetHandler() {
        // Removing before posting leaves at most one pending timeout.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, Common.startTime);
    }

    public void cancelIdleHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;

        }
    }

    public boolean IsSessionExpired(String errorMessage) {
        // Matches the server's message text. For example, "The Login session for user X has
        // expired" returns true and shows the dialog without vibration, so the caller can stop its
        // own error handling.
        if (errorMessage != null && !errorMessage.isEmpty() && errorMessage.contains("The Login session for user")) {
            DisplaySessionExpired(false);
            return true;
        }
        return false;
    }

    public void DisplaySessionExpired(boolean vibrate) {


        // No dialog while altefenPref reports busy or while the activity is finishing.
        if (!altefenPref.isBusy() && !isFinishing()) {
            if (vibrate) vibrate();
            // Pressing OK finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.label_session_timeout)
                    .setMessage(R.string.label_session_timeout_message)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    })
                    .show();


        }

    }

    @Override
    public void onBackPressed() {

        // The up arrow is turned off on every back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        int count = getSupportFragmentManager().getBackStackEntryCount();

        // With fragments on the back stack, the top one is popped; when it was the last one (count
        // 1), the drawer indicator comes back. Otherwise back only opens or closes the drawer and
        // never reaches super, so it does not finish the activity.
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            if (count == 1) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);

            }


        }

        else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {


            mDrawerLayout.openDrawer(Gravity.LEFT);

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nyenwezi_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a tap on the navigation icon first, so the drawer toggles before
        // other items are checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_home) {
            gotoHome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // toggle the item's checked state
        if(menuItem.isChecked()) menuItem.setChecked(false);
        else menuItem.setChecked(true);


        // Closing drawer on item click
        mDrawerLayout.closeDrawers();
        Uri uri;
        Intent intent;
        // Handle navigation view item clicks here.

        switch (menuItem.getItemId()){


            case R.id.lnk_home:

                gotoHome();
                return true;
            case R.id.view_purchases:
                // Internal screens are started and this activity is finished, so back from them
                // does not return here; the external links below leave this activity open.
                intent = new Intent(BaseNyenweziDrawerActivity.this, MyPurchaseListActivity.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.lnk_contact_us:
                intent = new Intent(BaseNyenweziDrawerActivity.this, ContactNyenweziActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.lnk_rental_policy:
                intent = new Intent(BaseNyenweziDrawerActivity.this, NyenweziPolicyActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.lnk_view_city:
                uri = Uri.parse("https://estate.example/city");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            case R.id.lnk_about_us:
                uri = Uri.parse("http://estate.example/about-us");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;

            case R.id.myprofile:
                // The profile fragment replaces the frame content without a back-stack entry, so
                // back opens the drawer instead of removing it.
                MyProfileFragment frag = new MyProfileFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame, frag);
                ft.commit();
                return true;
            case R.id.logout:
                // Logout only finishes this activity.
                finish();
                return true;

        }

        // Any other item is reported as handled too.
        return true;
    }

    /**
     * Shared by the drawer home link and the toolbar home action.
     */
    private void gotoHome() {
        Intent intent = new Intent(BaseNyenweziDrawerActivity.this, NyenweziDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    public void setTitle(String title){
        // Needs the support action bar set in onCreateDrawer.
        getSupportActionBar().setTitle(title);

    }

}
