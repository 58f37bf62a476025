/*
 * Holds one client's app configuration: feature switches, sign-up rules, customer-care contacts,
 * logo scaling, and a set of usernames, keys and URLs. Almost every member is a plain field with a
 * getter and setter, and nothing validates or relates one field to another. Three getters differ:
 * each turns a stored comma-separated string into a fresh List<Integer> on every call. Unset
 * fields keep Java defaults, so booleans read false, numbers zero and strings null until a setter
 * runs.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClientSetting {

    /**
     * magtiponUsername and the two magtipon keys are stored and returned exactly as passed to
     * their setters.
     */
    private String magtiponUsername;
    private String magtiponPrimaryKey;
    private String magtiponSecondaryKey;
    /**
     * The leading underscore is needed because a Java identifier cannot begin with a digit; the
     * accessors keep it, as get_3LineGLAccountNumber and set_3LineGLAccountNumber.
     */
    private String _3LineGLAccountNumber;
    /**
     * The disable flags default to false, so a ClientSetting whose setters were never called
     * reports nothing disabled.
     */
    private boolean disableAgentOutBoundTransfer;
    private boolean disableAgentWithdrawal;
    /**
     * Held as a raw string with no format check.
     */
    private String apiURL;

    /**
     * Free text; the matching email is kept separately in customerCareEmail further down.
     */
    private String customerCareLine;
    private boolean disableOutBoundTransfer;

    public String getMagtiponUsername() {
        return magtiponUsername;
    }

    public void setMagtiponUsername(String magtiponUsername) {
        this.magtiponUsername = magtiponUsername;
    }

    public String getMagtiponPrimaryKey() {
        return magtiponPrimaryKey;
    }

    public void setMagtiponPrimaryKey(String magtiponPrimaryKey) {
        this.magtiponPrimaryKey = magtiponPrimaryKey;
    }

    public String getMagtiponSecondaryKey() {
        return magtiponSecondaryKey;
    }

    public void setMagtiponSecondaryKey(String magtiponSecondaryKey) {
        this.magtiponSecondaryKey = magtiponSecondaryKey;
    }

    public String get_3LineGLAccountNumber() {
        return _3LineGLAccountNumber;
    }

    public void set_3LineGLAccountNumber(String _3LineGLAccountNumber) {
        this._3LineGLAccountNumber = _3LineGLAccountNumber;
    }

    public boolean getDisableAgentOutBoundTransfer() {
        return disableAgentOutBoundTransfer;
    }

    public void setDisableAgentOutBoundTransfer(boolean disableAgentOutBoundTransfer) {
        this.disableAgentOutBoundTransfer = disableAgentOutBoundTransfer;
    }

    public boolean getDisableAgentWithdrawal() {
        return disableAgentWithdrawal;
    }

    public void setDisableAgentWithdrawal(boolean disableAgentWithdrawal) {
        this.disableAgentWithdrawal = disableAgentWithdrawal;
    }

    public String getApiURL() {
        return apiURL;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public String getCustomerCareLine() {
        return customerCareLine;
    }

    public void setCustomerCareLine(String customerCareLine) {
        this.customerCareLine = customerCareLine;
    }
    /**
     * Scale factors for the two axes; as floats they read 0.0, not 1.0, when never set.
     */
    private float logoScaleX;
    private float logoScaleY;

    public float getLogoScaleX() {
        return logoScaleX;
    }

    public void setLogoScaleX(float logoScaleX) {
        this.logoScaleX = logoScaleX;
    }

    public float getLogoScaleY() {
        return logoScaleY;
    }

    public void setLogoScaleY(float logoScaleY) {
        this.logoScaleY = logoScaleY;
    }

    /**
     * useNIBSSClient and nibssClientApiURL are set independently; the URL's accessors are declared
     * further down, after the paybill flag.
     */
    private boolean useNIBSSClient;
    private String nibssClientApiURL;

    public boolean getUseNIBSSClient() {
        return useNIBSSClient;
    }

    public void setUseNIBSSClient(boolean useNIBSSClient) {
        this.useNIBSSClient = useNIBSSClient;
    }

    public boolean getDisableOutBoundTransfer() {
        return disableOutBoundTransfer;
    }

    public void setDisableOutBoundTransfer(boolean disableOutBoundTransfer) {
        this.disableOutBoundTransfer = disableOutBoundTransfer;
    }

    /**
     * disableAirtime and disablePaybill follow the same pattern as the other disable flags: false
     * unless a setter passes true.
     */
    private boolean disableAirtime;

    public boolean getDisableAirtime() {
        return disableAirtime;
    }

    public void setDisableAirtime(boolean disableAirtime) {
        this.disableAirtime = disableAirtime;
    }

    private boolean disablePaybill;

    public boolean getDisablePaybill() {
        return disablePaybill;
    }

    public void setDisablePaybill(boolean disablePaybill) {
        this.disablePaybill = disablePaybill;
    }

    public String getNibssClientApiURL() {
        return nibssClientApiURL;
    }

    public void setNibssClientApiURL(String nibssClientApiURL) {
        this.nibssClientApiURL = nibssClientApiURL;
    }

    /**
     * The accessors keep the Is in their names, as getIsOnPlayStore and setIsOnPlayStore.
     */
    private boolean isOnPlayStore;

    public void setIsOnPlayStore(boolean isOnPlayStore) {
        this.isOnPlayStore = isOnPlayStore;
    }

    public boolean getIsOnPlayStore() {
        return isOnPlayStore;
    }

    /**
     * enableCreateLoan, enableReceiptPrinting and allowCustomerSubAccount have the opposite
     * polarity to the disable flags: their false default means the option is off.
     */
    private boolean enableCreateLoan;

    public void setEnableCreateLoan(boolean enableCreateLoan) {
        this.enableCreateLoan = enableCreateLoan;
    }

    public boolean getEnableCreateLoan() {
        return enableCreateLoan;
    }

    private boolean enableReceiptPrinting;

    public void setEnableReceiptPrinting(boolean enableReceiptPrinting) {
        this.enableReceiptPrinting = enableReceiptPrinting;
    }

    public boolean getEnableReceiptPrinting() {
        return enableReceiptPrinting;
    }

    private boolean allowCustomerSubAccount;

    public void setAllowCustomerSubAccount(boolean allowCustomerSubAccount) {
        this.allowCustomerSubAccount = allowCustomerSubAccount;
    }

    public boolean getAllowCustomerSubAccount() {
        return allowCustomerSubAccount;
    }

    /**
     * requiredBVNToSignUp, allowSigningUpOnAgentMode and allowSigningUpOnCientMode are independent
     * booleans; the class lets both sign-up modes be false, or both true, at once.
     */
    private boolean requiredBVNToSignUp;

    public boolean getRequiredBVNToSignUp() {
        return requiredBVNToSignUp;
    }

    public void setRequiredBVNToSignUp(boolean requiredBVNToSignUp) {
        this.requiredBVNToSignUp = requiredBVNToSignUp;
    }

    private boolean allowSigningUpOnAgentMode;

    public boolean isAllowSigningUpOnAgentMode() {
        return allowSigningUpOnAgentMode;
    }

    public void setAllowSigningUpOnAgentMode(boolean allowSigningUpOnAgentMode) {
        this.allowSigningUpOnAgentMode = allowSigningUpOnAgentMode;
    }


    /**
     * signUpOfferring is an int, so it reads 0 when unset; the offering lists further down are
     * kept as strings and parsed on demand instead.
     */
    private int signUpOfferring;
    /**
     * Their accessors use a lowercase s after get and set, as getsignUpUserID and
     * setsignUpUserPwd.
     */
    private String signUpUserID;
    private String signUpUserPwd;

    public int getSignUpOfferring() {
        return signUpOfferring;
    }

    public void setSignUpOfferring(int signUpOfferring) {
        this.signUpOfferring = signUpOfferring;
    }

    public String getsignUpUserID() {
        return signUpUserID;
    }

    public void setsignUpUserID(String signUpUserID) {
        this.signUpUserID = signUpUserID;
    }

    public String getsignUpUserPwd() {
        return signUpUserPwd;
    }

    public void setsignUpUserPwd(String signUpUserPwd) {
        this.signUpUserPwd = signUpUserPwd;
    }

    /**
     * allowPINonSignup, useSlider, showOriginatingOfficerOnSignUp and allowTemporarypassword are
     * plain flags; the last three, like some others here, use is-style getters instead of get.
     */
    private boolean allowPINonSignup;

    public boolean getAllowPINonSignup() {
        return allowPINonSignup;
    }

    public void setAllowPINonSignup(boolean allowPINonSignup) {
        this.allowPINonSignup = allowPINonSignup;
    }
    private boolean useSlider;

    public boolean isUseSlider() {
        return useSlider;
    }

    public void setUseSlider(boolean useSlider) {
        this.useSlider = useSlider;
    }
    private boolean showOriginatingOfficerOnSignUp;

    public boolean isShowOriginatingOfficerOnSignUp() {
        return showOriginatingOfficerOnSignUp;
    }

    public void setShowOriginatingOfficerOnSignUp(boolean showOriginatingOfficerOnSignUp) {
        this.showOriginatingOfficerOnSignUp = showOriginatingOfficerOnSignUp;
    }

    private boolean allowTemporarypassword;

    public boolean isAllowTemporarypassword() {
        return allowTemporarypassword;
    }

    public void setAllowTemporarypassword(boolean allowTemporarypassword) {
        this.allowTemporarypassword = allowTemporarypassword;
    }
    /**
     * Stored as a raw string, like apiURL.
     */
    private String nyenweziServiceUrl;

    public String getNyenweziServiceUrl() {
        return nyenweziServiceUrl;
    }

    public void setNyenweziServiceUrl(String nyenweziServiceUrl) {
        this.nyenweziServiceUrl = nyenweziServiceUrl;
    }

    private boolean allowSigningUpOnCientMode;

    public boolean isAllowSigningUpOnCientMode() {
        return allowSigningUpOnCientMode;
    }

    public void setAllowSigningUpOnCientMode(boolean allowSigningUpOnCientMode) {
        this.allowSigningUpOnCientMode = allowSigningUpOnCientMode;
    }

    /**
     * Kept as the raw comma-separated text given to the setter; no getter returns it as text, only
     * parsed into integers.
     */
    private String subAccountOfferrings;

    /**
     * Builds a new list on every call, so a caller can change the result without touching this
     * object, and it never returns null; when Utils.isNullOrEmpty is true for the field, the list
     * stays empty.
     */
    public List<Integer> getSubAccountOfferrings() {
        List<Integer> offerrings = new ArrayList<Integer>();
        if(!Utils.isNullOrEmpty(subAccountOfferrings)){
            // Splitting on commas drops trailing empty pieces, so "4,9," gives two pieces; an
            // empty piece in the middle, as in "4,,9", still arrives and is left to the check
            // below.
            String[] values = subAccountOfferrings.split(",");
            for (String v : values) {
                // Trimming lets spaced lists parse: " 9" would make Integer.parseInt throw, while
                // "9" becomes 9, so "4, 9" yields [4, 9]; a piece that is not a whole number, such
                // as "x", throws NumberFormatException out of the getter.
                v = v.trim();
                if(!Utils.isNullOrEmpty(v)){
                    offerrings.add(Integer.parseInt(v));
                }
            }
        }
        return offerrings;
    }

    public void setSubAccountOfferrings(String subAccountOfferrings) {
        this.subAccountOfferrings = subAccountOfferrings;
    }

    /**
     * signUpBonusDebitGL and the double signUpBonus below are stored separately, and the amount
     * reads 0.0 when never set.
     */
    private String signUpBonusDebitGL;

    public String getSignUpBonusDebitGL() {
        return signUpBonusDebitGL;
    }

    public void setSignUpBonusDebitGL(String signUpBonusDebitGL) {
        this.signUpBonusDebitGL = signUpBonusDebitGL;
    }

    private double signUpBonus;

    public double getSignUpBonus() {
        return signUpBonus;
    }

    public void setSignUpBonus(double signUpBonus) {
        this.signUpBonus = signUpBonus;
    }

    private String customerCareEmail;

    public String getCustomerCareEmail() {
        return customerCareEmail;
    }

    public void setCustomerCareEmail(String customerCareEmail) {
        this.customerCareEmail = customerCareEmail;
    }
    /**
     * showInvestmentButton and investmentOfferrings are independent; the flag can be true while
     * the offering list is empty.
     */
    private boolean showInvestmentButton;

    public boolean isShowInvestmentButton() {
        return showInvestmentButton;
    }

    public void setShowInvestmentButton(boolean showInvestmentButton) {
        this.showInvestmentButton = showInvestmentButton;
    }

    private String investmentOfferrings;

    /**
     * Same parsing as getSubAccountOfferrings: split on commas, trimmed, blank pieces skipped, a
     * fresh list on each call.
     */
    public List<Integer> getInvestmentOfferrings() {
        List<Integer> offerrings = new ArrayList<Integer>();
        if(!Utils.isNullOrEmpty(investmentOfferrings)){
            String[] values = investmentOfferrings.split(",");
            for (String v : values) {
                v = v.trim();
                if(!Utils.isNullOrEmpty(v)){
                    offerrings.add(Integer.parseInt(v));
                }
            }
        }
        return offerrings;
    }

    public void setInvestmentOfferrings(String investmentOfferrings) {
        this.investmentOfferrings = investmentOfferrings;
    }
    /**
     * Spelled with one r, unlike the other offering fields; its getter parses it the same way.
     */
    private String defaultLoanOfferings;

    public List<Integer> getDefaultLoanOfferings() {
        List<Integer> offerrings = new ArrayList<Integer>();
        if(!Utils.isNullOrEmpty(defaultLoanOfferings)){
            String[] values = defaultLoanOfferings.split(",");
            for (String v : values) {
                v = v.trim();
                if(!Utils.isNullOrEmpty(v)){
                    offerrings.add(Integer.parseInt(v));
                }
            }
        }
        return offerrings;
    }

    public void setDefaultLoanOfferings(String defaultLoanOfferings) {
        this.defaultLoanOfferings = defaultLoanOfferings;
    }

    /**
     * Kept beside paystackURL below; nothing here ties the key to that URL.
     */
    private String paystackPublicKey;

    public String getPaystackPublicKey() {
        return paystackPublicKey;
    }

    public void setPaystackPublicKey(String paystackPublicKey) {
        this.paystackPublicKey = paystackPublicKey;
    }

    /**
     * validateBVN is separate from requiredBVNToSignUp; either can be set without the other.
     */
    private boolean validateBVN;

    public boolean isValidateBVN() {
        return validateBVN;
    }

    public void setValidateBVN(boolean validateBVN) {
        this.validateBVN = validateBVN;
    }

    /**
     * Base URLs of Magtipon and Paystack; loading the settings puts them into Common.
     */
    private String magtiponURL;
    private String paystackURL;

    public String getMagtiponURL() {
        return magtiponURL;
    }

    public String getPaystackURL() {
        return paystackURL;
    }
}
