// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.ExtensionRequest): a
// command for the zone's server extension, answered by the in-process server stand-in.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest extends BaseRequest {
    private final String command;
    private final SFSObject params;

    public ExtensionRequest(String command, SFSObject params) {
        this.command = command;
        this.params = params;
    }

    public String getCommand() {
        return command;
    }

    public SFSObject getParams() {
        return params;
    }
}
