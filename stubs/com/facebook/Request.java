// Stand-in for the Facebook SDK 3 (com.facebook.Request). No Graph request is sent: a "me"
// request answers with no user and an error, since no session of this stand-in is ever open.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        if (callback != null) {
            callback.onCompleted(null, new Response(session != null && session.isOpened()
                    ? "Facebook Graph is not available" : "Session is not open"));
        }
    }
}
