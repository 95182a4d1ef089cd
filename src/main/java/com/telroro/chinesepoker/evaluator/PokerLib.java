/*
 * Evaluates poker hands from cards packed into ints: a lookup value from primes in the low byte,
 * rank 0–12 in bits 8–11, one suit bit in bits 12–15 and a rank bit at 16 plus rank. init_deck and
 * card_with_rank_and_suit build cards, and rank, suit and find_card read them back. The two
 * evaluators score cards from flushes or unique by their rank bits, or else by hashing the product
 * of the low bytes. hand_rank and hand_rank3 then map a score to a category.
 */
package com.telroro.chinesepoker.evaluator;

public class PokerLib implements PokerArray, PokerArraysAux, Hash3, Hash5 {
    /**
     * Suit bits are SPADE 0x1000, HEART 0x2000, CLUB 0x4000 and DIAMOND 0x8000, and each card sets
     * exactly one of them.
     */
    public static final int CLUB = 16384;
    public static final int DIAMOND = 32768;
    public static final int HEART = 8192;
    public static final int SPADE = 4096;
    static final int Ace = 12;
    static final int Deuce = 0;
    static final int Eight = 6;
    /**
     * Categories run from ROYAL_FLUSH = 0 to HIGH_CARD = 9, and a smaller category is a stronger
     * hand.
     */
    static final int FLUSH = 4;
    static final int FOUR_OF_A_KIND = 2;
    static final int FULL_HOUSE = 3;
    static final int Five = 3;
    static final int Four = 2;
    static final int HIGH_CARD = 9;
    static final int Jack = 9;
    static final int King = 11;
    static final int Nine = 7;
    static final int ONE_PAIR = 8;
    static final int PAIR_22 = 10;
    static final int PAIR_33 = 11;
    static final int PAIR_44 = 12;
    static final int PAIR_55 = 13;
    static final int PAIR_66 = 14;
    static final int PAIR_77 = 15;
    static final int PAIR_88 = 16;
    static final int PAIR_99 = 17;
    static final int PAIR_AA = 22;
    static final int PAIR_JJ = 19;
    static final int PAIR_KK = 21;
    static final int PAIR_QQ = 20;
    static final int PAIR_TT = 18;
    static final int Queen = 10;
    static final int ROYAL_FLUSH = 0;
    static final int STRAIGHT = 5;
    static final int STRAIGHT_FLUSH = 1;
    static final int Seven = 5;
    static final int Six = 4;
    static final int THREE_222 = 23;
    static final int THREE_333 = 24;
    static final int THREE_444 = 25;
    static final int THREE_555 = 26;
    static final int THREE_666 = 27;
    static final int THREE_777 = 28;
    static final int THREE_888 = 29;
    static final int THREE_999 = 30;
    static final int THREE_AAA = 35;
    static final int THREE_JJJ = 32;
    static final int THREE_KKK = 34;
    static final int THREE_OF_A_KIND = 6;
    static final int THREE_QQQ = 33;
    static final int THREE_TTT = 31;
    static final int TWO_PAIR = 7;
    static final int Ten = 8;
    static final int Trey = 1;

    public int rank(int c) {
        return (c >> 8) & 0xF;
    }

    public int suit(int c) {
        return c & 0xF000;
    }

    static int find_fast_5(int u) {
        // Mixes the value with wrapping int arithmetic and unsigned shifts. A 9-bit slice picks a
        // correction from hash_adjust_5, which is XORed with the top 13 bits to give the index
        // into hash_values_5.
        u += 0xe91aaa35;
        u ^= u >>> 16;
        u += u << 8;
        u ^= u >>> 4;
        int b = (u >>> 8) & 0x1ff;
        int a = (u + (u << 2)) >>> 19;
        return a ^ hash_adjust_5[b];
    }

    static int find_fast_3(int u) {
        u -= 181645457;
        u ^= u >>> 16;
        u += u << 8;
        u ^= u >>> 4;
        int b = (u >>> 8) & 0x7f;
        int a = (u + (u << 10)) >>> 25;
        return a ^ hash_adjust_3[b];
    }

