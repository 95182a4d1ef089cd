/*
 * Runs a game through a singleton: it builds and shuffles the deck, opens rounds, deals cards into
 * hands, picks the dealer and current player, and answers turn and player-status questions from
 * the last round's hands. A round starts with createNewRound (shuffle, new round, dealer, 13 cards
 * per hand as deck cards). dealInitialCards or dealToPLayer then move cards from a hand's deck
 * cards into its unassigned cards. game.top, the deck's draw point, is shared with Game.
 * createGameFromRoom and restoreGameWithSavedGame replace the held game; clearInstance drops the
 * singleton so the next getInstance starts fresh.
 */
package com.telroro.chinesepoker.model;

import android.content.Context;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.sfs.SFSManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;

public class GameManager {

    /**
     * Created on demand by getInstance, and replaced or cleared by the static methods.
     */
    private static GameManager instance;

    public Game game;
    public JSONObject actualGameData;
    public boolean chatIsShowing;

    public ChatRoom chatRoom;

    private GameManager() {
        game = new Game();
        actualGameData = new JSONObject();

        chatRoom = new ChatRoom();
    }

    /**
     * Unlike the private constructor, this leaves chatRoom unset, so saveChatRoom needs
     * loadChatRoom first.
     */
    public GameManager(Game game) {
        this.game = game;
        actualGameData = new JSONObject();
    }

