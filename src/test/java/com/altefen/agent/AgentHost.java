package com.altefen.agent;

import static com.altefen.AppHost.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.bean.LightWeightOffering;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.AltefenService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.function.Predicate;

import stubs.StubServer;

/** The steps the agent tests share: the staff sign-in, the screen in the frame, its lists and forms. */
final class AgentHost {

    private AgentHost() {
    }

    /** Signs agent.musa in as the agent login does (AppMode 6, login mode 6, the bank's name) and starts the dashboard. */
    static AgentDashboardActivity signIn(StubServer server) throws Exception {
        boot();
        loadSettings();
        AltefenPref pref = new AltefenPref(app());
        pref.setLoginMode(6);
        new AltefenService(pref, new RestServiceClient("test")).Login("agent.musa", "Agent#2026", 1, 6, true);
        pref.setBankName(server.state().get("BankName").getAsString());
        return Robolectric.buildActivity(AgentDashboardActivity.class).setup().get();
    }

    /** The screen showing in the dashboard's frame. */
    static Fragment screen(AgentDashboardActivity agent) {
        idle();
        return agent.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T field(AgentDashboardActivity agent, int id) {
        return (T) screen(agent).getView().findViewById(id);
    }

    static void tapOn(AgentDashboardActivity agent, int id) {
        tap(field(agent, id));
    }

    static String text(AgentDashboardActivity agent, int id) {
        return ((TextView) field(agent, id)).getText().toString();
    }

    /** The appcompat alert showing now (the deposit's are appcompat ones), or null. */
    static AlertDialog compatAlert() {
        return dialog() instanceof AlertDialog && dialog().isShowing() ? (AlertDialog) dialog() : null;
    }

    /** Taps the first row of the list whose bean (the row's tag) matches. */
    static void tapRow(ListView list, Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (which.test(row.getTag())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No such row");
    }

    /** Picks the offering and fills the new customer's form. */
    static void newCustomerForm(AgentDashboardActivity agent, String offering, String firstName) {
        waitFor("the offerings", () -> ((ListView) field(agent, R.id.listOffering)).getAdapter() != null);
        tapRow(field(agent, R.id.listOffering), o -> ((LightWeightOffering) o).getOfferingName().equals(offering));
        type(field(agent, R.id.et_first_name), firstName);
        type(field(agent, R.id.et_last_name), "Obi");
        type(field(agent, R.id.et_dob), "15/06/1995");
        type(field(agent, R.id.et_phone_number), "08071234567");
        type(field(agent, R.id.et_address), "4 Marina Road");
        type(field(agent, R.id.et_city), "Lagos");
        type(field(agent, R.id.et_bvn), "22233300099");
        type(field(agent, R.id.et_identityNumber), "A1234567");
    }

    /** From the confirmation: Continue, the opening deposit typed, posted and confirmed. */
    static void openingDeposit(AgentDashboardActivity agent, String amount) {
        tapOn(agent, R.id.bt_continue);
        type(field(agent, R.id.et_amount), amount);
        tapOn(agent, R.id.bt_post);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
    }

    static JsonObject last(JsonArray array) {
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /** The server's record of the account with that number. */
    static JsonObject account(StubServer server, String accountNumber) {
        for (JsonElement a : server.state().getAsJsonArray("Accounts")) {
            if (a.getAsJsonObject().get("AccountNumber").getAsString().equals(accountNumber)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("No account " + accountNumber);
    }

    static double balance(StubServer server, String accountNumber) {
        return account(server, accountNumber).get("Balance").getAsDouble();
    }
}
