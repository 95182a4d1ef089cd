package com.telroro.chinesepoker.evaluator;

/**
 * The tables PokerLib reads directly rather than through a hash, each built once by its factory
 * when the interface is first initialized.
 */
public interface PokerArray {
    /**
     * One prime per rank, deuce 2 to ace 41, so a product of card primes names a rank multiset in
     * any order. hash_adjust_5 and hash_adjust_3 hash exactly these products.
     */
    int[] primes = createPrimes();

    /**
     * Indexed by the 13-bit rank mask of five suited cards: the straight flush or flush rank.
     */
    short[] flushes = createFlushes();

    /**
     * Indexed by the rank mask of five or three unpaired cards: the straight or high-card rank. The
     * 5-bit and 3-bit masks never meet, so one table serves both sizes.
     */
    short[] unique = createUnique();

    static int[] createPrimes() {
        int[] values = new int[13];
        int n = 0;
        for (int p = 2; n < values.length; p++) {
            boolean isPrime = true;
            for (int i = 0; i < n; i++) {
                if (p % values[i] == 0) {
                    isPrime = false;
                }
            }
            if (isPrime) {
                values[n++] = p;
            }
        }
        return values;
    }

    // The highest mask of five ranks is 0x1F00 = 7936.
    static short[] createFlushes() {
        short[] values = new short[7937];
        for (int[] ranks : HandRanking.rankSets(5)) {
            if (HandRanking.isUnpaired(ranks)) {
                values[HandRanking.mask(ranks)] = HandRanking.rank(ranks, true);
            }
        }
        return values;
    }

    static short[] createUnique() {
        short[] values = new short[7937];
        for (int size = 3; size <= 5; size += 2) {
            for (int[] ranks : HandRanking.rankSets(size)) {
                if (HandRanking.isUnpaired(ranks)) {
                    values[HandRanking.mask(ranks)] = HandRanking.rank(ranks, false);
                }
            }
        }
        return values;
    }
}
