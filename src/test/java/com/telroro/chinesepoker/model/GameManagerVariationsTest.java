/*
 * Checks the rule variations by building fixed rounds through the shared round helper, then
 * scoring them with a fresh HandEvaluator or reading the game that the helper leaves in the
 * GameManager singleton. Each case flips one RuleConfiguration flag and asserts the change against
 * a default configuration. The seat constants are complete three-row hands that qualify for
 * naturals or Fantasy Land. The seats helper flattens them into the one row list that round takes.
 */
package com.telroro.chinesepoker.model;

import static com.telroro.chinesepoker.evaluator.HandEvaluatorTest.cards;
import static com.telroro.chinesepoker.evaluator.HandEvaluatorTest.round;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telroro.chinesepoker.evaluator.HandEvaluator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rule variations where GameManager and HandEvaluator decide them: passed cards, surrender,
 * naturals, Fantasy Land, the deuce variation and only-higher royalty.
 */
public class GameManagerVariationsTest {

    /**
     * Each array holds the top, middle and bottom rows of one seat, in that order; the seats
     * helper relies on this order when it concatenates them.
     */
    private static final String[] SCOOPER = { "Qh Qd 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h" };
    private static final String[] DRAGON = { "4h 3d 2c", "9h 8d 7c 6s 5h", "Ah Kd Qc Js Th" };
    private static final String[] SIX_PAIRS = { "5h 5d 3c", "9c 9s 8c 8s Ks", "Jh Jd Tc Ts Kc" };
    private static final String[] NO_BROADWAY = { "7d 4s 2h", "8h 8d 6d 5c 3s", "9s 9d 9h 6c 6h" };

    /**
     * Concatenates whole seats in argument order, so seat i owns flattened rows 3i to 3i+2; an
     * empty string stands for an empty row.
     */
    private static String[] seats(String[]... seats) {
        ArrayList<String> rows = new ArrayList<String>();
        for (String[] seat : seats) {
            for (String row : seat) {
                rows.add(row);
            }
        }
        return rows.toArray(new String[0]);
    }

    /**
     * Reads the total of every seat from 0 up to seats - 1, so the count must not exceed the
     * number of hands the evaluator was built with.
     */
    private static int[] totals(HandEvaluator evaluator, int seats) {
        int[] totals = new int[seats];
        for (int i = 0; i < seats; i++) {
            totals[i] = evaluator.totalPointsForPlayerAtPosition(i);
        }
        return totals;
    }

    /**
     * Three seats with only empty rows leave every hand with no placed cards, so with two cards to
     * pass each seat must still pick its passed cards and set its hand.
     */
    @Test
    public void passPhaseAndSwap() {
        RuleConfiguration rules = new RuleConfiguration();
        rules.numberOfPassedCards = 2;
        round(rules, seats(new String[] { "", "", "" }, new String[] { "", "", "" },
                new String[] { "", "", "" }));
        GameManager manager = GameManager.getInstance();
        Game game = manager.game;
        assertTrue(game.swapCardNeedsToBeSelected(manager.getPlayerHand(0)));
        assertTrue(game.cardsNeedToBeSet(manager.getPlayerHand(0)));

        // A surrendered seat takes no part; the others pass to the previous active seat.
        manager.getPlayerHand(1).isSurrendered = true;
        // Only seats 0 and 2 remain active, so each passes to the other.
        assertEquals(2, manager.getActivePlayers().size());
        manager.getPlayerHand(0).getPassedCards().addAll(cards("Ah Kd"));
        manager.getPlayerHand(2).getPassedCards().addAll(cards("2c 3s"));
        assertFalse(game.swapCardNeedsToBeSelected(manager.getPlayerHand(0)));
        // executeSwap moves the first seat's passed cards into the second seat's unassigned cards
        // and empties the first seat's passed list, as the next three assertions show.
        manager.executeSwap(0, 2);
        manager.executeSwap(2, 0);
        assertEquals(cards("Ah Kd"), manager.getPlayerHand(2).getUnassignedCards());
        assertEquals(cards("2c 3s"), manager.getPlayerHand(0).getUnassignedCards());
        assertTrue(manager.getPlayerHand(0).getPassedCards().isEmpty());

        // Either a swap already done in the round or a pass count of zero turns off the selection,
        // so each condition is reset before the next one is tested.
        manager.getLastRound().swapExecuted = true;
        assertFalse(game.swapCardNeedsToBeSelected(manager.getPlayerHand(2)));
        manager.getLastRound().swapExecuted = false;
        rules.numberOfPassedCards = 0;
        assertFalse(game.swapCardNeedsToBeSelected(manager.getPlayerHand(2)));
        // With one active seat left there is nobody to pass to.
        rules.numberOfPassedCards = 2;
        // Seat 2 is now the only active seat.
        manager.getPlayerHand(0).isSurrendered = true;
        assertFalse(game.swapCardNeedsToBeSelected(manager.getPlayerHand(2)));
    }

