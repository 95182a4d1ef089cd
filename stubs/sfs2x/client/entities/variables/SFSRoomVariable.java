// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.variables.SFSRoomVariable).
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * Keeps only a name and a raw value, without the library's private and persistent flags or
 * value-type tracking.
 */
public class SFSRoomVariable implements RoomVariable {
    private final String name;
    private final Object value;

    public SFSRoomVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return (String) value;
    }

    public Integer getIntValue() {
        return (Integer) value;
    }

    public Boolean getBoolValue() {
        return (Boolean) value;
    }

    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value;
    }
}
