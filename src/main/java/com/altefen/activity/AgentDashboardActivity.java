/*
 * Agent home screen: a toolbar, a navigation drawer with the agent menu, and a frame that shows
 * AgentDashboardFragment on start and from the agency-banking and home items. The drawer's header
 * shows the stored login name, and the bank name comes from AltefenPref. Back presses are routed
 * by which fragment currently fills the frame, so the dashboard itself is never left by Back.
 */
package com.altefen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.altefen.R;
import com.altefen.fragment.AgentDashboardFragment;
import com.altefen.fragment.CreateLoanFragment;
import com.altefen.fragment.NewAccountOpenDepositFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.BitmapCacheService;

public class AgentDashboardActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout header_body;
    private DrawerLayout drawerLayout;
    private TextView bank_name, bank_name_header;
    private NavigationView navigationView;
    private AltefenPref altefenPref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bitmap cache is pointed at the external cache directory and emptied each time this
        // activity is created.
        BitmapCacheService.Init(getExternalCacheDir().getPath());
        BitmapCacheService.getInstance().clearCache();
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.agent_dashboard_activity);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        header_body = (LinearLayout)findViewById(R.id.header_body) ;
        bank_name = (TextView)findViewById(R.id.bank_name);
        bank_name.setText(altefenPref.getBankName());
        navigationView = (NavigationView)findViewById(R.id.navigation_view);
        header_body.setVisibility(View.VISIBLE);
        // Clearing first makes the agent menu replace any items the layout declared instead of
        // being appended to them.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.agent_drawer);
        setSupportActionBar(toolbar);
        // The lambda reads drawerLayout only when an item is tapped, which is after onCreate has
        // assigned the field further down.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            if (menuItem.isChecked()) {
                menuItem.setChecked(false);
            } else {
                menuItem.setChecked(true);
            }
            drawerLayout.closeDrawers();
            int itemId = menuItem.getItemId();
            // Agency banking and home both show the dashboard, logout only finishes this activity,
            // and any other item is consumed without action.
            if (itemId == R.id.agency_banking) {
                SetUpAgentBanking();
                return true;
            } else if (itemId == R.id.logout) {
                finish();
                return true;
            } else if (itemId == R.id.lnk_home) {
                SetUpAgentBanking();
                return true;
            }
            return true;
        });
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        SetUpAgentBanking();
        setUserName();
        ImageView imageLogo = findViewById(R.id.image_logo);
        imageLogo.setImageResource(R.mipmap.ic_launcher);
    }
    private void setUserName(){
        View headView = navigationView.getHeaderView(0);
        TextView tv_login_fullname = (TextView) headView.findViewById(R.id.tv_login_fullname);
        tv_login_fullname.setText(altefenPref.getLoginName());
    }
    /**
     * Each call pushes a new back-stack entry, so selecting the dashboard three times leaves three
     * entries.
     */
    private void SetUpAgentBanking(){
        Fragment fragment = new AgentDashboardFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame,fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    @Override
    public void onBackPressed(){
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // On the dashboard, Back never leaves; a logged-in agent gets the dashboard shown again
        // (another entry pushed), anyone else gets no effect.
        if (currentFragment instanceof AgentDashboardFragment){
            if (altefenPref.isLoginAgent()) {
                SetUpAgentBanking();
                drawerLayout.closeDrawers();
            }
        }else if(!(currentFragment instanceof NewAccountOpenDepositFragment) && !(currentFragment instanceof CreateLoanFragment)) {
            drawerLayout.closeDrawers();
            super.onBackPressed();
        } else if (backStackCount != 0) {
            getSupportFragmentManager().popBackStack();
        }
    }
}
