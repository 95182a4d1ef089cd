/*
 * Keeps one SmartFox client connection for an online card game and wraps every call the app makes
 * to it: connecting, logging in to a zone, sending extension requests, updating room variables and
 * reading game state back out of room variables. Each request method first checks the connection.
 * When offline, it stores itself by reflection as the pending task with its arguments, rebuilds
 * the client and reconnects. The internal connection, login and roomJoin handlers then replay that
 * task. The current screen serves as both the event listener and the Android Context, and static
 * helpers derive player order, host, turn and readiness from room variables.
 */
package com.telroro.chinesepoker.sfs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.telroro.chinesepoker.model.Game.GameState;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.BaseInternetActivity;
import com.telroro.chinesepoker.ui.GameActivity;
import com.telroro.chinesepoker.ui.GameCreatorOnlineActivity;
import com.telroro.chinesepoker.util.MessageTypes;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.telroro.chinesepoker.util.Utils;
import com.telroro.chinesepoker.util.comparators.RoomComparator;
import com.google.android.gcm.GCMRegistrar;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.game.SFSGameSettings;

import t0mm13b.AndroJNCryptor.CryptorException;
import t0mm13b.AndroJNCryptor.InvalidHMACException;
import t0mm13b.AndroJNCryptor.JNCryptor;
import t0mm13b.AndroJNCryptor.JNCryptorFactory;
import t0mm13b.AndroJNCryptor.JNCryptorSettings;

public class SFSManager
{
	/**
	 * The shared instance. resetInstance and logout set it to null, so the next getInstance call
	 * builds a new manager and with it a new client.
	 */
	static SFSManager instance;

	/**
	 * Only one task is held at a time, so a second request made while offline replaces the first.
	 * pendingTaskParams supplies the arguments passed to invoke.
	 */
	private Method pendingTask;
	private Object[] pendingTaskParams;
	/**
	 * The room to rejoin after a login. The roomJoin and roomVariablesUpdate handlers set it, and
	 * getLastJoinedRoom falls back to it when the client has joined nothing.
	 */
	private Room pendingJoinRoom;

	/**
	 * Static, so when reconnect replaces the client, every static helper reads the new one.
	 */
	public static SmartFox sfsClient;
	/**
	 * Also cast to Context for preferences, package info and push registration, so any listener
	 * passed in must be an Android Context.
	 */
	public IEventListener listener;

	/**
	 * Set while a queryPlayerByState request is outstanding, so updateGameRequestsList sends at
	 * most one at a time. The response handler clears it, and so does a listener change.
	 */
	private boolean isUpdatingGameResquestsList;
	/**
	 * The active games from the last queryPlayerByState response, sorted by RoomComparator. It
	 * stays null until the first response, and the list helpers below treat null as no list.
	 */
	protected List<Room> mRooms;

	private static final String ZONE_NAME = "ChinesePoker";
	private static final String SERVER_ADDRESS = "203.0.113.10";
	private static final int SERVER_PORT = 9933;
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private String TAG = SFSManager.class.getSimpleName();

	/**
	 * Each new manager replaces the static client, dropping whatever the previous instance used.
	 */
	private SFSManager()
	{
		sfsClient = new SmartFox(false);
	}

	/**
	 * The first call builds the manager, binds all events to the listener and starts connecting in
	 * the background. A later call with an equal listener returns the instance untouched. A
	 * different listener gets every event rebound to it on the existing connection, without
	 * reconnecting.
	 */
	public static synchronized SFSManager getInstance( IEventListener listener )
	{
		if (instance == null)
		{
			instance = new SFSManager();
			instance.listener = listener;

			updateListener();

			connectToServer( SERVER_ADDRESS, SERVER_PORT );
		}
		else
		{
			if (!instance.listener.equals( listener ))
			{
				instance.listener = listener;
				// Cleared so the new screen can request the game list, even if a query sent for
				// the old screen never answered.
				instance.isUpdatingGameResquestsList = false;
				updateListener();
			}
		}
		return instance;
	}

	/**
	 * Drops the current instance and creates a new one.
	 */
	public static synchronized SFSManager resetInstance( IEventListener listener )
	{
		// Dropping the reference makes getInstance build a new manager. Its constructor replaces
		// sfsClient, and connecting starts again.
		instance = null;
		return getInstance( listener );
	}

