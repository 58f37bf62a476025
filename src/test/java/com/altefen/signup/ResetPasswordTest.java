/*
 * Drives the forgotten-password flow through the real activities, using AppHost helpers to tap,
 * type, wait and move between screens. setUp starts the stub, opens the login screen, taps "forgot
 * password", moves to ResetPasswordActivity, and waits until its progress dialog closes after the
 * screen's own service sign-in. Each test answers Ada's secret question through answer(), which
 * walks the pager from the account-number page to the question page. The tests then read the
 * stub's state to check the SMS messages sent and the passwords stored.
 */
package com.altefen.signup;

import static com.altefen.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.LoginActivity;
import com.altefen.activity.ResetPasswordActivity;
import com.altefen.activity.ui.resetpasword.ResetPasswordPagerAdapter;
import com.altefen.controls.CustomViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/** Reset a forgotten password from the login screen, then log in with the temporary one. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private StubServer server;
    private LoginActivity login;
    private ResetPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login = loginScreen();
        tap(login.findViewById(R.id.rl_forgot_password));
        reset = next(login, ResetPasswordActivity.class);
        // The reset screen signs in to the service by itself, so typing waits until its dialog has
        // closed.
        waitFor("the service sign-in", () -> !dialog().isShowing());
    }

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void resetThenLogInWithTheTemporaryPasswordAndChangeIt() throws Exception {
        AlertDialog sent = answer("Unity Primary");
        assertEquals("New temporary password has been sent to your linked phone number.", message(sent));
        press(sent, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the success alert closes the reset screen and returns to login.
        assertTrue(reset.isFinishing());

        JsonArray sms = server.state().getAsJsonArray("sms");
        // The newest SMS is the one this reset sent.
        JsonObject last = sms.get(sms.size() - 1).getAsJsonObject();
        assertEquals("08031234567", last.get("PhoneNumber").getAsString());
        // The password is everything up to the next whitespace, minus the final period. For
        // example, "password is Tmp9x." captures "Tmp9x".
        Matcher m = Pattern.compile("password is (\\S+)\\.").matcher(last.get("Message").getAsString());
        assertTrue(m.find());

        submitLogin(login, "ada", m.group(1));
        // This takes the first alert newer than the reset alert, which is the confirmation shown
        // after logging in with a temporary password.
        AlertDialog bind = alertAfter(sent);
        assertEquals("Confirm", shadowOf(bind).getTitle().toString());
        press(bind, DialogInterface.BUTTON_POSITIVE);
        View panel = login.findViewById(R.id.change_pwd_content);
        // Confirming shows the change-password panel inside the login screen instead of opening a
        // new screen.
        waitFor("the temporary-password change", () -> panel.getVisibility() == View.VISIBLE);
        type(login.findViewById(R.id.et_new_password), "Ada#2027");
        type(login.findViewById(R.id.et_confirm_password), "Ada#2027");
        tap(login.findViewById(R.id.rv_change_pwd));
        // The change is done once the login screen has queued its next activity.
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, IbankDashboardActivity.class);

        // The first stub user is Ada. Her new password is stored and she no longer has a temporary
        // password.
        JsonObject ada = server.state().getAsJsonArray("Users").get(0).getAsJsonObject();
        assertEquals("Ada#2027", ada.get("Password").getAsString());
        assertFalse(ada.get("IsTemporaryPassword").getAsBoolean());
    }

    @Test
    public void wrongSecretAnswerIsRefused() throws Exception {
        AlertDialog refused = answer("Corona School");
        assertEquals("The answer to the secret question is not correct.", message(refused));
        // A refused answer keeps the reset screen open, sends no SMS and leaves the password as it
        // was.
        assertFalse(reset.isFinishing());
        JsonObject state = server.state();
        assertEquals(0, state.getAsJsonArray("sms").size());
        assertEquals("Ada#2026", state.getAsJsonArray("Users").get(0).getAsJsonObject().get("Password").getAsString());
    }

    @Test
    public void aFailedServiceSignInAfterARotationIsShownOnTheNewScreen() throws Exception {
        stop(server);
        // The fourth stub user's password is changed before the server starts. The test expects
        // the reset screen's sign-in to end in the invalid-credentials message.
        server = StubServer.start(data -> data.getAsJsonArray("Users").get(3).getAsJsonObject()
                .addProperty("Password", "Changed#2027"));
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are held in a list instead of running. This keeps the sign-ins of both the
        // first screen and the recreated one pending until the rotation is over.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(login.findViewById(R.id.rl_forgot_password));
        // setup() followed by recreate() stands for a rotation of the reset screen.
        Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().recreate();
        // Later tasks run normally again, and the held tasks are handed to the real pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        held.forEach(pool::execute);
        // The wait ends only when the pool has no running or queued tasks and an alert exists, so
        // both sign-ins have finished.
        waitFor("both sign-ins", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && alert() != null);
        // The main thread is idled so that any late result has been shown before the alert is
        // read.
        idle();
        // The failure must appear on the recreated screen, not only on the one that was destroyed.
        assertEquals("Invalid username or password.", message(alert()));
    }

    /** Ada's account number, her secret question shown, the given answer; the alert that follows. */
    private AlertDialog answer(String answer) {
        type(page().findViewById(R.id.et_account_number), "1000000011");
        tap(page().findViewById(R.id.btn_continue));
        // "2/2" on the stage label means the pager has moved to the secret-question page.
        waitFor("the secret question", () -> "2/2".contentEquals(((TextView) reset.findViewById(R.id.stage_label)).getText()));
        // The page is fetched again only after the wait, so it is the question page and not the
        // account-number page.
        View page = page();
        assertEquals("Name of your first school?", ((TextView) page.findViewById(R.id.tv_secret_question)).getText().toString());
        type(page.findViewById(R.id.et_secret_answer), answer);
        tap(page.findViewById(R.id.btn_continue));
        // A null argument accepts any alert, because no earlier alert exists here.
        return alertAfter(null);
    }

    /**
     * This returns the view of the pager's current fragment, so its result changes as the flow
     * moves between pages.
     */
    private View page() {
        CustomViewPager pager = reset.findViewById(R.id.view_pager);
        return ((ResetPasswordPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }
}
