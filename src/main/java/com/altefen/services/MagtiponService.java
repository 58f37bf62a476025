/*
 * Wraps a remote payment API for fee lookup, account-name lookup, fund transfers, airtime and bill
 * payments, and transaction status queries. Every call makes a fresh timestamp and signs it with
 * the client's primary key through getAuthorization. It then sends both the header and that same
 * timestamp through RestServiceClient; the posting calls also sign the request reference with
 * getSignature. Replies are read as JSON into bean objects. Every public method catches its own
 * exceptions and reports them in that bean, so callers check its status or response code rather
 * than catching anything. Posting and status calls log their request, reply and error text through
 * a new LoggerService each time, and the public status check repeats the private one only while a
 * call ends in the local "-1" code.
 */
package com.altefen.services;

import android.util.Log;

import com.altefen.bean.MagtiponFTResponse;
import com.altefen.bean.MagtiponFeeResponse;
import com.altefen.bean.MagtiponNEResponse;
import com.altefen.bean.MagtiponTSQResponse;
import com.altefen.bean.MagtiponTSQStatus;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;

import org.json.JSONObject;

public final class MagtiponService {

    /**
     * Both collaborators are set once by the constructor and passed again to each LoggerService
     * the methods create.
     */
    private RestServiceClient restClient;
    private AltefenPref altefenPref;

    /**
     * Labels passed to LoggerService to tag the logged request, reply and error text of a
     * transfer; the ATR, PB and TSQ groups below do the same for airtime, bill and status calls,
     * and the TSQ labels get an "(#n)" attempt suffix.
     */
    private final String _3line_ft_req_action_name = "3Line FT REQ";
    private final String _3line_ft_res_action_name = "3Line FT RES";
    private final String _3line_ft_error_action_name = "3Line FT ERROR";

    private final String _3line_at_req_action_name = "3Line ATR REQ"; //Airtime Recharge
    private final String _3line_at_res_action_name = "3Line ATR RES";
    private final String _3line_at_error_action_name = "3Line ATR ERROR";

    private final String _3line_pb_req_action_name = "3Line PB REQ"; //Pay Bill
    private final String _3line_pb_res_action_name = "3Line PB RES";
    private final String _3line_pb_error_action_name = "3Line PB ERROR";

    private final String _3line_tsq_req_action_name = "3Line TSQ REQ";
    private final String _3line_tsq_res_action_name = "3Line TSQ RES";
    private final String _3line_tsq_error_action_name = "3Line TSQ ERROR";

    public MagtiponService(AltefenPref altefenPref, RestServiceClient restClient) {
        this.restClient = restClient;
        this.altefenPref = altefenPref;
    }

    /**
     * Builds the header value "magtipon <username>:<signature>", where the signature is what
     * Utils.base64Sha512 returns for the timestamp followed by the primary key; every caller
     * passes this same timestamp to RestServiceClient beside the header, so both must come from
     * one Utils.getTimeStamp call.
     */
    private String getAuthorization(String timestamp) {
        String signature = Utils.base64Sha512(timestamp + altefenPref.getClientSetting().getMagtiponPrimaryKey());
        String authorization = "magtipon " + altefenPref.getClientSetting().getMagtiponUsername() + ":";
        authorization += signature;
        return authorization;
    }

    /**
     * Signs a request reference the same way, as the reference followed by the primary key; the
     * result goes in the body's Signature field, not the header.
     */
    private String getSignature(String RequestRef) {
        return Utils.base64Sha512(RequestRef + altefenPref.getClientSetting().getMagtiponPrimaryKey());
    }

