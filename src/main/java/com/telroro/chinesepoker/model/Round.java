/*
 * One round of a game, stored by ORMLite, with its dealer position, number, flags and the hands of
 * all players. Like Hand, getHands replaces the eager database collection with an ArrayList copy
 * on first access. toJson nests each hand's JSON. loadFromJson rebuilds the hands from JSON, sorts
 * them by player position and reattaches players, so a hand's list index matches its player's
 * position. getHandForPlayer relies on that index match.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.util.comparators.HandPlayerPositionComparator;
import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Round")
public class Round implements Serializable
{

	private static final long		serialVersionUID	= 2996449338265196177L;

	@DatabaseField(generatedId = true)
	public int						id;

	@DatabaseField(columnName = "Number")
	public int						number;

	/**
	 * The column name is kept as it stands; the JSON key is buttonPosition.
	 */
	@DatabaseField(columnName = "ButtoPosition")
	public int						dealerPosition		= 0;

	@DatabaseField(columnName = "DrawRotationEndCardSetCount")
	public int						drawRotationEndSetCardCount;

	/**
	 * Copied from dealerPosition when the object is created, so it starts at 0. Later changes to
	 * dealerPosition do not move it, and the JSON methods neither read nor write it.
	 */
	@DatabaseField(columnName = "CurrentPlayer")
	public int						currentPlayer		= dealerPosition;

	@ForeignCollectionField(eager = true, maxEagerForeignCollectionLevel = 5)
	private Collection<Hand>		hands				= new ArrayList<Hand>();

	@DatabaseField(columnName = "GameId", foreign = true, foreignAutoRefresh = true)
	public Game						game;

	@DatabaseField(columnName = "HasEnded")
	public boolean					hasEnded;

	@DatabaseField(columnName = "SwapExecuted")
	public boolean					swapExecuted;

	@DatabaseField(columnName = "Guid")
	public String					guid				= UUID.randomUUID().toString();

	public Round()
	{
		super();
	}

	public Round( Game game )
	{
		this.game = game;
	}

	public ArrayList<Hand> getHands()
	{
		// Converts the eager collection once so that edits and the ArrayList cast apply to an
		// in-memory list.
		if ( hands instanceof EagerForeignCollection )
		{
			hands = new ArrayList<Hand>( hands );
		}

		return (ArrayList<Hand>) hands;
	}

	public Hand getHandForPlayer( int playerPosition )
	{
		// The position is used directly as a list index. A position past the end returns a new
		// empty Hand, not attached to this round, rather than null.
		if ( playerPosition < getHands().size() )
		{
			return getHands().get( playerPosition );
		}

		return new Hand();
	}

	public void setHands( List<Hand> hands )
	{
		this.hands = hands;
	}

	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put( "buttonPosition", dealerPosition );
			json.put( "drawRotationEndSetCardCount", drawRotationEndSetCardCount );
			json.put( "guid", guid );
			json.put( "number", number );
			json.put( "swapExecuted", swapExecuted ? 1 : 0 );

			JSONArray handArray = new JSONArray();
			// Iterates the field directly, in stored order, and writes an empty JSON object if an
			// exception occurs.
			for ( Hand h : hands )
			{
				handArray.put( h.toJson() );
			}

			json.put( "hands", handArray );
		}
		catch ( JSONException e )
		{

		}

		return json;
	}

	public Round loadFromJson( JSONObject json, ArrayList<Player> players, Game game )
	{
		try
		{
			dealerPosition = json.getInt( "buttonPosition" );
			drawRotationEndSetCardCount = json.getInt( "drawRotationEndSetCardCount" );
			guid = json.getString( "guid" );
			number = json.getInt( "number" );
			swapExecuted = json.getInt( "swapExecuted" ) == 1;

			this.game = game;

			// Existing hands are replaced; getHands first swaps a stored eager collection for a
			// list, so clearing it deletes no stored hand. A hand beyond the number of players is
			// skipped, and hand i is first paired with players.get(i).
			getHands().clear();
			JSONArray hArray = json.getJSONArray( "hands" );
			for ( int i = 0; i < hArray.length(); i++ )
			{
				JSONObject handObj = hArray.getJSONObject( i );

				if ( i < players.size() )
				{
					// A new hand gets its player and cards from the JSON, but its round field is
					// left unset.
					Hand hand = new Hand();
					hand.loadFromJson( handObj, players.get( i ), game );
					hands.add( hand );
				}
			}

			// After sorting by player position, index i holds the hand with the i-th lowest
			// position, which the reassignment below and getHandForPlayer rely on.
			Collections.sort( (ArrayList<Hand>) hands, new HandPlayerPositionComparator() );

			if ( hands.size() > 0 )
			{

				for ( Player player : players )
				{
					// A player whose position is at or past the hand count is skipped, so that
					// hand keeps the player it was paired with by index. For example, with
					// criss-cross positions 2 and 3 and two hands, no reassignment happens.
					if ( player.position < hands.size() )
					{
						( (ArrayList<Hand>) hands ).get( player.position ).player = player;
					}
				}
			}
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}

		return this;
	}
}
