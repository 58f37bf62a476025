package com.altefen.fragment;

/**
 * The agent's home screen. (Scaffold: filled by the agent work.)
 */
public class AgentDashboardFragment extends BaseFragment {
}
