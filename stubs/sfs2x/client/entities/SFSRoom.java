// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.SFSRoom): a room as the
// client sees it, with the variables last received from the in-process server stand-in.
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;

public class SFSRoom implements Room {
    private final int id;
    private final String name;
    private final Map<String, RoomVariable> variables = new ConcurrentHashMap<String, RoomVariable>();

    public SFSRoom(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the room array that the server stand-in sends: [id (int), name (utf string),
     * variables (SFSObject, one entry per room variable)].
     */
    public static Room fromSFSArray(ISFSArray array) {
        SFSRoom room = new SFSRoom(array.getInt(0), array.getUtfString(1));
        SFSObject roomVariables = array.getSFSObject(2);
        for (String key : roomVariables.getKeys()) {
            room.setVariable(new SFSRoomVariable(key, roomVariables.get(key)));
        }
        return room;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    public List<RoomVariable> getVariables() {
        return new ArrayList<RoomVariable>(variables.values());
    }

    public void setVariable(RoomVariable variable) {
        variables.put(variable.getName(), variable);
    }

    public void setVariables(List<RoomVariable> newVariables) {
        for (RoomVariable variable : newVariables) {
            setVariable(variable);
        }
    }
}
