package com.telroro.chinesepoker.util.comparators;

import java.util.Comparator;

import sfs2x.client.entities.Buddy;

/**
 * Orders buddies alphabetically by name, ignoring case.
 */
public class BuddyComparator implements Comparator<Buddy> {
    @Override
    public int compare(Buddy lhs, Buddy rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
