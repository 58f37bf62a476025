/*
 * Holds app-wide constants: a log tag, request codes, currency and date formats, and the server
 * paths that network code joins to a base address. Paths with %s or %1$s markers are String.format
 * templates, and positional markers such as %2$s take the arguments in that order. Every URL
 * field, startTime and allowDeviceIMEIValidation is not final, so any code can reassign them at
 * run time and every later reader sees the change.
 */
package com.altefen.tools;

public final class Common {

    public static final String TAG = "Billing";
    /**
     * The request codes in this class (5, 6, 7, 8 and 291) are all different, so a result callback
     * can tell which request it answers by comparing against them.
     */
    public static final int PERM_REQUEST_CAMERA = 5;
    public static final int PERM_ALL_PERMISSIONS_RESULT = 8;


    public static final String CURRENCY_NGR = "N";
    public static final String CURRENCY_NGR_LONG = "NGR";
    /**
     * Format template: String.format(USER_AGENT, version) puts the version where %s stands.
     */
    public static final String USER_AGENT = "Android App %s";

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_DATE_DISPLAY_FORMAT = "dd/MM/yyyy";
    public static final String KEY_ROW_STATIONLIST = "STATIONLIST";

    /**
     * 8 * 60 * 1000 = 480,000 milliseconds, which is eight minutes; not final, so it can change at
     * run time.
     */
    public static long startTime = 8 * 60 * 1000;

    /**
     * 1700 milliseconds, which is 1.7 seconds.
     */
    public static final int AUTO_SCROLL_THRESHOLD_IN_MILLI = 1700;


    /**
     * Mutable switch that is true by default; any code may turn it off for all later checks.
     */
    public static boolean allowDeviceIMEIValidation = true;
    public static final int PERM_REQUEST_READ_PHONE_STATE = 291;

    public static final int CODE_IMAGE_CAPTURE = 6;
    public static final int CODE_IMAGE_CROP = 7;


    /**************api********************/
    public static String urlMagtipon =  "https://magtipon.3lineng.com";
    /**
     * Paths that end in a slash, like this one, expect an identifier to be appended directly.
     */
    public static String urlMagtiponTSQ =  "/api/v1/transaction/";
    public static String urlServices =  "/api/v1/services";
    /**
     * Example: String.format(urlMagtiponFee, "X1", 500) gives ...fee?serviceCode=X1&amount=500;
     * the values are not URL-encoded here.
     */
    public static String urlMagtiponFee =  "/api/v1/services/fee?serviceCode=%1$s&amount=%2$s";

    public static String urlLogin =  "/api/Login";

    public static String urlCreateAccountLightweight =  "/api/account/lightweight";
    /**
     * Holds the same path as urlCreateAccountLightweight.
     */
    public static String urlCreateAccount =  "/api/account/lightweight";

    public static String urlPayment =  "/api/v1/transaction/payment";
    public static String urlFundsTransfer =  "/api/v1/transaction/fundstransfer";
    public static String urlGetTransaction =  "/api/transaction/%s";

    public static String urlUpdateVersion =  "/api/mobile/version";
    /**
     * Same path as urlUpdateVersion; the two fields differ only in name.
     */
    public static String urlGetCurrentStoredVersion =  "/api/mobile/version";
    public static String urlAccountName =  "/api/v1/bank/";
    public static String urlNipBanks =  "/api/nip/bankList";
    public static String urlNipValidate =  "/api/nip/validate?accountNumber=%1$s&bankCode=%2$s";
    public static String urlNipFundTransfer =  "/api/nip/FundTransfer";
    public static String urlNipSettings =  "/api/settings";
    public static String urlBVNValidateSingle =  "/api/bvn/validate/single?bvn=%1$s";
    public static String urlPINValidate =  "/api/customers/%1$s/validateTransactionPin?pin=%2$s";
    public static String urlMobileErrorLog =  "/api/mobile/log/error";
    public static String urlMobileMessageLog =  "/api/mobile/log/message";
    public static String urlSMS =  "/api/sms/single";
    public static String urlResetPassword =  "/api/resetpassword";
    public static String urlGetNibssCustomer =  "/api/customers/%s";

    /**
     * A second base address that ends in a slash, which is why the relative path below it has no
     * leading slash.
     */
    public static String urlPaystack = "https://api.paystack.co/";
    public static String urlPaystackBvnValidate = "bank/resolve_bvn/%1$s";

    public static String urlCustomerBasicInfo = "/api/customer/%s/basicInfo";
    public static String urlCustomerMyBasicInfo = "/api/customer/myBasicInfo";
    public static String urlUpdateIdNumber = "/api/customer/%1$s/IdNumber/%2$s";
    public static String urlUpdateTransactionPin = "/api/customers/%1$s/changeTransactionPin?oldPin=%2$s&newPin=%3$s";

    /**
     * Each of the three history templates takes three positional arguments, filled in the order
     * they are passed to String.format.
     */
    public static String urlTransactionHistoryByUser =  "/api/transaction/byUser/%1$s/history/%2$s/%3$s";
    public static String urlTransactionHistoryByAccountId =  "/api/account/%1$s/transactionHistory/%2$s/%3$s";
    public static String urlTransactionHistoryByAccountNumber =  "/api/transaction/%1$s/tranHistoryByNumber/%2$s/%3$s";

    public static String urlStaffLightweight =  "/api/staff/lightweightlist";
    public static String urlBranchList =  "/api/branch/list";
    public static String urlLightWeightCustomer =  "/api/customer/lightweight/individual";
    public static String urlLightWeightOfferingList =  "/api/offering/list/lightweight";

    public static String urlApproveAccount =  "/api/account/deposit/approval/post";
    public static String urlApproveAccountSetAmount =  "/api/account/deposit/approval/setamount";
    public static String urlBankName_Logo = "/api/metadata/bankData";

    public static String urlChangePassword = "/api/user/changePassword";
    public static String urlCreateIBankUser = "/api/user/createInbankUserForCustomer";
    public static String urlGenerateNewPassword = "/api/resetpassword/generatenewpassword";


    public static String urlGenericTransaction = "/api/transaction/genericTransaction";
    public static String urlElecFundCredit = "/api/electronicFundsTransfer/credit";
    public static String urlElecFundDebit = "/api/electronicFundsTransfer/debit";
    public static String urlElectFundReversal = "/api/electronicFundsTransfer/reverse/";
    /**
     * Ends in ? so query parameters are appended directly.
     */
    public static String urlAccountSearch = "/api/account/search?";
    public static String urlValidateAccountNumber = "/api/electronicFundsTransfer/validate/";





    /**
     * Private constructor: the class has only static members and cannot be instantiated from
     * outside.
     */
    private Common() {

    }



}
