// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.Buddy).
package sfs2x.client.entities;

import sfs2x.client.entities.variables.BuddyVariable;

public interface Buddy {
    String getName();

    boolean containsVariable(String name);

    /**
     * Null when the buddy has no variable of that name.
     */
    BuddyVariable getVariable(String name);
}
