/*
 * Drives the offline GameActivity under Robolectric through three rule variations, with the
 * GameManager singleton as the state that every step reads and changes. dealtTable seeds that
 * singleton with rules and players before the activity is built, then deals from seat 0.
 * openSetHand and returnResult carry each turn over to SetHandActivity and bring its result code
 * back to the table. idle advances the main looper after each tap or drag so that posted UI work
 * runs before the next assertion. The Fantasy Land tests instead build a finished one-round deal
 * with round and open the table at seat 0's last draw.
 */
package com.telroro.chinesepoker.ui;

import static com.telroro.chinesepoker.evaluator.HandEvaluatorTest.card;
import static com.telroro.chinesepoker.evaluator.HandEvaluatorTest.round;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.widgets.BaseGameSectionLayout.GameSectionLayoutState;
import com.telroro.chinesepoker.ui.widgets.CardRow;
import com.telroro.chinesepoker.ui.widgets.GameSectionLayout;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The variations as the offline table applies them: passed cards, surrender from the set screen,
 * and Fantasy Land, which only a bought feature opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityVariationsTest {

    /**
     * Maps a seat index to its section view: seat 0 is top left, 1 top right, 2 bottom right; a
     * seat past 2 makes section throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] SECTIONS = { R.id.game_top_left, R.id.game_top_right,
            R.id.game_bottom_right };

    /**
     * The shared GameManager instance, kept so the assertions read the same game the table plays.
     */
    private GameManager manager;
    private GameActivity table;
    /**
     * Set only by drawTheLastCard, so that a test can pause and resume that same table.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        TestServer.reset();
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within three seconds of fake time, so delayed
        // handlers and animations finish before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void dragAndIdle(View from, View to) {
        TableSteps.drag(from, to);
        idle();
    }

    /** The offline table as the game creator opens it, dealt by seat 0. */
    private void dealtTable(RuleConfiguration rules, String... names) {
        manager = GameManager.getInstance();
        // Rules and players go into the shared game before the activity is built, so they are in
        // place when the table is set up.
        manager.game.ruleConfiguration = rules;
        for (String name : names) {
            manager.createNewPlayer(name);
        }
        // Follows the number of names, for example 3 for Ann, Bob and Cid.
        manager.game.initialNumberOfPlayers = names.length;
        table = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        // Seat 0 is the dealer, so its button deals; the two extra idles give six seconds of
        // looper time before the first seat to act is read.
        dealSetButton(0).performClick();
        idle();
        idle();
    }

    private GameSectionLayout section(int seat) {
        return (GameSectionLayout) table.findViewById(SECTIONS[seat]);
    }

    private Button dealSetButton(int seat) {
        return (Button) section(seat).findViewById(R.id.btn_deal_set);
    }

    /** Taps Set or Pass of the seat to play and opens the screen it starts. */
    private SetHandActivity openSetHand(String label) {
        // The seat is read from the last round, so the label check and the click hit whoever is to
        // act, showing "Pass" while cards are being passed and "Set" afterwards.
        int seat = manager.getLastRound().currentPlayer;
        assertEquals(label, dealSetButton(seat).getText().toString());
        dealSetButton(seat).performClick();
        // Takes the intent the tap started and builds the set screen from it, so that screen gets
        // the same extras the table sent.
        Intent intent = shadowOf(table).getNextStartedActivity();
        SetHandActivity setHand = Robolectric.buildActivity(SetHandActivity.class, intent).setup().get();
        idle();
        return setHand;
    }

    private void returnResult(SetHandActivity setHand) {
        // The set screen must already be finishing after OK or Surrender; only its result code
        // reaches the table, with null data, and the pass test shows the choice is already in
        // GameManager once OK is clicked.
        assertTrue(setHand.isFinishing());
        shadowOf(table).receiveResult(setHand.getIntent(), shadowOf(setHand).getResultCode(), null);
        idle();
        idle();
    }

    /** Places the five cards: three on top, two in the middle, then OK. */
    private void setHand(SetHandActivity setHand) {
        ViewGroup unassigned = (ViewGroup) setHand.findViewById(R.id.unassigned_cards);
        // Child 0 is always taken because a placed card leaves the unassigned row; i = 0, 1, 2 go
        // to the top row and i = 3, 4 to the middle.
        for (int i = 0; i < 5; i++) {
            dragAndIdle(unassigned.getChildAt(0), setHand.findViewById(i < 3 ? R.id.top_hand : R.id.middle_hand));
        }
        setHand.findViewById(R.id.btn_set_hand_ok).performClick();
        returnResult(setHand);
    }

    @Test
    public void passedCardsGoToThePreviousSeat() {
        RuleConfiguration rules = new RuleConfiguration();
        // Each seat must pass exactly two cards.
        rules.numberOfPassedCards = 2;
        dealtTable(rules, "Ann", "Bob", "Cid");
        List<Card> passed = new ArrayList<Card>(); // seat 1's two, seat 2's, then seat 0's
        // Seats 1, 2, then the dealer choose two cards each.
        for (int seat : new int[] { 1, 2, 0 }) {
            // The passing order is seat 1, then seat 2, then the dealer.
            assertEquals(seat, manager.getLastRound().currentPlayer);
            SetHandActivity setHand = openSetHand("Pass");
            ViewGroup unassigned = (ViewGroup) setHand.findViewById(R.id.unassigned_cards);
            View passedBox = setHand.findViewById(R.id.passed_cards);
            View ok = setHand.findViewById(R.id.btn_set_hand_ok);
            dragAndIdle(unassigned.getChildAt(0), passedBox);
            // OK stays disabled until exactly two cards sit in the passed box.
            assertFalse(ok.isEnabled());
            dragAndIdle(unassigned.getChildAt(0), passedBox);
            assertTrue(ok.isEnabled());
            // A third card is refused.
            dragAndIdle(unassigned.getChildAt(0), passedBox);
            // Five dealt, two passed, three left: the refused third card stays among the
            // unassigned ones.
            assertEquals(3, unassigned.getChildCount());
            ok.performClick();
            // The choice is stored on the seat's hand when OK is clicked, before the table
            // receives the result.
            assertEquals(2, manager.getPlayerHand(seat).getPassedCards().size());
            passed.addAll(manager.getPlayerHand(seat).getPassedCards());
            returnResult(setHand);
            if (seat == 1) {
                // Saved while seat 1's two wait to be passed, the game loads back with them.
                DatabaseManager.init(table);
                // Saves the game and loads it back through the database while seat 1's cards still
                // wait to be passed.
                DatabaseManager.getInstance().createOrUpdateGame(manager.game);
                Game saved = DatabaseManager.getInstance().loadGame(manager.game.id);
                assertEquals(passed, saved.getLastRound().getHandForPlayer(1).getPassedCards());
                // No game is stored under the next id.
                assertNull(DatabaseManager.getInstance().loadGame(manager.game.id + 1));
            }
        }
        // The swap runs once the dealer, the last to pass, has chosen.
        assertTrue(manager.getLastRound().swapExecuted);
        // Each seat holds its three kept cards and the two of the seat after it.
        for (int seat = 0; seat < 3; seat++) {
            List<Card> hand = manager.getPlayerHand(seat).getUnassignedCards();
            assertEquals(5, hand.size());
            // With passed holding seat 1's, seat 2's and then seat 0's cards, seat 0 must hold
            // passed[0..1] (seat 1's), seat 1 passed[2..3] (seat 2's) and seat 2 passed[4..5] (the
            // dealer's).
            assertTrue(hand.containsAll(passed.subList(2 * seat, 2 * seat + 2)));
            // The passed lists are emptied once the cards have moved.
            assertTrue(manager.getPlayerHand(seat).getPassedCards().isEmpty());
        }
        // Seat 1 sets next, from five cards, and may not surrender under these rules.
        assertEquals(1, manager.getLastRound().currentPlayer);
        SetHandActivity setHand = openSetHand("Set");
        assertEquals(5, ((ViewGroup) setHand.findViewById(R.id.unassigned_cards)).getChildCount());
        // Surrender is not enabled in these rules, so its button is hidden.
        assertEquals(View.GONE, setHand.findViewById(R.id.btn_set_hand_surrender).getVisibility());
    }

    @Test
    public void surrenderFromTheSetScreen() {
        RuleConfiguration rules = new RuleConfiguration();
        // Surrender is enabled and worth 2 points; the points themselves are not checked here.
        rules.surrenderAllowed = true;
        rules.surrenderPoints = 2;
        dealtTable(rules, "Ann", "Bob", "Cid");
        SetHandActivity setHand = openSetHand("Set");
        View surrender = setHand.findViewById(R.id.btn_set_hand_surrender);
        assertEquals(View.VISIBLE, surrender.getVisibility());
        surrender.performClick();
        // Surrender closes the set screen with result code 1, which returnResult hands on to the
        // table.
        assertEquals(1, shadowOf(setHand).getResultCode());
        returnResult(setHand);

        // Seat 1 acted first, so its hand is the one marked surrendered and its section shows the
        // label.
        assertTrue(manager.getPlayerHand(1).isSurrendered);
        TextView label = (TextView) section(1).findViewById(R.id.misset_surrender_button);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Surrendered", label.getText().toString());

        // Seat 2 and the dealer set; the draws then skip the surrendered seat.
        setHand(openSetHand("Set"));
        setHand(openSetHand("Set"));
        // After the dealer the turn goes to seat 2, in the draw state, and seat 1 is passed over.
        assertEquals(2, manager.getLastRound().currentPlayer);
        assertEquals(GameSectionLayoutState.GameSectionLayoutStateDrawCard, section(2).getActivityState());
    }

    /** Seat 0 draws its last card, K♣, onto a top row of Q♥ Q♦; seat 1 has set all 13. */
    private void drawTheLastCard() {
        RuleConfiguration rules = new RuleConfiguration();
        // With a single round, this deal is the game's last round.
        rules.rounds = 1;
        // HandEvaluatorTest.round builds the deal from seat 0's top, middle and bottom rows, then
        // seat 1's; seat 0's top row has two cards, which leaves one slot for the draw.
        round(rules, "Qh Qd", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h",
                "As Kd 3c", "Jc Js 8d 6s 4h", "Kh Ks 5d 5c 2d");
        manager = GameManager.getInstance();
        // Kc goes into seat 0's deck so that Draw hands it that card.
        manager.getPlayerHand(0).getDeckCards().add(card("Kc"));
        // Player states are stored as ordinals: seat 0 is to draw, and seat 1 shows as waiting on
        // a remote player.
        manager.getPlayer(0).state = GameSectionLayoutState.GameSectionLayoutStateDrawCard.ordinal();
        manager.getPlayer(1).state = GameSectionLayoutState.GameSectionLayoutStateWaitingOnRemotePlayer.ordinal();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        table = controller.get();
        idle();
        section(0).findViewById(R.id.btn_draw).performClick();
        idle();
        // The drawn card's view is dragged onto seat 0's top row, which then holds three cards.
        dragAndIdle(section(0).findViewById(R.id.card), section(0).findViewById(R.id.top_hand));
        assertEquals(3, ((CardRow) section(0).findViewById(R.id.top_hand)).getCardList().size());
    }

    private void done() {
        // The same draw button is clicked a second time as Done once the drawn card is placed.
        section(0).findViewById(R.id.btn_draw).performClick();
        idle();
    }

    private String continueText() {
        return ((TextView) table.findViewById(R.id.btn_continue)).getText().toString();
    }

    @Test
    public void fantasyLandStaysLockedUnlessBought() {
        drawTheLastCard();
        done();
        // Without the bought preference, Done shows the Fantasy Land offer instead of ending the
        // round.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fantasy Land", shadowOf(offer).getTitle().toString());
        // OK opens the store and leaves the turn where it is.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(InAppProductsActivity.class.getName(),
                shadowOf(table).getNextStartedActivity().getComponent().getClassName());
        assertFalse(manager.getLastRound().hasEnded);

        // Back at the table, unpaid: Done offers it again, and Cancel ends the round without it.
        controller.pause().resume();
        idle();
        done();
        offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(manager.getLastRound().hasEnded);
        // The drawn Kc lands in the top row's third slot, index 2, and is flagged as the last card
        // played.
        Card drawn = manager.getPlayerHand(0).getTopCards().get(2);
        assertEquals(card("Kc"), drawn);
        assertTrue(drawn.isLastCardPlayed);
        // Cancel ends the round with seat 0 outside Fantasy Land, so no indicator shows and the
        // one-round game is over.
        assertFalse(manager.getPlayer(0).isInFantasyLand());
        assertEquals(View.GONE, table.findViewById(R.id.top_left_fantasyland).getVisibility());
        assertEquals("Game over", continueText());
    }

    @Test
    public void fantasyLandOnceBought() {
        // As the store saves a bought feature.
        SystemPreferencesHelper.savePreference(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.key.preferences_fantasyland), true);
        drawTheLastCard();
        // Clears dialogs recorded earlier, so the null check only sees a dialog shown by Done.
        ShadowAlertDialog.reset();
        done();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(manager.getLastRound().hasEnded);
        assertTrue(manager.getPlayer(0).isInFantasyLand());
        assertEquals(View.VISIBLE, table.findViewById(R.id.top_left_fantasyland).getVisibility());
        // Fantasy Land plays on past the last round, with the same dealer and 13 cards.
        assertEquals("Continue", continueText());
        table.findViewById(R.id.btn_continue).performClick();
        idle();
        // A second round exists even though rules.rounds is 1, and the dealer stays at seat 0.
        assertEquals(2, manager.getLastRound().number);
        assertEquals(0, manager.getLastRound().dealerPosition);
        dealSetButton(0).performClick();
        idle();
        // Seat 0 in Fantasy Land is dealt 13 cards, seat 1 the same 5 as before.
        assertEquals(13, manager.getPlayerHand(0).getUnassignedCards().size());
        assertEquals(5, manager.getPlayerHand(1).getUnassignedCards().size());
    }
}
