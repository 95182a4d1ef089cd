/*
 * Checks PokerLib's lookup tables over every 3- and 5-card hand, and HandEvaluator's scoring of
 * whole rounds. Hands are written as strings such as "Qh Qd 2c". card and cards turn them into
 * model Cards, and rank turns those into the evaluator's card ints, so both suites use
 * HandEvaluator's conversion. round sets up a GameManager round with fixed rows for each seat,
 * which HandEvaluator then scores. On the shared scale, a lower value means a stronger hand: 1 is
 * a royal flush and 7917 is 4-3-2.
 */
package com.telroro.chinesepoker.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.RuleConfiguration;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The evaluator's computed tables and the scoring of a round, through PokerLib as HandEvaluator
 * calls it (cards converted from model Cards) and through HandEvaluator as the table screen calls
 * it.
 */
public class HandEvaluatorTest {

    /** "Qh" and the like: value 2-9, T, J, Q, K, A; suit d, c, h, s. */
    public static Card card(String s) {
        Card c = new Card();
        // The digit string starts at '2', so index plus 2 gives the value: '2' is 2, 'Q' is 12,
        // 'A' is 14.
        c.value = "23456789TJQKA".indexOf(s.charAt(0)) + 2;
        // The suit letters follow the order of Card.CardType.values(). An unknown letter gives
        // index -1, which throws ArrayIndexOutOfBoundsException.
        c.type = Card.CardType.values()["dchs".indexOf(s.charAt(1))];
        return c;
    }

    public static ArrayList<Card> cards(String s) {
        ArrayList<Card> list = new ArrayList<Card>();
        // An empty string gives an empty list; splitting it would give one empty token, and card
        // would fail on that.
        for (String c : s.isEmpty() ? new String[0] : s.split(" ")) {
            list.add(card(c));
        }
        return list;
    }

    /** The card int HandEvaluator builds from a model Card. */
    private static int evaluatorCard(Card c) {
        return PokerLib.card_with_rank_and_suit(c.getRank(), c.getSuit());
    }

    private static int rank(String hand) {
        // Five slots are always filled from the start. For a three-card hand only c[0..2] are
        // used, and the other two stay 0 unused.
        int[] c = new int[5];
        ArrayList<Card> list = cards(hand);
        for (int i = 0; i < list.size(); i++) {
            c[i] = evaluatorCard(list.get(i));
        }
        return list.size() == 3 ? PokerLib.eval_3hand_fast(c[0], c[1], c[2])
                : PokerLib.eval_5hand_fast(c[0], c[1], c[2], c[3], c[4]);
    }

    private static int[] deck() {
        // Built type by type, then value 2 to 14, so 4 × 13 fills exactly 52 slots.
        int[] deck = new int[52];
        int n = 0;
        for (Card.CardType type : Card.CardType.values()) {
            for (int value = 2; value <= 14; value++) {
                Card c = new Card();
                c.value = value;
                c.type = type;
                deck[n++] = evaluatorCard(c);
            }
        }
        return deck;
    }

    /** A round as GameManager deals it, with the given rows (top, middle, bottom per seat) set. */
    public static ArrayList<Hand> round(RuleConfiguration rules, String... rows) {
        // The singleton is cleared so no players or rounds carry over from an earlier call.
        GameManager.clearInstance();
        GameManager manager = GameManager.getInstance();
        manager.game.ruleConfiguration = rules;
        // Each seat takes three rows, so six rows make two players, P0 and P1.
        for (int i = 0; i < rows.length / 3; i++) {
            manager.createNewPlayer("P" + i);
        }
        // The player count is set before the deck and round are created, and the round deals to
        // that many hands.
        manager.game.initialNumberOfPlayers = rows.length / 3;
        manager.createDeck();
        manager.createNewRound();
        ArrayList<Hand> hands = manager.getLastRound().getHands();
        for (int i = 0; i < hands.size(); i++) {
            // The hand's deck cards are emptied so it holds only the rows given here.
            hands.get(i).getDeckCards().clear();
            hands.get(i).getTopCards().addAll(cards(rows[3 * i]));
            hands.get(i).getMiddleCards().addAll(cards(rows[3 * i + 1]));
            hands.get(i).getBottomCards().addAll(cards(rows[3 * i + 2]));
        }
        return hands;
    }

