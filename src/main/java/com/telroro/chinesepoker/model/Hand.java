/*
 * Holds one player's cards for one round in six groups: the top, middle and bottom rows, plus
 * passed, unassigned and deck cards. ORMLite loads each group as an eager foreign collection, and
 * each getter swaps that collection for an ArrayList copy on first read, so later edits go to a
 * plain list. toJson flattens the groups into one card array, giving each card a row index and a
 * column. loadFromJson does the reverse: it sends each card to a group by its row, then sorts
 * every group by column. isFull, getAllCards and getSettedCardsCount look only at the three played
 * rows.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.util.comparators.CardColumnComparator;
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

@DatabaseTable(tableName = "Hand")
public class Hand implements Serializable
{
	private static final long	serialVersionUID	= -3270143392938241030L;
	@DatabaseField( generatedId = true )
	public int					id;

	public Hand()
	{
		super();
	}

	public Hand( Round r, Player p )
	{
		super();
		this.round = r;
		this.player = p;
	}

	@DatabaseField( columnName = "Guid" )
	public String								guid				= UUID.randomUUID().toString();

	/**
	 * Eager collections are filled when the hand is loaded, following nested eager collections
	 * down to five levels.
	 */
	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	private Collection<Card>					topCards			= new ArrayList<Card>();

	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	private Collection<Card>					middleCards			= new ArrayList<Card>();

	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	private Collection<Card>					bottomCards			= new ArrayList<Card>();

	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	private Collection<Card>					unassignedCards		= new ArrayList<Card>();

	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	public Collection<Card>						passedCards			= new ArrayList<Card>();

	@ForeignCollectionField( eager = true, maxEagerForeignCollectionLevel = 5 )
	public Collection<Card>						deckCards			= new ArrayList<Card>();

	@DatabaseField( columnName = "IsRevealed" )
	public boolean								isRevealed;

	/**
	 * Read by loadFromJson, but toJson never writes this field; it sends a constant instead.
	 */
	@DatabaseField( columnName = "PlayTimeRemaining" )
	public int									playTimeRemaining;

	@DatabaseField( columnName = "RoundId", foreign = true, foreignAutoRefresh = true )
	public Round								round;

	@DatabaseField( columnName = "PlayerId", foreign = true, foreignAutoRefresh = true )
	public Player								player;

	@DatabaseField( columnName = "PlayerPosition" )
	public int									playerPosition;

	@DatabaseField( columnName = "IsSurrendered" )
	public boolean								isSurrendered;

	public void setPassedCards( List<Card> cards )
	{
		this.passedCards = cards;
	}

	public List<Card> getPassedCards()
	{
		// The first read replaces the database-backed collection with an ArrayList copy. The cast
		// below then holds, and additions stay in memory rather than going through the DAO.
		if ( passedCards instanceof EagerForeignCollection )
		{
			passedCards = new ArrayList<Card>( passedCards );
		}

		return (ArrayList<Card>) passedCards;
	}

	public ArrayList<Card> getTopCards()
	{
		if ( topCards instanceof EagerForeignCollection )
		{
			topCards = new ArrayList<Card>( topCards );
		}

		return (ArrayList<Card>) topCards;
	}

	public ArrayList<Card> getMiddleCards()
	{
		if ( middleCards instanceof EagerForeignCollection )
		{
			middleCards = new ArrayList<Card>( middleCards );
		}

		return (ArrayList<Card>) middleCards;
	}

	public ArrayList<Card> getBottomCards()
	{
		if ( bottomCards instanceof EagerForeignCollection )
		{
			bottomCards = new ArrayList<Card>( bottomCards );
		}

		return (ArrayList<Card>) bottomCards;
	}

	public ArrayList<Card> getUnassignedCards()
	{
		if ( unassignedCards instanceof EagerForeignCollection )
		{
			unassignedCards = new ArrayList<Card>( unassignedCards );
		}

		return (ArrayList<Card>) unassignedCards;
	}

	public void setUnassignedCards( List<Card> cards )
	{
		this.unassignedCards = cards;
	}

	public ArrayList<Card> getDeckCards()
	{
		if ( deckCards instanceof EagerForeignCollection )
		{
			deckCards = new ArrayList<Card>( deckCards );
		}

		return (ArrayList<Card>) deckCards;
	}

	public void setDeckCards( List<Card> cards )
	{
		this.deckCards = cards;
	}

	public void setTopCards( List<Card> cards )
	{
		this.topCards = cards;
	}

	public void setMiddleCards( List<Card> cards )
	{
		this.middleCards = cards;
	}

	public void setBottomCards( List<Card> cards )
	{
		this.bottomCards = cards;
	}

	public boolean isTimedOut()
	{
		return false;
	}

	/**
	 * Reads the fields directly, without the getters' conversion, and returns a new list in the
	 * order top, middle, bottom. Changing the result leaves the hand unchanged.
	 */
	public ArrayList<Card> getAllCards()
	{
		ArrayList<Card> result = new ArrayList<Card>( topCards );
		result.addAll( middleCards );
		result.addAll( bottomCards );
		return result;
	}

	public ArrayList<Card> getAllCardsWithDeck()
	{
		// Order is top, middle, bottom, then passed, unassigned and deck.
		final ArrayList<Card> cards = new ArrayList<Card>( getAllCards() );
		cards.addAll( getPassedCards() );
		cards.addAll( getUnassignedCards() );
		cards.addAll( getDeckCards() );
		return cards;
	}

	/**
	 * Sets the flag on every played-row card that equals theCard and clears it on the rest.
	 * Passed, unassigned and deck cards keep their flags.
	 */
	public void setLastCardPlayed( Card theCard )
	{
		final ArrayList<Card> cards = getAllCards();
		for ( Card c : cards )
		{
			c.isLastCardPlayed = c.equals( theCard );
		}
	}

	public JSONObject toJson()
	{
		final JSONObject json = new JSONObject();

		try
		{
			json.put( "guid", guid );
			json.put( "isRevealed", isRevealed ? 1 : 0 );
			// Always writes 600 (10 * 60), whatever playTimeRemaining holds.
			json.put( "playTimeRemaining", 10 * 60 );
			// Position comes from the player, not from this hand's playerPosition field.
			json.put( "playerPosition", player.position );
			json.put( "isSurrendered", isSurrendered ? 1 : 0 );

			JSONArray cardsArray = new JSONArray();

			// The array order sets the row index: top 0, middle 1, bottom 2, deck 3, passed 4,
			// unassigned 5. For example, the second deck card gets row 3, column 1.
			Collection<Card>[] rows = (Collection<Card>[]) new Collection[] { getTopCards(), getMiddleCards(), getBottomCards(), getDeckCards(), getPassedCards(),
					getUnassignedCards() };

			int row = 0;
			for ( Collection<Card> rowCards : rows )
			{
				// A null group is skipped, but row still advances, so later groups keep their
				// fixed indices.
				if ( rowCards != null )
				{
					int col = 0;
					for ( Card c : rowCards )
					{
						JSONObject cardObject = new JSONObject();
						// Each card's column is also overwritten here, so after serialising, every
						// card's column equals its index within its group.
						c.column = col;

						cardObject.put( "column", col );
						cardObject.put( "row", row );
						cardObject.put( "guid", c.guid );
						cardObject.put( "value", c.getValueForiOS() );
						cardObject.put( "isLastCard", c.isLastCardPlayed ? 1 : 0 );

						cardsArray.put( cardObject );

						col++;
					}
				}

				row++;
			}

			json.put( "cards", cardsArray );
		}
		catch ( JSONException e )
		{
			// On a JSON error the partly filled object is still returned.
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Cards are appended to the existing groups, which are not cleared first. round is not set
	 * here; only player is replaced.
	 */
	public Hand loadFromJson( JSONObject json, Player player, Game game )
	{
		try
		{
			guid = json.getString( "guid" );
			isRevealed = json.getInt( "isRevealed" ) == 1;
			playTimeRemaining = json.getInt( "playTimeRemaining" );
			playerPosition = json.getInt( "playerPosition" );
			// isSurrendered is optional in the input and defaults to false; the other header keys
			// are required.
			isSurrendered = json.has( "isSurrendered" ) ? json.getInt( "isSurrendered" ) == 1 : false;

			this.player = player;

			JSONArray cardsArray = json.getJSONArray( "cards" );

			for ( int i = 0; i < cardsArray.length(); i++ )
			{
				JSONObject cardObject = cardsArray.getJSONObject( i );

				// Each card is created for this hand and game, then takes its guid, column, flag
				// and value from the JSON.
				Card c = new Card( game, this );
				c.guid = cardObject.getString( "guid" );
				c.column = cardObject.getInt( "column" );
				c.isLastCardPlayed = cardObject.has( "isLastCard" ) ? cardObject.getInt( "isLastCard" ) == 1 : false;
				c.setValueFromiOS( cardObject.getInt( "value" ) );

				int row = cardObject.getInt( "row" );

				// A row that matches none of the CardRows values drops the card silently.
				if ( row == CardRows.top.value )
				{
					getTopCards().add( c );
				}
				else if ( row == CardRows.middle.value )
				{
					getMiddleCards().add( c );
				}
				else if ( row == CardRows.bottom.value )
				{
					getBottomCards().add( c );
				}
				else if ( row == CardRows.deck.value )
				{
					getDeckCards().add( c );
				}
				else if ( row == CardRows.passed.value )
				{
					getPassedCards().add( c );
				}
				else if ( row == CardRows.unassigned.value )
				{
					getUnassignedCards().add( c );
				}
			}

			// Sorting by the stored column restores the order toJson wrote, because the JSON array
			// itself need not be grouped or ordered.
			Collections.sort( getTopCards(), new CardColumnComparator() );
			Collections.sort( getMiddleCards(), new CardColumnComparator() );
			Collections.sort( getBottomCards(), new CardColumnComparator() );
			Collections.sort( getPassedCards(), new CardColumnComparator() );
			Collections.sort( getUnassignedCards(), new CardColumnComparator() );
			Collections.sort( getDeckCards(), new CardColumnComparator() );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}

		return this;
	}

	public boolean isSurrenderedOrPlayerLeft()
	{
		// Non-short-circuit OR, so hasLeft is evaluated even when the hand is already surrendered.
		return isSurrendered | hasLeft();
	}

	public boolean hasLeft()
	{
		// A hand with no player counts as not having left.
		return player == null ? false : player.hasLeft;
	}

	public boolean isFull()
	{
		// True only for exactly 3, 5 and 5 cards; over-full rows also give false.
		return topCards.size() == 3 & middleCards.size() == 5 & bottomCards.size() == 5;
	}

	public boolean isOutOfPlay()
	{
		// Unlike isSurrenderedOrPlayerLeft, this ignores the player's hasLeft flag.
		return isSurrendered;
	}

	public int getSettedCardsCount()
	{
		// Counts cards placed in the three rows, so a full hand gives 3 + 5 + 5 = 13.
		return topCards.size() + middleCards.size() + bottomCards.size();
	}

}
