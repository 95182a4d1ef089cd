// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.BaseRequest): the type
// SmartFox.send accepts. A request only carries what it was built with; the in-process server
// stand-in reads it through the getters.
package sfs2x.client.requests;

public abstract class BaseRequest {
}
