/*
 * Each tile's click handler builds a fresh fragment and passes it to open. open puts that fragment
 * in place of the current one in the host's frame. The title is set every time the view is
 * created, so it is shown again after Back.
 */
package com.altefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;

/**
 * The agent's home screen: one tile for each agent screen, each opened in the host's frame with a
 * back stack entry, so Back returns here.
 */
public class AgentDashboardFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agent_dashboard_fragment, container, false);

        v.findViewById(R.id.rl_new_account).setOnClickListener(view -> open(new OfferingSelectorFragment()));
        v.findViewById(R.id.rl_transactions).setOnClickListener(view -> open(new AgentTransferTypeSelectorFragment()));
        v.findViewById(R.id.rl_loan).setOnClickListener(view -> open(new AgentLoanApplicationFragment()));
        v.findViewById(R.id.rl_account_search).setOnClickListener(view -> open(new SearchViewAccountFragment()));
        v.findViewById(R.id.rl_my_transactions).setOnClickListener(view -> open(new TransactionHistoryFragment()));

        changeTitle(R.string.label_agency_banking);
        return v;
    }

    private void open(Fragment fragment) {
        // This uses the activity's fragment manager, not the child manager, so R.id.frame must be
        // in the host's layout and this fragment itself is replaced.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
