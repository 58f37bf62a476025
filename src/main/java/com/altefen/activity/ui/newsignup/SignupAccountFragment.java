/*
 * Collects the username, password and PIN for a new sign-up and sends the whole sign-up to the
 * server in two chained background tasks. The submit button runs the Saripaar validator. When it
 * passes and the PINs match, CreateCustomerAcount creates the customer from the activity's view
 * model, opens an account and may book a sign-up bonus. Its onPostExecute then starts CreateLogin,
 * which posts the username, password and PIN for that customer to Common.urlCreateIBankUser. The
 * tasks share customerId, accountCreated and accountResponse on the fragment, and these fields
 * decide the final dialog. A resubmit after the customer was created reuses customerId instead of
 * posting the customer again.
 */
package com.altefen.activity.ui.newsignup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.altefen.R;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.bean.CreateIbankUserForCustomerRequest;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LightWeightIndividualCustomerInfo;
import com.altefen.bean.NameValuePair;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.List;

public class SignupAccountFragment extends BaseFragment implements Validator.ValidationListener {

	//Create New User
	@NotEmpty
	EditText et_username;
	@ConfirmPassword
	EditText et_confirm_password;
	/**
	 * This annotation enforces the password rule on submit; the colored hint labels are only
	 * visual.
	 */
	@Password(min = 6, scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE_SYMBOLS)
	EditText et_password;

	@NotEmpty
	EditText et_confirm_pin;
	/**
	 * The PIN must be exactly 4 characters. Equality with et_confirm_pin is checked in
	 * onValidationSucceeded, not by an annotation.
	 */
	@NotEmpty
	@Length(max = 4, min = 4)
	EditText et_pin;
	ProgressDialog progress;
	/**
	 * Hint labels recolored by setPaswordIndicator: blue when a rule is met, red otherwise.
	 */
	TextView tv_6_char, tv_upper_char, tv_1_sym, tv_1_num;
	private NewAccountPageViewModel newAccountPageViewModel;
	private Button bt_submit;
	private LinearLayout ll_pin_section;
	private AltefenPref altefenPref;
	/**
	 * Null until the first customer post returns a payload, then kept for later submits.
	 */
	private String customerId;
	/**
	 * Set once CreateAccount returns; both onPostExecute methods read it to choose what happens
	 * next.
	 */
	private boolean accountCreated = false;
	/**
	 * Replaced by the CreateAccount result; its name is the bonus credit target and appears in the
	 * partial-success message.
	 */
	private NameValuePair accountResponse;
	private Validator validator;

	public static SignupAccountFragment newInstance() {
		SignupAccountFragment fragment = new SignupAccountFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		validator = new Validator(this);
		validator.setValidationListener(this);
		// Starts as an empty pair, so accountResponse is never null before an account exists.
		accountResponse = new NameValuePair();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signup_account, container, false);

		// Both tasks use restClient, so it is set up here before the submit button exists.
		initRestClient();
		// The cast requires the host to be NewSignUpActivity; the customer request is built from
		// this shared view model.
		newAccountPageViewModel = ((NewSignUpActivity) getActivity()).newAccountPageViewModel;
		altefenPref = new AltefenPref(getActivity());
		progress = new ProgressDialog(getActivity());
		// Not cancelable, so the dialog stays up until hideLoader dismisses it.
		progress.setCancelable(false);

