/*
 * Part of the stand-in for the bank's servers (see StubServer): the Nyenwezi land-product server
 * at settings.json's nyenweziServiceUrl, in the envelope {"Status":"200","Message":…,"Payload":…}
 * and with the core API's sessions. Its users are the bank's customers (by e-mail) and staff
 * (brokers, by person id).
 */
package stubs;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class NyenweziApi extends Api {

    static final class Product {
        int ProductId;
        int OfferingId;
        String Description;
        String LandUse;
        String Designation;
        double Price;
        double Discount;
        int SquareMeter;
        boolean AllowRenting;
        boolean IsAvailable;
    }

    static final class Settings {
        double MonthlyRent;
        int RentalPaymentDuration;
        double WithoutRentalDiscount;
        String SettingId;
    }

    static final class Purchase {
        int PurchaseId;
        int ProductId;
        String WalletAccountNumber;
        String ProductAccountNumber;
        double Amount;
        double Discount;
        int NumberofPlots;
        String PurchaseDate;
        boolean ApplyRenting;
        double MonthlyRent;
        String PlotNumber;
        String ProductDescription;
        double TotalPaid;
    }

    static final class Payment {
        int purchaseId;
        String creditTransactionRef;
        String debitTransactionRef;
        double amount;
    }

    NyenweziApi(Store store) {
        super(store, "/nyenwezi");
        on("GET", "/api/product/list/?(.*)", this::products);
        on("GET", "/api/settings/?", c -> {
            user(c);
            return store.NyenweziSettings;
        });
        on("POST", "/api/Purchase", this::purchase);
        on("POST", "/api/Payment", this::payment);
        on("GET", "/api/Purchase/list/(\\d+)", this::purchases);
        on("GET", "/api/user/byemail", this::userByEmail);
        on("GET", "/api/user/validateBroker/(\\d+)", this::broker);
    }

    @Override
    JsonElement ok(Object payload) {
        return NibssApi.envelope("200", "Successful", payload);
    }

    @Override
    JsonElement error(String message) {
        return NibssApi.envelope("400", message, null);
    }

    private Store.User user(Call c) {
        return store.user(c.header("Authorization"));
    }

    /** "true" lists the available products; any other keyword those whose description holds it. */
    private Object products(Call c) {
        user(c);
        String keyword = decode(c.path[1]);
        return store.Products.stream()
                .filter(p -> keyword.isEmpty() || ("true".equals(keyword) ? p.IsAvailable
                        : p.Description.toLowerCase().contains(keyword.toLowerCase())))
                .collect(Collectors.toList());
    }

    private Object purchase(Call c) {
        Store.User u = user(c);
        Purchase p = c.json(Purchase.class);
        Product product = store.Products.stream().filter(x -> x.ProductId == p.ProductId).findFirst()
                .orElseThrow(() -> new Fail("Product " + p.ProductId + " not found."));
        if (!product.IsAvailable) {
            throw new Fail("Product " + product.Description + " is not available.");
        }
        Store.Account wallet = store.account(p.WalletAccountNumber);
        if (!u.Staff && wallet.CustomerId != u.CustomerId) {
            throw new Fail("The wallet is not yours.");
        }
        store.account(p.ProductAccountNumber);
        p.PurchaseId = store.purchases.size() + 1;
        p.ProductDescription = product.Description;
        p.TotalPaid = 0;
        if (p.PurchaseDate == null) {
            p.PurchaseDate = Store.dateTime(new Date());
        }
        store.purchases.add(p);
        return p;
    }

    private Object payment(Call c) {
        user(c);
        Payment pay = c.json(Payment.class);
        Purchase p = store.purchases.stream().filter(x -> x.PurchaseId == pay.purchaseId).findFirst()
                .orElseThrow(() -> new Fail("Purchase " + pay.purchaseId + " not found."));
        if (!(pay.amount > 0)) {
            throw new Fail("The amount must be greater than zero.");
        }
        p.TotalPaid += pay.amount;
        store.purchasePayments.add(pay);
        return Map.of("PurchaseId", p.PurchaseId, "TotalPaid", p.TotalPaid);
    }

    private Object purchases(Call c) {
        user(c);
        return store.purchases.stream().filter(p -> p.WalletAccountNumber.equals(c.path[1])).collect(Collectors.toList());
    }

    /** The user with this e-mail, or no payload when the address is free. */
    private Object userByEmail(Call c) {
        user(c);
        String email = c.query("email").trim();
        return store.Customers.stream().filter(x -> email.equalsIgnoreCase(x.Email)).findFirst()
                .map(x -> Map.of("UserId", x.CustomerId, "Email", x.Email)).orElse(null);
    }

    /** A broker is a staff member: their person id, or no payload. */
    private Object broker(Call c) {
        user(c);
        int id = Integer.parseInt(c.path[1]);
        return store.Users.stream().filter(x -> x.Staff && x.PersonId == id).findFirst()
                .map(x -> Map.of("UserId", x.PersonId, "Name", x.FirstName + " " + x.LastName)).orElse(null);
    }
}
