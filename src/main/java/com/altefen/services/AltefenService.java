/*
 * Turns app actions (login, password change, account search, lookup and creation, customer info,
 * credits, debits and generic transactions) and NIBSS setting and BVN lookups into HTTP calls
 * through the injected RestServiceClient, with URLs built from the base addresses in the client
 * settings held by AltefenPref. Responses are JSON envelopes with Payload and ErrorDetails fields,
 * read either here or through Utils helpers, and the payload is mapped to beans with Gson. Some
 * methods take the session id from getSession, which prefers the id given to the constructor;
 * others read the stored id directly. Login with saveLoginInfo set stores the session id through
 * setSessionID, so when no id is passed in it has to run before the other calls. Lookup, login,
 * password and account-creation methods throw on errors, while the money-moving and NIBSS methods
 * catch failures and report them in the object they return.
 */
package com.altefen.services;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.BvnValidationResponse;
import com.altefen.bean.DepositAccount;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LoginResponse;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.NameValuePair;
import com.altefen.bean.NibssSetting;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.TransactionBean;
import com.altefen.bean.User;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Wraps the client's REST API and the NIBSS API. Each call builds its URL from the client settings
 * and sends the session as a token of the form "Altefen:" followed by the session id.
 */
public final class AltefenService {

    /**
     * Sends every HTTP request; postBinary2, postBinaryToken and getCommon each hand back the raw
     * response stream, which the methods below read once.
     */
    private RestServiceClient restClient;
    private AltefenPref altefenPref;
    /**
     * Session id given to the second constructor, null otherwise; only methods that go through
     * getSession ever use it.
     */
    private String session;

    public AltefenService(AltefenPref altefenPref, RestServiceClient restClient) {
        this.session = null;
        this.restClient = restClient;
        this.altefenPref = altefenPref;
    }

    /**
     * Lets a caller act with a session other than the stored one; a null or empty sessionId
     * behaves like the first constructor, because getSession treats both as absent.
     */
    public AltefenService(AltefenPref altefenPref, RestServiceClient restClient, String sessionId) {
        this.session = null;
        this.restClient = restClient;
        this.altefenPref = altefenPref;
        this.session = sessionId;
    }

    // Falls back to the stored session when none was passed in
    private String getSession() {
        if (Utils.isNullOrEmpty(this.session)) {
            return this.altefenPref.getSessionID();
        }
        return this.session;
    }

