// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.entities.SFSBuddy). The app reads
// no buddy id, so the id given to the constructor is not kept.
package sfs2x.client.entities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.BuddyVariable;

public class SFSBuddy implements Buddy {
    private final String name;
    private final Map<String, BuddyVariable> variables = new ConcurrentHashMap<String, BuddyVariable>();

    public SFSBuddy(int id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public BuddyVariable getVariable(String name) {
        return variables.get(name);
    }

    public void setVariables(List<BuddyVariable> newVariables) {
        for (BuddyVariable variable : newVariables) {
            variables.put(variable.getName(), variable);
        }
    }
}