	/**
	 * Removes every listener first, so calling this again after a listener change or a reconnect
	 * never leaves handlers registered twice. Events the screen does not handle are not forwarded
	 * to it.
	 */
	private static void updateListener()
	{
		// Adding internal listeners
		sfsClient.removeAllEventListeners();

		sfsClient.addEventListener( "connection", instance.listener );
		sfsClient.addEventListener( "connection", new IEventListener()
		{
			@Override
			public void dispatch( BaseEvent event ) throws SFSException
			{
				// On connect, logs in with the stored credentials when a task is waiting or the
				// screen says it must be logged in, as other tasks run from the login handler. A
				// queued zone entry runs at once with its own credentials, and a queued sign-up
				// enters the public zone first.
				if (SFSManager.isConnected())
				{
					boolean mustLogin = instance.pendingTask != null;
					mustLogin |= instance.listener instanceof BaseInternetActivity
							&& ((BaseInternetActivity) instance.listener).shouldBeLogged();
					// An empty name when nothing is queued makes the two name checks below fall
					// through to the login decision.
					String taskName = instance.pendingTask != null ? instance.pendingTask.getName() : "";

					// Tasks whose names start with "enter" are the zone logins themselves, so they
					// run straight away instead of waiting for a login.
					if (taskName.startsWith( "enter" ))
					{
						instance.executePendingTask();
					}
					else if (taskName.equals( "registerUser" ))
					{
						instance.enterPublicZone();
					}
					else if (mustLogin)
					{
						// The stored name and password are read through the listener as a Context,
						// so a login started this way needs a Context listener.
						Context context = (Context) instance.listener;
						String username = SystemPreferencesHelper.getEncryptPreference(
								context, "name" );
						String password = SystemPreferencesHelper.getEncryptPreference(
								context, "password" );

						instance.enterPrivateZone( username, password );
					}
				}
			}
		} );
		sfsClient.addEventListener( "connectionLost", instance.listener );

		sfsClient.addEventListener( "login", instance.listener );
		sfsClient.addEventListener( "login", new IEventListener()
		{

			@Override
			public void dispatch( BaseEvent event ) throws SFSException
			{
				// Runs on every successful login, so the push id is sent again each time; a device
				// without push support fails the registrar checks and only that step is skipped. A
				// remembered room wins over the pending task. The task then runs from the roomJoin
				// handler, which chains login, join, task.
				if (SFSManager.isLogged())
				{
					try
					{
						instance.registerDevice();
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}

					if (instance.pendingJoinRoom != null)
					{
						instance.sendJoinRoomRequest( instance.pendingJoinRoom.getName() );
					}
					else if (instance.pendingTask != null)
					{
						instance.executePendingTask();
					}
				}
			}
		} );

		// Runs the queued task once a room is joined, then remembers that room, so a later login
		// rejoins it before replaying anything else.
		sfsClient.addEventListener( "roomJoin", new IEventListener()
		{

			@Override
			public void dispatch( BaseEvent event ) throws SFSException
			{
				if (instance.pendingTask != null)
				{
					instance.executePendingTask();
				}
				// Set after the task runs, so a task that reads getLastJoinedRoom falls back to
				// the client's own last joined room.
				instance.pendingJoinRoom = (SFSRoom) event.getArguments().get( "room" );
			}
		} );
		sfsClient.addEventListener( "userExitRoom", instance.listener );
		sfsClient.addEventListener( "publicMessage", instance.listener );
		sfsClient.addEventListener( "privateMessage", instance.listener );
		sfsClient.addEventListener( "moderatorMessage", instance.listener );
		sfsClient.addEventListener( "extensionResponse", instance.listener );
		// Builds mRooms from the game-list query and asks the current screen to refresh. Other
		// extension responses pass through here untouched.
		sfsClient.addEventListener( "extensionResponse", new IEventListener()
		{

			@Override
			public void dispatch( BaseEvent event ) throws SFSException
			{
				// Check if the handler was for this extension
				String cmd = (String) event.getArguments().get( "cmd" );
				if ("queryPlayerByState".equals( cmd ))
				{
					// Cleared before parsing, so a malformed response that throws below still lets
					// the next query go out.
					instance.isUpdatingGameResquestsList = false;
					SFSObject responseParams = (SFSObject) event.getArguments().get( "params" );

					// The response keys are the numeric player-state values written as strings,
					// one array of serialized rooms per state.
					ISFSArray statePending = responseParams
							.getSFSArray( String.valueOf( PlayerState.PlayerStatePending.value ) );
					ISFSArray stateAccept = responseParams
							.getSFSArray( String.valueOf( PlayerState.PlayerStateAccept.value ) );

					// The accepted and pending rooms are merged and sorted together, so the order
					// they are passed in does not survive.
					instance.mRooms = parseSFSRoomsArray( stateAccept, statePending );
					
					if (instance.listener instanceof GameActivity)
					{
						((GameActivity) instance.listener).updateContinueButtonVisibility();
					}
					else if (instance.listener instanceof GameCreatorOnlineActivity)
					{
						((GameCreatorOnlineActivity) instance.listener).updateWaitingIndicators();
					}
				}
			}
		} );
		sfsClient.addEventListener( "loginError", instance.listener );
		sfsClient.addEventListener( "userVariablesUpdate", instance.listener );
		sfsClient.addEventListener( "logout", instance.listener );
		sfsClient.addEventListener( "socketError", instance.listener );

		sfsClient.addEventListener( "userFindResult", instance.listener );
		sfsClient.addEventListener( "buddyListInit", instance.listener );

		sfsClient.addEventListener( "roomAdd", instance.listener );
		sfsClient.addEventListener( "roomCreationError", instance.listener );
		sfsClient.addEventListener( "roomJoin", instance.listener );
		sfsClient.addEventListener( "roomJoinError", instance.listener );
		sfsClient.addEventListener( "roomVariablesUpdate", instance.listener );
		// Keeps pendingJoinRoom holding the latest variables of the room last joined. When no room
		// is joined, it takes whichever room was updated.
		sfsClient.addEventListener( "roomVariablesUpdate", new IEventListener()
		{
			@Override
			public void dispatch( BaseEvent event ) throws SFSException
			{
				SFSRoom temproom = (SFSRoom) event.getArguments().get( "room" );
				if (getLastJoinedRoom() == null || getLastJoinedRoom().getName()
						.equals( temproom.getName() ))
				{
					instance.pendingJoinRoom = temproom;
				}
			}
		} );
	}

