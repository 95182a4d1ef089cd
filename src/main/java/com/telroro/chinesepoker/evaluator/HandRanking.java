package com.telroro.chinesepoker.evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one ranking that PokerArray and Hash5 fill their tables from (Hash3 holds the same values):
 * every 5-card and 3-card hand class, numbered 1 (royal flush) to 7917 (3-card 4-3-2), lower
 * stronger. A 3-card hand ranks just below every 5-card hand that extends it, so a top row
 * compares directly with a middle row.
 */
final class HandRanking {
    /**
     * Keys of all 7917 classes in ascending order, so the strongest class is last.
     */
    private static final int[] KEYS = createKeys();

    private HandRanking() {
    }

    /**
     * Every rank multiset of size cards (ranks 0-12, ascending), without five of a kind.
     */
    static List<int[]> rankSets(int size) {
        List<int[]> sets = new ArrayList<int[]>();
        addRankSets(sets, new int[size], 0, 0);
        return sets;
    }

    private static void addRankSets(List<int[]> sets, int[] ranks, int n, int lowest) {
        if (n == ranks.length) {
            if (n < 5 || ranks[0] != ranks[4]) {
                sets.add(ranks.clone());
            }
            return;
        }
        for (int r = lowest; r < 13; r++) {
            ranks[n] = r;
            addRankSets(sets, ranks, n + 1, r);
        }
    }

    /**
     * The 13-bit rank mask, as PokerLib takes it from the cards.
     */
    static int mask(int[] ranks) {
        int mask = 0;
        for (int r : ranks) {
            mask |= 1 << r;
        }
        return mask;
    }

    static boolean isUnpaired(int[] ranks) {
        return Integer.bitCount(mask(ranks)) == ranks.length;
    }

    static short rank(int[] ranks, boolean flush) {
        return (short) (KEYS.length - Arrays.binarySearch(KEYS, key(ranks, flush)));
    }

    private static int[] createKeys() {
        List<int[]> five = rankSets(5);
        List<int[]> three = rankSets(3);
        int[] keys = new int[2 * five.size() + three.size()];
        int n = 0;
        for (int[] ranks : five) {
            keys[n++] = key(ranks, false);
            if (isUnpaired(ranks)) {
                keys[n++] = key(ranks, true);
            }
        }
        for (int[] ranks : three) {
            keys[n++] = key(ranks, false);
        }
        keys = Arrays.copyOf(keys, n);
        Arrays.sort(keys);
        return keys;
    }

    /**
     * Base 14: the category (8 straight flush, 7 quads, 6 full house, 5 flush, 4 straight, 3 trips,
     * 2 two pair, 1 pair, 0 high card), then five digits of rank + 1: grouped ranks first, then
     * kickers, highest first; a straight gives its top card only, the wheel's being the five. A
     * missing card is 0, below a deuce.
     */
    private static int key(int[] ranks, boolean flush) {
        int[] counts = new int[13];
        for (int r : ranks) {
            counts[r]++;
        }
        int[] digits = new int[5];
        int n = 0;
        for (int c = 4; c > 0; c--) {
            for (int r = 12; r >= 0; r--) {
                if (counts[r] == c) {
                    digits[n++] = r + 1;
                }
            }
        }
        int most = counts[digits[0] - 1];
        boolean fiveCards = ranks.length == 5;
        int category;
        if (most == 4) {
            category = 7;
        } else if (most == 3) {
            category = fiveCards && n == 2 ? 6 : 3;
        } else if (most == 2) {
            category = fiveCards && n == 3 ? 2 : 1;
        } else {
            int mask = mask(ranks);
            int top = mask == 0x100F ? 4 : mask / Integer.lowestOneBit(mask) == 0x1F ? digits[0] : 0;
            if (fiveCards && top > 0) {
                category = flush ? 8 : 4;
                digits = new int[] { top, 0, 0, 0, 0 };
            } else {
                category = flush ? 5 : 0;
            }
        }
        int key = category;
        for (int d : digits) {
            key = key * 14 + d;
        }
        return key;
    }
}
