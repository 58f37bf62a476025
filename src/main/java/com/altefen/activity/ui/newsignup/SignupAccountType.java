package com.altefen.activity.ui.newsignup;

import androidx.fragment.app.Fragment;

/**
 * The account-type page of sign-up. NewSignUpActivity configures no such page.
 */
public class SignupAccountType extends Fragment {

    public static SignupAccountType newInstance() {
        return new SignupAccountType();
    }
}
