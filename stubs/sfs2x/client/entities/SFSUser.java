// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.SFSUser): a user as one
// client sees it; isItMe is true only on the client that the user is logged in with.
package sfs2x.client.entities;

public class SFSUser implements User {
    private final String name;
    private final boolean itMe;

    public SFSUser(String name, boolean itMe) {
        this.name = name;
        this.itMe = itMe;
    }

    public String getName() {
        return name;
    }

    public boolean isItMe() {
        return itMe;
    }
}