    public List<Player> getPlayersList() {
        return game.getPlayers();
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static boolean isInstanceNull() {
        return instance == null;
    }

    /**
     * Builds 52 cards, suits 0..3 by values 2..14, so index = suit*13 + value - 2; e.g. suit 1
     * with value 14 sits at 25.
     */
    private ArrayList<Card> createNewDeck() {
        int cardNumber = 0;
        ArrayList<Card> deck = new ArrayList<Card>(52);
        for (int i = 0; i < 4; i++) {
            for (int j = 2; j <= 14; j++) {
                Card card = new Card(this.game, null);
                card.value = j;
                card.type = Card.CardType.values()[i];
                deck.add(cardNumber, card);
                cardNumber++;
            }
        }

        return deck;
    }

    /**
     * Cards left after removing every card the hands already hold; removeAll matches through
     * Card.equals.
     */
    public ArrayList<Card> createSleeveDeck(ArrayList<Hand> hands) {
        ArrayList<Card> sleeveDeck = createNewDeck();

        for (Hand hand : hands) {
            sleeveDeck.removeAll(hand.getAllCardsWithDeck());
        }

        return sleeveDeck;
    }

    /**
     * Resets top to the last index, so drawing restarts from a full, unshuffled deck.
     */
    public void createDeck() {
        game.setDeck(createNewDeck());
        game.top = 51;
    }

    /**
     * Shuffles a copy with a Random seeded from the nano clock and installs it; top is left
     * unchanged.
     */
    private void shuffleDeck() {
        Random r = new Random(System.nanoTime());
        ArrayList<Card> decklist = new ArrayList<Card>(game.getDeck());
        Collections.shuffle(decklist, r);
        game.setDeck(decklist);
    }

    /**
     * The dealer is computed before the new round is added, so it comes from the previous round;
     * the round number continues from that round, and the dealing happens last.
     */
    public void createNewRound() {
        shuffleDeck();
        List<Round> rounds = game.getRounds();
        Round round = new Round(GameManager.getInstance().game);
        round.currentPlayer = round.dealerPosition = calculateDealerPositionForNextRound();

        rounds.add(round);

        int numberOfRounds = rounds.size();

        round.number = numberOfRounds == 1 ? 1 : (rounds.get(numberOfRounds - 2).number + 1);

        createInitialCards();
    }

    /**
     * Gives every player a hand of 13 cards drawn from top downward, held as deck cards rather
     * than unassigned; getNextCard returns null once top goes below 0, which happens after 52
     * draws.
     */
    public void createInitialCards() {
        Round round = GameManager.getInstance().getLastRound();

        for (Player player : this.game.getPlayers()) {
            Hand hand = new Hand(round, player);
            for (int i = 0; i < 13; i++) {
                Card card = getNextCard();

                card.hand = hand;
                hand.getDeckCards().add(card);
            }
            hand.player = player;
            getLastRound().getHands().add(hand);
        }
    }

    /**
     * The first pass gives 0 with no rounds; otherwise it gives the previous dealer plus one, or
     * the same dealer if anyone is in fantasy land. Each later pass steps forward, wrapping to 0,
     * until it finds a player who has not left; e.g. with 3 players, previous dealer 2 and player
     * 0 gone, 3 wraps to 0 and then moves to 1.
     */
    public int calculateDealerPositionForNextRound() {
        boolean isFirstCheck = true;
        int dealerPosition = 0;

        List<Round> rounds = this.game.getRounds();
        do {
            if (!isFirstCheck) {
                dealerPosition++;
            } else if (rounds.size() != 0) {
                dealerPosition = rounds.get(rounds.size() - 1).dealerPosition + (this.isAtLeastOnePlayerInFantasyLand() ? 0 : 1);
            }

            if (dealerPosition == game.getPlayers().size()) {
                dealerPosition = 0;
            }

            isFirstCheck = false;
        } while (getPlayer(dealerPosition).hasLeft);


        return dealerPosition;
    }

    /**
     * Raises the turn counter and moves the current player forward, wrapping to 0; players who
     * left are not skipped here.
     */
    public void setNextPlayer() {
        incrementTurnVersion();
        Round round = getLastRound();
        round.currentPlayer++;
        if (round.currentPlayer == this.game.getPlayers().size()) {
            round.currentPlayer = 0;
        }
    }

    public Round getLastRound() {
        return this.game.getLastRound();
    }

    /**
     * Acts only for player numbers 0..4; top drops by one even when the hand has no deck card to
     * move, and the card moved is the last deck card.
     */
    public void dealToPLayer(int playerNumber) {
        if (playerNumber < 5) {
            this.game.top--;

            Hand currentHand = getPlayerHand(playerNumber);
            int deckCardsCount = currentHand.getDeckCards().size();
            if (deckCardsCount > 0) {
                Card card = currentHand.getDeckCards().get(deckCardsCount - 1);
                currentHand.getDeckCards().remove(deckCardsCount - 1);
                currentHand.getUnassignedCards().add(card);
            }
        }
    }

    public Hand getPlayerHand(int currentPlayer) {
        return getLastRound().getHandForPlayer(currentPlayer);
    }

    /**
     * Tops each hand's unassigned cards up to 13 in fantasy land, else to the rule's starting
     * count, taking from the front of its deck cards; e.g. 5 wanted and 2 held moves 3. Returns
     * false at the first hand whose count is not exact, such as one already holding more.
     */
    public boolean dealInitialCards() {
        GameManager gameManager = GameManager.getInstance();
        Round lastRound = gameManager.getLastRound();

        for (Player player : getPlayersList()) {
            Hand hand = lastRound.getHandForPlayer(player.position);

            int totalCards = player.isInFantasyLand() ? 13 : this.game.ruleConfiguration.numberOfStartingCards;

            for (int i = hand.getUnassignedCards().size(); i < totalCards; i++) {
                Card card = hand.getDeckCards().get(0);

                hand.getUnassignedCards().add(card);
                hand.getDeckCards().remove(card);
                this.game.top--;
            }

            if (hand.getUnassignedCards().size() != totalCards) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the card at top, then moves top down by one, so cards come off the end of the deck
     * list.
     */
    private Card getNextCard() {
        Card card = null;
        if (this.game.top >= 0) {
            ArrayList<Card> deck = this.game.getDeck();
            card = deck.get(this.game.top--);
        }

        return card;
    }

    public static void saveGameToDataBase(final Context context) {
    }

    public static void saveGameToDataBaseAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveGameToDataBase(context);
            }
        }).start();

    }

    public static void restoreGameFromDataBase(final Context context, int roomId) {
    }

    /**
     * An existing instance keeps its chat state and only gets the saved game swapped in.
     */
    public static void restoreGameWithSavedGame(Game savedGame) {
        if (instance == null) {
            instance = new GameManager(savedGame);
        } else {
            instance.game = savedGame;
        }
    }

    public void incrementTurnVersion() {
        this.game.turnVersion++;
    }

    /**
     * True when every hand that has not surrendered or left has 13 set cards, e.g. 3 active hands
     * need 39; any exception while reading a hand gives false.
     */
    public boolean isFinalTurn() {
        int activePlayers = 0;
        int settedCardsCount = 0;

        for (int i = 0; i < getNumberOfPlayers(); i++) {
            try {
                Hand hand = getPlayerHand(i);

                if (!hand.isSurrenderedOrPlayerLeft()) {
                    activePlayers++;
                    settedCardsCount += hand.getSettedCardsCount();
                }
            } catch (Exception e) {
                return false;
            }
        }

        return activePlayers * 13 == settedCardsCount;
    }

    public boolean isAtLeastOnePlayerInFantasyLand() {
        for (Player player : getPlayersList()) {
            if (player.isInFantasyLand()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts by index 0..n-1, while getActivePlayers looks up hands by each player's position.
     */
    public int getNumberOfSurrenderedOrLeftPlayers() {
        int surrenderedPlayer = 0;

        for (int i = 0; i < getNumberOfPlayers(); i++) {
            Hand hand = getPlayerHand(i);

            if (hand.isSurrenderedOrPlayerLeft()) {
                surrenderedPlayer++;
            }
        }

        return surrenderedPlayer;
    }

    public List<Player> getActivePlayers() {
        List<Player> activePlayers = new ArrayList<Player>();

        for (Player player : getPlayersList()) {
            Hand hand = getLastRound().getHandForPlayer(player.position);

            if (!hand.isSurrenderedOrPlayerLeft()) {
                activePlayers.add(player);
            }
        }

        return activePlayers;
    }

    public int getNumberOfPlayers() {
        return getPlayersList().size();
    }

    public int getNumberOfRounds() {
        return this.game.getRounds().size();
    }

    /**
     * Moves every card passed by from into the unassigned cards of to, then empties the passed
     * list of from.
     */
    public void executeSwap(int from, int to) {
        Hand sourceHand = getPlayerHand(from);
        Hand destinationHand = getPlayerHand(to);

        destinationHand.getUnassignedCards().addAll(sourceHand.getPassedCards());
        sourceHand.getPassedCards().clear();
    }

    public Player getPlayer(int i) {
        return getPlayersList().get(i);
    }

    /**
     * The new player's position is the list size before adding, so positions follow the order of
     * joining.
     */
    public void createNewPlayer(String playerName) {
        Player player = new Player(getInstance().game, playerName, getPlayersList().size());
        getPlayersList().add(player);
    }

    public void createCrissCrossPlayers() {
        this.game.createCrissCrossPlayers();
    }

    /**
     * Always replaces the game, even when it returns false because the room lacks its basic
     * variables. On success the players come from the room's ordered names, criss-cross partners
     * are added, and initialNumberOfPlayers takes the room's value. Malformed rule JSON throws
     * JSONException.
     */
    public boolean createGameFromRoom(Room room) throws JSONException {
        this.game = new Game();
        if (SFSManager.hasRoomBasicVariables(room)) {
            RuleConfiguration ruleConfiguration = new RuleConfiguration();
            JSONObject ruleConfigurationJson = new JSONObject(room.getVariable("ruleConfiguration").getStringValue());

            this.game.ruleConfiguration = ruleConfiguration.buildFromJson(ruleConfigurationJson);

            int numberOfPlayers = room.getVariable("numberOfPlayers").getIntValue();
            boolean isCrissCross = room.getVariable("isCrissCross").getBoolValue();

            for (String playerName : SFSManager.getOrderedPlayersNames(room)) {
                getInstance().createNewPlayer(playerName);
            }

            if (isCrissCross) {
                getInstance().createCrissCrossPlayers();
            }

            getInstance().game.initialNumberOfPlayers = numberOfPlayers;
            getInstance().game.isOnline = true;

            return true;
        }

        return false;
    }

    public void loadChatRoom(String guid) {
        this.chatRoom = DatabaseManager.getInstance().getChatRoom(guid);
    }

    public void saveChatRoom() {
        this.chatRoom.saveToDB();
    }
}
