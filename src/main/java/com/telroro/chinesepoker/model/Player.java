/*
 * A game participant stored by ORMLite. It keeps a single FantasyLandStatus: the newest one whose
 * position matches the player's. Every constructor seeds a round-1 status that is not in
 * fantasyland. addFantasyLandStatus is the gate through which every status passes, whether it is
 * seeded or loaded from JSON. toJson writes the player for transmission, refreshing the local
 * player's fantasyland preference first. loadFromJson reads a player back and can remap it for
 * criss-cross play by zeroing points and shifting positions by two.
 */
package com.telroro.chinesepoker.model;

import android.content.Context;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Player")
public class Player implements Serializable
{

	private static final long	serialVersionUID	= 4177283459179934460L;

	@DatabaseField(generatedId = true)
	public int					id;

	@DatabaseField(columnName = "Name")
	public String				name;

	@DatabaseField(columnName = "Guid")
	public String				guid				= UUID.randomUUID().toString();

	@DatabaseField(columnName = "IsComputerPlayer")
	public boolean				isComputerPlayer;

	@DatabaseField(columnName = "Position")
	public int					position;

	@DatabaseField(columnName = "Points")
	public int					points;

	@DatabaseField(columnName = "GameId", foreign = true, foreignAutoRefresh = true)
	public Game					game;

	@DatabaseField(columnName = "CanBeInFantasyland")
	public boolean				canBeInFantasyLand;

	@DatabaseField(columnName = "State")
	public int					state;

	@DatabaseField(columnName = "HasLeft")
	public boolean				hasLeft;

	/**
	 * Holds only the latest accepted status, not a history. Its round number is what
	 * hasFantasyLandStatusForRound compares.
	 */
	@DatabaseField(columnName = "Fantasyland", foreign = true, foreignAutoRefresh = true)
	public FantasyLandStatus	fantasyLandStatus;

	public Player()
	{
		// Position is still 0 here, so the seeded status is checked against position 0.
		createFantasyLandStatus( 1, false );
	}

	public Player( Game game, String name, int position )
	{
		super();
		this.game = game;
		this.name = name;
		this.position = position;
		// Runs after position is assigned, so the seed is checked against the given position.
		createFantasyLandStatus( 1, false );
	}

	public Player( String name, int position )
	{
		super();
		this.name = name;
		this.position = position;
		createFantasyLandStatus( 1, false );
	}

	public boolean isInFantasyLand()
	{
		return fantasyLandStatus.isInFantasyLand;
	}

	public void createFantasyLandStatus( int roundNumber, boolean isInFantasyLand )
	{
		FantasyLandStatus status = new FantasyLandStatus( this, roundNumber, isInFantasyLand );
		addFantasyLandStatus( status );
	}

	public void addFantasyLandStatus( FantasyLandStatus status )
	{
		// A status for another position is ignored. For the same position, a later or equal round
		// replaces the held one. For example, while holding round 3, a round-2 status is dropped
		// and another round-3 status replaces it.
		if ( status.position == position )
		{
			if ( fantasyLandStatus == null || status.roundNumber >= fantasyLandStatus.roundNumber )
			{
				fantasyLandStatus = status;
			}
		}
	}

	public JSONObject toJson( Context context, JSONArray fantasyLandArray )
    {
		JSONObject json = new JSONObject();
		try
		{
			// Only the local player, matched by name against SFSManager.getMyName(), re-reads the
			// flag from preferences before it is written.
			if ( name.equals( SFSManager.getMyName() ) )
			{
				canBeInFantasyLand = SystemPreferencesHelper.getPreferenceBool( context, context.getString( R.key.preferences_fantasyland ) );
			}

			json.put( "canBeInFantasyLand", canBeInFantasyLand ? 1 : 0 );
			json.put( "name", name );
			json.put( "guid", guid );
			json.put( "isComputerPlayer", isComputerPlayer ? 1 : 0 );
			json.put( "points", points );
			json.put( "position", position );
			// The fantasyland array comes from the caller as it is; it is not built from
			// fantasyLandStatus.
			json.put( "fantasylandStatus", fantasyLandArray );
			// Round scores are always sent empty.
			json.put( "roundScores", new JSONArray() );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}

		return json;
    }

	public Player loadFromJson( JSONObject json, Game game, boolean isCrissCross )
	{
		try
		{
			name = json.getString( "name" );
			guid = json.getString( "guid" );
			isComputerPlayer = json.getInt( "isComputerPlayer" ) == 1;
			// In criss-cross mode the incoming points are discarded and the position is shifted by
			// two. For example, position 1 in the JSON becomes 3 here.
			points = isCrissCross ? 0 : json.getInt( "points" );
			position = ( isCrissCross ? 2 : 0) + json.getInt( "position" );
			canBeInFantasyLand = json.getInt( "canBeInFantasyLand" ) == 1;

			this.game = game;

			JSONArray fantasyLandArray = json.getJSONArray( "fantasylandStatus" );
			// The position is already set (and shifted), so each loaded status is accepted or
			// rejected against the final position, keeping the newest matching one.
			for ( int i = 0; i < fantasyLandArray.length(); i++ )
			{
				JSONObject fantasyLandObj = fantasyLandArray.getJSONObject( i );

				FantasyLandStatus status = new FantasyLandStatus();
				status = status.loadFromJson( fantasyLandObj, this );
				addFantasyLandStatus( status );
			}

		}
		catch ( JSONException e )
		{
			// On a JSON error, fields read before the failure keep their new values and the rest
			// keep their old ones.
			e.printStackTrace();
		}

		return this;
	}

	public boolean hasFantasyLandStatusForRound( int roundNumber )
	{
		// Compares only the single held status, so older rounds report false even if they were
		// once recorded.
		return fantasyLandStatus.roundNumber == roundNumber;
	}
}
