package com.telroro.chinesepoker.util.comparators;

import com.telroro.chinesepoker.model.Card;

import java.util.Comparator;

/**
 * Orders cards by value, highest first (Ace, King, ..., 2).
 */
public class CardRankComparator implements Comparator<Card> {
    @Override
    public int compare(Card lhs, Card rhs) {
        return rhs.value - lhs.value;
    }
}
