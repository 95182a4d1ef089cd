// Stand-in for the SmartFoxServer 2X client library (com.smartfoxserver.v2.exceptions.SFSException):
// the checked exception that IEventListener.dispatch declares.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    private static final long serialVersionUID = 1L;
}
