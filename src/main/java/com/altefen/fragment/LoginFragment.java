/*
 * Drives sign-in: the user picks a branch, enters credentials, and a chain of background tasks
 * authenticates, loads the bank name, checks the installed version against the server's stored
 * one, optionally checks the device against the customer's stored ID number, then opens a
 * dashboard or a change-password panel. Each task starts the next from its onPostExecute, so the
 * steps run in strict order. The tasks share this fragment's fields: the single progress dialog,
 * selectedBranch, loginMode, oldPassword and isTemporaryPassword. Remember-me stores the username
 * in preferences and restores it on create and resume.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.Interface.EventListener;
import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.activity.ResetPasswordActivity;
import com.altefen.activity.ui.nyenwezi.NyenweziDashboardActivity;
import com.altefen.adapter.SpinBranchAdapter;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.BranchBean;
import com.altefen.bean.LoginResponse;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The view fields are bound in onCreateView, so the tasks and helpers below must only run after
 * it.
 */
public class LoginFragment  extends BaseFragment {
	/**
	 * Holds the password from the last login attempt, set in LoginUser.onPostExecute;
	 * ChangePassword sends it as the old password.
	 */
	private String oldPassword="";
	private View view;								
	private EditText et_username, et_password,et_new_password,et_confirm_password;
	/**
	 * One dialog shared by all tasks; it stays up from LoginUser through the version and device
	 * checks until a branch calls hideProgress.
	 */
	ProgressDialog progress;
	/**
	 * Filled from the host activity's "branches" extra; the spinner listener indexes into it by
	 * position.
	 */
	ArrayList<BranchBean> lstBranchBean;

	private AltefenPref altefenPref;
	private TextView tv_version;
	/**
	 * Mirrors the remember checkbox through its listener; it is read only after a successful
	 * login, by cachedLogins.
	 */
	private boolean rememberMe;
	/**
	 * Set from the login response and read later by launchOrChangePassword to decide whether to
	 * force a password change.
	 */
	private boolean isTemporaryPassword;
	private CheckBox chkRemember, chkShowPwd;
	/**
	 * selectedBranch 0 means no branch, and login refuses anything below 1; loginMode is sent with
	 * the login request and stored in preferences.
	 */
	private int loginMode=2,selectedBranch=0,appMode=0;
	ProgressBar pb_icon;
	private RelativeLayout rl_sign_up,change_pwd_content,main_1,rl_forgot_password;
	Spinner spinner_branch;
	private ImageView image_logo;
	/**
	 * Stays null when the host activity does not implement EventListener, which makes the
	 * outdated-app dialog buttons do nothing beyond dismissing.
	 */
	private EventListener listener=null;
	
	/**
	 * When set, the branch spinner is hidden and launchMainActivity opens the Nyenwezi dashboard
	 * ahead of any agent check.
	 */
	private boolean  isCientNyenwezi;
	
