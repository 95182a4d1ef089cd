// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.LoginRequest).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Only stores its arguments; the library's check of the request when it is sent is absent here.
 */
public class LoginRequest extends BaseRequest {
    private final String userName;
    private final String password;
    private final String zoneName;
    private final SFSObject params;

    public LoginRequest(String userName, String password, String zoneName) {
        this(userName, password, zoneName, null);
    }

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getZoneName() {
        return zoneName;
    }

    public SFSObject getParams() {
        return params;
    }
}
