// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.variables.RoomVariable).
// A typed getter casts, so it throws ClassCastException when the value has another type.
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

public interface RoomVariable {
    String getName();

    Object getValue();

    String getStringValue();

    Integer getIntValue();

    Boolean getBoolValue();

    ISFSArray getSFSArrayValue();
}
