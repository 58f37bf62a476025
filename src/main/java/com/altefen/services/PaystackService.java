/*
 * Checks a bank verification number with a GET to the Paystack API, authorizing with the client's
 * public key as a bearer token, and parses the reply into BvnValidationResponse with Gson.
 */
package com.altefen.services;

import android.util.Log;

import com.google.gson.Gson;
import com.altefen.bean.Paystack.BvnValidationResponse;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;

public final class PaystackService {
    private RestServiceClient restClient;
    private AltefenPref altefenPref;

    public PaystackService(AltefenPref altefenPref, RestServiceClient restClient){
        this.restClient = restClient;
        this.altefenPref = altefenPref;
    }

    private String getAuthorization() {
        return "Bearer " + altefenPref.getClientSetting().getPaystackPublicKey();
    }

    public BvnValidationResponse validateBvn(String bvn)
    {
        BvnValidationResponse bvnValidationResponse = new BvnValidationResponse();

        try {
            String authorization = getAuthorization();
            String urlBvnValidation = Common.urlPaystack + String.format(Common.urlPaystackBvnValidate, bvn);
            // The logged URL is rebuilt with Utils.maskStartString(bvn, 3) in place of the raw
            // number.
            Log.d("BVN Validation Req", Common.urlPaystack + String.format(Common.urlPaystackBvnValidate, Utils.maskStartString(bvn, 3)));
            InputStream res = restClient.getCommon(urlBvnValidation, authorization);
            String stream = Utils.convertStreamToString(res);

            Gson gson = new Gson();
            // On success the parsed object replaces the default one; on any exception the default
            // one is returned with status false and the exception message.
            bvnValidationResponse = gson.fromJson(stream, BvnValidationResponse.class);

        } catch (Exception e) {
            bvnValidationResponse.setStatus(false);
            bvnValidationResponse.setMessage(e.getMessage());
        }
        return bvnValidationResponse;
    }
}