    /**
     * Seat 1 has empty rows and is flagged surrendered after the round is built, before it is
     * scored.
     */
    @Test
    public void aSurrenderedHandPaysEachPlayingOpponentAndNothingElse() {
        RuleConfiguration rules = new RuleConfiguration();
        rules.surrenderAllowed = true;
        rules.surrenderPoints = 2;
        rules.naturalsAllowed = true;
        // Seat 1 surrendered at its set, before placing a card.
        ArrayList<Hand> hands = round(rules, seats(SCOOPER, new String[] { "", "", "" }, DRAGON));
        hands.get(1).isSurrendered = true;
        HandEvaluator evaluator = new HandEvaluator(hands, rules);
        // Seat 0 receives the 2 surrender points once, since seat 1 is its only surrendered
        // opponent.
        assertEquals(2, evaluator.getSurrenderScoreForPlayerAtPosition(0));
        // Seat 1 pays 2 to each of the two playing seats, -2 × 2 = -4, and this is its whole
        // total.
        assertEquals(-4, evaluator.getSurrenderScoreForPlayerAtPosition(1));
        assertEquals(-4, evaluator.totalPointsForPlayerAtPosition(1));
        // A surrendered hand with empty rows is not counted as misset, so it owes no misset
        // penalty.
        assertFalse(evaluator.isPlayerMisset(1));
        // Seats 0 and 2 still play each other: lines, royalties, naturals.
        // Surrender 2, lines 1, royalties 7 - 2 + 2, the dragon's 16 paid.
        assertEquals(2 + 1 + 7 - 2 + 2 - 16, evaluator.totalPointsForPlayerAtPosition(0));
                // The round ends when the hands still playing are full.
        assertTrue(GameManager.getInstance().isFinalTurn());

        // Two surrendered hands pay each other nothing.
        hands.get(2).isSurrendered = true;
        // The evaluator is rebuilt because its scores reflect the surrender flags at construction.
        evaluator = new HandEvaluator(hands, rules);
        // Seat 0 collects 2 from each surrendered seat, for 4; seats 1 and 2 each pay only seat 0,
        // for -2 each.
        assertEquals("[4, -2, -2]", Arrays.toString(totals(evaluator, 3)));
    }

    /**
     * A natural is paid as the difference between the two seats' bonuses, once for each pair of
     * seats.
     */
    @Test
    public void naturalsStackAndArePaidByEveryOtherHand() {
        RuleConfiguration rules = new RuleConfiguration();
        rules.naturalsAllowed = true;
        // Dragon 13 plus three straights 3 (4-3-2 on top), six pairs 3, no broadway 3.
        ArrayList<Hand> hands = round(rules, seats(DRAGON, SIX_PAIRS, NO_BROADWAY));
        HandEvaluator evaluator = new HandEvaluator(hands, rules);
        int[] naturals = new int[3];
        for (int i = 0; i < 3; i++) {
            naturals[i] = evaluator.getNaturalScoreForPlayerAtPosition(i);
        }
        // Seat 0 holds 16 against 3 and 3, so it nets 13 from each seat, for 26; seats 1 and 2
        // cancel each other at 3 - 3 and lose 13 each to seat 0.
        assertEquals("[26, -13, -13]", Arrays.toString(naturals));

        // Three flushes; a misset hand earns none but pays the others.
        hands = round(rules, seats(new String[] { "9d 5d 2d", "Kh Th 8h 6h 3h", "As Qs 9s 7s 4s" },
                new String[] { "9s 9d 2h", "8h 7s 6d 4c 3c", "9c 9h 5d 5c 2d" }));
        evaluator = new HandEvaluator(hands, rules);
        // Seat 1's pair of nines on top beats its high-card middle, so the hand is misset.
        assertTrue(evaluator.isPlayerMisset(1));
        assertEquals(3, evaluator.getNaturalScoreForPlayerAtPosition(0));
        assertEquals(-3, evaluator.getNaturalScoreForPlayerAtPosition(1));

        rules.naturalsAllowed = false;
        // With naturals switched off, even the dragon scores no bonus.
        evaluator = new HandEvaluator(round(rules, seats(DRAGON, SIX_PAIRS)), rules);
        assertEquals(0, evaluator.getNaturalScoreForPlayerAtPosition(0));
    }

    /**
     * NO_BROADWAY is worth a 3-point natural against SCOOPER.
     */
    @Test
    public void naturalsEndHandLeavesOnlyTheBonus() {
        RuleConfiguration rules = new RuleConfiguration();
        rules.naturalsAllowed = true;
        rules.naturalsEndHand = true;
        HandEvaluator evaluator = new HandEvaluator(round(rules, seats(NO_BROADWAY, SCOOPER)), rules);
        // With naturalsEndHand, seat 0's rows are not scored at all, so line totals and royalties
        // are zero and only the natural remains.
        assertEquals(0, evaluator.getTopTotalForPlayerAtPosition(0));
        assertEquals(0, evaluator.getTopRoyaltiesForPlayerAtPosition(0));
        assertEquals(3, evaluator.totalPointsForPlayerAtPosition(0));

        rules.naturalsEndHand = false;
        evaluator = new HandEvaluator(round(rules, seats(NO_BROADWAY, SCOOPER)), rules);
        // Without it, the lines and royalties against SCOOPER are added to the same 3-point
        // natural.
        assertEquals(-1 - 7 - 2 + 2 + 3, evaluator.totalPointsForPlayerAtPosition(0));
    }

