/*
 * Drives the agent dashboard under Robolectric against a stub server that each test starts fresh
 * and tearDown stops. Each test signs the agent in through AgentHost.signIn, then taps tiles,
 * drawer links and Back, and checks which fragment the dashboard's frame holds after each step
 * through AgentHost.screen.
 */
package com.altefen.agent;

import static com.altefen.AppHost.*;
import static com.altefen.agent.AgentHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altefen.R;
import com.altefen.activity.AgentDashboardActivity;
import com.altefen.fragment.AgentDashboardFragment;
import com.altefen.fragment.AgentLoanApplicationFragment;
import com.altefen.fragment.AgentTransferTypeSelectorFragment;
import com.altefen.fragment.NewAccountConfirmationFragment;
import com.altefen.fragment.NewAccountOpenDepositFragment;
import com.altefen.fragment.OfferingSelectorFragment;
import com.altefen.fragment.SearchViewAccountFragment;
import com.altefen.fragment.TransactionHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgentDashboardTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void tilesOpenTheAgentScreensAndBackReturnsHome() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        // The expected texts end in a newline, as screenText returns them; the bank name is the
        // one signIn copies from the server's state into preferences.
        assertEquals("Altefen Microfinance Bank\n", screenText(agent.findViewById(R.id.bank_name)));
        assertEquals("Musa I.\n", screenText(agent.findViewById(R.id.tv_login_fullname)));
        assertEquals("Agency Banking", agent.getTitle().toString());

        // The two arrays are parallel: the tile at index i must open the fragment class at index
        // i, so a new tile needs its screen added at the same position.
        int[] tiles = {R.id.rl_new_account, R.id.rl_transactions, R.id.rl_loan, R.id.rl_account_search, R.id.rl_my_transactions};
        Class<?>[] screens = {OfferingSelectorFragment.class, AgentTransferTypeSelectorFragment.class,
                AgentLoanApplicationFragment.class, SearchViewAccountFragment.class, TransactionHistoryFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            tapOn(agent, tiles[i]);
            // The screen's simple class name is the assertion message, so a failure names the
            // screen that did not open.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen(agent)));
            // Back must land on the dashboard again each time, because field() looks ids up in
            // whatever screen the frame holds, and the next tile would otherwise not be found.
            agent.onBackPressed();
            assertTrue(screen(agent) instanceof AgentDashboardFragment);
        }
    }

    @Test
    public void backFromTheOpeningDepositReturnsToTheConfirmation() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_new_account);
        newCustomerForm(agent, "Savings Account", "Ngozi");
        // The first Continue leaves the filled customer form for the confirmation, and the second
        // opens the opening deposit, the point where AgentHost.openingDeposit begins.
        tapOn(agent, R.id.bt_continue);
        tapOn(agent, R.id.bt_continue);
        assertTrue(screen(agent) instanceof NewAccountOpenDepositFragment);
        agent.onBackPressed();
        assertTrue(screen(agent) instanceof NewAccountConfirmationFragment);
    }

    @Test
    public void drawerHomeAndAgencyBankingShowTheDashboardAndLogoutCloses() throws Exception {
        AgentDashboardActivity agent = signIn(server);
        tapOn(agent, R.id.rl_account_search);
        // Home and Agency Banking are each tried from a different screen, so each must visibly
        // swap that screen for the dashboard.
        drawer(agent, R.id.lnk_home);
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
        tapOn(agent, R.id.rl_loan);
        drawer(agent, R.id.agency_banking);
        assertTrue(screen(agent) instanceof AgentDashboardFragment);
        // Logout from the drawer has to finish the activity itself.
        drawer(agent, R.id.logout);
        assertTrue(agent.isFinishing());
    }
}
