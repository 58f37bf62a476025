/*
 * Calls a product and purchase service whose base URL comes from the client settings. Each public
 * method builds a path and sends a GET or POST through RestServiceClient. It then passes the reply
 * to getApiPayload, which unwraps the envelope's Payload text or throws with the server's Message.
 * That payload is turned into beans with Gson or checked for emptiness. The session used in the
 * auth value is read on each call: the constructor argument when one was given, otherwise the
 * stored preferences.
 */
package com.altefen.services;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.bean.nyenwezi.NyenweziCreatePurchase;
import com.altefen.bean.nyenwezi.NyenweziProduct;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.bean.nyenwezi.NyenweziSettings;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Client for the Nyenwezi service at the URL from client settings. Requests carry the auth value
 * "Altefen:<session>". Every method except StoreEmail lets failures propagate as exceptions.
 */
public final class NyenweziService {
    private RestServiceClient restClient;
    private AltefenPref altefenPref;
    /**
     * Null or empty means getSession falls back to the session ID in preferences.
     */
    private String session = null;

    public NyenweziService(AltefenPref altefenPref, RestServiceClient restClient) {
        this.restClient = restClient;
        this.altefenPref = altefenPref;
    }

    public NyenweziService(AltefenPref altefenPref, RestServiceClient restClient, String session) {
        this.restClient = restClient;
        this.altefenPref = altefenPref;
        this.session = session;
    }

    /**
     * Preferences are read on every call, so a session ID stored after this object was built is
     * still picked up.
     */
    private String getSession()
    {
        if(Utils.isNullOrEmpty(this.session))
            return altefenPref.getSessionID();
        else
            return this.session;
    }

    /**
     * Unwraps the reply envelope: Status must equal the string "200", otherwise an Exception
     * carrying the Message field is thrown, and a missing Status or Message raises a JSONException
     * instead. Returns null when Payload is absent or JSON null.
     */
    private String getApiPayload(InputStream res) throws Exception {
        String stream = Utils.convertStreamToString(res);
        JSONObject jsnobject = new JSONObject(stream);
        String status;

        Log.i("getApiPayload:", stream);

        status = jsnobject.getString("Status");
        if (!status.equals("200")) {
            throw new Exception(jsnobject.getString("Message"));
        }

        String payload = null;
        if (!jsnobject.isNull("Payload")) {
            payload = jsnobject.getString("Payload");
        }

        return payload;
    }

    /**
     * Returns the product list parsed by Gson from the payload; a null payload gives null, not an
     * empty list.
     */
    public ArrayList<NyenweziProduct> GetProducts(String keyword) throws Exception {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        String strGetAll = altefenPref.getClientSetting().getNyenweziServiceUrl() + "/api/product/list/";
        // A null or empty keyword lists all products. Otherwise the keyword is appended to the
        // path encoded; "rice beans", for example, gives /api/product/list/rice%20beans.
        if(Utils.isNullOrEmpty(keyword) == false) {
            strGetAll += Uri.encode(keyword);
        }

        apiResult = getApiPayload(restClient.getCommon(strGetAll, altefenAuth));

        Log.i("Products ", apiResult);
        return new Gson().fromJson(apiResult, new TypeToken<List<NyenweziProduct>>() {}.getType());
    }

    public boolean ValidateEmail(String email) throws Exception
    {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        // String.valueOf turns a null email into the text "null" before URL-encoding.
        String url = altefenPref.getClientSetting().getNyenweziServiceUrl() +
                "/api/user/byemail?email=" + URLEncoder.encode(String.valueOf(email), "UTF-8");

        apiResult = getApiPayload(restClient.getCommon(url, altefenAuth));

        Log.i("UserByEmail ", Utils.isNullOrEmpty(apiResult) ? "" : apiResult);

        // True means the lookup returned no user, that is a null or empty payload; any payload
        // gives false.
        return Utils.isNullOrEmpty(apiResult);
    }

    public boolean ValidateOriginatingOfficer(int brokerId) throws Exception
    {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        String url = altefenPref.getClientSetting().getNyenweziServiceUrl() +
                "/api/user/validateBroker/" + brokerId;

        apiResult = getApiPayload(restClient.getCommon(url, altefenAuth));

        Log.i("validateBroker ", Utils.isNullOrEmpty(apiResult) ? "" : apiResult);

        // This is the reverse of ValidateEmail: a non-empty payload means the broker was found and
        // gives true.
        return !Utils.isNullOrEmpty(apiResult);
    }

