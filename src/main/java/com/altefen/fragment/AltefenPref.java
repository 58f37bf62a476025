/*
 * Wraps the app's default SharedPreferences in typed getters and setters for session, login,
 * customer, bank and PIN values, so any screen can create an instance from a Context and share one
 * store. Plain values are stored directly. BasicCustomerInfo, ClientSetting and MyAccountBean are
 * stored as Gson JSON strings and parsed back on each read. Every setter commits synchronously, so
 * a new instance created by the next screen sees the value at once. Missing keys fall back to
 * fixed defaults: an empty string, 0, false, or 2 for the login mode.
 */
package com.altefen.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.MyAccountBean;

public class AltefenPref{

	
	private SharedPreferences prefs;

	public AltefenPref(Context c) {
		// The application context is used so the preferences handle keeps no reference to the
		// Activity passed in; every instance reaches the same default preferences file.
		prefs = PreferenceManager.getDefaultSharedPreferences(c
				.getApplicationContext());
	}
	
	/**
	 * These strings are the key names in the preferences file; renaming one leaves values saved
	 * under the old name unreadable.
	 */
	private static final String sessionID = "com.sessionID";
	private static final String accountID = "com.accountID";
	private static final String personID = "com.personID";
	private static final String loginName = "com.loginName";
	private static final String appMode = "appmode";
	private static final String custInfo = "custInfo";
	private static final String clientSetting = "clientSetting";
	private static int OpenAccountScreen = 1;
	private static int CurrentAccountScreen = 2;
	private static int NewAccountScreen = 2;
	private static final String username = "com.username";
	private static final String bankName = "bankName";
	private static final String bankLogo = "bankLogo";
	private static final String rememberMe = "com.rememberMe";
	private static final String mainAccount = "mainAccount";
	private static final String fullname = "com.fullname";

	public String getBankName() {
		return prefs.getString(bankName, "");
	}

	public void setBankName(String bankName_) {
		// commit() writes to disk before returning, so the calling thread waits for the write, and
		// the boolean it returns is not used; all setters here follow this pattern.
		prefs.edit().putString(bankName, bankName_).commit();
	}


	public String getBankLogo() {
		return prefs.getString(bankLogo, "");
	}

	public void setBankLogo(String bankLogo_) {
		prefs.edit().putString(bankLogo, bankLogo_).commit();
	}
	public int getBranch() {
		return prefs.getInt("branch", 0);
	}

	public void setBranch(int branch) {
		prefs.edit().putInt("branch", branch).commit();
	}
	public String getSessionID() {
		return prefs.getString(sessionID, "");
	}

	public void setSessionID(String id) {
		prefs.edit().putString(sessionID, id).commit();
	}

	public int getCustomerID() {
		// The customer ID is stored under the accountID key; 0 means nothing has been saved.
		return prefs.getInt(accountID, 0);
	}

	public void setCustomerID(int id) {
		prefs.edit().putInt(accountID, id).commit();
	}

	public int getPersonID() {
		return prefs.getInt(personID, 0);
	}

	public void setPersonID(int id) {
		prefs.edit().putInt(personID, id).commit();
	}

	public String getLoginName() {
		return prefs.getString(loginName, "");
	}

	public void setLoginName(String id) {
		prefs.edit().putString(loginName, id).commit();
	}
	
	public void setFullname(String fname) {
		prefs.edit().putString(fullname, fname).commit();
	}

	public String getFullname() {
		return prefs.getString(fullname, "");
	}


	public boolean isBusy() {
		return prefs.getBoolean("isBusy", false);
	}

	public void setIsBusy(boolean busy) {
		prefs.edit().putBoolean("isBusy", busy).commit();
	}

	public int getLoginMode()
	{
		// With nothing saved, the mode defaults to NewAccountScreen, which is 2.
		return prefs.getInt(appMode, NewAccountScreen);
	}
	
	public boolean isLoginAgent()
	{
		// True only when the saved mode is exactly 6; with no saved mode the default of 2 makes
		// this false.
		return getLoginMode() == 6;
	}

