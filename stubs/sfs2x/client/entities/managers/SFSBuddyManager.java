// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.managers.SFSBuddyManager):
// the buddy list one client received from the in-process server stand-in.
package sfs2x.client.entities.managers;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Buddy;

public class SFSBuddyManager {
    private final List<Buddy> buddies = new ArrayList<Buddy>();
    private boolean inited;

    /**
     * A new list each call: callers add to what they get without changing the manager.
     */
    public synchronized List<Buddy> getBuddyList() {
        return new ArrayList<Buddy>(buddies);
    }

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized void setBuddyList(List<Buddy> list) {
        buddies.clear();
        buddies.addAll(list);
        inited = true;
    }

    public synchronized void addBuddy(Buddy buddy) {
        buddies.add(buddy);
    }
}