    /**
     * Joins a 14-digit timestamp (year to second, local time) with the account number, so account
     * "0123456789" gives a 24-character reference; two calls for the same account in the same
     * second produce the same value.
     */
    private String getReferenceNumber(String accountNumber) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + accountNumber;
    }

    /**
     * Posts the credentials without a token and maps the Payload to LoginResponse. If the body has
     * neither Payload nor ErrorDetails, the empty LoginResponse created first is returned instead
     * of an exception.
     */
    public LoginResponse Login(String userName, String password, int branchId, int appMode, boolean saveLoginInfo) throws Exception {
        LoginResponse response = new LoginResponse();
        String loginResponse;
        String url = altefenPref.getClientSetting().getApiURL() + Common.urlLogin;
        JSONObject jsondata = new JSONObject();
        jsondata.put("Username", userName);
        jsondata.put("Password", password);
        jsondata.put("AppMode", appMode);
        jsondata.put("BranchId", branchId);

        String jsonString = jsondata.toString();
        // The branch is saved before the request is sent, so it stays set even when the login then
        // fails.
        this.altefenPref.setBranch(branchId);

        InputStream is = this.restClient.postBinary2(url, jsonString);
        String jsonResponse = Utils.convertStreamToString(is);

        JSONObject jObject = new JSONObject(jsonResponse);
        if (!jObject.isNull("Payload") && jObject.getString("Payload") != null) {
            loginResponse = jObject.getString("Payload");
            Gson gson = new Gson();
            response = gson.fromJson(loginResponse, LoginResponse.class);

            // Only with saveLoginInfo set do the session, customer, name and person ids reach
            // AltefenPref; without it the caller gets the response but later calls still use the
            // previously stored session.
            if (saveLoginInfo) {
                altefenPref.setSessionID(response.getSessionId());
                altefenPref.setCustomerID(response.getCustomerId());
                String loginName = response.getFirstName();
                String fullname = response.getFirstName();
                // loginName keeps the first name and adds the upper-cased initial of the last
                // name: first name "X" and last name "yz" give loginName "X Y." and fullname "X
                // yz".
                if (!Utils.isNullOrEmpty(response.getLastName())) {
                    loginName += " " + response.getLastName().substring(0, 1).toUpperCase() + ".";
                }

                fullname = fullname + " " + response.getLastName();

                altefenPref.setFullname(fullname);
                altefenPref.setLoginName(loginName);
                altefenPref.setPersonID(response.getPersonId());
            }
        } else if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
            loginResponse = jObject.getString("ErrorDetails");
            throw new Exception(loginResponse);
        }
        return response;
    }

    /**
     * Succeeds silently when the response has no ErrorDetails; any Payload in the response is
     * ignored.
     */
    public void ChangePasswrod(String newPass, String currentPass) throws Exception {
        String url = altefenPref.getClientSetting().getApiURL() + Common.urlChangePassword;
        JSONObject jsondata = new JSONObject();
        jsondata.put("NewPassword", newPass);
        jsondata.put("CurrentPassword", currentPass);

        String jsonString = jsondata.toString();
        String token = "Altefen:" + getSession();
        InputStream is = this.restClient.postBinaryToken(url, jsonString, token);
        String jsonResponse = Utils.convertStreamToString(is);

        JSONObject jObject = new JSONObject(jsonResponse);

        if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
            throw new Exception(jObject.getString("ErrorDetails"));
        }
    }

    /**
     * Uses the stored session id, not the one given to the constructor. The search text is
     * URL-encoded and appended to the URL with no separator added here, so "12 34" becomes
     * "AccountNumber=12+34".
     */
    public ArrayList<MyAccountBean> SearchAccount(String searchText) throws Exception {
        String payload = "";
        String token = "Altefen:" + altefenPref.getSessionID();
        String url = altefenPref.getClientSetting().getApiURL() + Common.urlAccountSearch;
        List<BasicNameValuePair> nameValuePairs = new LinkedList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("AccountNumber", searchText));
        url += URLEncodedUtils.format(nameValuePairs, "utf-8");

        InputStream is = this.restClient.getCommon(url, token);

        payload = Utils.getAltefenApiPayload(is);
        Gson gson = new Gson();
        // Gson builds an ArrayList for a List type, which lets the result fit the declared
        // ArrayList return type.
        return gson.fromJson(payload, new TypeToken<List<MyAccountBean>>() {}.getType());
    }

    /**
     * The account number is appended to the URL as given, without encoding; the payload is mapped
     * to a single MyAccountBean.
     */
    public MyAccountBean ValidateAccount(String accountNumber) throws Exception {
        String payload = "";
        String token = "Altefen:" + altefenPref.getSessionID();
        String url = altefenPref.getClientSetting().getApiURL() + Common.urlValidateAccountNumber + accountNumber;

        InputStream is = this.restClient.getCommon(url, token);

        payload = Utils.getAltefenApiPayload(is);
        Gson gson = new Gson();
        return gson.fromJson(payload, new TypeToken<MyAccountBean>() {}.getType());
    }

    public ArrayList<MyAccountBean> GetMyAccounts(boolean onlyDeposits) throws Exception {
        String payload = "";
        String token = "Altefen:" + altefenPref.getSessionID();
        // The boolean is written into the query as the text "true" or "false".
        String url = altefenPref.getClientSetting().getApiURL() + "/api/account/list?onlyDeposits=" + onlyDeposits;

        InputStream is = this.restClient.getCommon(url, token);
        payload = Utils.getAltefenApiPayload(is);
        Gson gson = new Gson();

        return gson.fromJson(payload, new TypeToken<List<MyAccountBean>>() {
        }.getType());
    }

    public TransactionBean GetTransaction(int transactionId) throws Exception {
        TransactionBean transBean = null;
        String token = "Altefen:" + getSession();
        // The transaction id is filled into the urlGetTransaction template with String.format.
        String url = altefenPref.getClientSetting().getApiURL() + String.format(Common.urlGetTransaction, transactionId);
        InputStream is = this.restClient.getCommon(url, token);
        String jsonResponse = Utils.convertStreamToString(is);
        Log.i("Result  ", jsonResponse);

        JSONObject jObject = new JSONObject(jsonResponse);

        if (!jObject.isNull("Payload") && jObject.getString("Payload") != null) {
            String payLoad = jObject.getString("Payload");
            Gson gson = new Gson();
            transBean = gson.fromJson(payLoad, TransactionBean.class);
            // When Gson leaves TargetAccount or User unset, the raw payload is parsed again and
            // that field is mapped on its own; getString throws if the key is absent, and the
            // exception reaches the caller.
            if (transBean.getTargetAccount() == null) {
                JSONObject tJobject = new JSONObject(payLoad);
                DepositAccount depositAccount = gson.fromJson(tJobject.getString("TargetAccount"), DepositAccount.class);
                transBean.setTargetAccount(depositAccount);
            }

            if (transBean.getUser() == null) {
                JSONObject tJobject = new JSONObject(payLoad);
                User user = gson.fromJson(tJobject.getString("User"), User.class);
                transBean.setUser(user);
            }
        }

        // ErrorDetails is checked after the payload, so a non-empty error still throws even if a
        // transaction was parsed; an empty error with no payload returns null.
        if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
            String errorDetails = jObject.getString("ErrorDetails");
            if (!Utils.isNullOrEmpty(errorDetails)) {
                throw new Exception(errorDetails);
            }
        }
        return transBean;
    }

    /**
     * Every failure, including the server's own ErrorDetails, is rethrown as a plain Exception
     * carrying only the message, so callers lose the original type and stack trace.
     */
    public BasicCustomerInfo GetCustomerBasicInfo(String customerId) throws Exception {
        try {
            BasicCustomerInfo basic = null;
            String token = "Altefen:" + getSession();
            String baseurl = altefenPref.getClientSetting().getApiURL();
            // A null or empty customerId selects the endpoint for the logged-in customer's own
            // info; otherwise the id is formatted into the per-customer URL.
            String url = (!Utils.isNullOrEmpty(customerId) ? baseurl + String.format(Common.urlCustomerBasicInfo, customerId) : baseurl + Common.urlCustomerMyBasicInfo);
            InputStream is = this.restClient.getCommon(url, token);
            String jsonResponse = Utils.convertStreamToString(is);
            Log.i("MyBasicInfo  ", jsonResponse);

            JSONObject jObject = new JSONObject(jsonResponse);

            if (!jObject.isNull("Payload") && jObject.getString("Payload") != null) {
                String payLoad = jObject.getString("Payload");
                Gson gson = new Gson();
                basic = gson.fromJson(payLoad, BasicCustomerInfo.class);

            }
            if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
                String errorDetails = jObject.getString("ErrorDetails");
                if (!Utils.isNullOrEmpty(errorDetails)) {
                    throw new Exception(errorDetails);
                }
            }
            return basic;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Credits the account number read from get_3LineGLAccountNumber in the client settings through
     * the same endpoint as CreditCustomer, but sends no fee and no reference number.
     */
    public AltefenApiResponse Credit3Line(double amount, String comments) {
        AltefenApiResponse response = new AltefenApiResponse();

        try {
            String token;
            String payload;
            String accountNumber = altefenPref.getClientSetting().get_3LineGLAccountNumber();
            token = "Altefen:" + getSession();
            String url = altefenPref.getClientSetting().getApiURL() + Common.urlElecFundCredit;
            JSONObject jsondata = new JSONObject();
            jsondata.put("AccountNumber", accountNumber);
            jsondata.put("Amount", amount);
            jsondata.put("Comments", "Mobile Transfer:" + comments);
            String jsonString = jsondata.toString();

            InputStream is = this.restClient.postBinaryToken(url, jsonString, token);

            payload = Utils.getAltefenApiPayload(is);
            Log.i("Payload ", payload);

            // The extracted payload is parsed as a JSON object, and its TransactionId, when
            // present, becomes the response payload.
            JSONObject jObject = new JSONObject(payload);

            if (!jObject.isNull("TransactionId")) {
                response.setPayload(jObject.getString("TransactionId"));
            }

            // Code "0" is set whenever no exception occurred, even if the payload had no
            // TransactionId; code "1" marks any exception, with its message as the error details.
            response.setResponseCode("0");
        } catch (Exception ex) {
            response.setErrorDetails(ex.getMessage());
            response.setResponseCode("1");
        }

        return response;
    }

    /**
     * The account info bean is serialized with Gson as the request body. A Payload is mapped to a
     * NameValuePair, ErrorDetails throws, and a body with neither returns null.
     */
    public NameValuePair CreateAccount(LightWeightAccountInfo lightWeightAccountInfo) throws Exception {
        String token = "Altefen:" + getSession();
        String url = altefenPref.getClientSetting().getApiURL() + Common.urlCreateAccount;
        Gson gson = new Gson();
        String data = gson.toJson(lightWeightAccountInfo);
        InputStream is = this.restClient.postBinaryToken(url, data, token);
        String jsonResponse = Utils.convertStreamToString(is);
        Log.i("Account Info ", jsonResponse);
        JSONObject jObject = new JSONObject(jsonResponse);
        NameValuePair nvp = null;

        if (!jObject.isNull("Payload") && jObject.getString("Payload") != null) {
            String payLoad = jObject.getString("Payload");
            nvp = gson.fromJson(payLoad, NameValuePair.class);

        } else if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
            String error = jObject.getString("ErrorDetails");
            throw new Exception(error);
        }

        return nvp;
    }

    /**
     * Works like Credit3Line but credits the given account, adds the fee and a time-based
     * reference number, and prefixes the comments with "Mobile:".
     */
    public AltefenApiResponse CreditCustomer(String accountNumber, double amount, double fee, String comments) {
        AltefenApiResponse response = new AltefenApiResponse();

        try {
            String token;
            String payload;

            token = "Altefen:" + getSession();
            String url = altefenPref.getClientSetting().getApiURL() + Common.urlElecFundCredit;
            JSONObject jsondata = new JSONObject();
            jsondata.put("AccountNumber", accountNumber);
            jsondata.put("Amount", amount);
            jsondata.put("Fee", fee);
            jsondata.put("ReferenceNumber", getReferenceNumber(accountNumber));
            jsondata.put("Comments", "Mobile:" + comments);

            // The IsMobileAgent flag is sent only for agent logins; for other logins the key is
            // left out of the body altogether.
            if (altefenPref.isLoginAgent()) {
                jsondata.put("IsMobileAgent", true);
            }

            String jsonString = jsondata.toString();
            InputStream is = this.restClient.postBinaryToken(url, jsonString, token);

            payload = Utils.getAltefenApiPayload(is);
            Log.i("Payload ", payload);

            JSONObject jObject = new JSONObject(payload);

            if (!jObject.isNull("TransactionId")) {
                response.setPayload(jObject.getString("TransactionId"));
            }

            response.setResponseCode("0");
        } catch (Exception ex) {
            response.setErrorDetails(ex.getMessage());
            response.setResponseCode("1");

        }

        return response;
    }

    /**
     * Calls the NIBSS base URL rather than the main API. Any failure is logged and swallowed, so
     * callers get an empty list and cannot tell it apart from having no settings.
     */
    public ArrayList<NibssSetting> GetSettings() {
        ArrayList<NibssSetting> settings = new ArrayList<>();
        try {
            String payload;
            String token = "Altefen:" + altefenPref.getSessionID();
            String url = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlNipSettings);

            InputStream is = this.restClient.getCommon(url, token);
            payload = Utils.getNibssApiPayload(is);
            settings = Utils.getApiJsonObject(payload, new TypeToken<List<NibssSetting>>() {}.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("GetSettings: ", String.valueOf(ex.getMessage()));
        }

        return settings;
    }


    /**
     * On any failure, the returned entity carries status false and the exception message as its
     * validation message, rather than throwing.
     */
    public BvnValidationResponse ValidateBvn(String bvn) {
        BvnValidationResponse entity = new BvnValidationResponse();
        try {
            String payload;
            String token = "Altefen:" + altefenPref.getSessionID();
            String url = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlBVNValidateSingle, bvn);

            InputStream is = this.restClient.getCommon(url, token);

            payload = Utils.getNibssApiPayload(is);
            entity = Utils.getApiJsonObject(payload, new TypeToken<BvnValidationResponse>() {}.getType());
        } catch (Exception ex) {
            entity.setValidationMessage(ex.getMessage());
            entity.setStatus(false);
        }

        return entity;
    }

    /**
     * Unlike the credit methods, reads the whole envelope itself: the Payload is a JSON string
     * parsed a second time for TransactionId, and the code and error details come from the server.
     */
    public AltefenApiResponse DebitCustomer(String accountNumber, double amount, double fee, String comments) {
        AltefenApiResponse response = new AltefenApiResponse();

        try {
            String token;
            String payload;
            token = "Altefen:" + getSession();
            String url = altefenPref.getClientSetting().getApiURL() + Common.urlElecFundDebit;
            JSONObject jsondata = new JSONObject();
            jsondata.put("AccountNumber", accountNumber);
            jsondata.put("Amount", amount);
            jsondata.put("Fee", fee);
            jsondata.put("Comments", "Mobile:" + comments);
            jsondata.put("ReferenceNumber", getReferenceNumber(accountNumber));
            String jsonString = jsondata.toString();

            InputStream is = this.restClient.postBinaryToken(url, jsonString, token);
            String jsonResponse = Utils.convertStreamToString(is);
            Log.i("Result ", jsonResponse);

            JSONObject jObject = new JSONObject(jsonResponse);

            if (!jObject.isNull("Payload") && jObject.getString("Payload") != null) {
                payload = jObject.getString("Payload");
                JSONObject json = new JSONObject(payload);

                if (!json.isNull("TransactionId")) {
                    response.setPayload(json.getString("TransactionId"));
                }
            }

            // A server error is recorded without throwing, so the response can carry both
            // ErrorDetails and the server's ResponseCode; callers must check both fields.
            if (!jObject.isNull("ErrorDetails") && jObject.getString("ErrorDetails") != null) {
                response.setErrorDetails(jObject.getString("ErrorDetails"));
            }

            // The response code is taken from the server here. If ResponseCode is absent, it keeps
            // whatever AltefenApiResponse starts with. getInt throws on a non-numeric value, and
            // that lands in the catch as code "1".
            if (!jObject.isNull("ResponseCode") && jObject.getString("ResponseCode") != null) {
                response.setResponseCode("" + jObject.getInt("ResponseCode"));
            }
        } catch (Exception ex) {
            response.setErrorDetails(ex.getMessage());
            response.setResponseCode("1");
        }

        return response;
    }

    /**
     * The caller's JSON is posted unchanged, and the extracted payload is returned as a raw string
     * without parsing; code "0" means only that no exception occurred.
     */
    public AltefenApiResponse PostGenericTransaction(String jsonData) {
        AltefenApiResponse response = new AltefenApiResponse();

        try {
            String token;
            String payload;

            token = "Altefen:" + getSession();

            String url = altefenPref.getClientSetting().getApiURL() + Common.urlGenericTransaction;
            InputStream is = this.restClient.postBinaryToken(url, jsonData, token);

            payload = Utils.getAltefenApiPayload(is);
            Log.i("Payload ", payload);

            response.setPayload(payload);

            response.setResponseCode("0");
        } catch (Exception ex) {
            response.setErrorDetails(ex.getMessage());
            response.setResponseCode("1");

        }

        return response;
    }
}
