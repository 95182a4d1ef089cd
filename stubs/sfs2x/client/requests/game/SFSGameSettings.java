// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.requests.game.SFSGameSettings): only
// a parameter type of SFSManager.createNewRoom, which nothing calls.
package sfs2x.client.requests.game;

public class SFSGameSettings {
}
