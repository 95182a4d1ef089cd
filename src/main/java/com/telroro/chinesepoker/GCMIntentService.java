/*
 * Turns each incoming push message into a stored game notification, a system notification and an
 * in-app broadcast. onMessage parses the JSON text in the "message" extra and fills a
 * GameNotification with the signed-in player's name. It saves that through DatabaseManager, shows
 * the notification matching its message type, then sends a local broadcast. Nothing happens while
 * no player name is stored, and a failure anywhere in the try block falls back to a generic
 * notification showing the raw text.
 */
package com.telroro.chinesepoker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameNotification;
import com.telroro.chinesepoker.util.DateUtils;
import com.telroro.chinesepoker.util.MessageTypes;
import com.telroro.chinesepoker.util.NotificationHelper;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public static final int GAME_REQUEST_NOTIFICATION = 0;
    public static final int FRIEND_REQUEST_NOTIFICATION = 1;
    private static Bitmap mBitmap;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        //receives the message
        String message = intent.getStringExtra("message");
        // The stored player name gates all handling: when it is null the message is dropped with
        // no notification and nothing saved.
        String currentPlayerUserName = SystemPreferencesHelper.getEncryptPreference(this, "name");
        try {

            if (currentPlayerUserName != null) {
                // "messageType" and "username" are required, since getString throws when they are
                // missing and control lands in the catch below; roomId, room_name and date fall
                // back to 0, null and the current time.
                JSONObject obj = new JSONObject(message);
                String messageType = obj.getString("messageType");
                MessageTypes messageTypes = MessageTypes.getMessageTypeByMessageId(messageType);
                GameNotification gnm = new GameNotification();
                gnm.currentPlayerUsername = currentPlayerUserName;
                gnm.hostUsername = obj.getString("username");
                gnm.roomId = obj.has("roomId") ? obj.getInt("roomId") : 0;
                gnm.roomName = obj.has("room_name") ? obj.getString("room_name") : null;
                gnm.date = obj.has("date") ? DateUtils.convertStringToDate(obj.getString("date")).getTime() : System.currentTimeMillis();
                gnm.type = messageTypes.id;
                // init is called with the context before getInstance on every message, so the
                // singleton is set up here too.
                DatabaseManager.init(context);
                DatabaseManager.getInstance().createGameNotification(gnm);

                // Types other than these five are still saved but get no notification of their
                // own.
                switch (messageTypes) {
                    case GAME_REQUEST_MESSAGE:
                        NotificationHelper.showGameRequestNotification(context, currentPlayerUserName);
                        break;
                    case GAME_IS_YOUR_TURN_MESSAGE:
                        NotificationHelper.showIsYourTurnNotification(context, currentPlayerUserName);
                        break;
                    case GAME_END_GAME_MESSAGE:
                        NotificationHelper.showEndGameNotification(context, currentPlayerUserName);
                        break;
                    case GAME_CONTINUE_MESSAGE:
                        NotificationHelper.showContinueGameNotification(context, currentPlayerUserName);
                        break;
                    case GAME_ADDED_AS_FRIEND_MESSAGE:
                        NotificationHelper.showInviteFriendNotification(context, currentPlayerUserName);
                        break;
                    default:
                        break;
                }

                // Sent after the row is saved, so a listener reacting to the broadcast can already
                // read the new notification.
                Intent broadcastIntent = new Intent("com.telroro.chinesepoker.broadcasts.NotificationReceiver");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {

            // Reached for malformed JSON, missing required keys or any failure while saving or
            // notifying; the user still sees the raw message text.
            NotificationHelper.showGenericNotification(context, message);
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.d("Registered", "REGISTERED");
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    private static Bitmap getNotificationsLargeIcon(Context context) {
        if (mBitmap == null) {
            mBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notification)).getBitmap();
        }
        return mBitmap;
    }

}
