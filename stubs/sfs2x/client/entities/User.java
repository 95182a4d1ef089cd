// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.User).
package sfs2x.client.entities;

public interface User {
    String getName();

    boolean isItMe();
}
