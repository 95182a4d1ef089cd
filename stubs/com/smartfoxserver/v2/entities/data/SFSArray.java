// Stand-in for the SmartFoxServer 2X client library (com.smartfoxserver.v2.entities.data.SFSArray):
// an ordered list of values, kept in memory as they were added (nothing is serialised).
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<Object> data = new ArrayList<Object>();

    public int size() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public void addSFSObject(SFSObject value) {
        data.add(value);
    }

    public void addSFSArray(ISFSArray value) {
        data.add(value);
    }

    public void addUtfString(String value) {
        data.add(value);
    }

    public void addInt(int value) {
        data.add(value);
    }

    public void addUtfStringArray(Collection<String> value) {
        data.add(new ArrayList<String>(value));
    }

    public ISFSArray getSFSArray(int index) {
        return (ISFSArray) data.get(index);
    }

    public Integer getInt(int index) {
        return (Integer) data.get(index);
    }

    public String getUtfString(int index) {
        return (String) data.get(index);
    }

    public SFSObject getSFSObject(int index) {
        return (SFSObject) data.get(index);
    }

    /**
     * A new ArrayList each call, so callers may cast it to ArrayList.
     */
    @SuppressWarnings("unchecked")
    public Collection<String> getUtfStringArray(int index) {
        return new ArrayList<String>((Collection<String>) data.get(index));
    }
}
