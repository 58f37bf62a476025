package com.altefen.fragment.Nyenwezi;

import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.fragment.BaseFragment;

/**
 * One purchase, read only. (Scaffold: filled by the Nyenwezi work.)
 */
public class ProductPurchaseDetailsFragment extends BaseFragment {

    public static ProductPurchaseDetailsFragment newInstance(NyenweziPurchase purchase) {
        return new ProductPurchaseDetailsFragment();
    }
}
