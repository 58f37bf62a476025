/*
 * Part of the stand-in for the bank's servers (see StubServer): Magtipon (bills, airtime and
 * transfers to other banks) at settings.json's magtiponURL, flat JSON with no envelope. It checks
 * the "magtipon <user>:<hash>" header and each posting's Signature, charges from its fee rule,
 * records each payment by RequestRef and answers status queries from those records. Its data may
 * name outcomes per beneficiary (account or customer number): "Refuse" answers a refusal,
 * "Timeout" carries the payment out but answers no reply (HTTP 504).
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MagtiponApi extends Api {

    static final String SUCCESS = "90000";

    static final class Option {
        String Name;
        String Code;
        int Amount;
        boolean IsFixedAmount;
    }

    static final class Service {
        String Name;
        boolean IsRecharge;
        List<Option> Options = new ArrayList<>();
    }

    static final class Config {
        String Username;
        String PrimaryKey;
        double TransferFee;
        double PaymentFee;
        double IncomeShare;
        List<Service> Services = new ArrayList<>();
        Map<String, String> Outcomes = new HashMap<>();
    }

    /** A payment or transfer as Magtipon recorded it. */
    static final class Payment {
        String RequestRef;
        String Kind;
        double Amount;
        String Code;
        String Beneficiary;
        String ResponseCode;
    }

    MagtiponApi(Store store) {
        super(store, "/magtipon");
        on("GET", "/api/v1/services", c -> {
            authorize(c);
            return Map.of("Services", config().Services);
        });
        on("GET", "/api/v1/services/fee", this::fee);
        on("GET", "/api/v1/bank/(\\d+)/account/(\\d+)", this::accountName);
        on("POST", "/api/v1/transaction/fundstransfer", c -> pay(c, "Transfer"));
        on("POST", "/api/v1/transaction/payment", c -> pay(c, "Payment"));
        on("GET", "/api/v1/transaction/([^/]+)", this::status);
    }

    private Config config() {
        return store.Magtipon;
    }

    @Override
    JsonElement ok(Object payload) {
        return GSON.toJsonTree(payload);
    }

    @Override
    JsonElement error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", "99");
        o.addProperty("ResponseDescription", message);
        return o;
    }

    static String base64Sha512(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void authorize(Call c) {
        String timestamp = c.header("timestamp");
        String expected = "magtipon " + config().Username + ":" + base64Sha512(timestamp + config().PrimaryKey);
        if (timestamp == null || !expected.equals(c.header("Authorization"))) {
            throw new Fail(401, "Authorization failed.");
        }
    }

    private Map<String, Object> reply(String code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ResponseCode", code);
        m.put("ResponseDescription", description);
        return m;
    }

    /** The transfer fee for code -1, the payment fee for any other service; the bank earns its share. */
    private Object fee(Call c) {
        authorize(c);
        String code = c.query("serviceCode");
        double amount = Double.parseDouble(c.query("amount"));
        if (!(amount > 0)) {
            return reply("30001", "The amount must be greater than zero.");
        }
        double fee = "-1".equals(code) ? config().TransferFee : config().PaymentFee;
        Map<String, Object> m = reply(SUCCESS, "Successful");
        m.put("Fee", fee);
        m.put("Income", Math.round(fee * config().IncomeShare * 100) / 100.0);
        return m;
    }

    private Object accountName(Call c) {
        authorize(c);
        NibssApi.OtherAccount a = store.OtherBankAccounts.stream()
                .filter(x -> x.BankCode.equals(c.path[1]) && x.AccountNumber.equals(c.path[2])).findFirst().orElse(null);
        if (a == null) {
            return reply("30002", "Account not found.");
        }
        Map<String, Object> m = reply(SUCCESS, "Successful");
        m.put("AccountName", a.Name);
        return m;
    }

    private Object pay(Call c, String kind) {
        authorize(c);
        JsonObject in = c.json();
        String ref = in.get("RequestRef").getAsString();
        if (!base64Sha512(ref + config().PrimaryKey).equals(in.get("Signature").getAsString())) {
            return reply("40001", "Invalid signature.");
        }
        if (store.magtiponPayments.containsKey(ref)) {
            return reply("40002", "Duplicate request reference " + ref + ".");
        }
        Payment p = new Payment();
        p.RequestRef = ref;
        p.Kind = kind;
        p.Amount = in.get("Amount").getAsDouble();
        if ("Transfer".equals(kind)) {
            JsonObject bank = in.getAsJsonObject("BankDetails");
            p.Code = bank.get("BankCode").getAsString();
            p.Beneficiary = bank.get("AccountNumber").getAsString();
            if (store.OtherBankAccounts.stream().noneMatch(x -> x.BankCode.equals(p.Code) && x.AccountNumber.equals(p.Beneficiary))) {
                p.ResponseCode = "30002";
            }
        } else {
            p.Code = in.get("PaymentCode").getAsString();
            p.Beneficiary = in.get("CustomerId").getAsString();
            if (config().Services.stream().flatMap(s -> s.Options.stream()).noneMatch(o -> o.Code.equals(p.Code))) {
                p.ResponseCode = "30003";
            }
        }
        String outcome = config().Outcomes.getOrDefault(p.Beneficiary, "");
        if (p.ResponseCode == null) {
            p.ResponseCode = "Refuse".equals(outcome) ? "51" : SUCCESS;
        }
        store.magtiponPayments.put(ref, p);
        if ("Timeout".equals(outcome)) {
            throw new Fail(504, "The payment took too long to answer.");
        }
        Map<String, Object> m = reply(p.ResponseCode, SUCCESS.equals(p.ResponseCode) ? "Successful"
                : "30002".equals(p.ResponseCode) ? "Beneficiary account not found."
                : "30003".equals(p.ResponseCode) ? "Unknown payment code." : "Transaction refused by the biller.");
        m.put("TransactionRef", "MT" + ref);
        return m;
    }

    private Object status(Call c) {
        authorize(c);
        Payment p = store.magtiponPayments.get(c.path[1]);
        return p == null ? reply("25", "Transaction not found.") : reply(p.ResponseCode, "Status of " + p.RequestRef);
    }
}
