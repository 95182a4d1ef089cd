package com.telroro.chinesepoker.util.comparators;

import com.telroro.chinesepoker.model.Card;

import java.util.Comparator;

/**
 * Orders cards by their column in a row, first column first.
 */
public class CardColumnComparator implements Comparator<Card> {
    @Override
    public int compare(Card lhs, Card rhs) {
        return lhs.column - rhs.column;
    }
}
