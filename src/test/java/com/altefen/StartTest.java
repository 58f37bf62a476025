/*
 * Checks the first screens reached from the launcher: the splash, the optional slides, and the
 * login screen with its branch list. It also covers permissions denied at the prompt and a server
 * that can't be reached. Every test except the last starts the stub server. The last starts none,
 * so the splash's network call is refused and the login screen has no branches.
 */
package com.altefen;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.altefen.activity.LoginActivity;
import com.altefen.activity.SplashActivity;
import com.altefen.activity.ui.slider.SliderActivity;
import com.altefen.bean.BranchBean;
import com.altefen.bean.ClientSetting;
import com.altefen.controls.AutoScrollViewPager;
import com.altefen.fragment.AltefenPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void splashThenSlidesThenLoginWithTheFirstBranch() throws Exception {
        server = StubServer.start();
        boot();
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals("Version 3.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // By now the splash has stored the settings asset, and its API URL is the stub server the
        // tests start.
        assertEquals("http://127.0.0.1:8085", new AltefenPref(app()).getClientSetting().getApiURL());
        finishSplash(splash);

        SliderActivity slider = next(splash, SliderActivity.class);
        assertEquals(3, ((AutoScrollViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount());
        tap(slider.findViewById(R.id.rv_signin));

        LoginActivity login = next(slider, LoginActivity.class);
        Spinner branches = login.findViewById(R.id.spinner_branch);
        // Four spinner entries are expected. The first, Head Office, is selected and also saved as
        // branch 1.
        assertEquals(4, branches.getCount());
        assertEquals("Head Office", ((BranchBean) branches.getSelectedItem()).getName());
        assertEquals(1, new AltefenPref(app()).getBranch());
        assertTrue(login.findViewById(R.id.rv_login).isEnabled());
    }

    @Test
    public void withoutSlidesTheSplashOpensLogin() throws Exception {
        server = StubServer.start();
        boot();
        Activity splash = launch();
        AltefenPref pref = new AltefenPref(app());
        ClientSetting setting = pref.getClientSetting();
        // The stored setting is changed after launch but before the timer ends, so the splash
        // reads the changed value when it moves on.
        setting.setUseSlider(false);
        pref.setClientSetting(setting);
        finishSplash(splash);

        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals(4, ((Spinner) login.findViewById(R.id.spinner_branch)).getCount());
    }

    @Test
    public void permissionsDeniedForGoodAskAgainOrCloseTheApp() throws Exception {
        server = StubServer.start();
        // boot() is skipped, so no permission is granted and the splash asks for them.
        Activity splash = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The splash's own result handler is called directly, with every requested permission
        // denied.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        finishSplash(splash);

        AlertDialog ask = alert();
        assertEquals("These permissions are mandatory for the application. Please allow access in the settings.", message(ask));
        // The negative button closes the app, so the splash is finishing.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownShowsTheErrorThenLoginWithoutBranches() throws Exception {
        // No stub is started here, so the splash's call to the server is refused.
        boot();
        Activity splash = launch();
        finishSplash(splash);

        AlertDialog error = alert();
        assertEquals("Connection refused", message(error));
        tap(error.getButton(DialogInterface.BUTTON_POSITIVE));

        SliderActivity slider = next(splash, SliderActivity.class);
        tap(slider.findViewById(R.id.rv_signin));
        LoginActivity login = next(slider, LoginActivity.class);
        // When the branches fail to load, the spinner has a single entry and the login button
        // stays disabled.
        assertEquals(1, ((Spinner) login.findViewById(R.id.spinner_branch)).getCount());
        assertFalse(login.findViewById(R.id.rv_login).isEnabled());
    }
}
