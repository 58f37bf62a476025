/*
 * Shows a read-only summary of new-account details passed in the fragment arguments before the
 * opening-deposit step. onCreateView copies each argument string into its text view. It shows the
 * mandate bitmap when imageCacheName is set and the bitmap cache still holds it, and hides the
 * image section on devices without a camera. Continue passes the same arguments on to
 * NewAccountOpenDepositFragment; Back pops the back stack.
 */
package com.altefen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.services.BitmapCacheService;
import com.altefen.tools.Utils;

public class NewAccountConfirmationFragment extends BaseFragment{

  private TextView tv_first_name,
          tv_last_name,
          tv_phone_number,
          tv_address,
          tv_city,
          tv_state,
          tv_gender,
          tv_identity,
          tv_identity_number,
          tv_occupation,
          tv_email_address,
          tv_salutaion,
          tv_bvn,
          tv_dob;

  /**
   * Kept as a field so the continue listener can hand the same arguments to the next step.
   */
  private Bundle bundle;

  private ImageView mandateView;
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.confirm_account_fragment, container, false);

      initRestClient();

      tv_first_name = (TextView) v.findViewById(R.id.tv_first_name);
      tv_last_name  = (TextView) v.findViewById(R.id.tv_last_name);
      tv_phone_number  =  (TextView) v.findViewById(R.id.tv_phone_number);
      tv_address =  (TextView) v.findViewById(R.id.tv_address);
      tv_city =   (TextView) v.findViewById(R.id.tv_city);
      tv_state  = (TextView) v.findViewById(R.id.tv_state);
      tv_gender = (TextView) v.findViewById(R.id.tv_gender);
      tv_identity_number  =  (TextView) v.findViewById(R.id.tv_identity_number);
      tv_identity = (TextView) v.findViewById(R.id.tv_identity);
      tv_occupation = (TextView) v.findViewById(R.id.tv_occupation);
      tv_email_address = (TextView) v.findViewById(R.id.tv_email_address);
      tv_salutaion = (TextView) v.findViewById(R.id.tv_salutation);
      tv_bvn = (TextView) v.findViewById(R.id.tv_bvn);
      tv_dob = (TextView) v.findViewById(R.id.tv_dob);


      mandateView = (ImageView) v.findViewById(R.id.mandate_view);

      // Without a camera no mandate image could have been taken, so the whole image section is
      // hidden.
      if(!Utils.hasCamera(getContext())){
          View imageSection = v.findViewById(R.id.image_section);
          imageSection.setVisibility(View.GONE);
      }


      // Arguments must be set before this fragment is shown; a missing key yields null, which the
      // text view shows as empty text.
      bundle = getArguments();

      tv_first_name.setText(bundle.getString("first_name"));
      tv_last_name.setText(bundle.getString("last_name"));
      tv_address.setText(bundle.getString("address"));
      tv_phone_number.setText(bundle.getString("phone_number"));
      tv_city.setText(bundle.getString("city"));
      tv_state.setText(bundle.getString("state_name"));
      tv_gender.setText(bundle.getString("gender"));

      // Shows the identity type's display name rather than an id.
      tv_identity.setText(bundle.getString("identity_type_name"));
      tv_identity_number.setText(bundle.getString("identity_number"));

      tv_occupation.setText(bundle.getString("occupation"));
      tv_email_address.setText(bundle.getString("email_address"));
      tv_salutaion.setText(bundle.getString("salutation"));

      tv_dob.setText(bundle.getString("dob"));
      tv_bvn.setText(bundle.getString("bvn"));

     String imageCacheName = bundle.getString("imageCacheName");
     // A null or empty cache name skips the lookup; a cache miss returns null and leaves the image
     // view as laid out.
     if(!Utils.isNullOrEmpty(imageCacheName)){
         Bitmap mandate = BitmapCacheService.getInstance().getCacheFile(imageCacheName);
         if(mandate!=null)
             mandateView.setImageBitmap(mandate);
     }

      Button bt_continue = (Button) v.findViewById(R.id.bt_continue);
      bt_continue.setOnClickListener(view -> {
            NewAccountOpenDepositFragment newAccountOpenDepositFragment = new NewAccountOpenDepositFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The bundle is passed on rather than rebuilt, so the deposit step receives every key
            // shown here, including imageCacheName.
            newAccountOpenDepositFragment.setArguments(bundle);
            ft.replace(R.id.frame, newAccountOpenDepositFragment);
            // Adding to the back stack lets Back return to this summary with its state intact.
            ft.addToBackStack(null);
            ft.commit();
        });


      Button bt_back = (Button) v.findViewById(R.id.bt_back);
      // Returns to the previous step by popping the top back-stack entry.
      bt_back.setOnClickListener(view -> getFragmentManager().popBackStack());


   changeTitle(R.string.label_new_account_confirm);
      return v;

    }


}
