// Stand-in for the SmartFoxServer 2X client library (com.smartfoxserver.v2.entities.data.ISFSArray):
// the read side of SFSArray that the app and the room decoder use.
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
    int size();

    Object getElementAt(int index);

    ISFSArray getSFSArray(int index);

    Integer getInt(int index);

    String getUtfString(int index);

    SFSObject getSFSObject(int index);
}