		ll_pin_section = (LinearLayout) view.findViewById(R.id.ll_pin_section);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setPaswordIndicator(s.toString());
			}
		});
		et_confirm_password = (EditText) view.findViewById(R.id.et_confirm_password);
		et_confirm_pin = (EditText) view.findViewById(R.id.et_confirm_pin);
		et_pin = (EditText) view.findViewById(R.id.et_pin);

		tv_6_char = (TextView) view.findViewById(R.id.tv_6_char);
		tv_upper_char = (TextView) view.findViewById(R.id.tv_upper_char);
		tv_1_num = (TextView) view.findViewById(R.id.tv_1_num);
		tv_1_sym = (TextView) view.findViewById(R.id.tv_1_sym);

		bt_submit = (Button) view.findViewById(R.id.btn_submit);
		// validate runs the field annotations and then calls onValidationSucceeded or
		// onValidationFailed.
		bt_submit.setOnClickListener(clickedView -> validator.validate());

		if (altefenPref.getClientSetting().getAllowPINonSignup()) {
			ll_pin_section.setVisibility(View.VISIBLE);
		} else {
			ll_pin_section.setVisibility(View.GONE);
			// With the PIN section hidden, a 4-digit filler satisfies @NotEmpty, @Length and the
			// match check so validation can pass.
			et_pin.setText("1234");
			et_confirm_pin.setText("1234");
		}

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onValidationSucceeded() {
		// On a mismatch the error is shown on et_pin and no task starts.
		if (!et_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
			et_pin.setError("PIN does not matched");
		} else {
			new CreateCustomerAcount().execute();
		}
	}

	@Override
	public void onValidationFailed(List<ValidationError> list) {
		// Errors on EditText fields are shown inline; errors on any other view become toasts.
		for (ValidationError error : list) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(getContext());

			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				showToast(message);
			}
		}
	}

	/**
	 * Re-evaluated on every edit. Example: "abc" turns the length and uppercase labels red,
	 * because it has fewer than 6 characters and equals its lowercase form. "Abc_12" turns both
	 * blue.
	 */
	private void setPaswordIndicator(String password) {
		//password pass at leat 1 number
		if (Utils.hasDigit(password)) {
			tv_1_num.setTextColor(Color.BLUE);
		} else {
			tv_1_num.setTextColor(Color.RED);
		}
		//password pass at leat 6 Length
		if (password.length() >= 6) {
			tv_6_char.setTextColor(Color.BLUE);
		} else {
			tv_6_char.setTextColor(Color.RED);
		}
		//password pass at leat 1 symbol
		if (Utils.hasSymbol(password, "_")) {
			tv_1_sym.setTextColor(Color.BLUE);
		} else {
			tv_1_sym.setTextColor(Color.RED);
		}
		//password pass at leat 1 upper case char
		if (!password.equals(password.toLowerCase())) {
			tv_upper_char.setTextColor(Color.BLUE);
		} else {
			tv_upper_char.setTextColor(Color.RED);
		}
	}

	private void close() {
		getActivity().finish();
	}

	private void hideLoader() {
		// The isShowing check lets hideLoader run safely even when no dialog is visible.
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	private void showLoader(String message) {
		progress.setMessage(message);
		progress.show();
	}

	/**
	 * Creates the login for customerId, so it only runs after CreateCustomerAcount has set that
	 * field.
	 */
	public class CreateLogin extends AsyncTask<String, Void, Boolean> {
		String _errorDetails;
		String username;
		String password;
		String pin;

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				AltefenService service = new AltefenService(altefenPref, restClient);
				// The session token is the session ID prefixed with "Altefen:" and is passed with
				// the post.
				String sessionToken = "Altefen:" + altefenPref.getSessionID();
				String apiURLCreateUser = altefenPref.getClientSetting().getApiURL() + Common.urlCreateIBankUser;

				CreateIbankUserForCustomerRequest createUser = new CreateIbankUserForCustomerRequest();
				createUser.setCustomerId(customerId);
				createUser.setUsername(username);
				createUser.setPassword(password);
				createUser.setTemporaryPassword(false);
				createUser.setPinNumber(pin);


				Gson gson = new Gson();
				String strJsonUser = gson.toJson(createUser);

				// Any exception from the post or payload reading makes the task return false, with
				// the message kept in _errorDetails.
				InputStream responseStream = restClient.postBinaryToken(apiURLCreateUser, strJsonUser, sessionToken);
				String payload = Utils.getAltefenApiPayload(responseStream);
				Log.i("On-Create-User:", "Ibank User created");

			} catch (Exception e) {
				_errorDetails = e.getMessage();
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			showLoader(getString(R.string.label_processing));
			// The fields are read here on the UI thread, because doInBackground must not touch
			// views.
			username = et_username.getText().toString();
			password = et_password.getText().toString();
			// Only a PIN that the user typed is sent; the hidden section's filler is not.
			pin = altefenPref.getClientSetting().getAllowPINonSignup() ? et_pin.getText().toString() : null;
		}

		protected void onPostExecute(Boolean result) {
			// The fragment must still be attached, since getActivity and getString fail once it is
			// detached.
			if (isAdded()) {
				hideLoader();
				// Full success needs both the login and the earlier account; the dialog's OK
				// button finishes the activity.
				if (result && accountCreated) {
					new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.label_signup_success) + "\n" + getString(R.string.label_please_login))
							.setPositiveButton(R.string.label_ok, (dialog, id) -> {
								dialog.cancel();
								close();
							})
							.show();
				} else if (!IsSessionExpired(_errorDetails)) {
					// The account exists but the login failed, so the message names the account
					// and adds the error, and OK still finishes the activity.
					if (accountCreated) {
						new AlertDialog.Builder(getActivity())
								.setMessage(String.format(getString(R.string.label_account_success), accountResponse.getName()) +
									     "\n" + "But login details could not be created." + "\n" + _errorDetails)
								.setPositiveButton(R.string.label_ok, (dialog, id) -> {
									dialog.cancel();
									close();
								}).show();
					} else {
						// Without an account only an error is shown and the activity stays open.
						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.label_error))
								.setMessage(_errorDetails)
								.setPositiveButton(R.string.label_ok, (dialog, id) -> dialog.cancel())
								.show();
					}
				}
			}
		}// end onPostExecute
	}

	public class CreateCustomerAcount extends AsyncTask<String, Void, Boolean> {
		String _errorDetails;
		String username;

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				AltefenService service = new AltefenService(altefenPref, restClient);
				String sessionToken = "Altefen:" + altefenPref.getSessionID();
				String apiURLCreateUser = altefenPref.getClientSetting().getApiURL() + Common.urlLightWeightCustomer;

				LightWeightIndividualCustomerInfo customerInfo = new LightWeightIndividualCustomerInfo();
				customerInfo.setComments("New Customer signup from mobile app");
				customerInfo.setCustomerSince(TimestampUtils.getISO8601StringForCurrentDate());
				customerInfo.setEmailAddress(newAccountPageViewModel.getEmailAddress());
				customerInfo.setOccupation(newAccountPageViewModel.getOcupation());
				customerInfo.setHomeBranch(altefenPref.getBranch());
				// An empty or null city or street is sent as "NA".
				customerInfo.setCity(Utils.isNullOrEmpty(newAccountPageViewModel.getCity()) ? "NA" : newAccountPageViewModel.getCity());
				customerInfo.setPoBox("NA");
				customerInfo.setStreet(Utils.isNullOrEmpty(newAccountPageViewModel.getStreet()) ? "NA" : newAccountPageViewModel.getStreet());
				customerInfo.setZipCode("NA");
				customerInfo.setStateID(newAccountPageViewModel.getStateId());
				customerInfo.setFirstName(newAccountPageViewModel.getFirstName());
				customerInfo.setGender(newAccountPageViewModel.getGender());
				customerInfo.setDateOfBirth(newAccountPageViewModel.getDob());
				customerInfo.setLastName(newAccountPageViewModel.getLastName());
				customerInfo.setMobileTelephone(newAccountPageViewModel.getPhoneNumber());

				Gson gson = new Gson();
				String strJsonCustomer = gson.toJson(customerInfo);

				// Skipping the post when customerId is set means a resubmit does not create a
				// second customer.
				if (customerId == null) {
					InputStream responseStream = restClient.postBinaryToken(apiURLCreateUser, strJsonCustomer, sessionToken);
					// The payload text becomes customerId and is parsed as an int below. A
					// non-numeric payload throws NumberFormatException there, and the catch
					// returns false.
					customerId = Utils.getAltefenApiPayload(responseStream);
				}

				LightWeightAccountInfo accountInfo = new LightWeightAccountInfo();
				accountInfo.setAccountId(0);
				accountInfo.setComments("NA");
				// The originating officer is sent only when the view model holds a non-zero ID.
				if(newAccountPageViewModel.getOriginatingUserId() != 0)
				accountInfo.setOriginatingOfficerId(newAccountPageViewModel.getOriginatingUserId());
				accountInfo.setCustomerId(Integer.parseInt(customerId));
				accountInfo.setOfferingId(altefenPref.getClientSetting().getSignUpOfferring());
				accountInfo.setBvnNumber(newAccountPageViewModel.getBvn());

				accountResponse = service.CreateAccount(accountInfo);
				// The flag is set before the bonus, so an exception during the bonus still leads
				// onPostExecute to start CreateLogin.
				accountCreated = true;
				// The bonus runs only when a debit GL is configured. Failures of the debit or
				// credit are logged and do not fail the task.
				if(!Utils.isNullOrEmpty(altefenPref.getClientSetting().getSignUpBonusDebitGL())){
					String drGL = altefenPref.getClientSetting().getSignUpBonusDebitGL();
					double amount = altefenPref.getClientSetting().getSignUpBonus();
					AltefenApiResponse resp = service.DebitCustomer(drGL, amount, 0.0,"Sign up bonus");
					if (resp.isStatus()){
						AltefenApiResponse resp1 = service.CreditCustomer(accountResponse.getName(), amount, 0.0, "Sign up bonus");
						if(!resp1.isStatus()) {
							// After the GL debit succeeded but the credit failed,
							// ReverseTransaction runs with the debit response's payload parsed as
							// an int.
							new ReverseTransaction(restClient, altefenPref, Integer.parseInt(resp.getPayload())).execute();
							Log.i("SignUpBonus-Cr Cust: ", resp1.getErrorDetails());
						}
					}else
						Log.i("SignUpBonus-Dr GL: ", resp.getErrorDetails());
				}
				Log.i("On-Create-User:", "Ibank User created");

			} catch (Exception e) {
				_errorDetails = e.getMessage();
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			showLoader(getString(R.string.label_processing));
			username = et_username.getText().toString();
		}

		protected void onPostExecute(Boolean result) {
			if (isAdded()) {
				hideLoader();
				// True when the account exists even if the task returned false, so the login is
				// still attempted.
				if (result || accountCreated) {
					accountCreated = true;
					new CreateLogin().execute();
				} else if (!IsSessionExpired(_errorDetails)) {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.label_error))
							.setMessage(_errorDetails).setPositiveButton(R.string.label_ok, (dialog, id) -> dialog.cancel()).show();
				}
			}
		}// end onPostExecute
	}
}