    void init_deck(int[] deck) {
        // Suit starts at DIAMOND and shifts right once per pass, so the deck is laid out as
        // diamonds, clubs, hearts and spades with 13 ranks each; deck needs 52 slots.
        int suit = DIAMOND;
        int n = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                deck[n++] = primes[j] | (j << 8) | suit | (1 << (16 + j));
            }
            suit >>= 1;
        }
    }

    static int card_with_rank_and_suit(int rank, int suit) {
        return primes[rank] | (rank << 8) | suit | (1 << (16 + rank));
    }

    int find_card(int rank, int suit, int[] deck) {
        int card = -1;
        for (int i = 0; i < 52; i++) {
            if (suit(deck[i]) == suit) {
                if (rank(deck[i]) == rank) {
                    card = i;
                    break;
                }
            }
        }
        return card;
    }

    static int is_unpaired(int qck, int size) {
        int two_pairs = 0;
        int elem = (short) qck;
        // Clears the lowest set bit on each pass to count the ranks present; the count equals size
        // only when all ranks differ. For example, 2, 5, 9, J, K set five bits, while a hand with
        // a pair sets only four.
        while (elem > 0) {
            two_pairs++;
            elem &= (elem - 1);
        }
        if (two_pairs == size)
            return 1;
        else
            return 0;
    }

    void shuffle_deck(int[] deck) {
        int[] ldeck = new int[52];
        for (int i = 0; i < 52; i++) {
            ldeck[i] = deck[i];
        }
        // Zero marks a taken card in the copy, so every card must be non-zero; each slot retries
        // random picks until it finds an untaken card.
        for (int i = 0; i < 52; i++) {
            int n;
            // pick a random card that has not been taken yet
            do {
                n = (int) (Math.random() * 52);
            } while (ldeck[n] == 0);
            deck[i] = ldeck[n];
            ldeck[n] = 0;
        }
    }

    /**
     * Scores 2-10 keep the initial STRAIGHT_FLUSH.
     */
    static int hand_rank(int val) {
        // Lower scores are stronger hands; for example, 1700 is not above 2480 but is above 1609,
        // which gives THREE_OF_A_KIND.
        int result = STRAIGHT_FLUSH;
        if (val > 6354) {
            result = HIGH_CARD;
        } else if (val > 3338) {
            result = ONE_PAIR;
        } else if (val > 2480) {
            result = TWO_PAIR;
        } else if (val > 1609) {
            result = THREE_OF_A_KIND;
        } else if (val > 1599) {
            result = STRAIGHT;
        } else if (val > 322) {
            result = FLUSH;
        } else if (val > 166) {
            result = FULL_HOUSE;
        } else if (val > 10) {
            result = FOUR_OF_A_KIND;
        } else if (val <= 1) {
            result = ROYAL_FLUSH;
        }
        return result;
    }

    static int hand_rank3(short val) {
        // Pairs use bands 232 wide, from PAIR_22 above 6122 down to PAIR_AA above 3338, so 3400
        // gives PAIR_AA. Trips match exact values 67 apart from 2480 downward, and any other lower
        // score becomes THREE_AAA.
        int three_rank = val > 6354 ? HIGH_CARD : val > 6122 ? PAIR_22 : val > 5890 ? PAIR_33 :
                val > 5658 ? PAIR_44 : val > 5426 ? PAIR_55 : val > 5194 ? PAIR_66 : val > 4962 ? PAIR_77 :
                        val > 4730 ? PAIR_88 : val > 4498 ? PAIR_99 : val > 4266 ? PAIR_TT : val > 4034 ? PAIR_JJ :
                                val > 3802 ? PAIR_QQ : val > 3570 ? PAIR_KK : val > 3338 ? PAIR_AA :
                                        val == 2480 ? THREE_222 : val == 2413 ? THREE_333 : val == 2346 ? THREE_444 :
                                                val == 2279 ? THREE_555 : val == 2212 ? THREE_666 : val == 2145 ? THREE_777 :
                                                        val == 2078 ? THREE_888 : val == 2011 ? THREE_999 : val == 1944 ? THREE_TTT :
                                                                val == 1877 ? THREE_JJJ : val == 1810 ? THREE_QQQ : val == 1743 ? THREE_KKK : THREE_AAA;
        return three_rank;
    }

    static short eval_5hand_fast(int c1, int c2, int c3, int c4, int c5) {
        int q = (c1 | c2 | c3 | c4 | c5) >> 16;
        short s = 0;
        // A suit bit survives the AND only when all five cards share it, so this test detects a
        // flush.
        if ((c1 & c2 & c3 & c4 & c5 & 0xF000) != 0)
            s = flushes[q];
        else {
            // A zero entry in unique falls through to the product hash.
            if (is_unpaired(q, 5) == 1) {
                s = unique[q];
                if (s != 0)
                    return s;
            }
            int p = (c1 &= 0xFF) * (c2 &= 0xFF) * (c3 &= 0xFF) * (c4 &= 0xFF) * (c5 &= 0xFF);
            int t = find_fast_5(p);
            s = hash_values_5[t];
        }
        return s;
    }

    static short eval_3hand_fast(int c1, int c2, int c3) {
        int q = (c1 | c2 | c3) >> 16;
        short s = 0;
        // No suit test is made here, so three suited cards score by their ranks alone.
        if (is_unpaired(q, 3) == 1) {
            s = unique[q];
            if (s != 0)
                return s;
        }
        int p = (c1 &= 0xFF) * (c2 &= 0xFF) * (c3 &= 0xFF);
        int t = find_fast_3(p);
        s = hash_values_3[t];
        return s;
    }
}
