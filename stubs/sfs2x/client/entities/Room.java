// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.Room).
package sfs2x.client.entities;

import sfs2x.client.entities.variables.RoomVariable;

public interface Room {
    int getId();

    String getName();

    boolean containsVariable(String name);

    /**
     * Null when the room has no variable of that name.
     */
    RoomVariable getVariable(String name);
}
