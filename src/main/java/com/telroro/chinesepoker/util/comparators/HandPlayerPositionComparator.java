package com.telroro.chinesepoker.util.comparators;

import com.telroro.chinesepoker.model.Hand;

import java.util.Comparator;

/**
 * Orders hands by their player's position, so that a player's hand sits at that position.
 */
public class HandPlayerPositionComparator implements Comparator<Hand> {
    @Override
    public int compare(Hand lhs, Hand rhs) {
        return lhs.playerPosition - rhs.playerPosition;
    }
}
