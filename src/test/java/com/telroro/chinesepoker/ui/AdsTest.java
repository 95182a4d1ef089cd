/*
 * Drives the free edition's screens through Robolectric against the in-process server and watches
 * when InterstitialManager replaces its ad. The game test creates a two-player table, plays whole
 * rounds by dealing and setting hands, and presses continue between them. The lounge test signs in
 * and moves through the more-hands rows and the video screen. Time is advanced only by idling the
 * main looper, so delayed UI steps run only when idle is called.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.ads.InterstitialAd;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.InterstitialManager;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.draganddrop.DragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 18, the free edition's ads: interstitials asked for when a game is created and at their
 * rounds, the more-hands options and the video offer; the ad stand-ins never deliver an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Indexed by seat number: section(game, seat) and addPlayer both depend on this order.
     */
    private static final int[] SECTIONS = { R.id.game_top_left, R.id.game_top_right,
            R.id.game_bottom_right, R.id.game_bottom_left };

    /**
     * Set by toTable and read by TableSteps.setHand in playRound, so toTable must run before
     * playRound.
     */
    private ActivityController<GameActivity> table;

    /**
     * Clearing the static singletons lets each test start with a fresh database manager and ad
     * manager, since Robolectric runs the tests in one JVM.
     */
    @Before
    public void setUp() {
        TestServer.reset();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(InterstitialManager.class, "instance", null);
    }

    /**
     * Creating the game screen asks for an interstitial. Between rounds the ad object stays the
     * same after round 2 and is replaced when round 3 starts.
     */
    @Test
    public void interstitialsAreAskedForWhenAGameIsCreatedAndOnRoundsEndingInThree() {
        GameManager.clearInstance();
        GameCreatorActivity creator = Robolectric.buildActivity(GameCreatorActivity.class, new Intent())
                .setup().get();
        InterstitialManager ads = InterstitialManager.getInstance();
        assertNotNull(ads.interstitial);
        idle(0);
        assertFalse(ads.intersitialAvailable);
        addPlayer(creator, "Ann");
        addPlayer(creator, "Bob");
        GameActivity game = toTable(creator);

        playRound(game);
        InterstitialAd before = ads.interstitial;
        game.findViewById(R.id.btn_continue).performClick();
        // The 3 s idle lets the delayed steps after continue run, so the new round exists before
        // its number is read.
        idle(3000);
        assertEquals(2, GameManager.getInstance().getLastRound().number);
        // Moving to round 2 requests no new interstitial, so the same instance remains.
        assertSame(before, ads.interstitial);

        playRound(game);
        before = ads.interstitial;
        game.findViewById(R.id.btn_continue).performClick();
        idle(3000);
        assertEquals(3, GameManager.getInstance().getLastRound().number);
        // Moving to round 3 replaces the instance, which is how a new request shows here.
        assertNotSame(before, ads.interstitial);
        // No ad comes: the round goes on as before.
        idle(0);
        assertFalse(game.isFinishing());
        Button deal = (Button) section(game, GameManager.getInstance().getLastRound().dealerPosition)
                .findViewById(R.id.btn_deal_set);
        // The dealer's button offers to deal, so the round has gone on without an ad being shown.
        assertEquals(View.VISIBLE, deal.getVisibility());
        assertEquals(game.getString(R.string.game_deal), deal.getText().toString());
    }

    /**
     * Two accounts are registered, but only alice signs in; the video screen opens yet credits no
     * hands, so her hand bank stays at 0.
     */
    @Test
    public void moreHandsOffersTheVideoWhichGetsNoAdAndCreditsNothing() throws Exception {
        TestServer.register("alice", "secret1", null);
        TestServer.register("bob", "secret1", null);
        LoungeRoomActivity lounge = AppScreens.signedIn(LoungeRoomActivity.class, "alice", "secret1").get();
        // The rows are compared in order, by the ids their buttons carry as tags.
        assertEquals(List.of(R.id.btn_more_hands, R.id.btn_purchase_extras), extraFeatures(lounge));

        AppScreens.extraFeature(lounge, R.id.btn_more_hands).performClick();
        idle(0);
        // Pressing more hands swaps the first row for the video offer.
        assertEquals(List.of(R.id.btn_flurry, R.id.btn_purchase_extras), extraFeatures(lounge));
        AppScreens.extraFeature(lounge, R.id.btn_flurry).performClick();
        FlurryActivity video = Robolectric.buildActivity(FlurryActivity.class,
                shadowOf(lounge).getNextStartedActivity()).setup().visible().get();
        TestServer.settle();
        assertFalse(video.isFinishing());
        // settle waits until server events and app threads are done, so a credit would already
        // show here.
        assertEquals("0", AppScreens.handBankOf("alice"));

        lounge.onBackPressed();
        idle(0);
        // Back on the hub, the rows return to the starting pair.
        assertEquals(List.of(R.id.btn_more_hands, R.id.btn_purchase_extras), extraFeatures(lounge));
    }

    /** The hub's extra-features rows, as the ids their buttons carry. */
    private static List<Object> extraFeatures(LoungeRoomActivity lounge) {
        // The list sits inside the extra-features container under the standard list id.
        ListView list = (ListView) lounge.findViewById(R.id.extra_features_container).findViewById(android.R.id.list);
        List<Object> features = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so every position is
            // read even if it is off screen.
            features.add(list.getAdapter().getView(i, null, list).findViewById(R.id.btn_action).getTag());
        }
        return features;
    }

    /**
     * Fills the first section that is shown and still offers an add button, naming the player
     * through the dialog's text field.
     */
    private static void addPlayer(GameCreatorActivity creator, String name) {
        for (int id : SECTIONS) {
            View add = creator.findViewById(id).findViewById(R.id.btn_add_player);
            // A section must be visible and its add button visible too; a taken or hidden seat is
            // skipped.
            if (creator.findViewById(id).getVisibility() == View.VISIBLE && add.getVisibility() == View.VISIBLE) {
                add.performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) shadowOf(dialog).getView()).setText(name);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                return;
            }
        }
        // Reached only when every section is hidden or already taken.
        throw new AssertionError("No free seat");
    }

    /** Ready, the Standard Chinese variation (13 cards set at once), then the table. */
    private GameActivity toTable(GameCreatorActivity creator) {
        // Each screen change is read as the recorded next intent and built by hand.
        creator.findViewById(R.id.btn_ready).performClick();
        GameCreatorVariationsActivity variations = Robolectric.buildActivity(GameCreatorVariationsActivity.class,
                shadowOf(creator).getNextStartedActivity()).setup().get();
        idle(0);
        ListView list = (ListView) variations.findViewById(android.R.id.list);
        // Picks position 1 of the variations list, passing its child view, position and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        variations.findViewById(R.id.btn_start).performClick();
        // The controller is kept so TableSteps can drive the table later.
        table = Robolectric.buildActivity(GameActivity.class, shadowOf(variations).getNextStartedActivity()).setup();
        idle(2000);
        return table.get();
    }

    /** Deals, then each player sets the 13 cards: 3 on top, 5 in the middle, 5 at the bottom. */
    private void playRound(GameActivity game) {
        // The round is read once; its hasEnded flag ends the loop.
        Round round = GameManager.getInstance().getLastRound();
        section(game, round.dealerPosition).findViewById(R.id.btn_deal_set).performClick();
        idle(5000);
        // The dealer deals first. Then each current player opens its hand and sets it in order
        // until the round ends.
        for (int turn = 0; !round.hasEnded; turn++) {
            // Two seats need at most two turns, so a round that does not end fails here instead of
            // looping.
            assertTrue(turn < 2);
            section(game, round.currentPlayer).findViewById(R.id.btn_deal_set).performClick();
            TableSteps.setHand(table, TableSteps.IN_ORDER);
            idle(3000);
        }
    }

    /**
     * Seat sections are DragLayer views; the cast fails if a layout changes that type.
     */
    private static DragLayer section(GameActivity game, int seat) {
        return (DragLayer) game.findViewById(SECTIONS[seat]);
    }

    /**
     * Advances the main looper's clock by the given time, running every task due by then; 0 runs
     * only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
