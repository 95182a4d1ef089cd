// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.SetRoomVariablesRequest):
// sets variables on the client's last joined room. Null entries in the list are skipped.
package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

public class SetRoomVariablesRequest extends BaseRequest {
    private final List<RoomVariable> variables;

    public SetRoomVariablesRequest(List<? extends RoomVariable> variables) {
        this.variables = new ArrayList<RoomVariable>(variables);
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }
}