	/**
	 * Invokes the stored method on this manager with the stored arguments. Any failure is only
	 * printed, and the slot is cleared after the call whatever its outcome.
	 */
	private void executePendingTask()
	{
		if (pendingTask != null)
		{
			try
			{
				// If the invoked method finds no connection and stores itself again, this replay
				// clears what it stored.
				pendingTask.invoke( this, pendingTaskParams );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			pendingTask = null;
		}
	}

	private String getAppId()
	{
		// Appends ".android" to the listener's package name, so "com.example.game" becomes
		// "com.example.game.android". The value is sent with login, registration and device
		// registration.
		return ((Context) listener).getPackageName() + ".android";
	}

	private static void connectToServer( final String serverIp, final int serverPort )
	{
		// The BlueBox HTTP fallback is turned off, so only the direct socket connection is tried.
		sfsClient.setUseBlueBox( false );

		// Connects on a new thread so the calling thread, often the UI thread, is not blocked. The
		// result arrives later as a connection event.
		new Thread()
		{
			public void run()
			{
				sfsClient.connect( serverIp, serverPort );
			};
		}.start();
	}

	/**
	 * When offline, queues itself and reconnects. The connection handler then calls it again
	 * through the "enter" name check.
	 */
	public void enterPublicZone()
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "enterPublicZone" );
				pendingTaskParams = new Object[] {};

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Anonymous login into the "Register" zone
			sfsClient.send( new LoginRequest( "", "", "Register" ) );
		}
	}

	/**
	 * Logs in to the game zone with the given credentials. The app id and version travel as login
	 * parameters.
	 */
	public void enterPrivateZone( final String username, final String password )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "enterPrivateZone", String.class, String.class );
				pendingTaskParams = new Object[] { username, password };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();

			Context context = (Context) listener;
			String packageName = context.getPackageName();
			params.putUtfString( "appid", getAppId() );

			try
			{
				params.putUtfString(
						"app_version",
						context.getPackageManager().getPackageInfo( packageName, 0 ).versionName );
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			sfsClient.send( new LoginRequest( username, password, ZONE_NAME, params ) );
		}
	}

	/**
	 * Sends the sign-up data to the v1.register extension. buddy_pin is included only for private
	 * profiles.
	 */
	public void registerUser( final ChpkUser chpkUser )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "registerUser", ChpkUser.class );
				pendingTaskParams = new Object[] { chpkUser };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putUtfString( "name", chpkUser.name );
			param.putUtfString( "password", chpkUser.password );
			param.putUtfString( "email", chpkUser.email );
			param.putUtfString( "first_name", chpkUser.firstName );
			param.putUtfString( "last_name", chpkUser.lastName );
			param.putUtfString( "uuid", chpkUser.uuid );
			param.putUtfString( "appid", getAppId() );
			param.putBool( "private_profile", chpkUser.isPrivate );
			if (chpkUser.isPrivate)
			{
				param.putInt( "buddy_pin", chpkUser.buddyPin );
			}

			sfsClient.send( new ExtensionRequest( "v1.register", param ) );
		}
	}

	public void handBank( final int handBank )
	{

		if (!isConnected())
		{
			try
			{
				// getMethod is given int.class, so reflection finds this primitive-int overload
				// rather than the two-argument one.
				pendingTask = getClass().getMethod( "handBank", int.class );
				pendingTaskParams = new Object[] { handBank };
				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putInt( "hand_bank", handBank );

			sfsClient.send( new ExtensionRequest( "v1.handBank", param ) );
		}
	}

	/**
	 * Same request as the one-argument form, plus a transaction id, sent to the same extension
	 * command.
	 */
	public void handBank( final String transaction, final int handBank )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "handBank", String.class, int.class );
				pendingTaskParams = new Object[] { transaction, handBank };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putUtfString( "transaction_id", transaction );
			param.putInt( "hand_bank", handBank );

			sfsClient.send( new ExtensionRequest( "v1.handBank", param ) );
		}
	}

	/**
	 * Always discards the current client for a new one, so the old connection's listeners and room
	 * state are not carried over. The listeners are then rebuilt before the connection starts, so
	 * the connection event reaches them.
	 */
	public void reconnect()
	{
		sfsClient = new SmartFox( false );
		updateListener();

		if (!sfsClient.isConnected())
		{
			connectToServer( SERVER_ADDRESS, SERVER_PORT );
		}
	}

	/**
	 * Clears the queued work and stops event delivery to the screen, so nothing replays or reaches
	 * the screen after logout. Dropping the instance makes the next getInstance call build a fresh
	 * client.
	 */
	public void logout()
	{
		pendingTask = null;
		pendingJoinRoom = null;

		if (sfsClient != null)
		{
			sfsClient.send( new LogoutRequest() );
			sfsClient.removeAllEventListeners();
		}

		instance = null;
	}

	/**
	 * Unlike logout, this keeps the instance, the client and its listeners, so the same client can
	 * log in again.
	 */
	public void logoutWithoutClientRenew()
	{
		pendingTask = null;
		pendingJoinRoom = null;

		sfsClient.send( new LogoutRequest() );
	}

	/**
	 * The field is named "email" but carries whatever the user typed, email or username.
	 */
	public void resendPassword( final String emailOrUsername )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "resendPassword", String.class );
				pendingTaskParams = new Object[] { emailOrUsername };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putUtfString( "email", emailOrUsername );

			sfsClient.send( new ExtensionRequest( "v1.resetPassword", param ) );
		}
	}

	/**
	 * Sends the init request only while the client's buddy manager is not yet initialised, so
	 * repeat calls on a connected client do nothing.
	 */
	public void initBuddyList()
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "initBuddyList" );
				pendingTaskParams = new Object[] {};

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (!hasBuddyList())
		{
			sfsClient.send( new InitBuddyListRequest() );
		}
	}

	public List<Buddy> getBuddyList()
	{
		return sfsClient.getBuddyManager().getBuddyList();
	}

	/**
	 * The search text goes to the server under "usernameOrEmail". Matching happens on the server
	 * side.
	 */
	public void initUserList( final String contains )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "initUserList", String.class );
				pendingTaskParams = new Object[] { contains };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putUtfString( "usernameOrEmail", contains );

			sfsClient.send( new ExtensionRequest( "v1.requestUserData", param ) );
		}
	}

	public static String generateNewRoomNameForUser()
	{
		// For example, "an_" followed by a 36-character random UUID, so names from separate calls
		// do not collide in practice.
		return "an_" + UUID.randomUUID().toString();
	}

	public void createNewRoom( final SFSGameSettings settings )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "createNewRoom", SFSGameSettings.class );
				pendingTaskParams = new Object[] { settings };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The true flag asks the server to join this user to the room once it is created.
			sfsClient.send( new CreateRoomRequest( settings, true ) );
		}
	}

	public static boolean isConnected()
	{
		return sfsClient != null && sfsClient.isConnected();
	}

	/**
	 * Logged in means connected to the game zone, not the anonymous "Register" zone, with a user
	 * object present.
	 */
	public static boolean isLogged()
	{
		return isConnected() && ZONE_NAME.equals( sfsClient.getCurrentZone() )
				&& sfsClient.getMySelf() != null;
	}

	public void sendBuddyInvite( final String contains, final int pin )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "sendBuddyInvite", String.class, int.class );
				pendingTaskParams = new Object[] { contains, pin };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject param = new SFSObject();
			param.putUtfString( "new_buddy", contains );

			// A pin of -1 or lower means none, and the field is left out.
			if (pin > -1)
			{
				param.putInt( "buddy_pin", pin );
			}

			sfsClient.send( new ExtensionRequest( "v1.addBuddy", param ) );
		}
	}

	public static boolean hasBuddyList()
	{
		return isConnected() && sfsClient.getBuddyManager().isInited();
	}

	/**
	 * The registrar checks throw on devices or manifests without push support; the login handler
	 * catches that. An empty id means the device is not registered yet: registration starts and
	 * false is returned, so the id reaches the server on a later login. The method returns true
	 * only when the id was sent.
	 */
	@SuppressWarnings("null")
	public boolean registerDevice()
	{
		boolean canCallServer = false;
		GCMRegistrar.checkDevice( (Context) listener );
		GCMRegistrar.checkManifest( (Context) listener );
		String regId = GCMRegistrar.getRegistrationId( (Context) listener );
		if (regId.equals( "" ))
		{
			GCMRegistrar.register( (Context) listener, GCM_SENDER_ID );
		}
		else
		{
			canCallServer = true;

			SFSObject param = new SFSObject();
			param.putUtfString( "register_push_id", regId );
			param.putUtfString( "device_type", "android" );
			param.putUtfString( "appid", getAppId() );

			sfsClient.send( new ExtensionRequest( "v1.deviceRegister", param ) );
		}

		return canCallServer;
	}

	public void deregisterDevice()
	{
	}

	/**
	 * Creates the room through createNewPersistentRoom with minimum and maximum both set to
	 * numberOfPlayers, no spectators, not public and empty game data.
	 */
	public void createNewPrivateRoom( final RuleConfiguration ruleConfiguration,
			final int numberOfPlayers, final String playerNames )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "createNewPrivateRoom",
						RuleConfiguration.class, int.class, String.class );
				pendingTaskParams = new Object[] { ruleConfiguration, numberOfPlayers, playerNames };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			List<SFSRoomVariable> roomVariables = new ArrayList<SFSRoomVariable>();

			roomVariables.add( new SFSRoomVariable( "ruleConfiguration",
					ruleConfiguration.toJsonString() ) );
			roomVariables.add( new SFSRoomVariable( "isCrissCross", ruleConfiguration.crissCross ) );
			roomVariables.add( new SFSRoomVariable( "playSpeedTimeOption",
					ruleConfiguration.playTimerMaxTime ) );

			roomVariables.add( new SFSRoomVariable( "numberOfPlayers", numberOfPlayers ) );

			createNewPersistentRoom(
					numberOfPlayers, numberOfPlayers, 0, false, playerNames, "" );
		}
	}

	/**
	 * The room settings come from the arguments, but the rule configuration and player count are
	 * read from the current GameManager game. That game must be set up before this call. In
	 * criss-cross mode the player count is fixed at 2.
	 */
	public void createNewPersistentRoom( final int minPlayers, final int maxPlayers,
			final int spectators, final boolean isFriendFinderActivated,
			final String playerNames, final String gameData )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "createNewPersistentRoom", int.class,
						int.class, int.class, boolean.class, String.class, String.class );
				pendingTaskParams = new Object[] { minPlayers, maxPlayers, spectators,
						isFriendFinderActivated, playerNames, gameData };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			final String roomName = generateNewRoomNameForUser();
			SFSObject params = new SFSObject();
			params.putUtfString( "room_name", roomName );
			params.putInt( "min_users", minPlayers );
			params.putInt( "max_users", maxPlayers );
			params.putBool( "is_public", isFriendFinderActivated );
			params.putInt( "spectators", spectators );

			SFSObject roomVariables = new SFSObject();
			roomVariables.putUtfString( "ruleConfiguration",
					GameManager.getInstance().game.ruleConfiguration.toJsonString() );
			roomVariables.putBool( "isCrissCross",
					GameManager.getInstance().game.ruleConfiguration.crissCross );
			roomVariables.putInt( "playSpeedTimeOption",
					GameManager.getInstance().game.ruleConfiguration.playTimerMaxTime );
			int numberOfPlayers = GameManager.getInstance().game.ruleConfiguration.crissCross
					? 2
					: GameManager.getInstance().getNumberOfPlayers();
			roomVariables.putInt( "numberOfPlayers", numberOfPlayers );

			// The room starts with status 0 and empty state and participant, so the turn helpers
			// see a fresh game. A null playerNames omits "players".
			roomVariables.putUtfString( "currentParticipant", "" );
			roomVariables.putUtfString( "state", "" );
			roomVariables.putInt( "status", 0 );
			if (playerNames != null)
			{
				roomVariables.putUtfString( "players", playerNames );
			}
			roomVariables.putUtfString( "gameData", gameData );

			params.putSFSObject( "room_variables", roomVariables );

			sfsClient.send( new ExtensionRequest( "v1.createPersistentRoom", params ) );
		}
	}

	/**
	 * Synchronized so two game updates cannot interleave. The whole game JSON is encrypted,
	 * Base64-encoded without line breaks and wrapped with its guid in plain text. Any exception is
	 * printed and no update is sent.
	 */
	public synchronized void updateGameStatus( final JSONObject gameData,
			final String nextParticipant, final GameState state, final boolean readyForPlay,
			final boolean isGameEnded )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updateGameStatus", JSONObject.class,
						String.class, GameState.class, boolean.class, boolean.class );
				pendingTaskParams = new Object[] { gameData, nextParticipant, state, readyForPlay,
						isGameEnded };
				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			List<RoomVariable> roomVariables = new ArrayList<RoomVariable>();

			JNCryptor cryptor = JNCryptorFactory.getCryptor();
			JNCryptorSettings jnCryptSettings = new JNCryptorSettings( 100 );
			String gameDataString = "";
			try
			{
				// The guid is read first, so game data without "Game" or "guid" throws here,
				// before anything is encrypted or sent.
				String gameGuid = gameData.getJSONObject( "Game" ).getString( "guid" );

				byte[] code = cryptor.encryptData(
						gameData.toString().getBytes(),
						"YOUR_GAME_DATA_KEY".toCharArray(),
						jnCryptSettings );

				if (code != null)
				{
					// If encryption returns null, the gameData field is sent empty.
					gameDataString = Base64.encodeToString( code, Base64.NO_WRAP );
				}

				JSONObject newGame = new JSONObject();
				newGame.put( "gameGuid", gameGuid );
				newGame.put( "gameData", gameDataString );

				roomVariables.add( new SFSRoomVariable( "gameData", newGame.toString() ) );

				// At the start of a game the current participant is left unchanged. Every later
				// state sends the given next player.
				if (state != GameState.GameStateStartOfGame)
				{
					roomVariables.add( new SFSRoomVariable( "currentParticipant", nextParticipant ) );
				}
				if (isGameEnded)
				{
					// Status 2 marks an ended game, which isMyTurnInRoom treats as needing the
					// user's attention.
					roomVariables.add( new SFSRoomVariable( "status", 2 ) );
				}
				roomVariables.add( new SFSRoomVariable( "state", state.value ) );
				roomVariables.add( new SFSRoomVariable( "readyForNewRound", readyForPlay ) );

				updateRoomVariables( roomVariables );
			}
			catch (InvalidHMACException e)
			{
				e.printStackTrace();
			}
			catch (CryptorException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses updateGameStatus for one wrapper object: it reads "gameData", Base64-decodes it and
	 * decrypts with the same key and settings. It returns null when decryption or JSON parsing
	 * fails.
	 */
	public static JSONObject decodeGame( JSONObject gameData )
	{
		JNCryptor crypt = JNCryptorFactory.getCryptor();
		JNCryptorSettings jnCryptSettings = new JNCryptorSettings( 100 );

		String gameCiphertext = "";
		try
		{
			gameCiphertext = gameData.getString( "gameData" );
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		byte[] encrypted = Base64.decode( gameCiphertext, Base64.NO_WRAP );
		byte[] decrypted = null;
		try
		{
			decrypted = crypt.decryptData(
					encrypted, "YOUR_GAME_DATA_KEY".toCharArray(),
					jnCryptSettings );
		}
		catch (InvalidHMACException e)
		{
			e.printStackTrace();
		}
		catch (CryptorException e)
		{
			e.printStackTrace();
		}
		JSONObject tempJsonObject = null;
		if (decrypted != null)
		{
			String gameJson = new String( decrypted );
			try
			{
				tempJsonObject = new JSONObject( gameJson );
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		return tempJsonObject;
	}

	public void quickSearchMatch( final boolean isCrissCross )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "quickSearchMatch", boolean.class );
				pendingTaskParams = new Object[] { isCrissCross };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putBool( "isCrissCross", isCrissCross );
			// When no room is joined, room_to_leave is sent as an explicit null, so the key is
			// always present.
			if (getLastJoinedRoom() != null)
			{
				params.putUtfString( "room_to_leave", getLastJoinedRoom().getName() );
			}
			else
			{
				params.putNull( "room_to_leave" );
			}
			sfsClient.send( new ExtensionRequest( "v1.quickMatchFinder", params ) );
		}
	}

	public void sendGameNotificationMessage( final Collection<String> listOfRecipients,
			final Room currentRoom, final MessageTypes messageType )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "sendGameNotificationMessage", Collection.class,
						Room.class, MessageTypes.class );
				pendingTaskParams = new Object[] { listOfRecipients, currentRoom, messageType };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putUtfString( "messageType", messageType.messageId );
			// Recipients go as a string array, and the room goes as both its id and its name.
			params.putUtfStringArray( "userlist", listOfRecipients );
			params.putInt( "roomId", currentRoom.getId() );
			params.putUtfString( "room_name", currentRoom.getName() );
			sfsClient.send( new ExtensionRequest( "v1.sendMessage", params ) );
		}
	}

	public void sendJoinRoomRequest( final String roomName )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "sendJoinRoomRequest", String.class );
				pendingTaskParams = new Object[] { roomName };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// No password is given. A negative leave id keeps any previously joined room instead
			// of leaving it.
			sfsClient.send( new JoinRoomRequest( roomName, null, -1 ) );
		}
	}

	/**
	 * The states are space-separated values, as built by updateGameRequestsList. The reply is
	 * handled by the internal queryPlayerByState handler.
	 */
	public void getRoomsByState( final String states )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "getRoomsByState", String.class );
				pendingTaskParams = new Object[] { states };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putUtfString( "states", states );

			sfsClient.send( new ExtensionRequest( "v1.queryPlayerByState", params ) );
		}
	}

	public void getRoomRequest( final String roomName )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "getRoomRequest", String.class );
				pendingTaskParams = new Object[] { roomName };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putUtfString( "room_name", roomName );

			sfsClient.send( new ExtensionRequest( "v1.getRoomAsArray", params ) );
		}
	}

	public void updatePlayerStateInGame( final String roomName, final int playerState )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updatePlayerStateInGame", String.class,
						int.class );
				pendingTaskParams = new Object[] { roomName, playerState };
				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putUtfString( "room_name", roomName );
			params.putInt( "player_state", playerState );

			sfsClient.send( new ExtensionRequest( "v1.updatePlayerStateInGame", params ) );
		}
	}

	public void updateRoomPlayerArrayVariable( final SFSArray playersArray )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updateRoomPlayerArrayVariable", SFSArray.class );
				pendingTaskParams = new Object[] { playersArray };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			List<RoomVariable> roomVariables = new ArrayList<RoomVariable>();
			roomVariables.add( new SFSRoomVariable( "playersArray", playersArray ) );

			updateRoomVariables( roomVariables );
		}
	}

	/**
	 * Adds the joined room's current lastUpdate variable to the caller's list, changing that list,
	 * so every update sends it back. It requires a joined room, or one remembered in
	 * pendingJoinRoom.
	 */
	public void updateRoomVariables( final List<RoomVariable> roomVariables )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updateRoomVariables", List.class );
				pendingTaskParams = new Object[] { roomVariables };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			roomVariables.add( getLastJoinedRoom().getVariable( "lastUpdate" ) );

			sfsClient.send( new SetRoomVariablesRequest( roomVariables ) );
		}
	}

	public void updateCurrentParticipant( final String currentParticipant )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updateCurrentParticipant", String.class );
				pendingTaskParams = new Object[] { currentParticipant };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ArrayList<RoomVariable> roomVariables = new ArrayList<RoomVariable>();
			roomVariables.add( new SFSRoomVariable( "currentParticipant", currentParticipant ) );

			updateRoomVariables( roomVariables );
		}
	}

	public void updateReadyForNewRound( final boolean newValue )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "updateReadyForNewRound", boolean.class );
				pendingTaskParams = new Object[] { newValue };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ArrayList<RoomVariable> roomVariables = new ArrayList<RoomVariable>();
			roomVariables.add( new SFSRoomVariable( "readyForNewRound", newValue ) );

			updateRoomVariables( roomVariables );
		}
	}

	/**
	 * Clears pendingJoinRoom before leaving, so the next login does not rejoin the room just left.
	 */
	public void quitRoom()
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "quitRoom" );
				pendingTaskParams = new Object[] {};

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (getLastJoinedRoom() != null)
			{
				pendingJoinRoom = null;
				sfsClient.send( new LeaveRoomRequest() );
			}
			Log.d( TAG, "Leaving room" );
		}
	}

	public void setReadyForNextRound()
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "setReadyForNextRound" );
				pendingTaskParams = new Object[] {};

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Requires a joined or remembered room; its name identifies the round on the server.
			Room room = getLastJoinedRoom();
			SFSObject params = new SFSObject();
			params.putUtfString( "room_name", room.getName() );
			sfsClient.send( new ExtensionRequest( "v1.readyForNextRound", params ) );
		}
	}

	public void getProfileSettings()
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "getProfileSettings" );
				pendingTaskParams = new Object[] {};

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Sends an empty parameter object; the server answers for the logged-in user.
			SFSObject params = new SFSObject();

			sfsClient.send( new ExtensionRequest( "v1.getProfileSettings", params ) );
		}
	}

	public void setProfileSettings( final ChpkUser user )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "setProfileSettings", ChpkUser.class );
				pendingTaskParams = new Object[] { user };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();

			params.putBool( "private_profile", user.isPrivate );
			if (user.isPrivate)
			{
				params.putInt( "buddy_pin", user.buddyPin );
			}

			sfsClient.send( new ExtensionRequest( "v1.setProfileSettings", params ) );
		}
	}

	public static boolean amIHost()
	{
		return amIHost( getLastJoinedRoom() );
	}

	/**
	 * Compares the user's name with the host entry. When the room lists no host, the host name is
	 * null and the result is false.
	 */
	public static boolean amIHost( final Room room )
	{
		return getMyName().equals( getHostNameForRoom( room ) );
	}

	/**
	 * Reads the state of the slot at the user's position. getMyPosition returns 0 when the name is
	 * not found, so that case reads the first slot.
	 */
	public static boolean amIPendingInRoom( final Room room )
	{
		SFSArray playersArray = getOrderedPlayersArray( room );
		SFSObject player = (SFSObject) playersArray.getElementAt( getMyPosition( room ) );
		int state = player.getInt( "state" );

		return PlayerState.PlayerStatePending == PlayerState.getPlayerStateByValue( state );
	}

	/**
	 * Returns the name of the first ordered player flagged is_host, or null when none is flagged.
	 */
	public static String getHostNameForRoom( final Room room )
	{
		String hostName = null;

		SFSArray playersArray = getOrderedPlayersArray( room );

		for (int i = 0; i < playersArray.size(); i++)
		{
			SFSObject player = (SFSObject) playersArray.getElementAt( i );

			if (player.getBool( "is_host" ))
			{
				hostName = player.getUtfString( "name" );
				break;
			}
		}

		return hostName;
	}

	public static boolean amICurrentParticipantOrHost( final Room room )
	{
		return isLogged() ? isCurrentParticipant( getMyName(), room, true ) : false;
	}

	public static boolean amICurrentParticipant( final Room room )
	{
		return isLogged() ? isCurrentParticipant( getMyName(), room, false ) : false;
	}

	/**
	 * False when logged out or the room is null. Passing "" as the name asks whether the current
	 * participant is empty.
	 */
	public static boolean isCurrentParticipant( final String name, final Room room,
			final boolean withHostFallback )
	{
		return (isLogged() && room != null) ? name.equals( getCurrentParticipant( room,
				withHostFallback ) ) : false;
	}

	/**
	 * With the fallback, a missing or empty currentParticipant becomes the host. For example, an
	 * empty value in a room whose host is the first player yields that player's name.
	 */
	private static String getCurrentParticipant( final Room room, final boolean withHostFallback )
	{
		String currentParticipant = null;
		if (room.containsVariable( "currentParticipant" ))
		{
			currentParticipant = room.getVariable( "currentParticipant" ).getStringValue();
		}

		if (withHostFallback && (currentParticipant == null || currentParticipant.isEmpty()))
		{
			currentParticipant = getHostNameForRoom( room );
		}

		return currentParticipant;
	}

	public static void removeAllListeners()
	{
		sfsClient.removeAllEventListeners();
	}

	public static boolean isUserInRoom( final Room room, final String user )
	{
		boolean userInRoom = false;
		List<String> players = getOrderedPlayersNames( room );

		for (String player : players)
		{
			if (player.equals( user ))
			{
				userInRoom = true;
				break;
			}
		}

		return userInRoom;
	}

	/**
	 * Names appear in the same seat order as getOrderedPlayersArray.
	 */
	public static ArrayList<String> getOrderedPlayersNames( final Room room )
	{
		SFSArray playersArray = getOrderedPlayersArray( room );
		String[] playersNamesArray = new String[playersArray.size()];

		for (int position = 0; position < playersArray.size(); position++)
		{
			SFSObject player = (SFSObject) playersArray.getElementAt( position );
			String playerName = player.getUtfString( "name" );
			playersNamesArray[position] = playerName;
		}

		return new ArrayList<String>( Arrays.asList( playersNamesArray ) );
	}

	/**
	 * Puts each player entry at the index given by its "order" field. The number of seats is the
	 * smaller of the numberOfPlayers variable and the array size. For example, orders 2, 0, 1 with
	 * numberOfPlayers 3 come out as 0, 1, 2. An entry whose order is at or past the cap is
	 * dropped, and a seat no entry fills stays null.
	 */
	public static SFSArray getOrderedPlayersArray( final Room room )
	{
		SFSArray orderedPlayersArray = new SFSArray();

		if (room != null && room.containsVariable( "playersArray" ))
		{
			SFSArray playersArray = room.containsVariable( "playersArray" ) ? (SFSArray) room
					.getVariable( "playersArray" ).getSFSArrayValue() : new SFSArray();

			int numberOfPlayers = room.containsVariable( "numberOfPlayers" ) ? room.getVariable(
					"numberOfPlayers" ).getIntValue() : playersArray.size();

			numberOfPlayers = Math.min( numberOfPlayers, playersArray.size() );

			SFSObject[] arrayOfSFSObjects = new SFSObject[numberOfPlayers];
			for (int position = 0; position < playersArray.size(); position++)
			{
				SFSObject player = (SFSObject) playersArray.getElementAt( position );

				int realPosition = player.getInt( "order" );

				if (realPosition < numberOfPlayers)
				{
					arrayOfSFSObjects[realPosition] = player;
				}
			}

			for (SFSObject sfsObject : arrayOfSFSObjects)
			{
				orderedPlayersArray.addSFSObject( sfsObject );
			}
		}

		return orderedPlayersArray;
	}

	public static boolean isReadyForNewRound( final Room room )
	{
		// Read as (room != null && has the variable) ? value : false, so a null room gives false.
		return room != null && room.containsVariable( "readyForNewRound" ) ? room.getVariable(
				"readyForNewRound" ).getBoolValue() : false;
	}

	public static SFSRoom getLastJoinedRoom()
	{
		// Falls back to pendingJoinRoom when the client has joined nothing, so this can return a
		// room remembered from before a reconnect.
		return sfsClient != null && sfsClient.getLastJoinedRoom() != null ? (SFSRoom) sfsClient
				.getLastJoinedRoom() : (instance == null ? null : (SFSRoom) instance.pendingJoinRoom);
	}

	public static String getMyName()
	{
		// When logged out, it reads the stored name through the listener as a Context, so it needs
		// a live instance.
		return !isLogged() ? SystemPreferencesHelper.getEncryptPreference((Context) instance
				.listener, "name")
				: sfsClient.getMySelf().getName();
	}

	public static int getMyPosition()
	{
		return getMyPosition( getLastJoinedRoom() );
	}

	/**
	 * Returns 0 for a null room, a logged-out user or a name not seated, which cannot be told
	 * apart from the first seat.
	 */
	public static int getMyPosition( final Room room )
	{
		int position = 0;

		if (room == null || !isLogged())
		{
			return position;
		}

		final String myName = getMyName();

		ArrayList<String> playersNames = getOrderedPlayersNames( room );
		for (int i = 0; i < playersNames.size(); i++)
		{
			if (playersNames.get( i ).equals( myName ))
			{
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * True only when the ordered array holds at least numberOfPlayers entries and each one is in
	 * the accepted state. For example, numberOfPlayers 4 with 3 seated players gives false.
	 */
	public static boolean areAllPlayersReadyInRoom( final Room room )
	{
		final SFSArray playersArray = getOrderedPlayersArray( room );
		final int numberOfPlayers = room.containsVariable( "numberOfPlayers" ) ? room.getVariable(
				"numberOfPlayers" ).getIntValue() : playersArray.size();

		if (playersArray.size() >= numberOfPlayers)
		{
			for (int index = 0; index < playersArray.size(); index++)
			{
				SFSObject player = (SFSObject) playersArray.getElementAt( index );

				if (player.getInt( "state" ) != PlayerState.PlayerStateAccept.value)
				{
					return false;
				}
				else
				{
					continue;
				}
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	public void retrieveChatMessagesForRoom( final SFSRoom room, final int lastMessageid )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "retrieveChatMessagesForRoom", SFSRoom.class,
						int.class );
				pendingTaskParams = new Object[] { room, lastMessageid };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (room != null)
			{
				SFSObject params = new SFSObject();
				params.putUtfString( "room_name", room.getName() );
				params.putInt( "chat_line", lastMessageid );
				sfsClient.send( new ExtensionRequest( "v1.retrieveChatMessages", params ) );
			}
		}
	}

	public void sendChatMessage( final String message, final SFSRoom room )
	{
		if (!isConnected())
		{
			try
			{
				pendingTask = getClass().getMethod( "sendChatMessage", String.class,
						SFSRoom.class );
				pendingTaskParams = new Object[] { message, room };

				reconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SFSObject params = new SFSObject();
			params.putUtfString( "room_name", room.getName() );
			params.putUtfString( "msg", message );
			sfsClient.send( new ExtensionRequest( "v1.sendChatMessage", params ) );
		}
	}

	public static boolean isMyTurnInRoom( final Room room )
	{
		boolean result = false;

		if (room != null)
		{
			// The status counts only when its value is an integer; otherwise it, or a missing
			// variable, reads as 0.
			int status = room.containsVariable( "status" ) ? Utils.isInteger( room.getVariable(
					"status" ).getValue() ) ? room.getVariable( "status" ).getIntValue() : 0 : 0;
			GameState state = getGameState( room );

			// True if the game has ended, or if the host must start the game, or if the user must
			// act to continue.
			if (status == 2
					|| waitingMeToStartTheGame( room, state.value )
					|| waitingForContinue( room, state.value ))
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Any failure, such as a missing variable, a non-integer value or an unknown value, yields
	 * GameStateUnknown instead of throwing.
	 */
	public static GameState getGameState( final Room room )
	{
		GameState state;
		try
		{
			state = GameState.fromValue( room.getVariable( "state" ).getIntValue() );
		}
		catch (Exception ex)
		{
			state = GameState.GameStateUnknown;
		}

		return state;
	}

	/**
	 * Only the host can be waited on. With no game data yet, the host is waited on once every
	 * player has accepted. After that, only at the start of a round that has a current
	 * participant.
	 */
	public static boolean waitingMeToStartTheGame( final Room room, final int state )
	{
		boolean result = false;

		if (amIHost( room ))
		{
			String gameData = room.containsVariable( "gameData" ) ? room.getVariable( "gameData" )
					.getStringValue() : "";

			if (gameData.isEmpty())
			{
				result = areAllPlayersReadyInRoom( room );
			}
			else if (state == GameState.GameStateStartOfRound.value
					&& !isCurrentParticipant( "", room, false ))
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * At the end of a round, if readyForNewRound is set, the current participant, or the host when
	 * none is set, must act. Otherwise the user is waited on until their own ready bit is set. In
	 * any other state, it comes down to whose turn it is.
	 */
	public static boolean waitingForContinue( final Room room, final int state )
	{
		boolean result;

		if (state == GameState.GameStateEndOfRound.value)
		{
			result = isReadyForNewRound( room ) ? amICurrentParticipantOrHost( room )
					: !isUserReadyToContinue( room );
		}
		else
		{
			result = amICurrentParticipant( room );
		}

		return result;
	}

	/**
	 * The bit checked is the user's 1-based seat number. For the second seat, shiftPosition is 2,
	 * so the mask is 4. If the name is not seated, the count of players is used.
	 */
	private static boolean isUserReadyToContinue( final Room r )
	{
		boolean ready = false;
		final String userName = getMyName();

		int readyState = r.containsVariable( "readyState" ) ? r.getVariable( "readyState" )
				.getIntValue() : 0;

		int shiftPosition = 0;
		for (String name : getOrderedPlayersNames( r ))
		{
			shiftPosition++;

			if (name.equals( userName ))
			{
				break;
			}
		}

		if ((1 << shiftPosition & readyState) > 0)
		{
			ready = true;
		}

		return ready;
	}

	public void updateGameRequestsList()
	{
		if (!isUpdatingGameResquestsList)
		{
			isUpdatingGameResquestsList = true;

			// Asks for rooms where the user is accepted or pending, with the two state values
			// joined by a space.
			String states = PlayerState.PlayerStateAccept.value + " "
					+ PlayerState.PlayerStatePending.value;
			getRoomsByState( states );
		}
	}

	/**
	 * Each element of each array is one room serialized as an array. Null arrays are skipped. Each
	 * room also replaces the client's copy, so later lookups by the client see the fresh
	 * variables.
	 */
	public static List<Room> parseSFSRoomsArray( ISFSArray... roomsArrays )
	{
		List<Room> rooms = new ArrayList<Room>();

		for (ISFSArray roomsArray : roomsArrays)
		{
			if (roomsArray != null)
			{
				for (int index = 0; index < roomsArray.size(); index++)
				{
					ISFSArray roomParams = roomsArray.getSFSArray( index );
					Room room = SFSRoom.fromSFSArray( roomParams );
					sfsClient.getRoomManager().replaceRoom( room );

					rooms.add( room );
				}
			}
		}

		Collections.sort( rooms, new RoomComparator() );

		return rooms;
	}

	/**
	 * Walks mRooms in a circle from the current room, one step forward or back, and returns the
	 * first room where the user is pending or it is their turn. For example, with 4 rooms and
	 * current index 3, going forward checks 0, 1, 2 and stops on reaching 3 again. It returns null
	 * when the full loop finds nothing or the current room is not in the list.
	 */
	public Room getNextOrPreviousRoom( final boolean getNext, final Room currentRoom )
	{
		Room nextOrPrevRoom = null;
		int currentRoomPos = getCurrentRoomPos( currentRoom );
		int tempRoomPos = currentRoomPos + (getNext ? 1 : -1);

		while (currentRoomPos >= 0)
		{
			// Wraps past either end: the list size becomes 0, and -1 becomes the last index.
			if (tempRoomPos == mRooms.size())
			{
				tempRoomPos = 0;
			}
			else if (tempRoomPos == -1)
			{
				tempRoomPos += mRooms.size();
			}

			final Room posibleNextOrPrevRoom = mRooms.get( tempRoomPos );
			if (tempRoomPos == currentRoomPos)
			{
				break;
			}
			else if (SFSManager.amIPendingInRoom( posibleNextOrPrevRoom )
					|| SFSManager.isMyTurnInRoom( posibleNextOrPrevRoom ))
			{
				nextOrPrevRoom = posibleNextOrPrevRoom;
				break;
			}
			else
			{
				tempRoomPos += (getNext ? 1 : -1);
			}
		}

		return nextOrPrevRoom;
	}

	private int getCurrentRoomPos( final Room currentRoom )
	{
		// Returns -1 when the room or the list is null, which makes the caller's loop stop at
		// once.
		if (currentRoom != null & mRooms != null)
		{
			for (int i = 0; i < mRooms.size(); i++)
			{
				final Room room = mRooms.get( i );

				if (currentRoom.getName().equals( room.getName() ))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Matches by room name, skips duplicates and appends without re-sorting. It does nothing
	 * before the first game-list response.
	 */
	public void addRoomToActiveGamesList( final Room newRoom )
	{
		if (mRooms != null)
		{
			boolean isRoomInList = false;

			for (Room room : mRooms)
			{
				if (newRoom.getName().equals( room.getName() ))
				{
					isRoomInList = true;
					break;
				}
			}

			if (!isRoomInList)
			{
				mRooms.add( newRoom );
			}
		}
	}

	/**
	 * Removes only the first room whose name matches. It does nothing when there is no list or no
	 * match.
	 */
	public void removeRoomFromActiveGamesList( final Room roomToRemove )
	{
		if (mRooms != null)
		{
			int correctPosition = -1;
			for (int i = 0; i < mRooms.size(); i++)
			{
				final Room room = mRooms.get( i );

				if (roomToRemove.getName().equals( room.getName() ))
				{
					correctPosition = i;
					break;
				}
			}

			if (correctPosition != -1)
			{
				mRooms.remove( correctPosition );
			}
		}
	}

	public static boolean hasRoomBasicVariables( Room room )
	{
		// The non-short-circuit & checks all five variables, and the result is true only when
		// every one is present.
		boolean has = room.containsVariable( "gameData" ) & room.containsVariable( "ruleConfiguration" );
		has &= room.containsVariable( "numberOfPlayers" ) & room.containsVariable( "playersArray" );
		has &= room.containsVariable( "isCrissCross" );

		return has;
	}
}
