/*
 * Robolectric tests of the coin list, run through the real splash and menu by Flows. Backend
 * serves FULL_CONFIG and the three-element FEED at COIN_FEED, the address that coinurl plus userid
 * "u42" produces. The tests check the two complete rows with the progress dialog closed, the
 * response screen on a 404, and the row-tap rules shared with the spin list.
 */
package com.zentanor.spinsandcoin.spinmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

    @Before
    public void serveFeed() throws Exception {
        // Backend is started before any address is served.
        Backend.start();
        Backend.serve(Flows.COIN_FEED, 200, Flows.FEED);
    }

    private static CoinActivity open() throws Exception {
        return Flows.open(CoinActivity.class, R.id.btnCoin, Flows.FULL_CONFIG).get();
    }

    @Test
    public void listShowsEachCompleteRewardFromTheConfigsCoinFeed() throws Exception {
        CoinActivity coins = open();
        List<View> rows = Flows.rows(coins, R.id.coinList);

        // Two rows, not three, because FEED's middle element lacks cm_date.
        assertEquals(2, rows.size());
        assertEquals("25 Spins", Flows.text(rows.get(0), R.id.blogTitle));
        assertEquals("Dec 14", Flows.text(rows.get(0), R.id.blogDate));
        assertEquals("10:00", Flows.text(rows.get(0), R.id.blogTime));
        assertEquals("10 Spins", Flows.text(rows.get(1), R.id.blogTitle));
        // CoinActivity opens no other dialog, so the latest one is its progress dialog, which must
        // already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedFeedShowsTheResponseScreen() throws Exception {
        // Registers a 404 for the same address after the 200 from @Before; the test expects this
        // later answer to be the one served.
        Backend.serve(Flows.COIN_FEED, 404, "");
        CoinActivity coins = open();

        // Waits until the error callback's setContentView has removed the list from the window.
        Flows.waitFor(() -> coins.findViewById(R.id.coinList) == null);
        // Expects the response layout's first view under the content frame to be a TextView
        // showing the no_rewards string.
        TextView message = (TextView) ((ViewGroup) coins.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(coins.getString(R.string.no_rewards), message.getText().toString());
    }

    @Test
    public void rowTapsFollowTheSameRulesAsSpinRows() throws Exception {
        CoinActivity coins = open();
        Flows.checkRowTaps(coins, Flows.rows(coins, R.id.coinList));
    }
}
