/*
 * Turns pending game and friend events, stored per user in the local database, into alerts. For
 * each message type the stored entries are read; when Utils.isAppRunning reports true the newest
 * entry becomes a toast and the entries of that type are cleared, otherwise a status-bar
 * notification is built, as plain text for one entry or an inbox list for several, and the entries
 * are left in place. Each notification is posted under its type's ordinal, so a later post
 * replaces the earlier one and clearPendingGameNotifications can cancel it by the same id. Sound,
 * lights and vibration follow the user's settings, and the large icon bitmap is cached in a static
 * field.
 */
package com.telroro.chinesepoker.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameNotification;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BuddyListActivity;
import com.telroro.chinesepoker.ui.LoungeRoomActivity;
import com.telroro.chinesepoker.ui.SignInActivity;

import java.util.List;

public class NotificationHelper {
	/**
	 * Filled on the first built notification and kept for the life of the process; never reset.
	 */
	private static Bitmap mBitmap;

	/**
	 * Shared by the turn, continue and end-game types: stringMessageId is a format string taking
	 * the host username, stringMultipleMessagesId a plurals resource taking the count.
	 */
	public static void showIsYourTurnNotification(Context context, String userName,
			MessageTypes messageType, int stringMessageId, int stringMultipleMessagesId) {
		DatabaseManager.init(context);

		List<GameNotification> gameNotifications = DatabaseManager.getInstance().getPendingGameNotifications(userName,
				messageType.id);

		// While the app runs, a toast replaces the notification and the pending entries of this
		// type are cleared. With no pending entry left there is nothing to show.
		if (Utils.isAppRunning(context)) {
			if (gameNotifications.isEmpty()) return;
			// The last entry in the list is the one toasted.
			GameNotification gameNotification = gameNotifications.get(gameNotifications.size()-1);

			// The toast is skipped only when the user is connected and already in the room the
			// entry names; no client, no joined room or a different room shows it. Example: last
			// joined room "r1", entry room "r2" gives a toast. The entries are cleared either way.
			if (SFSManager.sfsClient == null || SFSManager.getLastJoinedRoom() == null
					|| !SFSManager.getLastJoinedRoom().getName().equals(gameNotification.roomName)) {
				showToastMessage(context, String.format(context.getString(stringMessageId), gameNotification.hostUsername));
			}
			//Remove notification so when user returns to the App it is not displayed again
			clearPendingGameNotifications(context, userName, messageType.id);
		} else {

			Notification notification = null;
			// The count chooses the form: 0 posts nothing, 1 plain text with the entry's own time,
			// more an inbox list.
			int numberOfNewGameRequests = gameNotifications.size();

			// selected_tab 1 is read by LoungeRoomActivity; the game request path passes -1
			// instead.
			Intent resultIntent = new Intent(context, LoungeRoomActivity.class).putExtra(
					"selected_tab", 1);
			// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
			// drops activities above an existing instance of the target.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Using the type id as request code gives each type its own PendingIntent; ONE_SHOT
			// lets it fire once.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, messageType.id, resultIntent,
					PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder builder = createBasicNotificationBuilder(context, resultPendingIntent);

			// With no entries nothing is posted and any notification already shown for this type
			// is left as it is.
			if (numberOfNewGameRequests != 0) {
				if (numberOfNewGameRequests == 1) {

					GameNotification gameNotification = gameNotifications.get(0);

					// Only the single-entry form shows the stored event time; the inbox form keeps
					// the builder's default time.
					builder.setWhen(gameNotification.date);

					notification = builder.setContentText(
							String.format(context.getString(stringMessageId),
									gameNotification.hostUsername)).build();

				} else {
					// getQuantityString picks the plural form for the count and also passes the
					// count as the format argument, e.g. 3 selects the form for 3 with 3 filled
					// in.
					String requestsNumberText = context.getResources().getQuantityString(
							stringMultipleMessagesId, numberOfNewGameRequests,
							numberOfNewGameRequests);
					// The style is attached to this builder, so setContentText and setNumber
					// called on the builder afterwards still end up in the built notification.
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(
							builder);
					inboxStyle.setSummaryText(requestsNumberText);
					builder.setContentText(requestsNumberText).setNumber(numberOfNewGameRequests);

					// One inbox line per entry, in list order, each with the same single-entry
					// wording.
					for (GameNotification gameNotification : gameNotifications) {
						inboxStyle.addLine(String.format(context.getString(stringMessageId),
								gameNotification.hostUsername));
					}

					notification = inboxStyle.build();
				}

				// Runs after build because it edits fields of the finished Notification.
				setDefaulVibrationAndSound(context, notification);

				NotificationManager mNotifyMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Posting under the type id replaces the previous notification of this type
				// instead of stacking a new one.
				mNotifyMgr.notify(messageType.id, notification);
			}
		}
	}
	
	/**
	 * Your-turn alerts, with their own strings, through the shared method above.
	 */
	public static void showIsYourTurnNotification(Context context, String userName) {
		showIsYourTurnNotification(context, userName, MessageTypes.GAME_IS_YOUR_TURN_MESSAGE,
				R.string.game_is_your_turn, R.plurals.game_is_your_turn_number_of_requests);
	}

