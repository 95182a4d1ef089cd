// Stand-in for the SmartFoxServer 2X client library (com.smartfoxserver.v2.entities.data.SFSObject):
// named values kept in memory as they were put (nothing is serialised). A getter returns null for a
// missing key.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject {
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putNull(String key) {
        data.put(key, null);
    }

    public void putSFSObject(String key, SFSObject value) {
        data.put(key, value);
    }

    public void putSFSArray(String key, ISFSArray value) {
        data.put(key, value);
    }

    public void putUtfStringArray(String key, Collection<String> value) {
        data.put(key, new ArrayList<String>(value));
    }

    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    public Boolean getBool(String key) {
        return (Boolean) data.get(key);
    }

    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) data.get(key);
    }

    public SFSObject getSFSObject(String key) {
        return (SFSObject) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public Collection<String> getUtfStringArray(String key) {
        return (Collection<String>) data.get(key);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    /**
     * The stored value whatever its type; the server stand-in copies room variables with it.
     */
    public Object get(String key) {
        return data.get(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }
}
