/*
 * Takes customer details passed in as arguments, asks for an opening deposit amount and narration,
 * and opens the account through three server calls. CreateCustomerAcount posts the customer and
 * then the account. Only after both succeed does its onPostExecute start ApproveAndDeposit with
 * the returned account ID and number, which approves the account with the typed amount. One
 * progress dialog spans the whole chain, from the first task's onPreExecute until the first task
 * fails or the second one finishes. On success the user goes either to loan creation for the new
 * account or back to the agent dashboard.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.altefen.R;
import com.altefen.bean.AccountApprovalSetAmountInfo;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LightWeightIndividualCustomerInfo;
import com.altefen.bean.NameValuePair;
import com.altefen.services.BitmapCacheService;
import com.altefen.tools.Common;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

public class NewAccountOpenDepositFragment extends BaseFragment {
	private EditText et_amount, et_narration;
	private AltefenPref altefenPref;
	private int identity;
	private String first_name;
	private String last_name;
	private String address;
	private String phone_number;
	private String city;
	private int state;
	private String gender;
	private String identity_number;
	private String mother_maiden_name;
	private String occupation;
	private String email;
	private String salutation;
	private String bvn;
	private String dob;
	private String relationship;
    private String mameofnextofkin;

	/**
	 * The value is read with a default of 1 when the argument is absent.
	 */
	private int offeringId;
	private boolean isForLoanCreation = false;

	/**
	 * The Base64 form of the mandate image taken from the bitmap cache. It stays null when no
	 * image name was passed or the cache had no bitmap.
	 */
	private String specimenbase64string;
	/**
	 * Written on the background thread by CreateCustomerAcount and read in its onPostExecute as
	 * the message shown on failure.
	 */
	private String _errorDetails;
	/**
	 * Shared by both tasks: it is shown in the first task's onPreExecute and closed only through
	 * hideLoader.
	 */
	ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.open_deposit_fragment,
				container, false);
		initRestClient();

		altefenPref = new AltefenPref(getActivity());
		progress = new ProgressDialog(getActivity());
		// Not cancelable, so the user cannot dismiss it while the two-task chain is still running.
		progress.setCancelable(false);

		et_amount = (EditText) view.findViewById(R.id.et_amount);
		et_narration = (EditText) view.findViewById(R.id.et_narration);

		// The code expects arguments: with a null Bundle, the first getString call would throw.
		Bundle bundle = this.getArguments();
		first_name = bundle.getString("first_name");
		last_name = bundle.getString("last_name");
		address = bundle.getString("address");
		phone_number = bundle.getString("phone_number");
		city = bundle.getString("city");
		state = bundle.getInt("state");
		gender = bundle.getString("gender");
		identity = bundle.getInt("identity_type");
		identity_number = bundle.getString("identity_number");
		offeringId = bundle.getInt("offeringId", 1);
		email = bundle.getString("email_address");
		salutation = bundle.getString("salutation");
		mother_maiden_name = bundle.getString("mother_maiden_name");
		occupation = bundle.getString("occupation");
		mameofnextofkin = bundle.getString("mameofnextofkin");
		dob = bundle.getString("dob");
		bvn = bundle.getString("bvn");
        relationship = bundle.getString("relationship");
        isForLoanCreation = bundle.getBoolean("isForLoanCreation", false);

		String cacheName = bundle.getString("imageCacheName");
		if (!Utils.isNullOrEmpty(cacheName)) {
			Bitmap bitmap = BitmapCacheService.getInstance().getCacheFile(cacheName);
			if (bitmap != null) {
				specimenbase64string = Utils.convertBitmap(bitmap);
			}
			// The entry is removed right after reading, so from here on the image exists only as
			// specimenbase64string.
			BitmapCacheService.getInstance().removeCacheFile(cacheName);
		}

		((Button) view.findViewById(R.id.bt_post))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without internet, or with an empty amount, the press does nothing and no
						// message is shown.
						if (Utils.haveInternet(getActivity())
								&& et_amount.getText().length() > 0) {
							new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.label_confirm_transaction))
									.setMessage("Are you sure you want to continue?")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// A new task instance is made on each confirmation,
													// since an AsyncTask instance can be executed only
													// once.
													new CreateCustomerAcount().execute();
												}
											})
									.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
									.setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					}
				});

		changeTitle(R.string.label_new_account_open_deposit);
		return view;

	}
	/***
	 * Return to Account Type
	 */
	private void returnToAccountType() {

		// The dashboard replaces this screen but is still added to the back stack, so Back can
		// return here.
		AgentDashboardFragment fragment = new AgentDashboardFragment();
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
	private void hideLoader() {
		// The check lets this be called whether or not the dialog is open.
		if (progress.isShowing())
			progress.dismiss();
	}

	private void showLoader(String message) {
		progress.setMessage(message);
		progress.show();
	}

	// Call first
	public class CreateCustomerAcount extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Starts as an empty pair and is replaced by the account reply; onPostExecute reads it
		 * only when the task succeeded.
		 */
		NameValuePair accountResponse = new NameValuePair();

		public CreateCustomerAcount() {

		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			boolean bResult = false;
			try {
				// Both requests in this task carry the same session header built from the stored
				// session ID.
				final String sSessionHeader = "Altefen:"
						+ altefenPref.getSessionID();
				final String apiURL = altefenPref.getClientSetting().getApiURL();
				final String urlLightWeightCustomer = apiURL + Common.urlLightWeightCustomer;

				LightWeightIndividualCustomerInfo customerInfo = new LightWeightIndividualCustomerInfo();
				customerInfo.setComments("New Customer from mobile Agent");
				customerInfo.setCustomerSince(TimestampUtils.getISO8601StringForCurrentDate());
				customerInfo.setEmailAddress(email);
				customerInfo.setSalutation(salutation);
				customerInfo.setMotherMaidenName(mother_maiden_name);
				customerInfo.setOccupation(occupation);
				customerInfo.setNameOfNextOfKin(mameofnextofkin);
				customerInfo.setRelationship(relationship);
				customerInfo.setSpecimenBase64String(specimenbase64string);
				customerInfo.setHomeBranch(altefenPref.getBranch());
				customerInfo.setCity(city);
				// PoBox and ZipCode are sent as the literal text "null", not as a JSON null; the
				// account comments field below works the same way.
				customerInfo.setPoBox("null");
				customerInfo.setStreet(address);
				customerInfo.setZipCode("null");
				customerInfo.setStateID(state);
				customerInfo.setFirstName(first_name);
				customerInfo.setGender(gender);
				customerInfo.setDateOfBirth(dob);
				customerInfo.setLastName(last_name);
				customerInfo.setMobileTelephone(phone_number);

				Gson gson = new Gson();
				String customerPayload = gson.toJson(customerInfo);
				String sResponse = Utils.getAltefenApiPayload(restClient.postBinaryToken(
						urlLightWeightCustomer, customerPayload, sSessionHeader));

				// The payload is parsed as the new customer's ID. A non-numeric payload throws
				// NumberFormatException, which the catch turns into the error message and a false
				// result, so no account request is sent.
				int customerId = Integer.parseInt(sResponse);
				LightWeightAccountInfo lightWeightAccountInfo = new LightWeightAccountInfo();
				lightWeightAccountInfo.setAccountId(0);
				lightWeightAccountInfo.setComments("null");
				lightWeightAccountInfo.setBvnNumber(bvn);
				lightWeightAccountInfo.setCustomerId(customerId);
				lightWeightAccountInfo.setOfferingId(offeringId);

				final String urlCreateAccountLightweight =apiURL + Common.urlCreateAccountLightweight;
				String accountPayload = gson.toJson(lightWeightAccountInfo);
				sResponse = Utils.getAltefenApiPayload(restClient.postBinaryToken(
								urlCreateAccountLightweight, accountPayload,sSessionHeader));
				// The reply's id and name become the account ID and account number handed to
				// ApproveAndDeposit.
				accountResponse = gson.fromJson(sResponse,NameValuePair.class);

				// Reached only when both posts and both parses succeeded; any exception leaves the
				// result false.
				bResult = true;

			} catch (Exception ex) {
				_errorDetails = ex.getMessage();
				ex.printStackTrace();
			}

			return bResult;

		}

		@Override
		protected void onPreExecute() {
			showLoader(getString(R.string.label_processing));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The loader stays visible because ApproveAndDeposit shows nothing itself and
				// hides the loader only in its own onPostExecute.
				new ApproveAndDeposit(accountResponse.getId(),
						accountResponse.getName()).execute();
			} else {
				hideLoader();
				// A detached fragment, or IsSessionExpired returning true, shows no error dialog here.
				if (!isAdded() || IsSessionExpired(_errorDetails))
					return;
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.label_error))
						.setMessage(_errorDetails)
						.setPositiveButton(R.string.label_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.cancel();

									}
								}).show();
			}

		}
	}

	// Perform approve and Deposit - Call second
	public class ApproveAndDeposit extends
			AsyncTask<String, Void, Boolean> {

		String error = "", amount, comments;
		int accountId = 0;
		String accountNumber = "";

		public ApproveAndDeposit(int id, String accountNum) {
			accountId = id;
			accountNumber = accountNum;
			// These reads happen in the constructor, which runs on the UI thread from the first
			// task's onPostExecute, so the background work never touches the views.
			amount = et_amount.getText().toString();
			comments = et_narration.getText().toString();
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			boolean bResult = false;
			try {
				final String sSessionHeader = "Altefen:"
						+ altefenPref.getSessionID();
				final String apiURL = altefenPref.getClientSetting().getApiURL();
				final String fullUrl = apiURL
						+ Common.urlApproveAccountSetAmount;

				AccountApprovalSetAmountInfo ai = new AccountApprovalSetAmountInfo();
				ai.setAccountId(accountId);
				// The amount goes out as the raw typed text; the button handler only checked that
				// it was not empty.
				ai.setApprovedAmount(amount);
				ai.setComments(comments);

				Gson gson = new Gson();
				String accountPayload = gson.toJson(ai);
				// The returned payload is discarded, so success here means only that no exception
				// was thrown.
				Utils.getAltefenApiPayload(restClient
						.putBinaryJson(fullUrl, accountPayload,
								sSessionHeader));

				bResult = true;

			} catch (Exception ex) {
				ex.printStackTrace();
				error = ex.getMessage();
			}
			return bResult;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before the isAdded check, so the loader is closed even when the fragment
			// has been detached.
			hideLoader();
			// The approval has run by now; a detached fragment has no screen to update.
			if (!isAdded())
				return;

			if (result) {
				if (isForLoanCreation) {
					// Navigate to loan creation for the new account.
					Fragment fragment = CreateLoanFragment.newInstance(accountNumber);
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.frame, fragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} else {
					// New Account has been created and funded, navigate to Agent Dashboard
					new AlertDialog.Builder(getActivity())
							.setMessage(
									String.format(
											getString(R.string.label_account_success_funded),
											accountNumber))
							.setPositiveButton(R.string.label_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.cancel();
											// Leaves for the dashboard only after the user
											// acknowledges the success message.
											returnToAccountType();

										}
									}).show();
				}
			} else {
				// When IsSessionExpired reports true for the message, no error dialog is shown.
				if (!IsSessionExpired(error))
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.label_error))
							.setMessage(
									String.format(
											getString(R.string.label_account_approval_failed),
											accountNumber) + error)
							.setPositiveButton(R.string.label_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.cancel();
										}
									}).show();
			}

		}

	}

}
