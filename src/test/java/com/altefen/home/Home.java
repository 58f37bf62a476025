package com.altefen.home;

import static com.altefen.AppHost.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

/** Steps and look-ups the log-in and home tests share. */
final class Home {

    private Home() {
    }

    /** Types the old, new and confirmed PIN on the change-PIN screen and taps Change PIN. */
    static void changePin(Activity screen, String old, String pin, String confirm) {
        type(screen.findViewById(R.id.et_old_pin), old);
        type(screen.findViewById(R.id.et_new_pin), pin);
        type(screen.findViewById(R.id.et_confirm_pin), confirm);
        tap(screen.findViewById(R.id.bt_change_pin));
    }

    /** Whether a progress dialog still shows. */
    static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The comments of a transaction list's rows, each followed by "|". */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_comments)).getText()).append('|');
        }
        return out.toString();
    }

    /** A customer of the server's state (or of the seed data) by id. */
    static JsonObject customer(JsonObject data, int id) {
        return find(data, "Customers", "CustomerId", String.valueOf(id));
    }

    static JsonObject user(JsonObject data, String username) {
        return find(data, "Users", "Username", username);
    }

    static JsonObject account(JsonObject data, String number) {
        return find(data, "Accounts", "AccountNumber", number);
    }

    private static JsonObject find(JsonObject data, String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(list + " has no " + key + " " + value);
    }
}