	/**
	 * Same flow for continue-game alerts.
	 */
	public static void showContinueGameNotification(Context context, String userName) {
		showIsYourTurnNotification(context, userName, MessageTypes.GAME_CONTINUE_MESSAGE,
				R.string.game_continue_game, R.plurals.game_continue_game_number_of_requests);
	}
	
	/**
	 * Same flow for end-game alerts.
	 */
	public static void showEndGameNotification(Context context, String userName) {
		showIsYourTurnNotification(context, userName, MessageTypes.GAME_END_GAME_MESSAGE,
				R.string.game_end_game, R.plurals.game_end_game_number_of_requests);
	}
	
	/**
	 * Same flow as the shared method for friend additions, but the toast has no room check,
	 * tapping opens BuddyListActivity, and the request code is 0.
	 */
	public static void showInviteFriendNotification(Context context, String userName) {
		DatabaseManager.init(context);
		int stringMessageId = R.string.game_added_as_friend_from;
		int stringMultipleMessagesId = R.plurals.game_number_of_new_friends;
		List<GameNotification> gameNotifications = DatabaseManager.getInstance().getPendingGameNotifications(userName,
				MessageTypes.GAME_ADDED_AS_FRIEND_MESSAGE.id);

		if (Utils.isAppRunning(context)) {
			if (gameNotifications.isEmpty()) return;
			GameNotification gameNotification = gameNotifications.get(gameNotifications.size()-1);

			showToastMessage(context, String.format(context.getString(stringMessageId),
					gameNotification.hostUsername));
			clearPendingGameNotifications(context, userName, MessageTypes.GAME_ADDED_AS_FRIEND_MESSAGE.id);
		} else {

			Notification notification = null;
			int numberOfNewGameRequests = gameNotifications.size();

			Intent resultIntent = new Intent(context, BuddyListActivity.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 is also used by showGenericNotification, but the intents target
			// different activities, so they stay separate PendingIntents.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder builder = createBasicNotificationBuilder(context, resultPendingIntent);

			if (numberOfNewGameRequests != 0) {
				if (numberOfNewGameRequests == 1) {

					GameNotification gameNotification = gameNotifications.get(0);

					builder.setWhen(gameNotification.date);

					notification = builder.setContentText(
							String.format(context.getString(stringMessageId),
									gameNotification.hostUsername)).build();

				} else {
					String requestsNumberText = context.getResources().getQuantityString(
							stringMultipleMessagesId, numberOfNewGameRequests,
							numberOfNewGameRequests);
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(
							builder);
					inboxStyle.setSummaryText(requestsNumberText);
					builder.setContentText(requestsNumberText).setNumber(numberOfNewGameRequests);

					for (GameNotification gameNotification : gameNotifications) {
						inboxStyle.addLine(String.format(context.getString(stringMessageId),
								gameNotification.hostUsername));
					}

					notification = inboxStyle.build();
				}

				setDefaulVibrationAndSound(context, notification);

				NotificationManager mNotifyMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotifyMgr.notify(MessageTypes.GAME_ADDED_AS_FRIEND_MESSAGE.id, notification);
			}
		}
	}

	/**
	 * Game request alerts: the toast has no room check, and tapping opens the lounge with
	 * selected_tab -1.
	 */
	public static void showGameRequestNotification(Context context, String userName) {
		DatabaseManager.init(context);

		List<GameNotification> gameNotifications = DatabaseManager.getInstance().getPendingGameNotifications(userName,
				MessageTypes.GAME_REQUEST_MESSAGE.id);

		if (Utils.isAppRunning(context)) {
			if (gameNotifications.isEmpty()) return;
			GameNotification gameNotification = gameNotifications.get(gameNotifications.size()-1);
			
			showToastMessage(context,
					String.format(context.getString(R.string.game_request_from), gameNotification.hostUsername));
			//Remove notification so when user returns to the App it is not displayed again
			clearPendingGameNotifications(context, userName, MessageTypes.GAME_REQUEST_MESSAGE.id);
		} else {

			Intent resultIntent = new Intent(context, LoungeRoomActivity.class).putExtra(
					"selected_tab", -1);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// room_name is added only for exactly one pending request, since with several no
			// single room can be named.
			if (gameNotifications.size() == 1) resultIntent.putExtra("room_name", gameNotifications.get(0).roomName);

			// The request code keeps this apart from the other notifications that open the lounge;
			// FLAG_CANCEL_CURRENT drops one still pending from an earlier request, with its extras.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, MessageTypes.GAME_REQUEST_MESSAGE.id, resultIntent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = createBasicNotificationBuilder(context, resultPendingIntent);

			Notification notification = null;
			int numberOfNewGameRequests = gameNotifications.size();

			if (numberOfNewGameRequests != 0) {
				if (numberOfNewGameRequests == 1) {

					GameNotification gameNotification = gameNotifications.get(0);
					
					builder.setWhen(gameNotification.date);

					notification = builder.setContentText(
							String.format(context.getString(R.string.game_request_from),
									gameNotification.hostUsername)).build();

				} else {
					String requestsNumberText = context.getResources().getQuantityString(
							R.plurals.game_request_number_of_requests, numberOfNewGameRequests,
							numberOfNewGameRequests);
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(
							builder);
					inboxStyle.setSummaryText(requestsNumberText);
					builder.setContentText(requestsNumberText).setNumber(numberOfNewGameRequests);

					for (GameNotification gameNotification : gameNotifications) {
						inboxStyle.addLine(String.format(context.getString(R.string.game_request_from),
								gameNotification.hostUsername));
					}

					notification = inboxStyle.build();
				}

				setDefaulVibrationAndSound(context, notification);

				NotificationManager mNotifyMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotifyMgr.notify(MessageTypes.GAME_REQUEST_MESSAGE.id, notification);
			}
		}
	}

	/**
	 * Every notification here gets the app name as title, the cached large icon, the small icon,
	 * the tap intent and auto-cancel, which removes it from the status bar when tapped.
	 */
	private static NotificationCompat.Builder createBasicNotificationBuilder(Context context,
			PendingIntent path) {
		Bitmap bm = getNotificationsLargeIcon(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name)).setLargeIcon(bm)
				.setSmallIcon(R.drawable.ic_notification).setContentIntent(path).setAutoCancel(true);
		return builder;
	}

