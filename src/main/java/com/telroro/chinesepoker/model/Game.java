/*
 * Holds one poker game's state (players, rounds, deck, rule configuration and phase) as an ORMLite
 * entity that also converts to and from a JSON notification with "Game" and "Round" keys. The
 * collection getters turn ORMLite's eager foreign collections into ArrayLists, so callers can
 * change them in place. updatePlayersState combines the server room's player list, the last
 * round's hands and the game phase to give each player a UI state code. Most methods go through
 * getLastRound, which adds an empty round when none exists, so reading the last round can change
 * the rounds list.
 */
package com.telroro.chinesepoker.model;

import android.content.Context;

import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.widgets.BaseGameSectionLayout.GameSectionLayoutState;
import com.telroro.chinesepoker.util.PlayerState;
import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;

/**
 * Mapped to the "Game" table; the three collections are eager foreign collections, loaded with the
 * row up to five levels deep.
 */
@DatabaseTable(tableName = "Game")
public class Game implements Serializable {

	private static final long serialVersionUID = -4648755661177635453L;

	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Sent in the JSON as "turnVersion"; GameManager.incrementTurnVersion raises it on every
	 * setNextPlayer.
	 */
	@DatabaseField(columnName = "TurnVersion")
	public int turnVersion = 0;

	/**
	 * A random UUID is set at construction; buildFromJson overwrites it with the "guid" from the
	 * notification.
	 */
	@DatabaseField(columnName = "Guid")
	public String guid = UUID.randomUUID().toString();

	@ForeignCollectionField(eager = true, maxEagerForeignCollectionLevel = 5)
	private Collection<Player> players = new ArrayList<Player>();

	@ForeignCollectionField(eager = true, maxEagerForeignCollectionLevel = 5)
	private Collection<Round> rounds = new ArrayList<Round>();

	@DatabaseField(columnName = "RuleConfigurationId", foreign = true, foreignAutoRefresh = true)
	public RuleConfiguration ruleConfiguration;

	@ForeignCollectionField(eager = true, maxEagerForeignCollectionLevel = 5)
	private Collection<Card> deck = new ArrayList<Card>(52);

	@DatabaseField(columnName = "InitialNumberOfPlayers")
	public int initialNumberOfPlayers;

	/**
	 * Index of the next card to draw from the end of deck; GameManager counts it down with each
	 * card dealt and resets it to 51 in createDeck.
	 */
	@DatabaseField(columnName = "DeckTop")
	public int top = 51;

	@DatabaseField(columnName = "IsOnlineGame")
	public boolean isOnline = false;
	
	/**
	 * Not a database column; its int value travels in the JSON "state" field and is restored
	 * through GameState.fromValue.
	 */
	public GameState state = GameState.GameStateStartOfGame;
	
	@DatabaseField(columnName = "RequiresExtraRound")
	public boolean requiresExtraRound = false;
	
	public static enum GameState {
		GameStateUnknown(0),
		GameStateStartOfGame(1),
		GameStateStartOfRound(2),
		GameStateInPlay(3),
		GameStateEndOfRound(4);
		
		/**
		 * The explicit value, not the ordinal, is what goes into the JSON.
		 */
		public int value;
		private GameState(int value) {
			this.value = value;
		}
		
	    /**
	     * Linear search over the constants; an unmatched code, e.g. 9, maps to GameStateUnknown
	     * instead of throwing.
	     */
	    public static GameState fromValue(int value) {
	    	for(GameState gameState : GameState.values()) {
		    	  if(gameState.value == value) {
		    		  return gameState;
		    	  }
		    }
		    return GameState.GameStateUnknown;
	    }
	}
	
	/**
	 * ORMLite builds rows through a no-arg constructor; this one leaves ruleConfiguration null,
	 * and buildFromJson and the rule-dependent methods need it set first.
	 */
	public Game() {
		
	}
	
	/**
	 * Points each player back at this game. In criss-cross games only two seats count as initial
	 * players whatever the list size, e.g. four players still give 2.
	 */
	public Game(ArrayList<Player> players, RuleConfiguration ruleConfiguration) {
		for(Player player : players) {
			player.game = this;
		}
		this.players = players;
		this.ruleConfiguration = ruleConfiguration;
		this.initialNumberOfPlayers = !ruleConfiguration.crissCross ? players.size() : 2;
	}	
	
