/*
 * Runs the app's start once under Robolectric against the stub servers and prints each screen's
 * visible text instead of asserting. The launcher activity is created and its timer run out, and
 * any alert raised meanwhile is acknowledged. The path then forks on which activity the splash
 * started: the slides and their sign-in tap, or the login screen directly. The server is stopped
 * in finally, so a failure part-way still releases it.
 */
package com.altefen;

import static com.altefen.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.altefen.activity.LoginActivity;
import com.altefen.activity.ui.slider.SliderActivity;
import com.altefen.controls.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The app's start as its host runs it (README): the replacement servers, then the manifest's
 * launcher activity, the splash, the slides and the login screen, each screen printed.
 * Run with: mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            boot();
            Activity splash = launch();
            show("Splash (" + splash.getClass().getSimpleName() + ")", splash);
            finishSplash(splash);
            // An alert here, such as a refused connection, is acknowledged with its positive
            // button so the run can go on to the next screen.
            if (alert() != null) {
                System.out.println("== Alert: " + message(alert()));
                press(alert(), DialogInterface.BUTTON_POSITIVE);
            }
            // login holds whichever activity is expected to start LoginActivity, so the next()
            // call below reads that activity's shadow.
            Activity login = splash;
            // peekNextStartedActivity leaves the intent queued, so next() can still take it from
            // the same activity.
            if (shadowOf(splash).peekNextStartedActivity().getComponent().getClassName().equals(SliderActivity.class.getName())) {
                SliderActivity slider = next(splash, SliderActivity.class);
                int slides = ((AutoScrollViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount();
                show("Slides (" + slides + " slides)", slider);
                tap(slider.findViewById(R.id.rv_signin));
                login = slider;
            }
            login = next(login, LoginActivity.class);
            show("Login", login);
            Spinner branches = login.findViewById(R.id.spinner_branch);
            System.out.println("Branch selected: " + branches.getSelectedItem() + " (of " + branches.getCount() + " entries)");
        } finally {
            server.stop();
        }
    }

    private static void show(String title, Activity screen) {
        System.out.println("== " + title);
        System.out.print(screenText(screen.getWindow().getDecorView()));
    }
}