    public ArrayList<NyenweziPurchase> GetPurchases(String userId) throws Exception {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        // userId is appended as given, without encoding.
        String strGetAll = altefenPref.getClientSetting().getNyenweziServiceUrl() + "/api/Purchase/list/" + userId;

        apiResult = getApiPayload(restClient.getCommon(strGetAll, altefenAuth));

        Log.i("Purchases ", apiResult);
        return new Gson().fromJson(apiResult, new TypeToken<List<NyenweziPurchase>>() {}.getType());
    }

    /**
     * Fetches one product by id and parses the payload into NyenweziProduct; a null payload gives
     * null.
     */
    public NyenweziProduct GetProduct(int productId) throws Exception {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        String strGetAll = altefenPref.getClientSetting().getNyenweziServiceUrl() + "/api/product/" + productId;

        apiResult = getApiPayload(restClient.getCommon(strGetAll, altefenAuth));

        Log.i("Product ", apiResult);
        return new Gson().fromJson(apiResult, NyenweziProduct.class);
    }

    /**
     * Registers an email for a user with IsActive set to true. Returns true whenever the envelope
     * status is "200", whatever the payload, and false on any exception, so the reason appears
     * only in the log.
     */
    public boolean StoreEmail(int userId, String email, String username) {
        try {
            String altefenAuth = "Altefen:" + getSession();
            String url = altefenPref.getClientSetting().getNyenweziServiceUrl() +
                    "/api/user";

            JSONObject json = new JSONObject();
            json.put("UserId", userId);
            json.put("Email", email);
            json.put("Username", username);
            json.put("IsActive", true);

            String result = getApiPayload(restClient.postBinaryToken(url, json.toString(), altefenAuth));
            Log.i("StoreEmail_Success ", Utils.isNullOrEmpty(result) ? "" : result);
            return true;
        } catch (Exception e) {
            Log.e("StoreEmail_Error: ", e.getMessage());
            return false;
        }
    }

    /**
     * Fetches the settings object, with the same null-payload rule as GetProduct.
     */
    public NyenweziSettings GetSetting() throws Exception
    {
        String apiResult = null;
        String altefenAuth = "Altefen:" + getSession();

        String strGetAll = altefenPref.getClientSetting().getNyenweziServiceUrl() + "/api/settings/";

        apiResult = getApiPayload(restClient.getCommon(strGetAll, altefenAuth));

        Log.i("Settings ", apiResult);
        return new Gson().fromJson(apiResult, NyenweziSettings.class);
    }

    /**
     * Serializes the purchase request with Gson and parses the returned payload into the created
     * purchase with the same instance.
     */
    public NyenweziPurchase CreatePurchase(NyenweziCreatePurchase purchaseInfo) throws Exception
    {
        String altefenAuth = "Altefen:" + getSession();
        String url = altefenPref.getClientSetting().getNyenweziServiceUrl() +
                "/api/Purchase";

        Gson gson = new Gson();
        String res = getApiPayload(restClient.postBinaryToken(url, gson.toJson(purchaseInfo), altefenAuth));
        Log.i("Purchase ", res);
        return gson.fromJson(res, NyenweziPurchase.class);
    }

    /**
     * Records a payment against a purchase using lowercase JSON keys; nothing is returned, so
     * finishing without an exception is the only sign of success.
     */
    public void CreatePurchasePayment(int purchaseId, String creditTransactionRef, String debitTransactionRef, double amount) throws Exception
    {
        String altefenAuth = "Altefen:" + getSession();
        String url = altefenPref.getClientSetting().getNyenweziServiceUrl() +
                "/api/Payment";

        JSONObject json = new JSONObject();
        json.put("purchaseId", purchaseId);
        json.put("creditTransactionRef", creditTransactionRef);
        json.put("debitTransactionRef", debitTransactionRef);
        json.put("amount", amount);

        String res = getApiPayload(restClient.postBinaryToken(url, json.toString(), altefenAuth));
        Log.i("PurchasePayment ", Utils.isNullOrEmpty(res) ? "" : res);
    }
}
