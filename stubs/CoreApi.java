/*
 * Part of the stand-in for the bank's servers (see StubServer): the core API at settings.json's
 * apiURL, in its envelope {"ResponseCode":0,"ErrorDetails":null,"Payload":…}.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class CoreApi extends Api {

    CoreApi(Store store) {
        super(store, "");
        on("POST", "/api/Login", this::login);
        on("GET", "/api/branch/list", c -> store.Branches);
        on("GET", "/api/metadata/bankData", c -> Map.of("name", store.BankName));
    }

    @Override
    JsonElement ok(Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", 0);
        o.add("ErrorDetails", null);
        o.add("Payload", GSON.toJsonTree(payload));
        return o;
    }

    @Override
    JsonElement error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", 1);
        o.addProperty("ErrorDetails", message);
        o.add("Payload", null);
        return o;
    }

    private Object login(Call c) {
        JsonObject in = c.json();
        String session = store.login(in.get("Username").getAsString(), in.get("Password").getAsString(),
                in.get("AppMode").getAsInt(), in.get("BranchId").getAsInt());
        Store.User u = store.sessions.get(session);
        JsonObject out = new JsonObject();
        out.addProperty("IsTemporaryPassword", u.IsTemporaryPassword);
        out.addProperty("PersonId", u.PersonId);
        out.addProperty("Username", u.Username);
        out.addProperty("FirstName", u.FirstName);
        out.addProperty("LastName", u.LastName);
        out.addProperty("CustomerId", u.CustomerId);
        out.addProperty("SessionId", session);
        out.add("Roles", GSON.toJsonTree(new Object[0]));
        return out;
    }
}
