/*
 * Part of the stand-in for the bank's servers (see StubServer): Paystack's BVN look-up at
 * settings.json's paystackURL, answered from the BVN records of stubs/data.json.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class PaystackApi extends Api {

    /** A person as the BVN registry knows them, under Paystack's JSON names. */
    static final class Bvn {
        String bvn;
        String first_name;
        String last_name;
        String formatted_dob;
        String mobile;
    }

    PaystackApi(Store store) {
        super(store, "/paystack");
        on("GET", "/bank/resolve_bvn/(\\w+)", this::resolve);
    }

    @Override
    JsonElement ok(Object payload) {
        return GSON.toJsonTree(payload);
    }

    @Override
    JsonElement error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private Object resolve(Call c) {
        if (!("Bearer " + store.PaystackKey).equals(c.header("Authorization"))) {
            throw new Fail(401, "Invalid key");
        }
        Bvn found = store.Bvns.stream().filter(b -> b.bvn.equals(c.path[1])).findFirst()
                .orElseThrow(() -> new Fail(400, "Unable to resolve BVN"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("message", "BVN resolved");
        m.put("data", found);
        return m;
    }
}