	public void setLoginMode(int mode)
	{
		prefs.edit().putInt(appMode, mode).commit();
	}
	
	public BasicCustomerInfo getBasicCustomerInfo() {

		// Gson returns null for an empty string, so with nothing saved the null branch supplies a
		// fresh BasicCustomerInfo; malformed JSON throws and also yields a fresh one, so callers
		// never get null.
		Gson gson = new Gson();

		String json = prefs.getString(custInfo, "");
		try {

			BasicCustomerInfo b = gson.fromJson(json, BasicCustomerInfo.class);

			if (b == null) {
				b = new BasicCustomerInfo();
			}
			return b;
		} catch (Exception ex) {
			return new BasicCustomerInfo();
		}

	}

	public void setBasicCustomerInfo(BasicCustomerInfo mybasic) {
		Gson gson = new Gson();
		
		// Gson writes a null argument as the text null, which the getter parses back to null and
		// then replaces with a new object.
		String json = gson.toJson(mybasic);

		prefs.edit().putString(custInfo, json).commit();

	}
	
	public ClientSetting getClientSetting() {

		Gson gson = new Gson();

		String json = prefs.getString(clientSetting, "");
		try {

			// Same fallback as getBasicCustomerInfo: empty or unparsable stored text gives a
			// default ClientSetting rather than null, and parse failures are logged as errors.
			ClientSetting b = gson.fromJson(json, ClientSetting.class);

			Log.i("Info", "getClientSetting: " + json);

			if (b == null) {
				b = new ClientSetting();
			}
			return b;
		} catch (Exception ex) {
			Log.e("Error", "getClientSetting: ", ex);
			return new ClientSetting();
		}

	}

	public void setClientSetting(ClientSetting clientSetting_) {
		Gson gson = new Gson();
		String json = gson.toJson(clientSetting_);
		prefs.edit().putString(clientSetting, json).commit();

	}

	public void setCurrentToken(int token) {
		prefs.edit().putInt("currentToken", token).commit();
	}

	public int getCurrentToken() {
		return prefs.getInt("currentToken", 0);
	}
	
	public void setUsername(String username_) {
		prefs.edit().putString(username, username_).commit();
	}

	public String getUsername() {
		return prefs.getString(username, "");
	}
	
	public void setRememberMe(boolean rememberMe_) {
		prefs.edit().putBoolean(rememberMe, rememberMe_).commit();
	}

	public boolean getRememberMe() {
		return prefs.getBoolean(rememberMe, false);
	}
	
	public void setMainAccount(MyAccountBean myAcc) {
		Gson gson = new Gson();
		
		String json = gson.toJson(myAcc);

		prefs.edit().putString(mainAccount, json).commit();

	}
	
	public MyAccountBean getMyMainAccount() {

		Gson gson = new Gson();

		String json = prefs.getString(mainAccount, "");
		try {

			// Unlike the other object getters, this one can return null: Gson gives null when
			// nothing is saved, and a parse error also returns null, so callers must check.
			return gson.fromJson(json, MyAccountBean.class);
		} catch (Exception ex) {
			return null;
		}

	}
	
	private static final String useNipPIN = "useNipPIN";
		
	public void setUseNipPIN(boolean use) {
		prefs.edit().putBoolean(useNipPIN, use).commit();
	}
	
	public boolean getUseNipPIN() {
		return prefs.getBoolean(useNipPIN, false);
	}
	
	
	private static final String customerHasPin = "customerHasPin";
	
	public void setCustomerHasPin(boolean custHasPin) {
		prefs.edit().putBoolean(customerHasPin, custHasPin).commit();
	}
	
	public boolean getCustomerHasPin() {
		return prefs.getBoolean(customerHasPin, false);
	}
	
	
	private static final String customerHasTemporyPin = "customerHasTemporyPin";
	
	public void setCustomerHasTemporyPin(boolean custHasTemporyPin) {
		prefs.edit().putBoolean(customerHasTemporyPin, custHasTemporyPin).commit();
	}
	
	public boolean getCustomerHasTemporyPin() {
		return prefs.getBoolean(customerHasTemporyPin, false);
	}


}
