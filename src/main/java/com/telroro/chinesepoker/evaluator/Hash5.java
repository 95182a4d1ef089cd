package com.telroro.chinesepoker.evaluator;

/**
 * The ranks of the paired five-card hands, built once when the interface is first initialized.
 */
public interface Hash5 {
    /**
     * Indexed by PokerLib.find_fast_5 of the hand's prime product; slots no hand reaches stay 0.
     */
    short[] hash_values_5 = createHashValues5();

    static short[] createHashValues5() {
        short[] values = new short[8192];
        for (int[] ranks : HandRanking.rankSets(5)) {
            if (!HandRanking.isUnpaired(ranks)) {
                int product = 1;
                for (int r : ranks) {
                    product *= PokerArray.primes[r];
                }
                values[PokerLib.find_fast_5(product)] = HandRanking.rank(ranks, false);
            }
        }
        return values;
    }
}