    /**
     * Gets the fee for an amount paid into a collection account; status is true only when
     * ResponseCode equals "90000" ignoring case, and ResponseDescription, Fee and Income are
     * copied only when present and not JSON null, so absent ones keep the bean's defaults.
     */
    public MagtiponFeeResponse GetFee(double amount, String collectionAccountNumber)
    {
        MagtiponFeeResponse resultCls = new MagtiponFeeResponse();
        try {
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);

            // The account number and amount are filled into the Common.urlMagtiponFee format
            // pattern, which is then appended to the base URL.
            String urlMagtiponFee = Common.urlMagtipon + String.format(Common.urlMagtiponFee, collectionAccountNumber, amount);
            InputStream res = restClient.getCommon2(urlMagtiponFee, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);

            Log.e("stream  ", stream);

            JSONObject jsnobject = new JSONObject(stream);
            // getString throws when ResponseCode is missing, which goes to the catch and reports
            // status false with the exception message.
            String responseCode = jsnobject.getString("ResponseCode");

            if (!responseCode.isEmpty() && responseCode.equalsIgnoreCase("90000"))
                resultCls.setStatus(true);
            else
                resultCls.setStatus(false);

            if (!jsnobject.isNull("ResponseDescription"))
                resultCls.setResponseDescription(jsnobject.getString("ResponseDescription"));

            if (!jsnobject.isNull("Fee"))
                resultCls.setFee(jsnobject.getDouble("Fee"));

            if (!jsnobject.isNull("Income"))
                resultCls.setIncome(jsnobject.getDouble("Income"));

        } catch (Exception e) {
            // Any failure, whether network or parsing, gives status false with the exception
            // message as the description; that message can be null.
            resultCls.setResponseDescription(e.getMessage());
            resultCls.setStatus(false);
        }
        return resultCls;
    }

    /**
     * Sends a transfer to a bank account and returns the reference, code and description from the
     * reply; on any exception the code is "-1" and the description is the exception message, and
     * the error is logged under the FT ERROR label.
     */
    public MagtiponFTResponse transferFund(String requestRef, double amount, String destBankSortCode, String destAccountNumber) {
        MagtiponFTResponse resultCls = new MagtiponFTResponse();
        try {
            // Joining with an empty string turns a null reference into the text "null" before it
            // is signed and sent, so the signature and the RequestRef field are built from the
            // same string.
            requestRef = "" + requestRef;
            String signature = getSignature(requestRef);
            // The timestamp is read after the signature is made, but the header and the POST both
            // use this one value.
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);
            String urlFundTransfer = Common.urlMagtipon + Common.urlFundsTransfer;

            JSONObject json = new JSONObject();
            json.put("Amount", amount);
            json.put("RequestRef", requestRef);
            json.put("Signature", signature);

            JSONObject CustomerDetails = new JSONObject();
            // Contact details come from the stored basic customer info, and the beneficiary block
            // below is filled from the same three values.
            CustomerDetails.put("Fullname", altefenPref.getBasicCustomerInfo().getName());
            CustomerDetails.put("MobilePhone", altefenPref.getBasicCustomerInfo().getPhone());
            CustomerDetails.put("Email", altefenPref.getBasicCustomerInfo().getEmail());

            JSONObject BeneficiaryDetails = new JSONObject();
            BeneficiaryDetails.put("Fullname", altefenPref.getBasicCustomerInfo().getName());
            BeneficiaryDetails.put("MobilePhone", altefenPref.getBasicCustomerInfo().getPhone());
            BeneficiaryDetails.put("Email", altefenPref.getBasicCustomerInfo().getEmail());

            JSONObject BankDetails = new JSONObject();
            // BankType and AccountType are sent as the fixed values shown, and BankCode carries
            // the destination sort code.
            BankDetails.put("BankType", "comm");
            BankDetails.put("BankCode", destBankSortCode);
            BankDetails.put("AccountType", "10");
            BankDetails.put("AccountNumber", destAccountNumber);

            json.put("BankDetails", BankDetails);
            json.put("BeneficiaryDetails", BeneficiaryDetails);
            json.put("CustomerDetails", CustomerDetails);

            String requestBody = json.toString();

            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            // The body is logged before the POST, so a record exists even when the call then
            // fails.
            loggerService.LogMessage(requestBody, _3line_ft_req_action_name);

            InputStream res = restClient.postBinaryToken2(urlFundTransfer, requestBody, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);
            new LoggerService(altefenPref, restClient).LogMessage(stream, _3line_ft_res_action_name);

            Log.i("Result  ", stream);

            JSONObject jsnobject = new JSONObject(stream);
            // Each reply field is copied only when present and not JSON null; missing ones leave
            // the bean's defaults instead of throwing.
            if (jsnobject.isNull("TransactionRef") == false)
                if (jsnobject.getString("TransactionRef") != null)
                    resultCls.setTransactionRef(jsnobject.getString("TransactionRef"));

            if (jsnobject.isNull("ResponseCode") == false)
                if (jsnobject.getString("ResponseCode") != null)
                    resultCls.setResponseCode(jsnobject.getString("ResponseCode"));

            if (jsnobject.isNull("ResponseDescription") == false)
                if (jsnobject.getString("ResponseDescription") != null)
                    resultCls.setResponseDescription(jsnobject.getString("ResponseDescription"));

        }catch (Exception e) {
            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogError(e.getMessage(), _3line_ft_error_action_name);

            resultCls.setResponseDescription(e.getMessage());
            resultCls.setResponseCode("-1");
        }
        return resultCls;
    }

    /**
     * Buys airtime through the shared payment endpoint: collectionAccountNumber is sent as
     * PaymentCode and destBankAccountNumber as CustomerId, with no bank or beneficiary blocks.
     * Reply parsing and the "-1" failure code follow transferFund, and logging uses the ATR
     * labels.
     */
    public MagtiponFTResponse airtimeRecharge(String requestRef, double amount, String collectionAccountNumber, String destBankAccountNumber)
    {
        MagtiponFTResponse resultCls = new MagtiponFTResponse();
        try {
            requestRef = "" + requestRef;
            String signature = getSignature(requestRef);
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);
            // Common.urlPayment is the same path that payBills posts to; only the fields and log
            // labels differ.
            String urlAirtimeRecharge = Common.urlMagtipon + Common.urlPayment;

            JSONObject json = new JSONObject();
            json.put("Amount", amount);
            json.put("RequestRef", requestRef);
            json.put("Signature", signature);
            json.put("PaymentCode", collectionAccountNumber);
            json.put("CustomerId", destBankAccountNumber);

            JSONObject CustomerDetails = new JSONObject();
            CustomerDetails.put("Fullname", altefenPref.getBasicCustomerInfo().getName());
            CustomerDetails.put("MobilePhone", altefenPref.getBasicCustomerInfo().getPhone());
            CustomerDetails.put("Email", altefenPref.getBasicCustomerInfo().getEmail());
            json.put("CustomerDetails", CustomerDetails);

            String requestBody = json.toString();

            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogMessage(requestBody, _3line_at_req_action_name);

            InputStream res = restClient.postBinaryToken2(urlAirtimeRecharge, requestBody, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);

            Log.i("Result  ", stream);

            // The raw reply is logged before parsing, so a parse failure below still leaves the
            // reply in the log.
            new LoggerService(altefenPref, restClient).LogMessage(stream, _3line_at_res_action_name);

            JSONObject jsnobject = new JSONObject(stream);

            if (jsnobject.isNull("TransactionRef") == false)
                if (jsnobject.getString("TransactionRef") != null)
                    resultCls.setTransactionRef(jsnobject.getString("TransactionRef"));

            if (jsnobject.isNull("ResponseCode") == false)
                if (jsnobject.getString("ResponseCode") != null)
                    resultCls.setResponseCode(jsnobject.getString("ResponseCode"));

            if (jsnobject.isNull("ResponseDescription") == false)
                if (jsnobject.getString("ResponseDescription") != null)
                    resultCls.setResponseDescription(jsnobject.getString("ResponseDescription"));
        }catch (Exception e) {
            resultCls.setResponseDescription(e.getMessage());
            resultCls.setResponseCode("-1");

            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogError(e.getMessage(), _3line_at_error_action_name);
        }
        return resultCls;
    }

    /**
     * Looks up the account holder's name for a sort code and account number with a GET and no
     * LoggerService logging; a failure gives code "-1" and the exception message.
     */
    public MagtiponNEResponse validateAccount(String destBankSortCode, String destAccountNumber)
    {
        MagtiponNEResponse resultCls = new MagtiponNEResponse();
        try {
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);

            // Path example: sort code "058" and account "0123456789" give Common.urlMagtipon +
            // Common.urlAccountName + "058/account/0123456789"; neither value is URL-encoded.
            String urlGetName = Common.urlMagtipon +
                    Common.urlAccountName +
                    destBankSortCode + "/account/" + destAccountNumber;

            Log.d("TransferToOtherBanks", "GetAccountName URL = " + urlGetName);

            InputStream res = restClient.getCommon2(urlGetName, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);

            Log.i("Result  ", stream);
            JSONObject jsnobject = new JSONObject(stream);
            if (jsnobject.isNull("AccountName") == false)
                if (jsnobject.getString("AccountName") != null)
                    resultCls.setAccountName(jsnobject.getString("AccountName"));

            if (jsnobject.isNull("ResponseCode") == false)
                if (jsnobject.getString("ResponseCode") != null)
                    resultCls.setResponseCode(jsnobject.getString("ResponseCode"));

            if (jsnobject.isNull("ResponseDescription") == false)
                if (jsnobject.getString("ResponseDescription") != null)
                    resultCls.setResponseDescription(jsnobject.getString("ResponseDescription"));

        } catch (Exception e) {
            resultCls.setResponseDescription(e.getMessage());
            resultCls.setResponseCode("-1");
        }

        return resultCls;
    }

    /**
     * Pays a bill by posting serviceCode as PaymentCode and customerId as CustomerId to the
     * payment endpoint, with the same reply parsing, "-1" failure code and logging pattern as
     * airtimeRecharge, under the PB labels.
     */
    public MagtiponFTResponse payBills(String requestRef, double amount, String serviceCode, String customerId) {
        MagtiponFTResponse resultCls = new MagtiponFTResponse();
        try {
            requestRef = "" + requestRef;
            String signature = getSignature(requestRef);
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);
            String urlPayBills = Common.urlMagtipon + Common.urlPayment;

            JSONObject json = new JSONObject();
            json.put("Amount", amount);
            json.put("RequestRef", requestRef);
            json.put("CustomerId", customerId);
            json.put("PaymentCode", serviceCode);

            JSONObject CustomerDetails = new JSONObject();
            CustomerDetails.put("Fullname", altefenPref.getBasicCustomerInfo().getName());
            CustomerDetails.put("MobilePhone", altefenPref.getBasicCustomerInfo().getPhone());
            CustomerDetails.put("Email", altefenPref.getBasicCustomerInfo().getEmail());
            json.put("CustomerDetails", CustomerDetails);
            json.put("Signature", signature);

            String requestBody = json.toString();

            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogMessage(requestBody, _3line_pb_req_action_name);

            InputStream res = restClient.postBinaryToken2(urlPayBills, requestBody, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);

            Log.i("Result  ", stream);
            new LoggerService(altefenPref, restClient).LogMessage(stream, _3line_pb_res_action_name);
            JSONObject jsnobject = new JSONObject(stream);
            if (jsnobject.isNull("TransactionRef") == false)
                if (jsnobject.getString("TransactionRef") != null)
                    resultCls.setTransactionRef(jsnobject.getString("TransactionRef"));

            if (jsnobject.isNull("ResponseCode") == false)
                if (jsnobject.getString("ResponseCode") != null)
                    resultCls.setResponseCode(jsnobject.getString("ResponseCode"));

            if (jsnobject.isNull("ResponseDescription") == false)
                if (jsnobject.getString("ResponseDescription") != null)
                    resultCls.setResponseDescription(jsnobject.getString("ResponseDescription"));
        }catch (Exception e) {
            resultCls.setResponseDescription(e.getMessage());
            resultCls.setResponseCode("-1");
            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogError(e.getMessage(), _3line_pb_error_action_name);
        }
        return resultCls;
    }

    /**
     * Polls the status query up to maxNumberOfAttempt times. A success answer returns SUCCESS at
     * once. A call that ended in the local "-1" code sleeps five seconds and tries again. Any
     * other answer, including a reply with no ResponseCode, returns FAILED at once. For example,
     * with 3 attempts that all throw, the result is HTTP_FAILURE after about 15 seconds, because
     * the sleep also follows the last attempt.
     */
    public MagtiponTSQStatus checkTransactionStatus(String transactionRequestRef, Integer maxNumberOfAttempt)
    {
        // A zero or negative count still makes one attempt; a null Integer throws
        // NullPointerException here on unboxing.
        if (maxNumberOfAttempt < 1) {
            maxNumberOfAttempt = 1;
        }
        //MagtiponTSQStatus.HTTP_FAILURE can happen if the last TSQ call caught an exception
        MagtiponTSQStatus magtiponTSQStatus = MagtiponTSQStatus.FAILED;
        for(int i = 0; i < maxNumberOfAttempt; i++) {
            // The loop index is passed as the attempt number, so the log labels read "(#0)",
            // "(#1)" and so on.
            MagtiponTSQResponse tsqStatus = checkTransactionStatus(transactionRequestRef, i);
            boolean status = tsqStatus.isStatus();
            if (status) {
                magtiponTSQStatus = MagtiponTSQStatus.SUCCESS;
                break;
            }
            else {
                // The literal comes first, so a null response code compares false and falls
                // through to the FAILED branch.
                if ("-1".equalsIgnoreCase(tsqStatus.getResponseCode())) {
                    magtiponTSQStatus = MagtiponTSQStatus.HTTP_FAILURE;
                    try {
                        // Thread.sleep blocks the calling thread for five seconds after each
                        // attempt that ends in "-1".
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and swallowed, and the loop goes on to the next
                        // attempt.
                        e.printStackTrace();
                    }
                }
                else {
                    magtiponTSQStatus = MagtiponTSQStatus.FAILED;
                    break;
                }
            }
        }
        return  magtiponTSQStatus;
    }

    /**
     * Runs one status query for a request reference and copies ResponseCode when it is present; on
     * any exception it logs the error, stores the message and sets code "-1", the value the public
     * overload retries on.
     */
    private MagtiponTSQResponse checkTransactionStatus(String transactionRequestRef, int currentTransactionAttempt)
    {
        MagtiponTSQResponse resultCls = new MagtiponTSQResponse();

        try {
            String timestamp = Utils.getTimeStamp();
            String authorization = getAuthorization(timestamp);

            // The reference is appended to the query path without encoding.
            String urlTransactionStatusQuery = Common.urlMagtipon + Common.urlMagtiponTSQ + transactionRequestRef;
            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            // The attempt number is appended to each label, for example "3Line TSQ REQ(#2)" on the
            // third try.
            loggerService.LogMessage(transactionRequestRef, _3line_tsq_req_action_name + "(#" + currentTransactionAttempt + ")");

            InputStream res = restClient.getCommon2(urlTransactionStatusQuery, authorization, timestamp);
            String stream = Utils.convertStreamToString(res);

            new LoggerService(altefenPref, restClient).LogMessage(stream, _3line_tsq_res_action_name + "(#" + currentTransactionAttempt + ")");

            Log.e("stream  ", stream);

            JSONObject jsnobject = new JSONObject(stream);
            if (!jsnobject.isNull("ResponseCode")) {
                resultCls.setResponseCode(jsnobject.getString("ResponseCode"));
            }
        } catch (Exception e) {
            LoggerService loggerService = new LoggerService(altefenPref, restClient);
            loggerService.LogError(e.getMessage(), _3line_tsq_error_action_name + "(#" + currentTransactionAttempt + ")");
            resultCls.setErrorMessage(e.getMessage());
            resultCls.setResponseCode("-1");
        }
        return resultCls;
    }
}