	 /**
	  * The host activity is captured as the store/close callback for handleOutdatedVersion.
	  */
	 @Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
	        if(context instanceof EventListener) 
	        	listener=(EventListener)context;
	 }

	/**
	 * Wires all listeners, chooses the login mode, loads branches from the activity intent and
	 * restores remembered credentials. The mode must be set before the branch list loads because
	 * it decides the spinner's visibility.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_fragment, container, false);
		
		altefenPref=new AltefenPref(getActivity());
		progress=new ProgressDialog(getActivity());
		// Prepares restClient, which every background task below uses.
		initRestClient();
		
		isCientNyenwezi=false;
		
		pb_icon=(ProgressBar) view.findViewById(R.id.img_icon);
		
		rl_sign_up=(RelativeLayout)view.findViewById(R.id.rl_sign_up);
		
		
		change_pwd_content=(RelativeLayout) view.findViewById(R.id.change_pwd_content);
		main_1=(RelativeLayout) view.findViewById(R.id.main_1);
		spinner_branch=(Spinner)view.findViewById(R.id.spinner_branch);
		rl_forgot_password=(RelativeLayout) view.findViewById(R.id.rl_forgot_password);
		// The forgot-password row opens the reset screen directly, with no login needed.
		rl_forgot_password.setOnClickListener(v->{
			 startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
		});

		
		
		tv_version = view.findViewById(R.id.tv_version);
		
		image_logo = view.findViewById(R.id.image_logo);

		// Logo scale comes from the stored client settings.
		image_logo.setScaleY(altefenPref.getClientSetting().getLogoScaleY());
		image_logo.setScaleX(altefenPref.getClientSetting().getLogoScaleX());
	
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);

		chkRemember = (CheckBox) view.findViewById(R.id.chkRemember);
		chkShowPwd = (CheckBox) view.findViewById(R.id.chkShowPwd);
		// Toggles the password between masked and plain text, then moves the cursor to the end so
		// typing continues after the existing characters.
		chkShowPwd.setOnCheckedChangeListener(  (buttonView,  isChecked)-> {
					if (!isChecked)
						et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					else
						et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

					// Changing the transformation method can reset the cursor, hence the explicit
					// selection.
					et_password.setSelection(et_password.getText().length());
			}
		);

		// Calling setChecked(true) from setCacheLogins also fires this listener, which is how a
		// restored remember-me state becomes true here.
		chkRemember.setOnCheckedChangeListener(  (buttonView,  isChecked)-> {
				rememberMe = isChecked;
		});

		et_new_password = (EditText) view.findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) view.findViewById(R.id.et_confirm_password);
		
		TextView tv=(TextView)view.findViewById(R.id.tv_inprint2);
		if(tv!=null)
		{
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setOnClickListener(v->{
				Uri uri = Uri.parse("http://www.vendor.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			});
		}
		
		RippleView rvSignup = (RippleView) view.findViewById(R.id.rv_signup);
		rvSignup.setOnRippleCompleteListener(  v-> {
				  startActivity(new Intent(getActivity(),NewSignUpActivity.class));
		});
		
		// Agent mode shows the branch spinner with loginMode 6; agent-and-client mode picks by
		// appMode, which is still 0 at this point, so it gets loginMode 2 and a hidden spinner;
		// otherwise client mode uses 2.
		if(Utils.isAgentMode())
			setLoginAgentMode();
		else if(Utils.isAgentAndClientMode())
			setAgentCientMode();
		else
			setLoginClientMode();
		
		if(isCientNyenwezi)
		{
			spinner_branch.setVisibility(View.GONE);
		}
		
		
		// Each selection stores that branch's id both in selectedBranch and in preferences, so
		// setCacheLogins can restore it later.
		spinner_branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedBranch = lstBranchBean.get(position).getId();
				altefenPref.setBranch(selectedBranch);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		RippleView rl_login = (RippleView) view.findViewById(R.id.rv_login);
		rl_login.setOnRippleCompleteListener(  v-> {
				// Checks run in order, branch, username, password, connectivity, and only the
				// first failure is reported. With no internet nothing is shown from here.
				if(selectedBranch<1){
					showToast("Please select Login branch.");
				}else if (!Utils.hasValue(et_username)) {
					et_username.setError(getString(R.string.empty_username));
				} else if (Utils.hasValue(et_password)==false) {
					et_password.setError(getString(R.string.empty_password));
				} else {
					if (Utils.haveInternet(getActivity())) {
						hideSoftKeyboard();
						new LoginUser().execute();
					}
				}
		});

		// The change-password panel requires both fields to be filled and equal before
		// ChangePassword runs.
		RippleView rvChangePwd = (RippleView) view.findViewById(R.id.rv_change_pwd);
		rvChangePwd.setOnRippleCompleteListener(  new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				Log.d("Sample","Ripple completed... comparing passwords");
				if(!Utils.hasValue(et_new_password))
					et_new_password.setError(getString(R.string.empty_password));
				else if(!Utils.hasValue(et_confirm_password))
					et_confirm_password.setError(getString(R.string.empty_password));
				else if(!et_confirm_password.getText().toString().equals(et_new_password.getText().toString()))
					et_confirm_password.setError(getString(R.string.unmatched_password));
				else {
					new ChangePassword().execute();
				}
			}
		});	
		
		// Branches arrive as a JSON list in the activity's intent and are parsed with Gson.
		Intent intent=getActivity().getIntent();
		
		if(intent.hasExtra("branches"))
		{
			String branches=intent.getStringExtra("branches");
			
			Gson gson = new Gson(); 
		    Type type = new TypeToken<List<BranchBean>>(){}.getType();
			lstBranchBean= gson.fromJson(branches,type); 
			
			// A list of zero or one entry leaves no selectable branch (loadBranchDropDownList
			// preselects only position 1), so login and sign-up are disabled.
			if(lstBranchBean.size()<=1)
			{
				rl_login.setEnabled(false);
				rvSignup.setEnabled(false);
			}
			
			loadBranchDropDownList(lstBranchBean);
		}
		else
		{
			// Without a branch list the buttons are disabled and the spinner gets no adapter.
			rl_login.setEnabled(false);
			rvSignup.setEnabled(false);
		}
			
		setVersion();
		
		
		// Agent mode uses the agent-mode sign-up setting; both other modes use the client-mode
		// setting.
		if(Utils.isAgentMode()) {
			if(altefenPref.getClientSetting().isAllowSigningUpOnAgentMode())
				rl_sign_up.setVisibility(View.VISIBLE);
			else
				rl_sign_up.setVisibility(View.GONE);
		}
		else
		{
			if(altefenPref.getClientSetting().isAllowSigningUpOnCientMode())
				rl_sign_up.setVisibility(View.VISIBLE);
			else
				rl_sign_up.setVisibility(View.GONE);
		}
	
		
		// Runs after the adapter is set so a remembered branch can be selected.
		setCacheLogins();

		return view;

	}

	/**
	 * Fills the version label from the installed package's versionName.
	 */
	private void setVersion() {
		String version=getVersion();
		tv_version.setText(String.format(getString(R.string.label_version), version));
	}
	
	/**
	 * Falls back to "1.0" when package info cannot be read. CheckCurrentVersion parses this value
	 * as a double.
	 */
	private String getVersion() {
		String version="1.0";
		 try {
			  version = getContext().getPackageManager()
					    .getPackageInfo(getContext().getPackageName(), 0).versionName;
				Log.i("Package Name", getContext().getPackageName());
			} catch (Exception e) { }
		 return version;
	}

	/**
	 * appMode 1 marks agent login; the loginMode is also persisted.
	 */
	private void setLoginAgentMode()
	{
		spinner_branch.setVisibility(View.VISIBLE);
		appMode=1;
		loginMode=6;
		altefenPref.setLoginMode(6);
	}
	/**
	 * Relies on appMode, which only setLoginAgentMode and setLoginClientMode change.
	 */
	private void setAgentCientMode()
	{
		if(appMode==0) {
			spinner_branch.setVisibility(View.GONE);
			loginMode = 2;
		}
		else {	
			spinner_branch.setVisibility(View.VISIBLE);
			loginMode = 6;
		}
		
		altefenPref.setLoginMode(loginMode);
	}
	private void setLoginClientMode()
	{
		spinner_branch.setVisibility(View.GONE);
		appMode=0;
		loginMode=2;
		altefenPref.setLoginMode(2);
	}
	
	/**
	 * Clears both fields on every resume, then refills only the username if remember-me is stored,
	 * so a password never survives leaving the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		et_username.setText("");
		et_password.setText("");
		setCacheLogins();
	}
	
	/**
	 * Position 1 is preselected when there are at least two entries; position 0 is never chosen
	 * automatically. For a list of three, the spinner opens on the second entry and its id becomes
	 * selectedBranch.
	 */
	private void loadBranchDropDownList(ArrayList<BranchBean> branches)
	{
		if(getActivity()!=null)
		{
			SpinBranchAdapter adapter=new SpinBranchAdapter(getActivity(),lstBranchBean);
			spinner_branch.setAdapter(adapter);	
			
			if(lstBranchBean.size()>1)
			{
				spinner_branch.setSelection(1);
				selectedBranch = lstBranchBean.get(1).getId();
				altefenPref.setBranch(selectedBranch);
			}
		}
	}
	/**
	 * Called only after a successful login; it persists or clears the username according to the
	 * checkbox.
	 */
	private void cachedLogins()
	{
		if (rememberMe) {
            altefenPref.setRememberMe(true);
            altefenPref.setUsername(et_username.getText().toString());
        } else {
        	altefenPref.setRememberMe(false);
        	altefenPref.setUsername("");
        }
	}
	/**
	 * Restores branch, checkbox and username when remember-me is stored; otherwise it clears the
	 * stored flag and username.
	 */
	private void setCacheLogins()
	{
		if (altefenPref.getRememberMe() ) {
			int branch=altefenPref.getBranch();

			// Selects the position whose adapter item id equals the stored branch. If several
			// match, the last one wins. Without a branch list there is no adapter to select in.
			SpinBranchAdapter adapter=(SpinBranchAdapter)spinner_branch.getAdapter();
			for(int i=0;adapter!=null && i<adapter.getCount();i++)
				if(adapter.getItemId(i)==branch)
				{
					spinner_branch.setSelection(i);
				}
			
		    chkRemember.setChecked(true);  
		    et_username.setText(altefenPref.getUsername());
	    } 
		else
		{
			chkRemember.setChecked(false);  
    		altefenPref.setRememberMe(false);
    		altefenPref.setUsername("");
		}
	}

    /**
     * First step of the login chain; on success it hands off to CheckCurrentVersion while the
     * progress dialog stays visible.
     */
    private class LoginUser extends AsyncTask<String, Void, Boolean> {

    	/**
    	 * Credentials are read when the task is constructed on the UI thread, so doInBackground
    	 * never touches the views.
    	 */
    	String user= et_username.getText().toString(),
                passwords= et_password.getText().toString();
        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
        	try {
        		LoginResponse r= new AltefenService(altefenPref, restClient).Login(user, passwords, selectedBranch,loginMode,true);
        		isTemporaryPassword=r.getIsTemporaryPassword();
        		// The main account stored is the last login's, maybe another customer's: the
        		// dashboard takes this one's from the server.
        		altefenPref.setMainAccount(null);
        		// Any failure here, including server ErrorDetails, fails the whole login and shows
        		// that message.
        		loadBankInfo();

			} catch (Exception e) {
				errorMessage=e.getMessage();
				e.printStackTrace();
				return false;
			}
			return true;
        }

        @Override
        protected void onPreExecute() {
        	showProgress(getString(R.string.auth_in_progress));
        }

        @Override
        protected void onPostExecute(Boolean result) {
			// Saved even on failure; only a later ChangePassword uses it.
			oldPassword = passwords;
            if (result) {
            	// Remember-me is persisted only after a successful login, and the dialog is left
            	// showing for the version check.
            	cachedLogins();
				new CheckCurrentVersion().execute();
            }
            else
            {
            	hideProgress();
            	showAlert(getActivity(), getString(R.string.label_error), errorMessage);
            }
        }
    }

	/**
	 * Fetches bank details with the session header, parses the "Payload" string as a second JSON
	 * object and stores its "name". Without a payload, an ErrorDetails value is thrown; with
	 * neither, nothing changes.
	 */
	private void loadBankInfo() throws Exception{
		
		String url = (altefenPref.getClientSetting().getApiURL()+Common.urlBankName_Logo);
		String authHeader ="Altefen:"+altefenPref.getSessionID();
		
		String result = Utils.convertStreamToString(restClient.getCommon(url,authHeader));
		
		Log.i("Result ",result);
		JSONObject json = new JSONObject(result);
		
		if (json.isNull("Payload")==false && json.getString("Payload") != null) {
			String payload=json.getString("Payload");
			
			// The payload is itself a JSON string, so it is parsed a second time.
			JSONObject payloadJson=new JSONObject(payload);
			if (payloadJson.isNull("name")==false && payloadJson.getString("name") != null) {
				String name=payloadJson.getString("name");
				altefenPref.setBankName(name);
			}
		}
		else if (json.isNull("ErrorDetails")==false && json.getString("ErrorDetails") != null) {
			throw new Exception(json.getString("ErrorDetails"));
		}
	}

	/**
	 * Changes the temporary password using oldPassword from the last login, then opens the
	 * dashboard on success.
	 */
	private class ChangePassword extends AsyncTask<String, Void, Boolean> {

    	/**
    	 * Read at construction, on the UI thread.
    	 */
    	String newPassword= et_new_password.getText().toString(),
                errormessage;

        @Override
        protected Boolean doInBackground(String... params) {
         	try {
     			new AltefenService(altefenPref, restClient).ChangePasswrod(newPassword, oldPassword);

 			} catch (Exception e) {
 				errormessage=e.getMessage();
 				e.printStackTrace();
 				return false;
 			}
 			return true;
        }

        @Override
        protected void onPreExecute() {
        	showProgress(getString(R.string.processing_string));
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	hideProgress();
            if (!result)
            	showAlert(getActivity(),getString(R.string.label_error),errormessage);

            else
            {
            	// Restores the main panel before leaving, so returning to this screen shows the
            	// login form.
            	change_pwd_content.setVisibility(View.GONE);
    			main_1.setVisibility(View.VISIBLE);
    			launchMainActivity();	
            }
        }
    }
	
	/**
	 * Guarded by isShowing, so calling it more than once along the chain is harmless.
	 */
	private void hideProgress() {
		if(progress.isShowing()) 
			progress.dismiss(); 
	}
	private void showProgress(String progressMessage) {
		progress.setMessage(progressMessage);
	    // Not cancelable, so the user cannot interrupt a running step.
	    progress.setCancelable(false); 
	    progress.show();
	}
	
	/**
	 * Opens the dashboard unless the password is temporary and the client settings disallow
	 * temporary passwords; in that case it swaps to the change-password panel.
	 */
	private void launchOrChangePassword()
	{
		if(altefenPref.getClientSetting().isAllowTemporarypassword() || !isTemporaryPassword)
		{
			launchMainActivity();	
		}
		else
		{
			Log.d("tempPwd","is temporary password");
			change_pwd_content.setVisibility(View.VISIBLE);
			main_1.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the installed versionName with the server's stored version. An older app gets the
	 * outdated dialog; an equal or newer one continues to the device check, and a newer one also
	 * updates the stored version.
	 */
	private class CheckCurrentVersion extends AsyncTask<String, Void, Boolean> {
        String errorMessage;
        /**
         * Stays null when the payload has no Version; then neither comparison applies and the
         * chain goes on to checkIMEI_Password.
         */
        Double version;
        boolean forceUpdate=false;

        @Override
        protected Boolean doInBackground(String... params) {
        	try {
        		String url = (altefenPref.getClientSetting().getApiURL()+ Common.urlGetCurrentStoredVersion);
        		String authHeader ="Altefen:"+altefenPref.getSessionID();
        		
        		String result = Utils.convertStreamToString(restClient.getCommon(url, authHeader));
        		
        		Log.i("Result ",result);
        		JSONObject json = new JSONObject(result);
        		
        		// Payload and its fields are read only when present. A missing payload with
        		// ErrorDetails fails the task.
        		if (json.isNull("Payload")==false && json.getString("Payload") != null) {
        			String payload=json.getString("Payload");
        			
        			JSONObject payloadJson=new JSONObject(payload);
        			if (payloadJson.isNull("Version")==false && payloadJson.getString("Version") != null)
        				version=payloadJson.getDouble("Version");
        			if (payloadJson.isNull("ForceUpdate")==false && payloadJson.getString("ForceUpdate") != null)
                		forceUpdate=payloadJson.getBoolean("ForceUpdate");
        		}
        		else if (json.isNull("ErrorDetails")==false && json.getString("ErrorDetails") != null) {
        			throw new Exception(json.getString("ErrorDetails"));
        		}

			} catch (Exception e) {
				errorMessage=e.getMessage();
				e.printStackTrace();
				return false;
			}
			return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            	String currentVersion=getVersion();
            	// Example: installed "1.5" against stored 1.6 gives 1.5 < 1.6, so the dialog is
            	// shown; installed "1.7" against 1.6 triggers UpdateStoreVersion, then the device
            	// check.
            	double dcurrentVersion=Double.parseDouble(currentVersion);
            	if(version != null && Utils.isNullOrEmpty(version+"")==false && dcurrentVersion < version) 
            	{
            		hideProgress();
            		handleOutdatedVersion(forceUpdate);
            	}
            	else // current version is the same as or newer than the stored one
            	{
            		// The store update runs independently; the chain continues without waiting for
            		// it.
            		if(version != null && dcurrentVersion > version)
            			new UpdateStoreVersion(currentVersion).execute();
            		
            		checkIMEI_Password();
            	}
            }
            else {
            	hideProgress();
            	showAlert(getActivity(),getString(R.string.label_error), errorMessage);
            }
        }
    }
	
	 /**
	  * Sends the installed version to the server as the new stored version; failures are only
	  * logged, so login is unaffected.
	  */
	 private class UpdateStoreVersion extends AsyncTask<String, Void, Boolean> {
		 boolean forceUpdate;
		 String version,errorMessage;

		 public UpdateStoreVersion(String ver) {
			 this.version = ver;
		 }

		 @Override
	        protected void onPreExecute() {
			 // Set here and never changed, so every request sends ForceUpdate as true.
			 forceUpdate=true;
		 }

		 @Override
	     protected Boolean doInBackground(String... params) {

	         try {
				 String url = (altefenPref.getClientSetting().getApiURL()+Common.urlUpdateVersion);
				 String authHeader ="Altefen:"+altefenPref.getSessionID();
	        	 JSONObject jsonObject = new JSONObject();
	        	 // Body: the installed versionName string, the current time in ISO 8601, and the
	        	 // ForceUpdate flag, sent by PUT.
	        	 jsonObject.put("Version", version);
	        	 jsonObject.put("ReleaseDate", TimestampUtils.getISO8601StringForCurrentDate());
	        	 jsonObject.put("ForceUpdate", forceUpdate);
	        	 
	        	 String postJson = jsonObject.toString();

	        	 String response = Utils.convertStreamToString(restClient.putBinaryJson(url, postJson, authHeader));
	        	 JSONObject json =  new JSONObject(response);

	        	 if (json.isNull("ErrorDetails")==false && json.getString("ErrorDetails") != null) {
	        		 throw new Exception(json.getString("ErrorDetails"));
	        	 }
	         } catch (Exception e) {
				 e.printStackTrace();
				 errorMessage=e.getMessage();
				 return false;
	         }

			 return true;
		 }

		 @Override
		 protected void onPostExecute(Boolean result) {
			 if(!result)
				 Log.e("UpdateStoreVersion:",errorMessage);
		 }
	 }

	/**
	 * The device check runs only for non-agent logins and only when
	 * Common.allowDeviceIMEIValidation is on; otherwise the dialog closes and login proceeds.
	 */
	private void checkIMEI_Password()
	{
		// CheckIMEI does not show the dialog itself; it relies on the one still open from
		// LoginUser.
		if(altefenPref.isLoginAgent() ==false && Common.allowDeviceIMEIValidation)
			new CheckIMEI().execute();
		else
		{
			hideProgress();
			launchOrChangePassword();
		}
	}

	/**
	 * Loads the customer's basic info and compares its ID number with the hashed device
	 * identifier. A missing or "0" ID asks to register the device; a match proceeds; a mismatch
	 * stops with an alert.
	 */
	private class CheckIMEI extends AsyncTask<String, Void, Boolean> {
		String getIMEIError="",IMEI="";
		/**
		 * Preset to an empty object so onPostExecute can call it when no payload arrived.
		 */
		BasicCustomerInfo basicCustomerInfo=new BasicCustomerInfo();

		@Override
		protected Boolean doInBackground(String... params) {
			try {	
				String url = (altefenPref.getClientSetting().getApiURL()+Common.urlCustomerMyBasicInfo);
				String authHeader ="Altefen:"+altefenPref.getSessionID();
				
				String result = Utils.convertStreamToString(restClient.getCommon(url,authHeader));
				
				Log.i("Result ",result);
				JSONObject json = new JSONObject(result);
				
				if (json.isNull("Payload")==false && json.getString("Payload") != null) {
					String customer=json.getString("Payload");
					
					Gson gson=new Gson();
					basicCustomerInfo=gson.fromJson(customer, BasicCustomerInfo.class);
				}
				// Checked even when a payload was parsed, so ErrorDetails fails the task either
				// way.
				if (json.isNull("ErrorDetails")==false && json.getString("ErrorDetails") != null) {
					throw new Exception(json.getString("ErrorDetails"));
				}	

			} catch (Exception e) {
				e.printStackTrace();
				getIMEIError=e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			// The identifier is read and hashed on the UI thread before the background work
			// starts.
			IMEI=Utils.getHash(GetIMEI());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideProgress();
			if (!result) {
				showAlert(getActivity(),getString(R.string.label_error),getIMEIError);
			}
			else {
				// "Yes" registers this device through UpdateIMEI; "No" proceeds without
				// registering. The prompt's two placeholders both take the stored bank name.
				if(basicCustomerInfo.getIdNumber()==null ||basicCustomerInfo.getIdNumber().equals("0")) {

					String message = String.format(getString(R.string.label_imei_prompt), altefenPref.getBankName(), altefenPref.getBankName());
					new AlertDialog.Builder(getActivity())
							.setTitle("Confirm")
							.setMessage(message)
							.setPositiveButton(android.R.string.yes, (dialog,  which)-> new UpdateIMEI().execute())
							.setNegativeButton(android.R.string.no, (dialog,  which)-> launchOrChangePassword())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
				else
					if(basicCustomerInfo.getIdNumber().equals(IMEI))  					
							launchOrChangePassword();
					else
						showAlert(getActivity(),"Alert", String.format(getString(R.string.label_invalid_imei),altefenPref.getBankName()));
			}

		}
	}

	/**
	 * Stores the hashed device identifier as the customer's ID number via a PUT, whose URL is
	 * built from the customer id and the hash.
	 */
	private class UpdateIMEI extends AsyncTask<String, Void, Boolean> {
		String errorMessage;

		@Override
		protected Boolean doInBackground(String... params) {
			String Imei=Utils.getHash(GetIMEI());
			try {	
				String url = (altefenPref.getClientSetting().getApiURL()+String.format(Common.urlUpdateIdNumber,altefenPref.getCustomerID(),Imei));
				String authHeader ="Altefen:"+altefenPref.getSessionID();
				
				String result = Utils.convertStreamToString(restClient.putBinary(url,authHeader));
				
				JSONObject json = new JSONObject(result);
				if (json.isNull("ErrorDetails")==false && json.getString("ErrorDetails") != null) {
					throw new Exception(json.getString("ErrorDetails"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				errorMessage=e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.processing_string));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work if the fragment was detached while the request ran.
			if(isAdded())
			{
				hideProgress();
				if (!result)
					showAlert(getActivity(),getString(R.string.label_error),errorMessage);
				else
					launchOrChangePassword();
			}
		}
	}

	/**
	 * A mandatory update blocks login: on store builds the choice is between update and close,
	 * otherwise OK closes. An optional update's OK continues to the device check. The dialog is
	 * not cancelable.
	 */
	private void handleOutdatedVersion(boolean isMandatory)
	{	
		String message=getResources().getString(R.string.outdated_app_message);
		
		AlertDialog.Builder builder =new AlertDialog.Builder(getActivity())
		.setTitle("App Outdated!")
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert);
		
		// Decides whether the mandatory dialog offers a store link or only closing.
		boolean isOnPlayStore=altefenPref.getClientSetting().getIsOnPlayStore();
		
		if(isMandatory)
		{
			if(isOnPlayStore)
			{
				builder.setPositiveButton(R.string.update_label, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(listener!=null)
	                		listener.openStore();
	                }
				});
				builder.setNegativeButton(R.string.cancel_label,  new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(listener!=null)
	                		listener.closeApplication();
	                }
	            });
			}
			else
			{
				builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(listener!=null)
	                		listener.closeApplication();
	                }
	            });
			}				
		}
		else
		{
			builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	checkIMEI_Password();
	                }
	            });
		}	
		
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * The Nyenwezi flag takes precedence. Otherwise agent logins go to the agent dashboard and all
	 * others go to the banking dashboard. This fragment is not closed here.
	 */
	private void launchMainActivity()
	{
		if(isCientNyenwezi) {
			startActivity(new Intent(getActivity(), NyenweziDashboardActivity.class));
		}else
			if(altefenPref.isLoginAgent()) 
				 startActivity(new Intent(getActivity(), AgentDashboardActivity.class));
					
			else
				startActivity(new Intent(getActivity(), IbankDashboardActivity.class));
	}

}
