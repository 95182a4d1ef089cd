// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.variables.BuddyVariable).
package sfs2x.client.entities.variables;

public interface BuddyVariable {
    String getName();

    String getStringValue();
}
