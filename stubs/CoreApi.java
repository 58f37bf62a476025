/*
 * Part of the stand-in for the bank's servers (see StubServer): the core API at settings.json's
 * apiURL, in its envelope {"ResponseCode":0,"ErrorDetails":null,"Payload":…}.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class CoreApi extends Api {

    CoreApi(Store store) {
        super(store, "");
        on("POST", "/api/Login", this::login);
        on("GET", "/api/branch/list", c -> store.Branches);
        on("GET", "/api/metadata/bankData", c -> {
            user(c);
            return Map.of("name", store.BankName);
        });
        on("GET", "/api/mobile/version", c -> {
            user(c);
            return store.Version;
        });
        on("PUT", "/api/mobile/version", this::putVersion);
        on("GET", "/api/customer/myBasicInfo", c -> basicInfo(customerOf(user(c))));
        on("GET", "/api/customer/([^/]+)/basicInfo", this::basicInfoOf);
        on("PUT", "/api/customer/(\\d+)/IdNumber/(-?\\d+)", this::bindDevice);
        on("POST", "/api/user/changePassword", this::changePassword);
        on("GET", "/api/account/list", this::accountList);
        on("GET", "/api/account/search", this::accountSearch);
        on("GET", "/api/electronicFundsTransfer/validate/(\\d+)", c -> {
            user(c);
            return accountInfo(store.account(c.path[1]));
        });
        on("POST", "/api/electronicFundsTransfer/debit", c -> post(c, "Debit"));
        on("POST", "/api/electronicFundsTransfer/credit", c -> post(c, "Credit"));
        on("POST", "/api/electronicFundsTransfer/reverse/(\\d+)", this::reverse);
        on("GET", "/api/transaction/(\\d+)", this::transaction);
        on("POST", "/api/transaction/genericTransaction", this::genericTransaction);
        on("GET", "/api/transaction/byUser/(\\d+)/history/([\\d-]+)/([\\d-]+)", c -> {
            user(c);
            int personId = Integer.parseInt(c.path[1]);
            return history(e -> e.PersonId == personId, c.path[2], c.path[3]);
        });
        on("GET", "/api/account/(\\d+)/transactionHistory/([\\d-]+)/([\\d-]+)", c ->
                accountHistory(c, store.account(Integer.parseInt(c.path[1]))));
        on("GET", "/api/transaction/(\\d+)/tranHistoryByNumber/([\\d-]+)/([\\d-]+)", c ->
                accountHistory(c, store.account(c.path[1])));
        on("GET", "/api/offering/list/lightweight", c -> {
            user(c);
            return store.Offerings.stream().filter(o -> !"GL".equals(o.AccountType)).collect(Collectors.toList());
        });
        on("POST", "/api/account/lightweight", this::createAccount);
        on("POST", "/api/customer/lightweight/individual", this::createCustomer);
        on("POST", "/api/user/createInbankUserForCustomer", this::createUser);
        on("PUT", "/api/account/deposit/approval/setamount", this::approveDeposit);
        on("POST", "/api/sms/single", c -> {
            user(c);
            store.sms.add(c.json(Store.Sms.class));
            return null;
        });
        on("POST", "/api/mobile/log/(error|message)", c -> {
            store.logs.add(c.path[1] + ": " + c.body);
            return null;
        });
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

    Store.User user(Call c) {
        return store.user(c.header("Authorization"));
    }

    private Store.User staff(Call c) {
        Store.User u = user(c);
        if (!u.Staff) {
            throw new Fail("This operation is for bank staff only.");
        }
        return u;
    }

    private Store.Customer customerOf(Store.User u) {
        if (u.CustomerId == 0) {
            throw new Fail("User " + u.Username + " is not a customer.");
        }
        return store.customer(u.CustomerId);
    }

    /** A customer sees only their own accounts; staff see any. */
    private void checkOwner(Store.User u, Store.Account a) {
        if (!u.Staff && a.CustomerId != u.CustomerId) {
            throw new Fail("Account " + a.AccountNumber + " does not belong to you.");
        }
    }

    private Object login(Call c) {
        JsonObject in = c.json();
        String session = store.login(in.get("Username").getAsString(), in.get("Password").getAsString(),
                in.get("AppMode").getAsInt(), in.get("BranchId").getAsInt());
        Store.User u = store.sessions.get(session);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("IsTemporaryPassword", u.IsTemporaryPassword);
        out.put("PersonId", u.PersonId);
        out.put("Username", u.Username);
        out.put("FirstName", u.FirstName);
        out.put("LastName", u.LastName);
        out.put("CustomerId", u.CustomerId);
        out.put("SessionId", session);
        out.put("Roles", new Object[0]);
        return out;
    }

    private Object putVersion(Call c) {
        user(c);
        JsonObject in = c.json();
        Store.Version v = new Store.Version();
        v.Version = in.get("Version").getAsDouble();
        v.ForceUpdate = in.get("ForceUpdate").getAsBoolean();
        v.ReleaseDate = in.has("ReleaseDate") ? in.get("ReleaseDate").getAsString() : null;
        store.Version = v;
        return null;
    }

    private Map<String, Object> basicInfo(Store.Customer cu) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Name", cu.name());
        out.put("Phone", cu.Phone);
        out.put("Email", cu.Email);
        out.put("CustomerId", cu.CustomerId);
        out.put("IdNumber", cu.IdNumber);
        out.put("MotherMaidenName", cu.MotherMaidenName);
        List<Map<String, Object>> accounts = new ArrayList<>();
        for (Store.Account a : store.accountsOf(cu.CustomerId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("AccountId", a.ObjectID);
            m.put("Balance", a.Balance);
            m.put("OfferingId", a.OfferingId);
            m.put("AccountNumber", a.AccountNumber);
            accounts.add(m);
        }
        out.put("Accounts", accounts);
        return out;
    }

    /** By account number, or else by customer id. */
    private Object basicInfoOf(Call c) {
        user(c);
        String key = c.path[1];
        Store.Account a = store.Accounts.stream().filter(x -> x.AccountNumber.equals(key)).findFirst().orElse(null);
        if (a != null && store.isGl(a)) {
            throw new Fail("Account " + key + " is not a customer's account.");
        }
        return basicInfo(store.customer(a != null ? a.CustomerId : Integer.parseInt(key)));
    }

    private Object bindDevice(Call c) {
        Store.User u = user(c);
        int customerId = Integer.parseInt(c.path[1]);
        if (!u.Staff && u.CustomerId != customerId) {
            throw new Fail("You may bind a device to your own profile only.");
        }
        store.customer(customerId).IdNumber = c.path[2];
        return null;
    }

    private Object changePassword(Call c) {
        Store.User u = user(c);
        JsonObject in = c.json();
        if (!u.Password.equals(in.get("CurrentPassword").getAsString())) {
            throw new Fail("The current password is not correct.");
        }
        String newPassword = in.get("NewPassword").getAsString();
        if (newPassword.isEmpty()) {
            throw new Fail("The new password is empty.");
        }
        u.Password = newPassword;
        u.IsTemporaryPassword = false;
        return null;
    }

    Map<String, Object> accountInfo(Store.Account a) {
        Store.Offering o = store.offering(a.OfferingId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ObjectID", a.ObjectID);
        m.put("AccountNumber", a.AccountNumber);
        m.put("AccountName", store.accountName(a) + " [" + o.OfferingName.toUpperCase() + "]");
        m.put("CustomerName", store.accountName(a));
        m.put("AccountType", o.AccountType);
        m.put("AccountBalance", a.Balance);
        m.put("BranchId", a.BranchId);
        m.put("BranchName", store.Branches.stream().filter(b -> b.Id == a.BranchId).map(b -> b.Name).findFirst().orElse(null));
        m.put("Status", a.Status);
        Store.Customer cu = store.isGl(a) ? null : store.customer(a.CustomerId);
        m.put("PhoneNumber", cu == null ? null : cu.Phone);
        m.put("BvnNumber", cu == null ? null : cu.Bvn);
        return m;
    }

    private Object accountList(Call c) {
        Store.Customer cu = customerOf(user(c));
        boolean onlyDeposits = "true".equalsIgnoreCase(c.query.get("onlyDeposits"));
        return store.accountsOf(cu.CustomerId).stream()
                .filter(a -> !onlyDeposits || !store.offering(a.OfferingId).IsLoan)
                .map(this::accountInfo).collect(Collectors.toList());
    }

    private Object accountSearch(Call c) {
        Store.User u = user(c);
        String number = c.query("AccountNumber");
        boolean onlyDeposits = "true".equalsIgnoreCase(c.query.get("OnlyDeposits"));
        return store.Accounts.stream()
                .filter(a -> !store.isGl(a) && a.AccountNumber.contains(number))
                .filter(a -> u.Staff || a.CustomerId == u.CustomerId)
                .filter(a -> !onlyDeposits || !store.offering(a.OfferingId).IsLoan)
                .map(this::accountInfo).collect(Collectors.toList());
    }

    private Object post(Call c, String entryType) {
        Store.User u = user(c);
        JsonObject in = c.json();
        Store.Account a = store.account(in.get("AccountNumber").getAsString());
        if ("Debit".equals(entryType)) {
            checkOwner(u, a);
        }
        double fee = in.has("Fee") ? in.get("Fee").getAsDouble() : 0;
        String reference = in.has("ReferenceNumber") ? in.get("ReferenceNumber").getAsString() : null;
        Store.Entry e = store.post(a, entryType, in.get("Amount").getAsDouble(), fee,
                in.get("Comments").getAsString(), reference, u.PersonId);
        return Map.of("TransactionId", e.Id);
    }

    private Object reverse(Call c) {
        Store.User u = user(c);
        Store.Entry e = store.entry(Integer.parseInt(c.path[1]));
        if (!u.Staff && e.PersonId != u.PersonId) {
            throw new Fail("Transaction " + e.Id + " was not posted by you.");
        }
        return Map.of("TransactionId", store.reverse(e.Id, u.PersonId).Id);
    }

    private Object transaction(Call c) {
        user(c);
        Store.Entry e = store.entry(Integer.parseInt(c.path[1]));
        Store.Account a = store.account(e.AccountId);
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("accountBalance", a.Balance);
        target.put("accountID", a.ObjectID);
        target.put("accountNumber", a.AccountNumber);
        target.put("AvaiableBallance", a.Balance);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("transactionID", e.Id);
        m.put("amount", e.Amount);
        m.put("comments", e.Comments);
        m.put("transactionDate", e.Date);
        m.put("commit", true);
        m.put("PaymentType", e.PaymentType);
        m.put("GlEntryType", "Credit".equals(e.EntryType) ? 1 : 2);
        m.put("TransactionType", e.TransactionType);
        m.put("TargetAccount", target);
        Store.User by = store.Users.stream().filter(x -> x.PersonId == e.PersonId).findFirst().orElse(null);
        m.put("User", by == null ? null : Map.of("FirstName", by.FirstName, "LastName", by.LastName));
        return m;
    }

    /** A teller's deposit (GlEntryType 1) or withdrawal (2) on a customer's account. */
    private Object genericTransaction(Call c) {
        Store.User u = staff(c);
        JsonObject t = c.json().getAsJsonObject("Transaction");
        Store.Account a = store.account(t.getAsJsonObject("TargetAccount").get("AccountId").getAsInt());
        int glEntryType = t.get("GlEntryType").getAsInt();
        if (glEntryType != 1 && glEntryType != 2) {
            throw new Fail("GlEntryType must be 1 (deposit) or 2 (withdrawal).");
        }
        Store.Entry e = store.post(a, glEntryType == 1 ? "Credit" : "Debit", t.get("amount").getAsDouble(), 0,
                t.get("comments").getAsString(), null, u.PersonId);
        e.PaymentType = t.get("PaymentType").getAsInt();
        e.TransactionType = t.get("TransactionType").getAsInt();
        return e.Id;
    }

    private Object accountHistory(Call c, Store.Account a) {
        checkOwner(user(c), a);
        return history(e -> e.AccountId == a.ObjectID, c.path[2], c.path[3]);
    }

    /** The matching entries from the first day to the last, both whole days included, newest first. */
    private List<Map<String, Object>> history(java.util.function.Predicate<Store.Entry> which, String from, String to) {
        String first = Store.day(from);
        String last = Store.day(to);
        return store.entries.stream()
                .filter(which)
                .filter(e -> e.Date.substring(0, 10).compareTo(first) >= 0 && e.Date.substring(0, 10).compareTo(last) <= 0)
                .sorted(Comparator.comparing((Store.Entry e) -> e.Date).thenComparing(e -> e.Id).reversed())
                .map(e -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("ObjectID", e.Id);
                    Store.User by = store.Users.stream().filter(x -> x.PersonId == e.PersonId).findFirst().orElse(null);
                    m.put("UserName", by == null ? "SYSTEM" : by.Username);
                    m.put("TransactionDate", e.Date);
                    m.put("EntryType", e.EntryType);
                    m.put("Amount", e.Amount);
                    m.put("TransactionType", e.ReversalOf != null ? "Reversal" : "Transfer");
                    m.put("Balance", e.Balance);
                    m.put("RefNumber", e.RefNumber);
                    m.put("Comments", e.Comments);
                    m.put("ValueDate", e.Date);
                    return m;
                }).collect(Collectors.toList());
    }

    private Object createAccount(Call c) {
        Store.User u = user(c);
        JsonObject in = c.json();
        int customerId = u.Staff ? in.get("CustomerId").getAsInt() : customerOf(u).CustomerId;
        Store.Offering o = store.offering(in.get("OfferingId").getAsInt());
        Store.Account a;
        if (o.IsLoan) {
            if (!in.has("LoanAppliedAmount") || !(in.get("LoanAppliedAmount").getAsDouble() > 0)) {
                throw new Fail("A loan needs an applied amount greater than zero.");
            }
            if (!in.has("LoanTenorStartDate") || !in.has("LoanTenorEndDate")) {
                throw new Fail("A loan needs its tenor's start and end dates.");
            }
            a = store.openAccount(customerId, o.OfferingId, "Pending");
            a.LoanAppliedAmount = in.get("LoanAppliedAmount").getAsDouble();
            a.LoanTenorStartDate = in.get("LoanTenorStartDate").getAsString();
            a.LoanTenorEndDate = in.get("LoanTenorEndDate").getAsString();
        } else {
            a = store.openAccount(customerId, o.OfferingId, "Active");
        }
        if (in.has("BvnNumber") && store.customer(customerId).Bvn == null) {
            store.customer(customerId).Bvn = in.get("BvnNumber").getAsString();
        }
        if (in.has("OriginatingOfficerId")) {
            a.OriginatingOfficerId = in.get("OriginatingOfficerId").getAsInt();
        }
        return Map.of("Name", a.AccountNumber, "Id", a.ObjectID);
    }

    private Object createCustomer(Call c) {
        staff(c);
        JsonObject in = c.json();
        Store.Customer cu = new Store.Customer();
        cu.CustomerId = store.Customers.stream().mapToInt(x -> x.CustomerId).max().orElse(0) + 1;
        cu.FirstName = text(in, "FirstName");
        cu.LastName = text(in, "LastName");
        cu.Email = text(in, "EmailAddress");
        cu.Phone = text(in, "MobileTelephone");
        cu.Dob = text(in, "DateOfBirth");
        cu.MotherMaidenName = text(in, "MotherMaidenName");
        cu.Specimen = text(in, "SpecimenBase64String");
        cu.BranchId = in.has("HomeBranch") ? in.get("HomeBranch").getAsInt() : 0;
        if (cu.FirstName == null || cu.LastName == null) {
            throw new Fail("A customer needs a first and a last name.");
        }
        store.Customers.add(cu);
        return cu.CustomerId;
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : null;
    }

    private Object createUser(Call c) {
        staff(c);
        JsonObject in = c.json();
        String username = in.get("Username").getAsString();
        if (store.Users.stream().anyMatch(x -> x.Username.equalsIgnoreCase(username))) {
            throw new Fail("The user name " + username + " is already taken.");
        }
        Store.Customer cu = store.customer(in.get("CustomerId").getAsInt());
        Store.User nu = new Store.User();
        nu.PersonId = store.Users.stream().mapToInt(x -> x.PersonId).max().orElse(0) + 1;
        nu.Username = username;
        nu.Password = in.get("Password").getAsString();
        nu.FirstName = cu.FirstName;
        nu.LastName = cu.LastName;
        nu.CustomerId = cu.CustomerId;
        nu.IsTemporaryPassword = in.has("IsTemporaryPassword") && in.get("IsTemporaryPassword").getAsBoolean();
        String pin = text(in, "PinNumber");
        if (pin != null) {
            cu.Pin = pin;
        }
        store.Users.add(nu);
        return null;
    }

    private Object approveDeposit(Call c) {
        Store.User u = staff(c);
        JsonObject in = c.json();
        Store.Account a = store.account(in.get("AccountId").getAsInt());
        a.Status = "Active";
        store.post(a, "Credit", in.get("ApprovedAmount").getAsDouble(), 0, text(in, "Comments"), null, u.PersonId);
        return null;
    }
}
