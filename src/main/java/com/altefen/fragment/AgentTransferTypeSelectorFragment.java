/*
 * Shows the agent's menu of transaction tiles, and each tile replaces the content of R.id.frame
 * with its screen and adds that change to the back stack so Back returns to this menu. setUpTiles
 * attaches the click handlers and hides tiles based on client settings and whether an agent is
 * logged in. The combined airtime and bill-payment tile does not navigate; it swaps the first tile
 * panel for a second one holding the separate airtime and bill-payment tiles. onCreateView also
 * calls getAuthorization with the current timestamp and fills the transfer-to-other-customers
 * label with a shortened bank name.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.tools.Utils;

public class AgentTransferTypeSelectorFragment extends BaseFragment {

    private AltefenPref altefenPref;
    ProgressBar pb_icon,progress;
    TextView tv_transfer_to_other_customer;
    /**
     * The two panels of tiles: rl_agency_bank2 is shown first and rl_agency_bank3 replaces it when
     * the airtime and bill-payment tile is tapped.
     */
    RelativeLayout rl_agency_bank2, rl_agency_bank3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.agent_transfer_type_selector_fragment, container,  false);


        initRestClient();

        altefenPref = new AltefenPref(getActivity());

        rl_agency_bank2 = (RelativeLayout) v.findViewById(R.id.rl_agency_bank2);
        rl_agency_bank3 = (RelativeLayout) v.findViewById(R.id.rl_agency_bank3);
        tv_transfer_to_other_customer = (TextView)v.findViewById(R.id.tv_transfer_to_other_customer);

        // Must run after altefenPref is assigned, because the visibility rules read it.
        setUpTiles(v);

        pb_icon = (ProgressBar)v.findViewById(R.id.img_icon);

        getAuthorization(Utils.getTimeStamp(), altefenPref);


        // Short form of the bank name for the "transfer to other customers" label
        String s = altefenPref.getBankName();
        String[] words=s.split("\\s+");
        String smallName="";
        // Names that start with this prefix get a fixed abbreviation instead of the first-word
        // rule.
        if (s.startsWith("Abia State University")){
            smallName = "ABSU";

        }else if (words[0] != null && words[0]!="") {
            // A first word longer than 15 characters is cut to 15 and ". " is added, so
            // "Greenfieldcooperative Bank" becomes "Greenfieldcoope. ".
            if (words[0].length()>15){
                smallName=words[0].substring(0, 15)+". ";
            }else {

                smallName = words[0];
            }
        }else {

            // Fallback takes up to 15 characters of the full name, with Math.min keeping substring
            // within bounds for shorter names.
            smallName=s.substring(0, Math.min(s.length(), 15))+". ";
        }

        tv_transfer_to_other_customer.setText(String.format(getString(R.string.label_transfer_other_customers),smallName));

        return v;
    }

    private void setUpTiles(View view) {
        RelativeLayout bDeposit = (RelativeLayout) view.findViewById(R.id.rl_deposit);
        bDeposit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("","");

                Fragment articleFrag = new AgentDepositFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame, articleFrag);
                ft.addToBackStack(null);
                ft.commit();

            }
        });


        RelativeLayout rl_withdrawal = (RelativeLayout) view.findViewById(R.id.rl_withdrawal);
        rl_withdrawal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("","");
                Fragment articleFrag = new AgentWithdrawalFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame, articleFrag);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        // Withdrawal is hidden only when both conditions hold, so non-agent logins always keep it.
        if (altefenPref.isLoginAgent() && altefenPref.getClientSetting().getDisableAgentWithdrawal()) {
            rl_withdrawal.setVisibility(View.GONE);

        }

        RelativeLayout rl_other_banks = (RelativeLayout) view.findViewById(R.id.rl_to_other_banks);
        rl_other_banks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("","");

                // Opens the name-validation screen with no arguments, while the other-customers
                // tile opens the same screen with forOtherBank set to false.
                Fragment articleFragment = new AgeTransOtherNameValidateFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, articleFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });





        // Either check alone hides the other-banks tile: a global outbound-transfer ban applies to
        // every login, the agent-specific ban only to agents.
        if (altefenPref.getClientSetting().getDisableOutBoundTransfer()) {
            rl_other_banks.setVisibility(View.GONE);
        }

        if (altefenPref.isLoginAgent() && altefenPref.getClientSetting().getDisableAgentOutBoundTransfer()) {
            rl_other_banks.setVisibility(View.GONE);
        }



        RelativeLayout rl_other_customers = (RelativeLayout) view.findViewById(R.id.rl_to_other_customers);
        rl_other_customers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("forOtherBank", false);

                Fragment articleFragment = new AgeTransOtherNameValidateFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                articleFragment.setArguments(bundle);
                transaction.replace(R.id.frame, articleFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        // Unlike the other-banks tile, this tile ignores the global outbound-transfer ban and is
        // hidden only for agents under the agent-specific ban.
        if (altefenPref.isLoginAgent()  && altefenPref.getClientSetting().getDisableAgentOutBoundTransfer()) {
            rl_other_customers.setVisibility(View.GONE);

        }


        RelativeLayout rl_airtime_bill_payment = (RelativeLayout)view.findViewById(R.id.rl_airtime_bill_payment);
        // Swaps panels rather than navigating, so Back from the second panel is not a back-stack
        // step.
        rl_airtime_bill_payment.setOnClickListener(v -> {

            rl_agency_bank2.setVisibility(View.GONE);
            rl_agency_bank3.setVisibility(View.VISIBLE);

        });

      // Hidden for agents, or when both airtime and bill payment are disabled; a non-agent with
      // only airtime disabled still sees it and then finds just bill payment on the second panel.
      if (altefenPref.isLoginAgent() || (altefenPref.getClientSetting().getDisableAirtime() && altefenPref.getClientSetting().getDisablePaybill())) {
            rl_airtime_bill_payment.setVisibility(View.GONE);

        }

        RelativeLayout bill_payment = (RelativeLayout) view.findViewById(R.id.rl_bill_payment);
        bill_payment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment articleFragment = new PayBillsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, articleFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        // Same rule as the airtime tile below, applied to the paybill setting.
        if (altefenPref.isLoginAgent() ||  altefenPref.getClientSetting().getDisablePaybill()) {
            bill_payment.setVisibility(View.GONE);

        }


        RelativeLayout rl_airtime = (RelativeLayout) view.findViewById(R.id.rl_airtime);
        rl_airtime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment articleFragment = new AirTimeFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, articleFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        if (altefenPref.isLoginAgent() || altefenPref.getClientSetting().getDisableAirtime()) {
            rl_airtime.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view in the
        // activity has focus.
        if(getActivity().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

}
