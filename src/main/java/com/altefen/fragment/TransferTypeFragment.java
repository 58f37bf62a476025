/*
 * Second screen of the transfer flow: it receives the chosen source account from
 * TransferSourceAccountFragment and offers three destinations. Each choice repackages the account
 * into a new bundle, replaces the frame with the next fragment and adds it to the back stack.
 * Own-account transfers go to TransferOwnDestinationAccountFragment, and transfers to a customer
 * of the same bank go to TransferOtherCustomerFragment. Transfers to other banks go to either the
 * NIBSS fragment or TransferOtherBanksFragment, chosen by a client setting. The other-customer
 * label is built from a shortened bank name held in the preferences.
 */
package com.altefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.fragment.Nibss.NibssTransferToOtherBanksFragment;

public class TransferTypeFragment extends BaseFragment {

    private AltefenPref altefenPref;
    private String from_AccountName;
    private String from_AccountType;
    private Double from_AccountBalance;
    private String from_accountNumber;
    ProgressBar pb_icon;
    ProgressBar progress;
    private TextView tv_transfer_to_other_customer;
    private RelativeLayout rl_to_own_account;
    private RelativeLayout rl_to_other_customer;
    private RelativeLayout rl_to_other_banks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.transfer_type_fragment, container, false);
        altefenPref = new AltefenPref(getActivity());

        initRestClient();
        pb_icon = v.findViewById(R.id.img_icon);

        rl_to_own_account = v.findViewById(R.id.rl_to_own_account);
        rl_to_other_customer = v.findViewById(R.id.rl_to_other_customer);
        rl_to_other_banks = v.findViewById(R.id.rl_to_other_banks);
        tv_transfer_to_other_customer = v.findViewById(R.id.tv_transfer_to_other_customer);

        if (getArguments() != null) {
            from_accountNumber = getArguments().getString("From_AccountNumber");
            from_AccountType = getArguments().getString("From_AccountType");
            from_AccountBalance = getArguments().getDouble("From_AccountBalance");
            from_AccountName = getArguments().getString("From_AccountName");
        }

        // Shorten the bank name to its first word, capped at 15 characters
        String bankName = altefenPref.getBankName();
        // The first whitespace-separated word is kept; for example, First Capital Bank gives
        // First. A first word longer than 15 characters, such as Internationalbanking, is cut to
        // Internationalba followed by a period and a space.
        String bankShortName = bankName.split("\\s+")[0];
        if(bankShortName == null || bankShortName == "")
            bankShortName = bankName.substring(0, Math.min(bankName.length(), 15)) + ". ";
        else{
            if(bankShortName.length() > 15)
                bankShortName = bankShortName.substring(0, 15) + ". ";
        }
        // With the example above, the label reads To First Customer.
        tv_transfer_to_other_customer.setText(String.format("To %s Customer",bankShortName));

        rl_to_own_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the source account number, type, balance and name on to the own-account
                // destination picker.
                Bundle bundles = new Bundle();
                bundles.putString("From_AccountNumber", from_accountNumber);
                bundles.putString("From_AccountType", from_AccountType);
                bundles.putDouble("From_AccountBalance", from_AccountBalance);
                bundles.putString("from_AccountName", from_AccountName);

                TransferOwnDestinationAccountFragment destinationAccountFragment = new TransferOwnDestinationAccountFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.replace(R.id.frame,destinationAccountFragment);
                destinationAccountFragment.setArguments(bundles);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        boolean disableOutBound = altefenPref.getClientSetting().getDisableOutBoundTransfer();
        if (disableOutBound){
            // INVISIBLE keeps the row's space in the layout, so the other options do not shift.
            // The click listener below is still attached.
            rl_to_other_banks.setVisibility(View.INVISIBLE);
        }
        rl_to_other_banks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("AccountNumber", from_accountNumber);
                bundle.putString("AccountName", from_AccountName);
                bundle.putDouble("AccountBalance", from_AccountBalance);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                // The setting is read at click time, not once in onCreateView, so the current
                // client setting decides which other-bank screen opens. Both screens receive the
                // same AccountNumber, AccountName and AccountBalance bundle.
                if(altefenPref.getClientSetting().getUseNIBSSClient()){
                    NibssTransferToOtherBanksFragment nibssTransferToOtherBanksFragment = new NibssTransferToOtherBanksFragment();
                    nibssTransferToOtherBanksFragment.setArguments(bundle);
                    transaction.replace(R.id.frame, nibssTransferToOtherBanksFragment);
                }
                else{
                    TransferOtherBanksFragment transferToOtherBanks = new TransferOtherBanksFragment();
                    transferToOtherBanks.setArguments(bundle);
                    transaction.replace(R.id.frame, transferToOtherBanks);
                }

                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        rl_to_other_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other-bank bundle, this one carries no balance, only the account
                // number and name.
                Bundle bundle = new Bundle();
                bundle.putString("AccountNumber",from_accountNumber);
                bundle.putString("AccountName",from_AccountName);

                TransferOtherCustomerFragment transferToOtherCustomer = new TransferOtherCustomerFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transferToOtherCustomer.setArguments(bundle);
                transaction.replace(R.id.frame, transferToOtherCustomer);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        return v;
    }
}
