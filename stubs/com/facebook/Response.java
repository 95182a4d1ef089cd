// Stand-in for the Facebook SDK 3 (com.facebook.Response): the answer to a Graph request.
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Response{error=" + error + "}";
    }
}