	/**
	 * Covers the four game types only; friend and generic notifications are left untouched.
	 */
	public static void clearPendingGameNotifications(Context context, String userName) {
		// The ordinal is used as notification id.
		clearPendingGameNotifications(context, userName, MessageTypes.GAME_REQUEST_MESSAGE.id);
		clearPendingGameNotifications(context, userName, MessageTypes.GAME_IS_YOUR_TURN_MESSAGE.id);
		clearPendingGameNotifications(context, userName, MessageTypes.GAME_CONTINUE_MESSAGE.id);
		clearPendingGameNotifications(context, userName, MessageTypes.GAME_END_GAME_MESSAGE.id);
	}
	
	/**
	 * Friend alerts are cleared separately from game alerts.
	 */
	public static void clearPendingFriendsNotifications(Context context, String userName) {
		clearPendingGameNotifications(context, userName, MessageTypes.GAME_ADDED_AS_FRIEND_MESSAGE.id);
	}

	/**
	 * Deletes the stored entries and cancels the shown notification under the same id, so both
	 * stay in step; safe to call when nothing is pending.
	 */
	public static void clearPendingGameNotifications(Context context, String userName, int messageTypeId) {
		DatabaseManager.init(context);
		// Remove game notifications from database
		DatabaseManager.getInstance().clearPendingGameNotification(userName, messageTypeId);
		// Cancel the notification shown for this message type
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(messageTypeId);
	}

	/**
	 * Needs no database: opens SignInActivity with request code 0 and always posts under the
	 * generic id, so each call replaces the previous generic notification.
	 */
	public static void showGenericNotification(Context context, String message) {
		// Create intent for the notification
		Intent notificationIntent = new Intent(context, SignInActivity.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		Notification notification = createBasicNotificationBuilder(context, resultPendingIntent)
				.setContentText(message).build();

		setDefaulVibrationAndSound(context, notification);

		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotifyMgr.notify(MessageTypes.GENERIC_MESSAGE.id, notification);
	}

	public static void showToastMessage(final Context context, final String message) {
		// Posting to the main looper lets this be called from any thread, since a Toast needs a
		// looper thread; the work runs later, so the context is used after this method returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				// Vibration defaults to on when the setting was never saved.
				boolean isVibrationEnabled = PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean(
								context.getResources().getString(R.key.settings_enable_vibration), true);
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// A single 35 ms buzz accompanies the toast when a vibrator exists and the setting
				// allows it.
				if ((v != null) & isVibrationEnabled) {
					// short vibration
					v.vibrate(35);
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static Bitmap getNotificationsLargeIcon(Context context) {
		if (mBitmap == null) {
			// Built from the first context that asks; the cast requires the ic_notification
			// drawable to be a BitmapDrawable, and any other drawable type throws
			// ClassCastException.
			mBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notification))
					.getBitmap();
		}
		return mBitmap;
	}

	// Used to set default lights, vibration and sound for notifications based on the user settings
	public static void setDefaulVibrationAndSound(Context context, Notification notification) {
		// Both settings default to true when never saved.
		boolean isSoundEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getResources().getString(R.key.settings_enable_sounds), true);

		boolean isVibrationEnabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getResources().getString(R.key.settings_enable_vibration), true);
		
		if (isSoundEnabled) {
			// Points at the app's own raw resource notification_sound; when sound is off the field
			// is left unset, so no sound plays.
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
					+ "notification_sound");
		}
		// Plain assignment replaces any defaults set earlier, leaving only lights plus vibration
		// below; DEFAULT_SOUND is never set, so sound comes only from the URI above.
		notification.defaults = Notification.DEFAULT_LIGHTS;

		if (isVibrationEnabled) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}
}
