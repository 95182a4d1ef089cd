/*
 * Plays whole pass-and-play games on one device through the real screens. openCreator seats the
 * named players, toTable picks the Open Face variation and builds the table, and playRound rigs
 * each seat's deck from PLAN before Deal so that every round scores the same. A round deals, sets
 * each starting hand through the set-hand screen, then draws and drags one card per turn until it
 * ends; playToGameOver repeats rounds and presses Continue. The table's controller lives in a
 * field because setHand passes it on, and idle advances the main looper by hand after each click.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.draganddrop.DragLayer;
import com.telroro.chinesepoker.ui.fragments.PreferenceFragment;
import com.telroro.chinesepoker.ui.widgets.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Pass and play on one device: the game creator, the variation picker and the table, driven
 * through their views. The shuffle is replaced, seat by seat, with the cards of PLAN so that the
 * scores are known; each seat places every card on the row PLAN gives it (3 top, 5 middle, 5
 * bottom).
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityOfflineTest {

    /** Ann: JJ / trips / flush. Bob: 99 over 88, misset. Cy: 44 / KK / AA. */
    private static final String[] PLAN = {
            "Js Jh 2c 7s 7h 7d 4c 3d Ah Th 8h 6h 5h",
            "9s 9h 3c 8s 8d 5c 4d 2s Ts Td Tc 2h 2d",
            "4s 4h 3s Kc Kd 6d 5d 3h Ac Ad Qd Jd 9c" };
    /**
     * Seat index to section id, used for both the creator's seats and the table's; seat 0 is top
     * left.
     */
    private static final int[] SECTIONS = { R.id.game_top_left, R.id.game_top_right,
            R.id.game_bottom_right, R.id.game_bottom_left };
    /**
     * rowOf maps a card's index in its PLAN line onto these: 0 to 2 top, 3 to 7 middle, 8 to 12
     * bottom.
     */
    private static final int[] ROWS = { R.id.top_hand, R.id.middle_hand, R.id.bottom_hand };

    /**
     * Built by toTable and rebuilt by the restore test; setHand passes it to TableSteps.
     */
    private ActivityController<GameActivity> table;

    @Before
    public void setUp() {
        TestServer.reset();
        // Sets DatabaseManager's static mInstance field to null through reflection, so an earlier
        // test's instance is not carried over.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
    }

    @Test
    public void passAndPlayScoresEveryRoundUntilGameOver() {
        GameCreatorActivity creator = openCreator("Ann", "Dee", "Bob", "Cy");
        // With four players every seat is taken, so no seat still offers an add button.
        for (int id : SECTIONS) {
            assertEquals(View.GONE, creator.findViewById(id).findViewById(R.id.btn_add_player)
                    .getVisibility());
        }
        // Removing the second player moves Bob into the top-right seat, so Ann, Bob and Cy hold
        // seats 0 to 2, matching the first three lines of PLAN.
        creator.findViewById(R.id.game_top_right).findViewById(R.id.btn_remove_player).performClick();
        assertEquals("Bob", text(creator.findViewById(R.id.game_top_right), R.id.player_name));
        GameActivity game = toTable(creator);

        playRound(game);
        // Ann wins every line against both, with royalties JJ 6, trips 2 and flush 4 from each.
        View ann = section(game, 0);
        assertEquals("36", text(ann, R.id.round_chip));
        assertEquals("6", text(ann, R.id.black_chip));
        assertEquals("2", text(ann, R.id.top_blue_chip));
        assertEquals("12", text(ann, R.id.top_green_chip));
        assertEquals("4", text(ann, R.id.middle_green_chip));
        assertEquals("8", text(ann, R.id.bottom_green_chip));
        // Ann's 36 is 18 won from each opponent, the same 18 the two-player test sees against Bob;
        // Bob's 24 and Cy's 12 are the other side, so the round sums to zero.
        assertEquals("Misset", text(section(game, 1), R.id.misset_surrender_button));
        assertEquals("24", text(section(game, 1), R.id.round_chip));
        assertEquals("12", text(section(game, 2), R.id.round_chip));
        assertEquals("Continue", text(game.findViewById(R.id.btn_continue), 0));

        game.findViewById(R.id.btn_continue).performClick();
        idle(3000);
        // Nine more rounds after the first make the ten that getNumberOfRounds reports.
        playToGameOver(game, 9);
        assertEquals(10, GameManager.getInstance().getNumberOfRounds());
        // Ten identical rounds of 36, -24 and -12 give 360, -240 and -120.
        assertEquals("360", text(section(game, 0), R.id.points_counter));
        assertEquals("-240", text(section(game, 1), R.id.points_counter));
        assertEquals("-120", text(section(game, 2), R.id.points_counter));
    }

    @Test
    public void continuePlayingScoresTheNewGameThenQuit() {
        GameActivity game = toTable(openCreator("Ann", "Bob"));
        // Only the two seated players show; the other seats stay hidden.
        for (int seat = 0; seat < SECTIONS.length; seat++) {
            // Unused seats are INVISIBLE rather than GONE, so they keep their place in the layout.
            assertEquals(seat < 2 ? View.VISIBLE : View.INVISIBLE,
                    section(game, seat).getVisibility());
        }
        playToGameOver(game, 10);
        // Ten rounds at 18 each give 180.
        assertEquals("180", text(section(game, 0), R.id.points_counter));

        game.findViewById(R.id.btn_continue_playing).performClick();
        idle(3000);
        playRound(game);
        assertEquals("18", text(section(game, 0), R.id.round_chip));
        // After Continue playing the totals restart from zero: the first round's 18 is Ann's whole
        // total, and Bob's is its negative.
        assertEquals("18", text(section(game, 0), R.id.points_counter));
        assertEquals("-18", text(section(game, 1), R.id.points_counter));

        game.findViewById(R.id.btn_continue).performClick();
        idle(3000);
        playToGameOver(game, 9);
        // Offline, quitting navigates up to the hub (a step Robolectric does not carry out) and
        // drops the game.
        game.findViewById(R.id.btn_quit).performClick();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.btns_game_over).getVisibility());
        // Quit hides the game-over buttons and leaves no game manager.
        assertTrue(GameManager.isInstanceNull());
    }

    @Test
    public void theTableComesBackAfterItsProcessWasLost() {
        GameActivity game = toTable(openCreator("Ann", "Bob"));
        Bundle saved = new Bundle();
        // Runs the table through pause, save, stop and destroy, keeping what it saved in the
        // bundle.
        table.pause().saveInstanceState(saved).stop().destroy();
        // The system ends the process in the background: the game manager goes with it.
        GameManager.clearInstance();
        // Rebuilt from the same intent and bundle with no game manager, the table has to restore
        // both players in their order and wait at Deal.
        table = Robolectric.buildActivity(GameActivity.class, game.getIntent()).setup(saved);
        idle(2000);
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(GameManager.getInstance().getPlayer(0).name,
                GameManager.getInstance().getPlayer(1).name));
        assertEquals("Ann", text(section(table.get(), 0), R.id.player_name));
        assertEquals("Deal", text(section(table.get(), 0), R.id.btn_deal_set));
    }

    @Test
    public void tableMenu() {
        GameActivity game = toTable(openCreator("Ann", "Bob"));
        ListView menu = openMenu(game);
        // Offline the menu has exactly two entries.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Variations", menu.getAdapter().getItem(0).toString());
        assertEquals("End game", menu.getAdapter().getItem(1).toString());

        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) rules.getSupportFragmentManager()
                .findFragmentById(R.id.preference_fragment);
        EditTextPreference name = (EditTextPreference) fragment.findPreference("preferences_name");
        assertEquals("Open Face", name.getText());
        // The rules screen opened from the table shows the running variation's name in a disabled
        // field.
        assertFalse(name.isEnabled());

        menu = openMenu(game);
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to end this game?", shadowOf(dialog).getMessage());
        // The negative answer leaves the game manager in place; the positive answer to the same
        // question, reached through Back, clears it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(GameManager.isInstanceNull());

        // Continue later is Back offline: the same question, and OK closes the table.
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(GameManager.isInstanceNull());
    }

    /**
     * The pass-and-play creator as the hub opens it, a player added on each free seat; OK stays
     * off while the name is empty, Ready from the second player.
     */
    private static GameCreatorActivity openCreator(String... names) {
        // Starts with no game manager and an empty intent, as the hub opens the creator.
        GameManager.clearInstance();
        GameCreatorActivity creator = Robolectric.buildActivity(GameCreatorActivity.class,
                new Intent()).setup().get();
        for (int player = 0; player < names.length; player++) {
            View add = null;
            // Takes the first seat in SECTIONS order that is visible and still shows its add
            // button.
            for (int id : SECTIONS) {
                View seat = creator.findViewById(id);
                if (seat.getVisibility() == View.VISIBLE
                        && seat.findViewById(R.id.btn_add_player).getVisibility() == View.VISIBLE) {
                    add = seat.findViewById(R.id.btn_add_player);
                    break;
                }
            }
            add.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = (EditText) shadowOf(dialog).getView();
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Typing and then clearing the name fires a text change, so OK is checked disabled
            // after the field has become empty, not only in its initial state.
            input.setText("x");
            input.setText("");
            assertFalse(ok.isEnabled());
            input.setText(names[player]);
            ok.performClick();
            idle(0);
            // Ready is false after the first name and true from the second on.
            assertEquals(player > 0, creator.findViewById(R.id.btn_ready).isEnabled());
        }
        return creator;
    }

    /** Ready, a variation picked from the list (the first, Open Face), then the table. */
    private GameActivity toTable(GameCreatorActivity creator) {
        creator.findViewById(R.id.btn_ready).performClick();
        GameCreatorVariationsActivity variations = Robolectric.buildActivity(
                GameCreatorVariationsActivity.class,
                shadowOf(creator).getNextStartedActivity()).setup().get();
        idle(0);
        ListView list = (ListView) variations.findViewById(android.R.id.list);
        assertEquals("Open Face", ((RuleConfiguration) list.getItemAtPosition(0)).name);
        assertEquals("Standard Chinese", ((RuleConfiguration) list.getItemAtPosition(1)).name);
        // Start stays disabled until a variation is clicked.
        assertFalse(variations.findViewById(R.id.btn_start).isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        variations.findViewById(R.id.btn_start).performClick();
        table = Robolectric.buildActivity(GameActivity.class,
                shadowOf(variations).getNextStartedActivity()).setup();
        idle(2000);
        return table.get();
    }

    private static ListView openMenu(GameActivity game) {
        // The table's close button opens the menu as an alert dialog; its list is returned.
        game.findViewById(R.id.btn_close).performClick();
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    /** Plays the rounds left, pressing Continue after each; after the last it reads Game over. */
    private void playToGameOver(GameActivity game, int rounds) {
        for (int round = 1; round <= rounds; round++) {
            playRound(game);
            // Only the last round reads Game over; the game-over buttons are checked after that
            // last Continue click.
            assertEquals(round == rounds ? "Game over" : "Continue",
                    text(game.findViewById(R.id.btn_continue), 0));
            game.findViewById(R.id.btn_continue).performClick();
            idle(3000);
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.btns_game_over).getVisibility());
    }

    /** Deals, sets each starting hand, then draws and places until the round is scored. */
    private void playRound(GameActivity game) {
        // Decks are rigged on the current round before Deal is clicked, hand i from PLAN[i], so
        // the deal uses the planned cards.
        Round round = GameManager.getInstance().getLastRound();
        for (int seat = 0; seat < round.getHands().size(); seat++) {
            rig(round.getHands().get(seat), PLAN[seat]);
        }
        // Deal is pressed on the dealer's seat, read from the round rather than fixed.
        Button deal = (Button) section(game, round.dealerPosition).findViewById(R.id.btn_deal_set);
        assertEquals("Deal", deal.getText().toString());
        deal.performClick();
        idle(5000);
        // Turns follow round.currentPlayer until round.hasEnded; a visible Set button means the
        // hand is set, otherwise one card is drawn. Three seats need 3 sets and 3 × 8 draws (13
        // cards minus 5 dealt), 27 turns, and two seats need 18, so the 30-turn bound only stops a
        // round that never ends.
        for (int turn = 0; !round.hasEnded; turn++) {
            assertTrue(turn < 30);
            DragLayer seat = section(game, round.currentPlayer);
            String plan = PLAN[round.currentPlayer];
            View setButton = seat.findViewById(R.id.btn_deal_set);
            if (setButton.getVisibility() == View.VISIBLE) {
                setHand(game, setButton, plan);
            } else {
                View draw = seat.findViewById(R.id.btn_draw);
                // The draw button's tag gives its state: R.id.btn_draw before drawing,
                // R.id.btn_done once the card is placed, so the same button is clicked twice per
                // turn.
                assertEquals(R.id.btn_draw, draw.getTag());
                draw.performClick();
                idle(1000);
                CardView card = (CardView) seat.findViewById(R.id.card);
                // The drawn card is found by its id in the seat and dragged to the row its PLAN
                // line gives it.
                TableSteps.drag(card, seat.findViewById(rowOf(plan, card.getValue())));
                assertEquals(R.id.btn_done, draw.getTag());
                draw.performClick();
                idle(0);
            }
        }
    }

    /** SetHandActivity, started for a result: every dealt card dragged onto its row, then OK. */
    private void setHand(GameActivity game, View setButton, final String plan) {
        assertEquals("Set", ((Button) setButton).getText().toString());
        setButton.performClick();
        TableSteps.setHand(table, new TableSteps.RowChooser() {
            @Override
            public int rowFor(int placed, CardView card) {
                // The row depends on the card alone; the count of cards placed is not used.
                return rowOf(plan, card.getValue());
            }
        });
        idle(0);
    }

    private static int rowOf(String plan, Card card) {
        // indexOf compares with equals against cards rebuilt from the plan; for example Ann's Th
        // is at index 9 and goes to the bottom row, and a card missing from the seat's line fails
        // the assertion.
        int index = cards(plan).indexOf(card);
        assertTrue(index >= 0);
        return ROWS[index < 3 ? 0 : index < 8 ? 1 : 2];
    }

    /** The seat's 13 cards: the first five are dealt, the others drawn in plan order. */
    private static void rig(Hand hand, String plan) {
        List<Card> cards = cards(plan);
        hand.getDeckCards().clear();
        hand.getDeckCards().addAll(cards.subList(0, 5));
        // Appending indexes 12 down to 5 puts the plan's sixth card last: Ann's deck becomes Js Jh
        // 2c 7s 7h, then 5h 6h 8h Th Ah 3d 4c 7d.
        for (int i = 12; i >= 5; i--) {
            hand.getDeckCards().add(cards.get(i));
        }
    }

    private static List<Card> cards(String plan) {
        String[] names = plan.split(" ");
        Card[] cards = new Card[names.length];
        for (int i = 0; i < names.length; i++) {
            cards[i] = new Card(GameManager.getInstance().game, null);
            // Rank is the letter's index in the rank string plus 2: '2' gives 2, 'T' gives 10, 'A'
            // gives 14.
            cards[i].value = "23456789TJQKA".indexOf(names[i].charAt(0)) + 2;
            // The suit letter's position in "dchs" picks the CardType constant at that position,
            // so the mapping follows the enum's declaration order.
            cards[i].type = Card.CardType.values()["dchs".indexOf(names[i].charAt(1))];
        }
        return Arrays.asList(cards);
    }

    private static DragLayer section(GameActivity game, int seat) {
        return (DragLayer) game.findViewById(SECTIONS[seat]);
    }

    private static String text(View parent, int id) {
        // id 0 means the parent itself is the TextView, as for the Continue button.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
