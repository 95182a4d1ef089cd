package com.telroro.chinesepoker.util.comparators;

import com.telroro.chinesepoker.sfs.SFSManager;

import java.util.Comparator;

import sfs2x.client.entities.Room;

/**
 * Puts the rooms that need the user (their turn, a game to start or continue, an ended game)
 * before the others. Rooms of the same kind compare equal, so a stable sort keeps their order.
 */
public class RoomComparator implements Comparator<Room> {
    @Override
    public int compare(Room lhs, Room rhs) {
        boolean lhsNeedsMe = SFSManager.isMyTurnInRoom(lhs);
        boolean rhsNeedsMe = SFSManager.isMyTurnInRoom(rhs);
        return lhsNeedsMe == rhsNeedsMe ? 0 : (lhsNeedsMe ? -1 : 1);
    }
}