    /**
     * As the cases show, QQ on top earns entry but JJ does not, and a misset hand earns nothing.
     * To stay, a seat needs trips on top, a full house in the middle or four of a kind at the
     * bottom; QQ on top or a full house at the bottom is not enough.
     */
    @Test
    public void fantasyLandEntryAndStay() {
        RuleConfiguration rules = new RuleConfiguration();
        // { top, middle, bottom, in Fantasy Land now, next round in Fantasy Land }
        Object[][] cases = {
                { "Qh Qd 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h", false, true },
                { "Jh Jd 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h", false, false },
                { "Kh Kd 2c", "Qh Qd 5c 4s 3d", "Ah Jh 8h 6h 5h", false, false }, // misset
                { "Qh Qd 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h", true, false },
                { "2h 2d 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h", true, true },
                { "Jh Jd 2c", "8h 8d 8c 4s 4d", "Ah Ad Ac Ks Kd", true, true },
                { "Jh Jd 2c", "9h 9d 9c 4s 3d", "5h 5d 5c 5s 2d", true, true },
                { "Jh Jd 2c", "9h 9d 9c 4s 3d", "Ah Ad Ac Ks Kd", true, false } };
        // Every case is scored as a lone seat built from its own three rows.
        for (Object[] c : cases) {
            HandEvaluator evaluator = new HandEvaluator(round(rules, (String) c[0], (String) c[1],
                    (String) c[2]), rules);
            // The message names the rows, so a failure shows which case broke.
            assertEquals(c[0] + " / " + c[1] + " / " + c[2], c[4],
                    evaluator.shouldBeNextRoundFantasyLand(0, (Boolean) c[3]));
        }
        // With the fantasyland flag cleared, even SCOOPER's QQ top earns no entry.
        rules.fantasyland = false;
        assertFalse(new HandEvaluator(round(rules, SCOOPER), rules).shouldBeNextRoundFantasyLand(0, false));
    }

    @Test
    public void fantasyLandDealsThirteenAndKeepsTheDealer() {
        RuleConfiguration rules = new RuleConfiguration();
        round(rules, seats(SCOOPER, SCOOPER));
        GameManager manager = GameManager.getInstance();
        // Without Fantasy Land, the dealer of two seats moves from 0 to 1.
        assertEquals(1, manager.calculateDealerPositionForNextRound());

        manager.getPlayer(1).createFantasyLandStatus(2, true);
        assertTrue(manager.isAtLeastOnePlayerInFantasyLand());
        manager.createDeck();
        // Once a player is in Fantasy Land, the new round keeps dealer 0 instead of moving on.
        manager.createNewRound();
        assertEquals(0, manager.getLastRound().dealerPosition);
        assertTrue(manager.dealInitialCards());
        // The ordinary seat gets its first five cards, while the seat in Fantasy Land gets all
        // thirteen at once.
        assertEquals(5, manager.getPlayerHand(0).getUnassignedCards().size());
        assertEquals(13, manager.getPlayerHand(1).getUnassignedCards().size());
    }

    /**
     * Seat 0's QQ top is scored against seat 1's ace-high top.
     */
    @Test
    public void deuceVariationAndOnlyHigherRoyalty() {
        RuleConfiguration rules = new RuleConfiguration();
        // QQ on top over a high-card middle: misset, unless only top against bottom counts.
        String[] rows = seats(new String[] { "Qh Qd 2c", "8h 7d 5c 4s 2d", "Kh Kc 9d 9c 2h" },
                new String[] { "As Kd 3c", "Jc Js 8d 6s 4h", "Ah Jh 8h 6h 5h" });
        // Under the default rules, a top pair above a high-card middle is misset.
        assertTrue(new HandEvaluator(round(rules, rows), rules).isPlayerMisset(0));
        rules.highOnly = true;
        HandEvaluator evaluator = new HandEvaluator(round(rules, rows), rules);
        // highOnly checks only top against bottom, so the same rows stand.
        assertFalse(evaluator.isPlayerMisset(0));
        // The weaker middle wins.
        assertEquals(1, evaluator.getMiddleTotalForPlayerAtPosition(0));

        rules = new RuleConfiguration();
        rows = seats(SCOOPER, new String[] { "Kh Kd 3c", "Ah Ad 8d 6s 4h", "Js Jc 5d 5c 2d" });
        // Seat 0's QQ royalty of 7 is offset by seat 1's KK royalty of 8: 7 - 8 = -1.
        assertEquals(7 - 8, new HandEvaluator(round(rules, rows), rules).getTopRoyaltiesForPlayerAtPosition(0));
        rules.onlyHigherRoyalty = true;
        // With onlyHigherRoyalty, only the higher royalty pays, so seat 0 loses the full 8 and its
        // own 7 counts for nothing.
        assertEquals(-8, new HandEvaluator(round(rules, rows), rules).getTopRoyaltiesForPlayerAtPosition(0));
    }
}
