package com.altefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altefen.activity.LoginActivity;
import com.altefen.activity.ui.slider.SliderActivity;
import com.altefen.bean.ClientSetting;
import com.altefen.fragment.AltefenPref;
import com.andexert.library.RippleView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The Android host the tests and the README's start drive the app through: the app's own
 * settings, the replacement servers of stubs/, a user's taps and the screens that follow.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device: it has its own id (ANDROID_ID), and the user grants every permission the
     * manifest asks for at the prompts.
     */
    public static void boot() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3e9a1c2b7d4e60");
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Reads the settings.json asset into AltefenPref, as the splash does, and returns them. */
    public static ClientSetting loadSettings() throws Exception {
        ClientSetting setting = new Gson().fromJson(new InputStreamReader(app().getAssets().open("settings.json")), ClientSetting.class);
        new AltefenPref(app()).setClientSetting(setting);
        return setting;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper (where AsyncTasks post their results) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap: the click, and for a RippleView its ripple drawn to the end (its completion listener). */
    public static void tap(View view) {
        view.performClick();
        if (view instanceof RippleView) {
            RippleView ripple = (RippleView) view;
            ripple.animateRipple(1, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            for (int i = 0; i <= ripple.getRippleDuration() / ripple.getFrameRate() + 2; i++) {
                ripple.draw(canvas);
            }
        }
        idle();
    }

    public static void type(TextView view, String text) {
        view.setText(text);
        idle();
    }

    /** The activity the given one started last, created, started and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The alert showing now (not a progress dialog), or null. */
    public static AlertDialog alert() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** Waits for an alert other than the given one and returns it. */
    public static AlertDialog alertAfter(Dialog previous) {
        waitFor("an alert", () -> alert() != null && alert() != previous);
        return alert();
    }

    /** Taps one of an alert's buttons (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL). */
    public static void press(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
    }

    /** The splash, the slides and their sign-in: the login screen as a user first reaches it. */
    public static LoginActivity loginScreen() throws Exception {
        boot();
        Activity splash = launch();
        finishSplash(splash);
        SliderActivity slider = next(splash, SliderActivity.class);
        tap(slider.findViewById(R.id.rv_signin));
        return next(slider, LoginActivity.class);
    }

    /** Types the user name and password and taps Log in. */
    public static void submitLogin(LoginActivity login, String username, String password) {
        type(login.findViewById(R.id.et_username), username);
        type(login.findViewById(R.id.et_password), password);
        tap(login.findViewById(R.id.rv_login));
    }

    /**
     * Logs in from the start as a customer whose password is not temporary, binding this device
     * when asked, and returns the screen the login opens.
     */
    public static <T extends Activity> T logIn(String username, String password, Class<T> home) throws Exception {
        LoginActivity login = loginScreen();
        submitLogin(login, username, password);
        waitFor("the login to end", () -> shadowOf(login).peekNextStartedActivity() != null || alert() != null);
        if (alert() != null && "Confirm".contentEquals(shadowOf(alert()).getTitle())) {
            AlertDialog prompt = alert();
            press(prompt, DialogInterface.BUTTON_POSITIVE);
            waitFor("the device binding", () -> shadowOf(login).peekNextStartedActivity() != null || (alert() != null && alert() != prompt));
        }
        return next(login, home);
    }

    /** Taps an item of a screen's drawer menu. */
    public static void drawer(Activity screen, int itemId) {
        ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Every text the screen's views show, one per line, for a reader. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Lets the splash's timer run out and waits until it has moved on. */
    public static void finishSplash(Activity splash) {
        idleFor(Duration.ofSeconds(6));
        waitFor("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null || alert() != null);
    }

    /** Lets the app's background tasks end and their results run. */
    public static void tasksEnd() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the app's background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }

    /**
     * Ends a test: lets the app's AsyncTasks still running finish and post their results (so
     * none reaches the next test), then stops the replacement servers, if one was started.
     */
    public static void stop(StubServer server) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the app's background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        if (server != null) {
            server.stop();
        }
    }
}