	/**
	 * After a database load, the first call swaps the ORMLite collection for an ArrayList copy so
	 * the cast succeeds; later changes go into that copy.
	 */
	public ArrayList<Card> getDeck() {
		if (deck instanceof EagerForeignCollection) {
			deck = new ArrayList<Card>(deck);
		}
		return (ArrayList<Card>)deck;
	}
	
	/**
	 * Same conversion as getDeck, done under the instance lock.
	 */
	public synchronized ArrayList<Round> getRounds() {
		if (rounds instanceof EagerForeignCollection) {
			rounds = new ArrayList<Round>(rounds);
		}
		return (ArrayList<Round>)rounds;
	}
	
	/**
	 * getRounds casts the field to ArrayList, so the list passed here needs to be an ArrayList.
	 */
	public void setRounds(List<Round> rounds) {
		this.rounds = rounds;
	}
	
	/**
	 * Never returns null: with no rounds it first appends an empty Round, which then stays in the
	 * list.
	 */
	public Round getLastRound() {
		if (getRounds().size() == 0) {
			getRounds().add(new Round());
		}
		
		return getRounds().get(getRounds().size() - 1);
	}
	
	public ArrayList<Player> getPlayers() {
		if (players instanceof EagerForeignCollection) {
			players = new ArrayList<Player>(players);
		}
		return (ArrayList<Player>)players;
	}

	public void setDeck(ArrayList<Card> deck) {
		this.deck = deck;
	}
	
	/**
	 * The List overloads store the argument as it is; the matching getter casts it to ArrayList,
	 * so it must be one.
	 */
	public void setDeck(List<Card> deck) {
		this.deck = deck;
	}
	
	public void setPlayers(List<Player> players) {
		this.players = players;
	}
	
	public String getPlayerName(int player) {
		return getPlayers().get(player).name;
	}

	public ArrayList<String> getPlayerListNames() {
		ArrayList<String> playerListNames = new ArrayList<String>();
		for (Player p : getPlayers()) {
			playerListNames.add(p.name);
		}
		return playerListNames;
	}
	
