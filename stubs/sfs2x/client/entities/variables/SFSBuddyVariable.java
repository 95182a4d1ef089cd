// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.variables.SFSBuddyVariable).
// The type argument (2 int, 4 utf string, as the app passes it) is not needed to hold the value.
package sfs2x.client.entities.variables;

public class SFSBuddyVariable implements BuddyVariable {
    private final String name;
    private final Object value;

    public SFSBuddyVariable(String name, Object value, int type) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return (String) value;
    }
}
