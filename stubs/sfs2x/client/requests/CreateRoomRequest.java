// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.CreateRoomRequest). Only
// SFSManager.createNewRoom builds it, and nothing calls that method, so the server stand-in does not
// act on it: game rooms are made through the v1.createPersistentRoom extension command.
package sfs2x.client.requests;

import sfs2x.client.requests.game.SFSGameSettings;

public class CreateRoomRequest extends BaseRequest {
    public CreateRoomRequest(SFSGameSettings settings, boolean autoJoin) {
    }
}
