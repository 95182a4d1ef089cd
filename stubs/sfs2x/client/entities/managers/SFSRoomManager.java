// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.managers.SFSRoomManager):
// the rooms one client knows, by id. Each id keeps one Room object for the client's life, so screens
// holding it see later updates.
package sfs2x.client.entities.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;

public class SFSRoomManager {
    private final Map<Integer, SFSRoom> rooms = new ConcurrentHashMap<Integer, SFSRoom>();

    /**
     * Stores the room the first time its id is seen; later its variables are merged into the
     * object already held. Returns the object held.
     */
    public synchronized Room replaceRoom(Room room) {
        SFSRoom held = rooms.get(room.getId());
        if (held == null) {
            rooms.put(room.getId(), (SFSRoom) room);
            return room;
        }
        if (held != room) {
            held.setVariables(((SFSRoom) room).getVariables());
        }
        return held;
    }

    public Room getRoomById(int id) {
        return rooms.get(id);
    }

    public Room getRoomByName(String name) {
        for (SFSRoom room : rooms.values()) {
            if (room.getName().equals(name)) {
                return room;
            }
        }
        return null;
    }
}