    @Test
    public void everyHandGetsItsOwnValueOnOneScale() {
        int[] deck = deck();
        // The arrays have 8000 slots so any value up to 7917 can index them directly.
        boolean[] five = new boolean[8000];
        boolean[] three = new boolean[8000];
        long[] classes = new long[10];
        int fiveValues = 0;
        int threeValues = 0;
        // Loops over all C(52,3) = 22,100 three-card hands, and nested in them all C(52,5) =
        // 2,598,960 five-card hands.
        for (int a = 0; a < 52; a++) {
            for (int b = a + 1; b < 52; b++) {
                for (int c = b + 1; c < 52; c++) {
                    int v3 = PokerLib.eval_3hand_fast(deck[a], deck[b], deck[c]);
                    assertTrue("3-card value " + v3, v3 > 0 && v3 <= 7917);
                    if (!three[v3]) {
                        three[v3] = true;
                        threeValues++;
                    }
                    for (int d = c + 1; d < 52; d++) {
                        for (int e = d + 1; e < 52; e++) {
                            int v = PokerLib.eval_5hand_fast(deck[a], deck[b], deck[c], deck[d], deck[e]);
                            // A plain if is used so the message string is built only when the
                            // check fails, not once for each of the 2.6 million hands.
                            if (v <= 0 || v > 7917) {
                                throw new AssertionError("5-card value " + v);
                            }
                            if (!five[v]) {
                                five[v] = true;
                                fiveValues++;
                            }
                            classes[PokerLib.hand_rank(v)]++;
                        }
                    }
                }
            }
        }
        // 7462 five-card values plus 455 three-card values is 7917, so the loop below can demand
        // that exactly one set covers each value.
        assertEquals(7462, fiveValues);
        assertEquals(455, threeValues);
        // The two sets share no value and fill 1..7917 together.
        for (int v = 1; v <= 7917; v++) {
            assertTrue("value " + v, five[v] ^ three[v]);
        }
        // Royal flush, straight flush, quads, full house, flush, straight, trips, two pair, pair,
        // high card.
        assertEquals(Arrays.toString(new long[] { 4, 36, 624, 3744, 5108, 10200, 54912, 123552,
                1098240, 1302540 }), Arrays.toString(classes));
    }

    @Test
    public void referenceRanks() {
        // Each three-card hand sits right after the five-card hands it ties with before their
        // kickers. For example, AAA is 1676, just after A-A-A-3-2 at 1675. "Ah Ad 5c" is 3566,
        // between A-A-5-4-3 at 3563 and A-A-4-3-2 at 3567.
        Object[][] expected = {
                { "As Ks Qs Js Ts", 1 }, { "5d 4d 3d 2d Ad", 10 }, { "Ah Ad Ac As Kh", 11 },
                { "2h 2d 2c 2s 3h", 166 }, { "Ah Ad Ac Kh Kd", 167 }, { "2h 2d 2c 3h 3d", 322 },
                { "Ah Kh Qh Jh 9h", 323 }, { "7c 5c 4c 3c 2c", 1599 }, { "Ah Kd Qc Js Th", 1600 },
                { "5h 4d 3c 2s Ah", 1609 }, { "Ah Ad Ac Kh Qd", 1610 }, { "Ah Ad Ac 3h 2d", 1675 },
                { "Ah Ad Ac", 1676 }, { "Kh Kd Kc Ah Qd", 1677 }, { "Kh Kd Kc", 1743 },
                { "2h 2d 2c 4s 3h", 2479 }, { "2h 2d 2c", 2480 }, { "Ah Ad Kc Kh Qd", 2481 },
                { "3h 3d 2c 2h 4d", 3338 }, { "Ah Ad Kc Qh Jd", 3339 }, { "Ah Ad Kc", 3394 },
                { "Ah Ad 5c 4h 3d", 3563 }, { "Ah Ad 5c", 3566 }, { "Ah Ad 4c 3h 2d", 3567 },
                { "Ah Ad 2c", 3570 }, { "Qh Qd 6c", 4026 }, { "2h 2d Ac", 6178 },
                { "2h 2d 5c 4h 3d", 6351 }, { "2h 2d 3c", 6354 }, { "Ah Kd Qc Js 9h", 6355 },
                { "Ah Kd Qc Ts 7h", 6365 }, { "Ah Kd Qc", 6399 }, { "Kh Qd Jc", 6949 },
                { "7h 5d 4c 3s 2h", 7901 }, { "7h 5d 4c", 7902 }, { "4h 3d 2c", 7917 } };
        for (Object[] e : expected) {
            assertEquals((String) e[0], e[1], rank((String) e[0]));
        }
    }