	/**
	 * Builds {"Game": ..., "Round": ...}, with the order strings rotated to start at
	 * localPlayerInitialPosition. On a JSONException the stack trace is printed and the partly
	 * filled notification is returned.
	 */
	public JSONObject toJson(Context context, int localPlayerInitialPosition) {
		JSONObject json = new JSONObject();
		JSONObject notification = new JSONObject();
		try {

			json.put("guid", guid);
			if (getRounds().size() > 0) {
				json.put("handOrderPositions", createHandOrder(localPlayerInitialPosition));
			}
			if (getRounds().size() > 0) {
				json.put("playingOrderPositions", createPlayersOrder(localPlayerInitialPosition));
			}
			json.put("state", this.state.value);
			json.put("turnVersion", this.turnVersion);
			
			JSONArray playersArray = new JSONArray();
		
			// One entry per seat; in criss-cross, seat i also carries the fantasy-land status of
			// its partner at i + 2, e.g. seat 1 with player 3.
			for (int i = 0; i < this.initialNumberOfPlayers; i++) {
				Player player = getPlayers().get(i);
				
				List<Player> crissCrossPlayers = new ArrayList<Player>();
				crissCrossPlayers.add(player);
				if (ruleConfiguration.crissCross) {
					crissCrossPlayers.add(getPlayers().get(i + 2));
				}
				
				JSONArray fantasyLandStatusesArray = new JSONArray();
				for (Player crissCrossPlayer : crissCrossPlayers) {
					fantasyLandStatusesArray.put(crissCrossPlayer.fantasyLandStatus.toJson());
				}
				
				playersArray.put(player.toJson(context, fantasyLandStatusesArray));
			}
			
			json.put("players", playersArray);
			
			// "Round" is written only when a round exists, which matches the optional read in
			// buildFromJson.
			if (getRounds().size() > 0) {
				notification.put("Round", getLastRound().toJson());
			}
			notification.put("Game", json);
			
			return notification;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notification;
	}

	/**
	 * Needs ruleConfiguration set beforehand and the "Game" key; "Round" is loaded when present, as
	 * toJson writes it only once a round exists. A JSONException stops loading at the failing key.
	 */
	public void buildFromJson(JSONObject notification) {
		try {
			JSONObject round = notification.optJSONObject("Round");
			JSONObject game = notification.getJSONObject("Game");

			// Takes guid and phase from the notification and marks the game online.
			guid = game.getString("guid");
			isOnline = true;;
			state = GameState.fromValue(game.getInt("state"));
			
			JSONArray playersArray = game.getJSONArray("players");
			
			int numberOfCrissCrossGroups = this.ruleConfiguration.crissCross ? 2 : 1;
			
			// In criss-cross only the first two JSON entries are read, and group 1 loads those
			// same entries into indices 2 and 3 with the partner flag set.
			this.initialNumberOfPlayers = !ruleConfiguration.crissCross ? playersArray.length() : 2;
			
			for (int currentCrissCrossGroup = 0; currentCrissCrossGroup < numberOfCrissCrossGroups; currentCrissCrossGroup++) {
				for (int i = 0; i < this.initialNumberOfPlayers; i++) {
					JSONObject playerJson = playersArray.getJSONObject(i);
					int playerIndex = i + (currentCrissCrossGroup * this.initialNumberOfPlayers);
					
					// Existing players are updated in place; missing indices get new Player
					// objects appended, so the list grows to fit.
					if (playerIndex >= getPlayers().size()) {
						getPlayers().add(new Player().loadFromJson(playerJson, this, currentCrissCrossGroup > 0));
					} else {
						getPlayers().get(playerIndex).loadFromJson(playerJson, this, currentCrissCrossGroup > 0);
					}
				}
			}

			// Without "Round", players are updated but the rounds and currentPlayer stay as they
			// were.
			if (round == null) {
				return;
			}
			if (getRounds().size() > 0) {
				getLastRound().loadFromJson(round, getPlayers(), this);
			} else {
				getRounds().add(new Round(this).loadFromJson(round, getPlayers(), this));
			}
			// The current player is the first position in "handOrderPositions", e.g. "2,3,0,1"
			// gives 2; without that key the dealer becomes current.
			getLastRound().currentPlayer = game.has("handOrderPositions") ? Integer.parseInt(game.getString("handOrderPositions").split(",")[0]) : getLastRound().dealerPosition;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rotates 0..n-1 to start at currentPlayer and joins the numbers with commas, e.g. 4 players
	 * from 2 give "2,3,0,1"; the last comma is cut off.
	 */
	private String createHandOrder(int currentPlayer) {
		String out = "";
		
		for (int i = currentPlayer; i < getPlayers().size(); i++) {
			out += i + ",";	
		}
		for (int i = 0; i < currentPlayer; i++) {
			out += i + ",";	
		}
		
		out = out.substring(0, out.length() - 1);
		
		return out;
	}
	
	private String createPlayersOrder(int currentPlayer) {
		String out;
		
		// Criss-cross has two seats, so positions 0 and 2 get "0,1" and positions 1 and 3 get
		// "1,0".
		if (ruleConfiguration.crissCross) {
			boolean isEvenPlayers = currentPlayer == 0 | currentPlayer == 2;
			
			out = isEvenPlayers ? "0,1" : "1,0";
		} else {
			out = createHandOrder(currentPlayer);
		}
		
		return out;
	}
	
	public void updatePlayersState(Room room) {
		ISFSArray playersArray = SFSManager.getOrderedPlayersArray(room);
		boolean[] cardsNeedToBeSetForPlayer = new boolean[getPlayers().size()];
		// Server index i is taken as player index i; each player's hasLeft comes from the server
		// state, and its need to set cards is computed from its hand.
		for (int i = 0; i < playersArray.size(); i++) {
			SFSObject item = (SFSObject)playersArray.getElementAt(i);
			getPlayers().get(i).hasLeft = item.getInt("state") == PlayerState.PlayerStateLeftTable.value;
			cardsNeedToBeSetForPlayer[i] = cardsNeedToBeSet(getHandForPlayer(i));
		}
		
		// Partners at 2 and 3 copy the left status of 0 and 1 and get their own card check.
		if (this.ruleConfiguration.crissCross) {
			getPlayers().get(2).hasLeft = getPlayers().get(0).hasLeft;
			getPlayers().get(3).hasLeft = getPlayers().get(1).hasLeft;
			cardsNeedToBeSetForPlayer[2] = cardsNeedToBeSet(getHandForPlayer(2));
			cardsNeedToBeSetForPlayer[3] = cardsNeedToBeSet(getHandForPlayer(3));
		}
		
		// The checks run in order, so a hand that has left wins over any phase; the last branch
		// covers the current player in play and also GameStateUnknown.
		for (Player player : getPlayers()) {
			int currentPlayer = player.position;
			
			if (getLastRound().getHandForPlayer(currentPlayer).hasLeft()) {
				player.state = GameSectionLayoutState.GameSectionLayoutStateNone.ordinal();
			} else if (state == GameState.GameStateStartOfGame) {
				player.state = GameSectionLayoutState.GameSectionLayoutStateNone.ordinal();
			} else if (state == GameState.GameStateStartOfRound) {
				if (getLastRound().dealerPosition == currentPlayer) {
					player.state = GameSectionLayoutState.GameSectionLayoutStateDeal.ordinal();
				} else {
					player.state = GameSectionLayoutState.GameSectionLayoutStateNone.ordinal();
				}
			} else if (state == GameState.GameStateEndOfRound) {
				// Marks the round ended as a side effect, for every player reached here.
				getLastRound().hasEnded = true;

				player.state = GameSectionLayoutState.GameSectionLayoutStateWaitingOnRemotePlayer.ordinal();
			} else if (state == GameState.GameStateInPlay && getLastRound().currentPlayer != currentPlayer) {
				// A non-current player still setting cards shows nothing; one who is done waits on
				// the others.
				player.state = cardsNeedToBeSetForPlayer[currentPlayer] 
						? GameSectionLayoutState.GameSectionLayoutStateNone.ordinal() 
						: GameSectionLayoutState.GameSectionLayoutStateWaitingOnRemotePlayer.ordinal();
			} else {
				// Priority for the acting player: choose swap cards, then set cards, then draw.
				if (swapCardNeedsToBeSelected(getHandForPlayer(currentPlayer))) {
					player.state = GameSectionLayoutState.GameSectionLayoutStateChooseSwapCards.ordinal();
				} else if (cardsNeedToBeSetForPlayer[currentPlayer]) {
					player.state = GameSectionLayoutState.GameSectionLayoutStateSetCards.ordinal();
				} else {
					player.state = GameSectionLayoutState.GameSectionLayoutStateDrawCard.ordinal();
				}
			}
		}
	}
	
	/**
	 * Falls back to a fresh Hand when the round has no hand at that index, so the checks see an
	 * empty hand.
	 */
	private Hand getHandForPlayer(int player) {
		Hand hand;
		if (player < getLastRound().getHands().size()) {
			hand = getLastRound().getHands().get(player);
		} else {
			hand = new Hand();
		}
		
		return hand;
	}
	
	/**
	 * True while a swap is pending or fewer cards are set than the starting count, e.g. 3 of 5
	 * set.
	 */
	public boolean cardsNeedToBeSet(Hand hand) {
		return swapCardNeedsToBeSelected(hand) || hand.getSettedCardsCount() < this.ruleConfiguration.numberOfStartingCards;
	}
	
	/**
	 * Applies only before the round's swap runs and only with at least two hands still in play; a
	 * hand must choose when the rules pass cards and it has neither set nor passed any yet.
	 */
	public boolean swapCardNeedsToBeSelected(Hand hand) {
		if (!getLastRound().swapExecuted) {
			int activeHands = 0;
			for (Hand handAux : getLastRound().getHands()) {
				if (!handAux.isOutOfPlay()) {
					activeHands++;
				}
			}
			
			if (activeHands >= 2) {
				return (ruleConfiguration.numberOfPassedCards > 0 && 
						hand.getSettedCardsCount() == 0 && 
						hand.getPassedCards().size() == 0);
			}
		}
		
		return false;
	}
	
	
	/**
	 * Acts only on exactly two players, adding partners at positions 2 and 3 under the names of 0
	 * and 1; a second call sees four players and does nothing.
	 */
	public void createCrissCrossPlayers() {
		List<Player> currentPlayers = getPlayers();
		
		if (currentPlayers.size() == 2) {
			currentPlayers.add(new Player(currentPlayers.get(0).name, 2));
			currentPlayers.add(new Player(currentPlayers.get(1).name, 3));
		}
	}
}
