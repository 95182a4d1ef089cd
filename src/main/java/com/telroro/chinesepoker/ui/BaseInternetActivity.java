/*
 * Base screen for every screen that talks to the game server. Each subclass says through
 * shouldBeLogged whether it needs a live login, and onResume sends it to sign-in when that login
 * is missing. Server events arrive through dispatch, which handles room refreshes, lost or failed
 * connections and moderator messages. The task field carries a pending action across an
 * asynchronous round trip: acceptGameRequest or showDetailsForGameRequest set it and ask for the
 * room, and when the "getRoomAsArray" reply arrives, dispatch calls the same method again with the
 * room now cached. openRoom reads task to pick the transition animation and the ad flag, then
 * resets it to empty.
 */
package com.telroro.chinesepoker.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.telroro.chinesepoker.util.MessageTypes;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;

public abstract class BaseInternetActivity extends BaseActivity implements IEventListener {
    /**
     * Name of the pending action, empty when there is none. Values used here are "acceptGame",
     * "showDetails", "nextGame", "previousGame" and "activeGame"; openRoom clears it after
     * starting the next screen.
     */
    public String task = "";
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only reacts
     * while this screen is in the foreground.
     */
    private UpdateGamesListReceiver updateGamesReceiver;

    /**
     * True when the screen cannot work without a server login. It decides the redirect in
     * onResume, the connection-lost handling in dispatch and the listener removal in
     * onBackPressed.
     */
    public abstract boolean shouldBeLogged();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.updateGamesReceiver = new UpdateGamesListReceiver();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.updateGamesReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each local broadcast with this action makes the manager refresh the list of game
        // requests.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.updateGamesReceiver,
                new IntentFilter("com.telroro.chinesepoker.broadcasts.NotificationReceiver"));
        // A screen that needs a login but has none goes to sign-in with auto sign-in on; in every
        // other case the manager is fetched with this activity passed in.
        if (!SFSManager.isLogged() & this.shouldBeLogged()) {
            this.onInternetRequired(true);
        } else {
            SFSManager.getInstance(this);
        }
    }

    /**
     * Does nothing on the sign-in screen itself, so sign-in never restarts itself. Otherwise it
     * starts sign-in with the current intent as "return_intent" and the auto sign-in flag, clears
     * any screens above an existing sign-in, then finishes this one.
     */
    protected final void onInternetRequired(boolean shouldAutoSignIn) {
        if (this instanceof SignInActivity) {
        } else {
            this.startActivity(new Intent(this, SignInActivity.class).putExtra("return_intent", this.getIntent())
                    .putExtra("auto_signin", shouldAutoSignIn).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            this.finish();
        }
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException{
        // Reply to getRoomRequest: the room is rebuilt from the array and replaces the cached
        // copy, so the method called again below finds it through getRoomByName and takes its
        // other branch instead of asking again.
        if ("getRoomAsArray".equals(event.getArguments().get("cmd"))) {
            SFSArray roomArray = (SFSArray) ((SFSObject) event.getArguments().get("params")).getSFSArray("room_as_array");
            Room room = SFSRoom.fromSFSArray(roomArray);
            SFSManager.sfsClient.getRoomManager().replaceRoom(room);

            if (this.task.equals("acceptGame")) {
                this.acceptGameRequest(room.getName());
            } else if (this.task.equals("showDetails")) {
                this.showDetailsForGameRequest(room.getName());
            }
        } else if (event.getType().equals(SFSEvent.CONNECTION_LOST) & this.shouldBeLogged()){
            setWaitScreen(false);
            if (event.getArguments().get("reason").equals("idle")) {
                // after idle we need to log in again
                SFSManager.getInstance(this).reconnect();
            } else {
                this.onInternetRequired(false);
            }
        } else if (event.getType().equals(SFSEvent.CONNECTION) && !this.isConnectionSuccessful(event)) {
            // A connection attempt whose "success" argument is not true.
            AlertFragmentHelper.showAlertDialog(this, this.getString(R.string.error_connect_server));
        } else if (event.getType().equals(SFSEvent.MODERATOR_MESSAGE)) {
            final User sender = (User)event.getArguments().get("user");
            String message = (String)event.getArguments().get("message");
            // Messages with a sender are skipped here. Text matching no known id is shown as is
            // with an OK button; the old-version id shows a dialog whose OK opens the store
            // listing, falling back to the web page when no app handles the store link. Any other
            // known type returns with no dialog.
            if (sender == null) { // not chat message
                // check if it was old version message
                MessageTypes messageType= MessageTypes.getMessageTypeByMessageId(message);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                if (messageType == null) {
                    builder.setMessage(message).setPositiveButton(android.R.string.ok, null);
                } else {
                    switch (messageType) {
                        case OLD_VERSION_MESSAGE:
                            builder.setMessage(R.string.message_old_version).setTitle(R.string.title_old_version)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final String appName = BaseInternetActivity.this.getApplication().getPackageName();
                                            try {
                                                BaseInternetActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + appName)));
                                            } catch (ActivityNotFoundException e) {
                                                BaseInternetActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                                            }
                                            BaseInternetActivity.this.setWaitScreen(false);
                                        }
                                    });
                            break;
                        default: // not handled
                            return;
                    }
                }
                // The builder is filled on the event's thread but shown on the UI thread; a Cancel
                // button that hides the wait screen is added to every dialog here.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseInternetActivity.this.setWaitScreen(false);
                            }
                        }).show();
                    }
                });
            }
        }
    }

    /**
     * Goes through toString so a Boolean or a string argument both work; only "true", in any case,
     * counts as success.
     */
    protected boolean isConnectionSuccessful(BaseEvent event) {
        return Boolean.parseBoolean(event.getArguments().get("success").toString());
    }

    @Override
    public void onBackPressed() {
        // Logged-in screens drop every server listener before leaving.
        if (this.shouldBeLogged() && SFSManager.isLogged()) {
            SFSManager.removeAllListeners();
        }
        super.onBackPressed();
    }

    /**
     * Goes to the game screen when the caller forces it or the room holds non-empty "gameData",
     * rebuilding the game from the room first; otherwise goes to the game creator. Ads there: task
     * "acceptGame" gives true, while empty, "activeGame", "nextGame" or "previousGame" give false.
     */
    protected void openRoom(Room room, boolean goToGameActivity) {
        try {
            String gameData;
            Intent intent;

            // A null room or one without "gameData" counts as empty data.
            if (room != null && room.containsVariable("gameData")) {
                gameData = room.getVariable("gameData").getStringValue();
            } else {
                gameData = "";
            }

            if (goToGameActivity | !gameData.isEmpty()) {
                GameManager.getInstance().createGameFromRoom(room);
                intent = new Intent(this, GameActivity.class);
                if (goToGameActivity) {
                    // Skips the animation only when the game screen was forced.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
            } else {
                intent = new Intent(this, GameCreatorOnlineActivity.class);
                boolean isOtherTask = !task.isEmpty() & !task.equals("activeGame");
                boolean showAds = isOtherTask &
                        !task.equals("nextGame") & !task.equals("previousGame");
                intent.putExtra("showAds", showAds);
            }

            intent.putExtra("is_online_game", true);
            intent.putExtra("room", room.getName());
            this.startActivity(intent);

            // Must follow startActivity: "nextGame" slides the new screen in from the right,
            // "previousGame" from the left.
            if (task.equals("nextGame")) {
                this.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
            } else if (task.equals("previousGame")) {
                this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
            // Cleared so a later call does not reuse the old action.
            task = "";
        } catch(Exception e) {
            // Any failure while opening leaves the room and shows a load error on the UI thread.
            SFSManager.getInstance(this).quitRoom();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertFragmentHelper.showAlertDialog(BaseInternetActivity.this,
                            BaseInternetActivity.this.getString(R.string.error_load_game_data));
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * A cached room with "ruleConfiguration" JSON opens the rules screen read-only; JSON errors
     * are only printed. Without it the room is requested and dispatch calls this again once it
     * arrives.
     */
    public void showDetailsForGameRequest(String roomName) {
        FlurryAnalytics.logFlurryEvent("Show Game Variations Selected");
        Room room = SFSManager.sfsClient.getRoomByName(roomName);
        if (room != null && room.containsVariable("ruleConfiguration")) {
            String variationsJson = room.getVariable("ruleConfiguration").getStringValue();
            try {
                RuleConfiguration ruleConfiguration = new RuleConfiguration().buildFromJson(new JSONObject(variationsJson));
                Intent intent = new Intent(this, RulesActivity.class)
                        .putExtra("rule_config", ruleConfiguration).putExtra("rules_editable", false);
                this.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setWaitScreen(true);
            this.task = "showDetails";
            SFSManager.getInstance(this).getRoomRequest(roomName);
        }
    }

    public void declineGameRequest(String roomName) {
        // Sends the decline player state for that room.
        SFSManager.getInstance(this).updatePlayerStateInGame(roomName, PlayerState.PlayerStateDecline.value);
    }

    /**
     * With the room cached and holding "gameData", a criss-cross game needs the local criss-cross
     * preference, else the premium prompt shows; otherwise it joins with task "acceptGame". An
     * uncached room is fetched first and dispatch calls this again.
     */
    public void acceptGameRequest(String roomName) {
        Room room = SFSManager.sfsClient.getRoomByName(roomName);
        if (room != null && room.containsVariable("gameData")) {
            boolean isCrissCross = room.getVariable("isCrissCross").getBoolValue();
            if (!SystemPreferencesHelper.getPreferenceBool(this, this.getString(R.key.preferences_criss_cross)) & isCrissCross) {
                AlertFragmentHelper.premiumFeatureRequired(this, this.getString(R.string.preferences_criss_cross), false);
            } else {
                setWaitScreen(true);
                this.task = "acceptGame";
                SFSManager.getInstance(this).sendJoinRoomRequest(roomName);
            }
        } else {
            setWaitScreen(true);
            this.task = "acceptGame";
            SFSManager.getInstance(this).getRoomRequest(roomName);
        }
    }

    /**
     * Refreshes the game request list on each local broadcast it receives.
     */
    class UpdateGamesListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SFSManager.getInstance(BaseInternetActivity.this).updateGameRequestsList();
        }
    }
}
