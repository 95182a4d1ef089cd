// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.JoinRoomRequest). The app
// always passes a null password and room-to-leave -1 (leave nothing), so the server stand-in only
// reads the room name.
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {
    private final String roomName;

    public JoinRoomRequest(String roomName, String password, int roomIdToLeave) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }
}
