/*
 * Collects a new customer's personal details, four spinner selections and an optional captured
 * mandate image, then passes them all to a confirmation screen. The spinner listeners copy each
 * choice into fields as the user picks, so the fields hold the latest selection at submit time.
 * Pressing continue checks the date of birth first and then runs the annotation validator. Only
 * when validation succeeds does onValidationSucceeded pack every value into a Bundle and replace
 * this fragment with NewAccountConfirmationFragment on the back stack. The mandate image travels
 * as a BitmapCacheService cache name that CameraActivity returns and setMandate loads.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.CameraActivity;
import com.altefen.activity.ImageViewerActivity;
import com.altefen.adapter.GenericSpinnerArrayAdapter;
import com.altefen.adapter.SpinIdentityTypeAdapter;
import com.altefen.adapter.SpinStateAdapter;
import com.altefen.bean.Enum.Salutations;
import com.altefen.bean.IdentityType;
import com.altefen.bean.State;
import com.altefen.maskedittext.DateEditText;
import com.altefen.services.BitmapCacheService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewAccountFragment extends BaseFragment implements Validator.ValidationListener {

	/**
	 * Saripaar checks these annotated fields for empty text when validate() runs; BVN, email,
	 * identity number and occupation carry no annotation and are forwarded even when blank.
	 */
	@NotEmpty
	private EditText et_first_name, et_address, et_last_name, et_phone_number, et_city;
	/**
	 * The validator only checks that this field is not empty; whether the text forms a real date
	 * is checked separately by isDateValid in the continue handler.
	 */
	@NotEmpty
	private DateEditText et_dob;
	private EditText et_bvn;
	private EditText et_email_address; //optional
	private EditText et_identityNumber;
	private EditText et_occupation; //optional
	/**
	 * Starts as "Male", the first gender spinner entry, so a value exists even before any
	 * selection callback fires.
	 */
	private String gender = "Male";
	public int selectedState;
	/**
	 * Starts at 1 and is overwritten with the chosen IdentityType's ID once the identity spinner
	 * reports a selection.
	 */
	public int identityType = 1;

	/**
	 * Stays null until the salutation spinner reports a selection, and it is forwarded as it is.
	 */
	private String selectedSalution;
	private String identityTypeName;
    private String selectedStateName;

    private Spinner sp_gender, sp_identity_type, sp_state, sp_salutation;
	private RippleView cancel_mandate_section, view_mandate_section;
	private RelativeLayout image_selector;

	/**
	 * Cache name of the captured mandate bitmap, where null means no image is attached. Because it
	 * is a field, it survives a rebuild of this same instance's view, which onCreateView uses to
	 * show the image again.
	 */
	private String imageCacheName;
	public ImageView imageView;
	public int offeringId;
	private Validator validator;
	/**
	 * Formats the selected date of birth for the outgoing Bundle using the pattern in
	 * Common.SERVER_DATE_FORMAT.
	 */
	private SimpleDateFormat serverDateFormatter = new SimpleDateFormat(Common.SERVER_DATE_FORMAT);

	private boolean isForLoanCreation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, before any view exists, so the continue button
		// always has a validator to call. Passing this makes the fragment both the annotated
		// source and the listener.
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.new_account_fragment,	container, false);
		initRestClient();

		et_first_name = (EditText) view.findViewById(R.id.et_first_name);
		et_last_name = (EditText) view.findViewById(R.id.et_last_name);
		et_phone_number = (EditText) view.findViewById(R.id.et_phone_number);
		et_address = (EditText) view.findViewById(R.id.et_address);
		et_identityNumber = (EditText) view.findViewById(R.id.et_identityNumber);
		et_city = (EditText) view.findViewById(R.id.et_city);
		sp_gender = (Spinner) view.findViewById(R.id.sp_gender);
		sp_identity_type = (Spinner) view.findViewById(R.id.sp_identity_type);
		sp_state = (Spinner) view.findViewById(R.id.sp_state);
		sp_salutation = (Spinner) view.findViewById(R.id.sp_salutation);
		et_occupation = (EditText) view.findViewById(R.id.et_occupation);
		et_email_address = (EditText) view.findViewById(R.id.et_email_address);

		et_dob = (DateEditText) view.findViewById(R.id.et_dob);
		et_bvn = (EditText) view.findViewById(R.id.et_bvn);

		imageView = (ImageView)view.findViewById(R.id.img_profile);
		cancel_mandate_section = (RippleView) view.findViewById(R.id.cancel_mandate_section);
		view_mandate_section = (RippleView) view.findViewById(R.id.view_mandate_section);

		// Arguments are optional. Without them offeringId stays 0 and isForLoanCreation stays
		// false, and both are forwarded unchanged.
		if (getArguments() != null) {
			offeringId = getArguments().getInt("OfferingId");
			isForLoanCreation = getArguments().getBoolean("isForLoanCreation");
		}

		// PATCH FOR DEVICES WITHOUT CAMERA
		if (!Utils.hasCamera(getContext())) {
			// Hiding the whole image section removes the capture button, so on such devices no
			// mandate can be attached and imageCacheName stays null.
			view.findViewById(R.id.image_section).setVisibility(View.GONE);
		}

		((Button) view.findViewById(R.id.bt_continue))
				.setOnClickListener(view1 -> {
                    // The date check runs before validate(), so an invalid date shows its own
                    // error and the other fields are not validated on that press.
                    if (!et_dob.isDateValid()) {
                        et_dob.setError("Invalid Date.");
                    } else {
                        validator.validate();
                    }
                });

		((Button) view.findViewById(R.id.btn_capture_mandate))
				.setOnClickListener(view1 -> {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    // The result comes back through onActivityResult under the same request code.
                    startActivityForResult(intent, Common.CODE_IMAGE_CAPTURE);
                });

		((Button) view.findViewById(R.id.btn_view_mandate))
				.setOnClickListener(view1 -> {
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    // Only the cache name is passed, not the bitmap; it is null when no image is
                    // attached.
                    intent.putExtra("imageCacheName", imageCacheName);
                    startActivity(intent);
                });

		((Button) view.findViewById(R.id.btn_cancel_mandate))
				.setOnClickListener(view1 -> {
                    // Clears only the reference and the preview; the cached bitmap itself is not
                    // removed here, and the confirmation screen will receive a null
                    // imageCacheName.
                    imageCacheName = null;
                    imageView.setImageBitmap(null);
                    view_mandate_section.setVisibility(View.GONE);
                    cancel_mandate_section.setVisibility(View.GONE);
                });

		// Check if mandate image caputured and preserved in case of reshow
		if (!Utils.isNullOrEmpty(imageCacheName)) {
			setMandate(imageCacheName);
		}

		loadSpinners();
		changeTitle(R.string.label_new_account);

		return view;
	}

	private void loadSpinners() {
		// The item strings double as the stored value: picking position 1 sets gender to "Female".
		String[] arraySpinner = new String[] { "Male", "Female" };
		GenericSpinnerArrayAdapter adapter = new GenericSpinnerArrayAdapter(
				getActivity(), R.layout.generic_drawable_right_spinner_row, arraySpinner);
		sp_gender.setAdapter(adapter);
		sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				gender = "Male";
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				gender = (String) parent.getItemAtPosition(position);
			}

		});

		// The options are the names of the Salutations enum, and the chosen name string is what
		// gets forwarded as the salutation.
		arraySpinner = Utils.getEnumNames(Salutations.class);
		adapter = new GenericSpinnerArrayAdapter(getActivity(),	R.layout.generic_drawable_right_spinner_row, arraySpinner);
		sp_salutation.setAdapter(adapter);
		sp_salutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				selectedSalution = (String) parent.getItemAtPosition(position);
			}

		});

		SpinIdentityTypeAdapter identityTypesAdapter = new SpinIdentityTypeAdapter(
						getActivity(), R.layout.generic_drawable_right_spinner_row);

		sp_identity_type.setAdapter(identityTypesAdapter);
		sp_identity_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                IdentityType selected = (IdentityType) parentView.getItemAtPosition(position);
                // Keeps both the numeric ID, sent as identity_type, and the display name, sent as
                // identity_type_name.
                identityType = selected.getIdentityTypeID();
                identityTypeName = selected.getIdentityTypeName();
				Log.d("onIdentitySelected: ", String.valueOf(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

		SpinStateAdapter statesAdapter = new SpinStateAdapter(getActivity(),
				R.layout.generic_drawable_right_spinner_row);
		sp_state.setAdapter(statesAdapter);
		sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				State selected = (State) parentView.getItemAtPosition(position);
				// As with the identity type, both the ID and the name are kept and sent under
				// separate keys.
				selectedState = selected.getStateID();
                selectedStateName = selected.getStateName();
                Log.d("onStateSelected: ", String.valueOf(position));
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

	}

	@Override
	public void onValidationSucceeded() {
		// These keys are what the next screen receives. Text fields are read at this moment, while
		// spinner values come from the fields the listeners last set.
		Bundle args = new Bundle();
		args.putString("first_name", Utils.getText(et_first_name));
		args.putString("last_name", Utils.getText(et_last_name));
		args.putString("address", Utils.getText(et_address));
		args.putString("phone_number", Utils.getText(et_phone_number));
		args.putString("city", Utils.getText(et_city));
		args.putInt("state", selectedState);
		args.putString("bvn", Utils.getText(et_bvn));
        args.putString("state_name", String.valueOf(selectedStateName));
		args.putString("gender", gender);
		args.putInt("identity_type", identityType);
        args.putString("identity_type_name", String.valueOf(identityTypeName));
		args.putString("identity_number", Utils.getText(et_identityNumber));
		args.putInt("offeringId", offeringId);
		args.putBoolean("isForLoanCreation", isForLoanCreation);
		args.putString("occupation", Utils.getText(et_occupation));
		args.putString("email_address", Utils.getText(et_email_address));
		args.putString("salutation", selectedSalution);
		args.putString("imageCacheName", imageCacheName);
		// Relies on the continue handler having required isDateValid before validate() was called,
		// so a selected date exists to format.
		args.putString("dob", serverDateFormatter.format(et_dob.getSelectedDate()));

		Fragment toFragment = new NewAccountConfirmationFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		toFragment.setArguments(args);
		// Because the transaction goes on the back stack, Back returns to this form with the same
		// instance and its imageCacheName kept.
		fragmentTransaction.replace(R.id.frame, toFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each failing view gets its own message: an EditText shows it inline, and any other view
		// falls back to a toast.
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(getContext());

			// Display error messages
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				showToast(message);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code must match the one passed to startActivityForResult. On RESULT_OK the
		// intent is expected to carry a "cachename" extra.
		if ((requestCode == Common.CODE_IMAGE_CAPTURE) && (resultCode == Activity.RESULT_OK)) {
			Bundle bundle = data.getExtras();
			String cachename = bundle.getString("cachename");
			// setMandate records the name only if the bitmap is found in the cache; otherwise any
			// earlier image stays attached.
			setMandate(cachename);
		}
	}

	private void setMandate(String cachename) {
		// A null bitmap leaves every field and view unchanged, so the view and cancel sections
		// appear only once an image has actually loaded.
		Bitmap bitmap = BitmapCacheService.getInstance().getCacheFile(cachename);
		if (bitmap != null) {
			imageCacheName = cachename;
			imageView.setImageBitmap(bitmap);
			view_mandate_section.setVisibility(View.VISIBLE);
			cancel_mandate_section.setVisibility(View.VISIBLE);
		}
	}

}
