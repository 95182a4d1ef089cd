// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.LeaveRoomRequest): leaves
// the client's last joined room.
package sfs2x.client.requests;

public class LeaveRoomRequest extends BaseRequest {
}
