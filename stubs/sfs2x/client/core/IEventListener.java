// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.core.IEventListener).
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
