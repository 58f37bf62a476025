package com.altefen.fragment.Nyenwezi;

import com.altefen.fragment.BaseFragment;

/**
 * Moves money into the wallet account. (Scaffold: filled by the Nyenwezi work.)
 */
public class FundWalletFragment extends BaseFragment {

    public static FundWalletFragment newInstance() {
        return new FundWalletFragment();
    }
}