    @Test
    public void highCardEndsAtTheLowestPair() {
        // The 11 best high cards (6355..6365) are high card, 2-2-3 the lowest pair.
        assertEquals(9, PokerLib.hand_rank(rank("Ah Kd Qc Js 9h")));
        assertEquals(9, PokerLib.hand_rank(rank("Ah Kd Qc Ts 7h")));
        assertEquals(8, PokerLib.hand_rank(rank("2h 2d 5c 4h 3d")));
        assertEquals(9, PokerLib.hand_rank3((short) rank("Ah Kd Qc")));
        assertEquals(10, PokerLib.hand_rank3((short) rank("2h 2d 3c")));

        // So a middle A-K-Q-J-9 earns no pair royalty, while 2-2-5-4-3 does.
        RuleConfiguration rules = new RuleConfiguration();
        // Only the middle pair royalty is set, so royalties decide these two numbers alone.
        rules.middleLineRoyalties.royaltyPair = 1;
        HandEvaluator evaluator = new HandEvaluator(round(rules,
                "8h 7d 5c", "Ah Kd Qc Js 9h", "3h 3c 6d 7c 8s",
                "6h 4d 3s", "2h 2d 5s 4h 3d", "Kh Kc 9d 9c 8d"), rules);
        // Position 0's high card earns 0 and pays position 1's pair royalty, giving 0 - 1 = -1.
        // Position 1 gets the opposite, +1.
        assertEquals(-1, evaluator.getMiddleRoyaltiesForPlayerAtPosition(0));
        assertEquals(1, evaluator.getMiddleRoyaltiesForPlayerAtPosition(1));
    }

    @Test
    public void scoredRound() {
        RuleConfiguration rules = new RuleConfiguration();
        // P0 wins each line: QQ beats A-K on top, trips beat JJ in the middle, and the flush beats
        // two pair at the bottom. That gives 1 + 1 + 1 plus a scoop of 3. The royalties 7, 2 and 4
        // are all P0's, since P1 earns none. Together that is 19, and P1 gets -19.
        HandEvaluator evaluator = new HandEvaluator(round(rules,
                "Qh Qd 2c", "9h 9d 9c 4s 3d", "Ah Jh 8h 6h 5h",
                "As Kd 3c", "Jc Js 8d 6s 4h", "Kh Kc 5d 5c 2d"), rules);
        int[] got = { evaluator.getTopTotalForPlayerAtPosition(0),
                evaluator.getMiddleTotalForPlayerAtPosition(0),
                evaluator.getBottomTotalForPlayerAtPosition(0),
                evaluator.getTopRoyaltiesForPlayerAtPosition(0),
                evaluator.getMiddleRoyaltiesForPlayerAtPosition(0),
                evaluator.getBottomRoyaltiesForPlayerAtPosition(0),
                evaluator.getScoopPointsForPlayerAtPosition(0) };
        assertEquals("[1, 1, 1, 7, 2, 4, 3]", Arrays.toString(got));
        assertEquals(19, evaluator.totalPointsForPlayerAtPosition(0));
        assertEquals(-19, evaluator.totalPointsForPlayerAtPosition(1));
        assertFalse(evaluator.isPlayerMisset(0));

        // KK on top over a QQ middle is misset: every line and the scoop lost, its own royalties
        // (KK top, flush bottom) void, the opponent's royalties (trips middle, straight bottom) paid.
        evaluator = new HandEvaluator(round(rules,
                "Kh Kd 2c", "Qh Qd 5c 4s 3d", "Ah Jh 8h 6h 5h",
                "As Jd 3c", "7c 7s 7d 6s 4h", "Th 9c 8d 7h 6c"), rules);
        assertTrue(evaluator.isPlayerMisset(0));
        assertFalse(evaluator.isPlayerMisset(1));
        assertEquals(-1, evaluator.getTopTotalForPlayerAtPosition(0));
        assertEquals(-3, evaluator.getScoopPointsForPlayerAtPosition(0));
        assertEquals(0, evaluator.getTopRoyaltiesForPlayerAtPosition(0));
        assertEquals(-2, evaluator.getMiddleRoyaltiesForPlayerAtPosition(0));
        assertEquals(-2, evaluator.getBottomRoyaltiesForPlayerAtPosition(0));
        assertEquals(-10, evaluator.totalPointsForPlayerAtPosition(0));
        assertEquals(10, evaluator.totalPointsForPlayerAtPosition(1));
    }
}
