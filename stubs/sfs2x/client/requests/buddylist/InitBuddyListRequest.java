// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.buddylist.InitBuddyListRequest).
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class InitBuddyListRequest extends BaseRequest {
}
