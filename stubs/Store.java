/*
 * Part of the stand-in for the bank's servers (see StubServer): the one store the replaced APIs
 * share, held in memory and seeded from stubs/data.json, with the bank's rules (log-in, sessions,
 * accounts and their ledger).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {

    static final String SESSION_EXPIRED = "The Login session for user has expired. Please log in again.";
    static final int APP_MODE_CUSTOMER = 2;
    static final int APP_MODE_STAFF = 6;
    static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    static final class Branch {
        int Id;
        String Name;
    }

    static final class Offering {
        int OfferingId;
        String OfferingName;
        boolean IsLoan;
        String AccountType;
        String[] WarningTypes = {};
    }

    static final class Customer {
        int CustomerId;
        String FirstName;
        String LastName;
        String Phone;
        String Email;
        String Dob;
        String Bvn;
        String IdNumber;
        String MotherMaidenName;
        String Specimen;
        String SecretQuestion;
        String SecretAnswer;
        String Pin;
        boolean IsTemporaryPin;
        int BranchId;

        String name() {
            return FirstName + " " + LastName;
        }
    }

    static final class User {
        int PersonId;
        String Username;
        String Password;
        String FirstName;
        String LastName;
        int CustomerId;
        boolean Staff;
        boolean IsTemporaryPassword;
    }

    static final class Account {
        int ObjectID;
        String AccountNumber;
        int CustomerId;
        int OfferingId;
        String Name;
        double Balance;
        String Status = "Active";
        int BranchId;
        Double LoanAppliedAmount;
        String LoanTenorStartDate;
        String LoanTenorEndDate;
        Integer OriginatingOfficerId;
    }

    static final class Entry {
        int Id;
        int AccountId;
        String EntryType;
        double Amount;
        double Fee;
        double Balance;
        String Comments;
        String RefNumber;
        String Date;
        int PersonId;
        boolean Reversed;
        Integer ReversalOf;
        int PaymentType;
        int TransactionType;
    }

    static final class Sms {
        String PhoneNumber;
        String Message;
    }

    static final class Posting {
        String AccountNumber;
        String EntryType;
        double Amount;
        String Comments;
        int DaysAgo;
    }

    static final class Version {
        double Version;
        boolean ForceUpdate;
        String ReleaseDate;
    }

    String BankName;
    Version Version;
    String FeeIncomeGL;
    String NipSettlementGL;
    List<Branch> Branches = new ArrayList<>();
    List<Offering> Offerings = new ArrayList<>();
    List<Customer> Customers = new ArrayList<>();
    List<User> Users = new ArrayList<>();
    List<Account> Accounts = new ArrayList<>();
    List<Posting> Postings = new ArrayList<>();
    List<NibssApi.Setting> NibssSettings = new ArrayList<>();
    List<NibssApi.Bank> NipBanks = new ArrayList<>();
    List<NibssApi.OtherAccount> OtherBankAccounts = new ArrayList<>();
    MagtiponApi.Config Magtipon;
    String PaystackKey;
    List<PaystackApi.Bvn> Bvns = new ArrayList<>();
    List<NyenweziApi.Product> Products = new ArrayList<>();
    NyenweziApi.Settings NyenweziSettings;

    final List<Entry> entries = new ArrayList<>();
    final List<Sms> sms = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final List<com.google.gson.JsonObject> nipTransfers = new ArrayList<>();
    final Map<String, MagtiponApi.Payment> magtiponPayments = new HashMap<>();
    final List<NyenweziApi.Purchase> purchases = new ArrayList<>();
    final List<NyenweziApi.Payment> purchasePayments = new ArrayList<>();
    final transient Random random = new Random();

    static Store load(JsonObject data) {
        Store store = new Gson().fromJson(data, Store.class);
        for (Posting p : store.Postings) {
            Entry e = store.post(store.account(p.AccountNumber), p.EntryType, p.Amount, 0, p.Comments, null, 0);
            e.Date = dateTime(new Date(System.currentTimeMillis() - p.DaysAgo * 86_400_000L));
        }
        return store;
    }

    static String dateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    // ---- users and sessions

    String login(String username, String password, int appMode, int branchId) {
        User user = Users.stream().filter(u -> u.Username.equalsIgnoreCase(username)).findFirst().orElse(null);
        if (user == null || !user.Password.equals(password)) {
            throw new Api.Fail("Invalid username or password.");
        }
        if (appMode == APP_MODE_STAFF ? !user.Staff : appMode != APP_MODE_CUSTOMER || user.Staff) {
            throw new Api.Fail("User " + username + " may not log in on this application mode.");
        }
        if (Branches.stream().noneMatch(b -> b.Id == branchId)) {
            throw new Api.Fail("Please select a valid branch.");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return session;
    }

    /** The user of an "Altefen:<session>" header. */
    User user(String authorization) {
        String session = authorization == null ? "" : authorization.replaceFirst("^Altefen:", "");
        User user = sessions.get(session);
        if (user == null) {
            throw new Api.Fail(SESSION_EXPIRED);
        }
        return user;
    }

    Customer customer(int customerId) {
        return Customers.stream().filter(c -> c.CustomerId == customerId).findFirst()
                .orElseThrow(() -> new Api.Fail("Customer " + customerId + " not found."));
    }

    // ---- accounts and ledger

    Account account(String accountNumber) {
        return Accounts.stream().filter(a -> a.AccountNumber.equals(accountNumber)).findFirst()
                .orElseThrow(() -> new Api.Fail("Account " + accountNumber + " not found."));
    }

    Account account(int accountId) {
        return Accounts.stream().filter(a -> a.ObjectID == accountId).findFirst()
                .orElseThrow(() -> new Api.Fail("Account " + accountId + " not found."));
    }

    /** A customer's accounts, the first opened (the main one) first. */
    List<Account> accountsOf(int customerId) {
        List<Account> list = new ArrayList<>();
        for (Account a : Accounts) {
            if (a.CustomerId == customerId) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Integer.compare(x.ObjectID, y.ObjectID));
        return list;
    }

    /** A day as yyyy-MM-dd, from yyyy-MM-dd or yyyyMMdd. */
    static String day(String text) {
        if (text.matches("\\d{8}")) {
            return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6);
        }
        if (!text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Api.Fail("Not a date: " + text);
        }
        return text;
    }

    Offering offering(int offeringId) {
        return Offerings.stream().filter(o -> o.OfferingId == offeringId).findFirst()
                .orElseThrow(() -> new Api.Fail("Offering " + offeringId + " not found."));
    }

    boolean isGl(Account account) {
        return account.CustomerId == 0;
    }

    String accountName(Account account) {
        return isGl(account) ? account.Name : customer(account.CustomerId).name();
    }

    /** Records one entry and moves the balance; a debit needs the money, except on a GL. */
    Entry post(Account account, String entryType, double amount, double fee, String comments, String reference, int personId) {
        if (!(amount > 0)) {
            throw new Api.Fail("The amount must be greater than zero.");
        }
        if (!"Active".equals(account.Status)) {
            throw new Api.Fail("Account " + account.AccountNumber + " is not active.");
        }
        boolean debit = "Debit".equals(entryType);
        if (debit && !isGl(account) && account.Balance < amount + fee) {
            throw new Api.Fail("Insufficient funds in account " + account.AccountNumber + ".");
        }
        account.Balance += debit ? -(amount + fee) : amount;
        Entry e = new Entry();
        e.Id = entries.size() + 1;
        e.AccountId = account.ObjectID;
        e.EntryType = entryType;
        e.Amount = amount;
        e.Fee = fee;
        e.Balance = account.Balance;
        e.Comments = comments;
        e.RefNumber = reference;
        e.Date = dateTime(new Date());
        e.PersonId = personId;
        entries.add(e);
        if (debit && fee > 0 && FeeIncomeGL != null) {
            post(account(FeeIncomeGL), "Credit", fee, 0, "Fee: " + comments, reference, personId);
        }
        return e;
    }

    Entry entry(int id) {
        if (id < 1 || id > entries.size()) {
            throw new Api.Fail("Transaction " + id + " not found.");
        }
        return entries.get(id - 1);
    }

    /** Posts the opposite entry (fee included) once. */
    Entry reverse(int id, int personId) {
        Entry e = entry(id);
        if (e.Reversed || e.ReversalOf != null) {
            throw new Api.Fail("Transaction " + id + " has already been reversed.");
        }
        Account account = account(e.AccountId);
        boolean debit = "Debit".equals(e.EntryType);
        account.Balance += debit ? e.Amount + e.Fee : -e.Amount;
        Entry r = new Entry();
        r.Id = entries.size() + 1;
        r.AccountId = e.AccountId;
        r.EntryType = debit ? "Credit" : "Debit";
        r.Amount = e.Amount + e.Fee;
        r.Balance = account.Balance;
        r.Comments = "Reversal: " + e.Comments;
        r.RefNumber = e.RefNumber;
        r.Date = dateTime(new Date());
        r.PersonId = personId;
        r.ReversalOf = e.Id;
        e.Reversed = true;
        entries.add(r);
        if (debit && e.Fee > 0 && FeeIncomeGL != null) {
            account(FeeIncomeGL).Balance -= e.Fee;
        }
        return r;
    }

    /** A new account number of 10 digits that no account has. */
    String newAccountNumber() {
        while (true) {
            String number = String.valueOf(1_000_000_000L + (long) (random.nextDouble() * 8_999_999_999L));
            if (Accounts.stream().noneMatch(a -> a.AccountNumber.equals(number))) {
                return number;
            }
        }
    }

    Account openAccount(int customerId, int offeringId, String status) {
        Account a = new Account();
        a.ObjectID = Accounts.stream().mapToInt(x -> x.ObjectID).max().orElse(0) + 1;
        a.AccountNumber = newAccountNumber();
        a.CustomerId = customerId;
        a.OfferingId = offering(offeringId).OfferingId;
        a.Status = status;
        a.BranchId = customer(customerId).BranchId;
        Accounts.add(a);
        return a;
    }
}
