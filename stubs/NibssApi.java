/*
 * Part of the stand-in for the bank's servers (see StubServer): the bank's NIBSS client API at
 * settings.json's nibssClientApiURL, in its envelope {"Status":"200","Message":…,"Payload":…}.
 * It shares the core API's sessions, customers and accounts.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class NibssApi extends Api {

    static final class Setting {
        int Id;
        String SettingsKey;
        String SettingsValue;
    }

    static final class Bank {
        int Id;
        String Name;
        String SortCode;
    }

    /** An account at another bank, for name enquiry. */
    static final class OtherAccount {
        String BankCode;
        String AccountNumber;
        String Name;
        String KYCLevel;
        String BVN;
    }

    NibssApi(Store store) {
        super(store, "/nibss");
        on("GET", "/api/settings", c -> store.NibssSettings);
        on("GET", "/api/customers/(\\d+)", this::customer);
        on("GET", "/api/customers/(\\d+)/validateTransactionPin", c ->
                Map.of("Valid", pinOwner(c).Pin != null && pinOwner(c).Pin.equals(c.query("pin"))));
        on("PUT", "/api/customers/(\\d+)/changeTransactionPin", this::changePin);
        on("GET", "/api/nip/bankList", c -> {
            store.user(c.header("Authorization"));
            return store.NipBanks;
        });
        on("GET", "/api/nip/validate", this::nameEnquiry);
        on("POST", "/api/nip/FundTransfer", this::fundTransfer);
        on("POST", "/api/resetpassword", this::resetPassword);
        on("POST", "/api/resetpassword/generatenewpassword", this::newPassword);
    }

    @Override
    JsonElement ok(Object payload) {
        return envelope("200", "Successful", payload);
    }

    @Override
    JsonElement error(String message) {
        return envelope("400", message, null);
    }

    /** The envelope the NIBSS client API and Nyenwezi share. */
    static JsonObject envelope(String status, String message, Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("Message", message);
        o.add("Payload", GSON.toJsonTree(payload));
        return o;
    }

    /** The customer of the path, who must be the session's own (staff may ask for any). */
    private Store.Customer pinOwner(Call c) {
        Store.User u = store.user(c.header("Authorization"));
        int customerId = Integer.parseInt(c.path[1]);
        if (!u.Staff && u.CustomerId != customerId) {
            throw new Fail("Customer " + customerId + " is not you.");
        }
        return store.customer(customerId);
    }

    /** The customer's transaction-PIN record; CustomerId 0 when the customer has no PIN. */
    private Object customer(Call c) {
        Store.Customer cu = pinOwner(c);
        Map<String, Object> m = new LinkedHashMap<>();
        boolean hasPin = cu.Pin != null;
        m.put("CustomerId", hasPin ? cu.CustomerId : 0);
        m.put("AccountNumber", store.accountsOf(cu.CustomerId).stream().findFirst().map(a -> a.AccountNumber).orElse(null));
        m.put("PinNumber", null);
        m.put("IsTemporaryPin", hasPin && cu.IsTemporaryPin);
        return m;
    }

    private Object changePin(Call c) {
        Store.Customer cu = pinOwner(c);
        if (cu.Pin == null || !cu.Pin.equals(c.query("oldPin"))) {
            throw new Fail("The current PIN is not correct.");
        }
        String newPin = c.query("newPin");
        if (!newPin.matches("\\d{4}")) {
            throw new Fail("The PIN must be four digits.");
        }
        cu.Pin = newPin;
        cu.IsTemporaryPin = false;
        return null;
    }

    private OtherAccount otherAccount(String bankCode, String accountNumber) {
        return store.OtherBankAccounts.stream()
                .filter(a -> a.BankCode.equals(bankCode) && a.AccountNumber.equals(accountNumber)).findFirst()
                .orElseThrow(() -> new Fail("Account " + accountNumber + " not found at bank " + bankCode + "."));
    }

    private Object nameEnquiry(Call c) {
        store.user(c.header("Authorization"));
        OtherAccount a = otherAccount(c.query("bankCode"), c.query("accountNumber"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Name", a.Name);
        m.put("KYCLevel", a.KYCLevel);
        m.put("BVN", a.BVN);
        m.put("NameEnquiryRef", "NE" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        return m;
    }

    /** Debits the originator and credits the NIP settlement GL; the beneficiary is at another bank. */
    private Object fundTransfer(Call c) {
        Store.User u = store.user(c.header("Authorization"));
        JsonObject in = c.json();
        Store.Account from = store.account(in.get("OriginatorAccountNumber").getAsString());
        if (!u.Staff && from.CustomerId != u.CustomerId) {
            throw new Fail("Account " + from.AccountNumber + " does not belong to you.");
        }
        otherAccount(in.get("DestinationInstitutionCode").getAsString(), in.get("BeneficiaryAccountNumber").getAsString());
        double amount = in.get("Amount").getAsDouble();
        String narration = in.get("Narration").getAsString();
        String reference = "NIP" + System.currentTimeMillis();
        store.post(from, "Debit", amount, 0, narration, reference, u.PersonId);
        store.post(store.account(store.NipSettlementGL), "Credit", amount, 0, narration, reference, u.PersonId);
        store.nipTransfers.add(in);
        return Map.of("StatusMessage", "Successful");
    }

    /** Staff look-up of the customer of an account, for the forgotten-password questions. */
    private Object resetPassword(Call c) {
        Store.User u = store.user(c.header("Authorization"));
        if (!u.Staff) {
            throw new Fail("This operation is for bank staff only.");
        }
        Store.Account a = store.account(c.json().get("AccountNumber").getAsString());
        if (store.isGl(a)) {
            throw new Fail("Account " + a.AccountNumber + " is not a customer's account.");
        }
        Store.Customer cu = store.customer(a.CustomerId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CustomerId", cu.CustomerId);
        m.put("AccountNumber", a.AccountNumber);
        m.put("SecretQuestion", cu.SecretQuestion);
        return m;
    }

    /** A right answer gives the customer's log-in a new temporary password, sent by SMS. */
    private Object newPassword(Call c) {
        Store.User u = store.user(c.header("Authorization"));
        if (!u.Staff) {
            throw new Fail("This operation is for bank staff only.");
        }
        JsonObject in = c.json();
        if (!in.has("CustomerId")) {
            throw new Fail("The customer is not known.");
        }
        Store.Customer cu = store.customer(in.get("CustomerId").getAsInt());
        String answer = in.has("SecretAnswer") ? in.get("SecretAnswer").getAsString().trim() : "";
        if (cu.SecretAnswer == null || !cu.SecretAnswer.equalsIgnoreCase(answer)) {
            throw new Fail("The answer to the secret question is not correct.");
        }
        Store.User login = store.Users.stream().filter(x -> x.CustomerId == cu.CustomerId).findFirst()
                .orElseThrow(() -> new Fail("The customer has no mobile banking log-in."));
        login.Password = "Tmp" + (100000 + store.random.nextInt(900000));
        login.IsTemporaryPassword = true;
        Store.Sms sms = new Store.Sms();
        sms.PhoneNumber = cu.Phone;
        sms.Message = "Your temporary password is " + login.Password + ". Please change it when you log in.";
        store.sms.add(sms);
        return null;
    }
}
