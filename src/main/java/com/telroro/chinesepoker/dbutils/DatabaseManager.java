/*
 * Persists and restores the card game's data through ORMLite DAOs supplied by a DatabaseHelper,
 * behind one shared instance that init creates and getInstance returns. Loading a game reads the
 * game row, then its players, then its rounds with their hands and each hand's cards split by
 * position, then the deck, and points each child back to its parent object. Saving walks the same
 * tree with createOrUpdate: rule configuration, game row, players with fantasy-land status,
 * rounds, hands and cards, so a row whose id already exists is updated rather than duplicated.
 * Checked exceptions are printed and turned into null, false or a fresh object, while an
 * OutOfMemoryError requests a garbage collection and repeats the same call. Game loading and the
 * public create, update and notification-clearing methods are synchronized on the shared instance;
 * the list getters, deletes and table clears are not.
 */
package com.telroro.chinesepoker.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.ChatMessage;
import com.telroro.chinesepoker.model.ChatRoom;
import com.telroro.chinesepoker.model.FantasyLandStatus;
import com.telroro.chinesepoker.model.FiveCardRoyaltyPoints;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.GameNotification;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.NaturalsBonusPoints;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.model.ThreeCardRoyaltyPoints;
import com.telroro.chinesepoker.util.appbilling.Purchase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseManager implements DatabaseFields {

	/**
	 * Shared instance; it stays null until init runs, so getInstance returns null if called before
	 * init.
	 */
	private static DatabaseManager mInstance = null;
	static String TAG = DatabaseManager.class.getSimpleName();
	private DatabaseHelper mHelper = null;

    /**
     * Builds the instance only on the first call; later calls keep the existing one and ignore
     * their context. The application context is passed on instead of the caller's, so the
     * long-lived instance does not hold on to an Activity.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(context.getApplicationContext());
        }
    }

	public static DatabaseManager getInstance() {
		return mInstance;
	}

	private DatabaseManager(final Context context) {
        // The helper is subclassed so that, right after the base onCreate builds the schema of a
        // new database, the two built-in rule configurations are inserted. onCreate runs only when
        // the database file is first created, so this seeding does not repeat on each start.
        mHelper = new DatabaseHelper(context) {
            @Override
            public void onCreate(SQLiteDatabase db, ConnectionSource source) {
                super.onCreate(db, source);
                createOpenFaceRuleConfiguration();
                createStandardChineseRuleConfiguration();
            }
        };
	}

	private DatabaseHelper getDatabaseHelper() {
		return mHelper;
	}


    /*
    *  Getters
    */

    public List<Purchase> getPendingPurchases() {
        // Reads every row of the purchase table with no filter; null is returned if the query
        // throws.
        List<Purchase> pendingPurchasesList = null;
        try {
            QueryBuilder<Purchase, Integer> query = mHelper.getPurchaseDao().queryBuilder();
            pendingPurchasesList = query.query();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a collection is requested and the whole method is called again
            // with the same arguments; this pattern repeats across the class.
            System.gc();
            Runtime.getRuntime().gc();
            return getPendingPurchases();
        }

        return pendingPurchasesList;
    }

    public List<RuleConfiguration> getAllRuleConfigurations() {
        List<RuleConfiguration> ruleConfigurationList = null;
        try {
            QueryBuilder<RuleConfiguration, Integer> query = mHelper.getRuleConfigurationDao().queryBuilder();
            // Sorted by the Name column ascending, so with only the two seeded rows "Open Face"
            // comes before "Standard Chinese".
            query.orderBy("Name", true);
            ruleConfigurationList = query.query();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return getAllRuleConfigurations();
        }

        return ruleConfigurationList;
    }

    public RuleConfiguration getRuleConfigurationById(int id) {
        RuleConfiguration ruleConfiguration = null;
        try {
            // queryForId gives null when no row has this id, and a thrown exception also leaves
            // null.
            ruleConfiguration = mHelper.getRuleConfigurationDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            ruleConfiguration = getRuleConfigurationById(id);
        }
        return ruleConfiguration;
    }

    public List<GameNotification> getPendingGameNotifications(String username, int type) {
        List<GameNotification> gameRequestList = null;
        try {
            QueryBuilder<GameNotification, Integer> query = mHelper.getGameNotificationDao().queryBuilder();
            // Oldest Date first; a row is returned only if it is still pending, belongs to this
            // username and has this type, since all three conditions are joined with and.
            query.orderBy("Date", true);
            Where<GameNotification, Integer> where = query.where();
            where.and(where.eq("PendingNotification", true),
                    where.eq("CurrentPlayer", username),
                    where.eq("Type", type));
            gameRequestList = where.query();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return getPendingGameNotifications(username, type);
        }

        return gameRequestList;
    }

    public ChatRoom getChatRoom(String roomName) {
        List<ChatRoom> chatRoomList = null;
        try {
            chatRoomList = mHelper.getChatRoomDao().queryForEq(
                    "RoomName", roomName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return getChatRoom(roomName);
        }

        // Returns the first matching room, or a new ChatRoom built from the name when none matched
        // or the query failed, so callers never receive null; that new room exists only in memory
        // until createOrUpdateChatRoom writes it.
        return chatRoomList != null && chatRoomList.size() > 0  ? chatRoomList.get(0) : new ChatRoom(roomName);
    }

    /*
    *  Get Game
    */
	public synchronized Game loadGame(int gameId) {
		Game game = new Game();

		try {

			QueryBuilder<Game, Integer> query = mHelper.getGameDao()
					.queryBuilder();
			// Only these columns are read into the game object; its other fields keep whatever
			// values a new Game is given.
			query.selectColumns("RuleConfigurationId", "DeckTop", "TurnVersion");
			Where<Game, Integer> where = query.where();
			where.eq("id", gameId);
			// Players, rounds and deck are loaded in separate queries after the game row, and each
			// query links its rows back to this Game instance. No row with this id yields null.
			game = query.queryForFirst();
			if (game == null) {
				return null;
			}
			// The id comes from the argument, and every child query below filters on game.id.
			game.id = gameId;

			// Order: players, then rounds (which also load their hands and cards), then the deck.
			game.setPlayers(loadPlayers(game));
			game.setRounds(loadRounds(game));
			game.setDeck(loadDeck(game));

		} catch (SQLException e) {
            // Only a failed game query gives null here; the child loaders catch their own errors
            // and return null lists instead.
            game = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return loadGame(gameId);
		}				

		return game;
	}

	private List<Card> loadDeck(Game game) {
		// Returns this game's cards whose HandId equals "-1". Unlike loadCards, the returned cards
		// do not get their game or hand fields set.
		List<Card> deckCards = null;
		try {			
			QueryBuilder<Card, Integer> cardQuery = mHelper.getCardDao()
					.queryBuilder();
			cardQuery.selectColumns("id", "Position", "Type", "Value");
			Where<Card, Integer> where = cardQuery.where();							
			where.and(where.eq("GameId", game.id), where.eq("HandId", "-1"));

			deckCards = where.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deckCards;
	}

	private List<Round> loadRounds(Game game) {
		// Rounds are matched by GameId; hands are loaded only after the round query succeeds, and
		// a failed round query returns null.
		List<Round> rounds = null;
		try {			
			QueryBuilder<Round, Integer> query = mHelper.getRoundDao()
					.queryBuilder();
			query.selectColumns("DrawRotationEndCardSetCount", "ButtoPosition", "CurrentPlayer", "HasEnded", "Number", "SwapExecuted", "id");
			query.where().eq("GameId", game.id);

			rounds = query.query();
			loadHands(game, rounds);

		} catch (Exception e) {
			e.printStackTrace();
		}				

		return rounds;
	}

	private List<Player> loadPlayers(Game game) {
		List<Player> players = null;
		try {			
			QueryBuilder<Player, Integer> query = mHelper.getPlayerDao()
					.queryBuilder();
			// Players are matched by GameId, and each one gets a reference back to the game so it
			// can reach it without another query.
			query.selectColumns("Name", "IsComputerPlayer", "Points", "Position", "State", "id");
			query.where().eq("GameId", game.id);

			players = query.query();

			for (Player player : players)
				player.game = game;

		} catch (Exception e) {
			e.printStackTrace();
		}				

		return players;
	}

	/**
	 * Sets each round's game, loads its hands, then fills every hand's six card lists. For
	 * example, 3 rounds of 4 hands cost 3 hand queries and 3 × 4 × 6 = 72 card queries.
	 */
	private void loadHands(Game game, List<Round> rounds) {
		for (Round round: rounds)
		{
			round.game = game;

			round.setHands(loadRoundHands(round));

			for (Hand hand: round.getHands()) {					

				hand.setTopCards(loadCards(game, hand, Card.CardPosition.TopCard));
				hand.setMiddleCards(loadCards(game, hand, Card.CardPosition.MiddleCard));
				hand.setBottomCards(loadCards(game, hand, Card.CardPosition.BottomCard));
				hand.setUnassignedCards(loadCards(game, hand, Card.CardPosition.UnassignedCard));
				hand.setPassedCards(loadCards(game, hand, Card.CardPosition.PassedCard));
				hand.setDeckCards(loadCards(game, hand, Card.CardPosition.DeckCard));
			}					
		}
	}

	private List<Hand> loadRoundHands(Round round) {

		// Hands are matched by RoundId, and each gets its round set so it can reach round and
		// game.
		List<Hand> hands = null;
		try {

			QueryBuilder<Hand, Integer> query = mHelper.getHandDao()
					.queryBuilder();
			query.selectColumns("id", "PlayerId", "PlayTimeRemaining", "PlayerPosition", "IsSurrendered", "IsRevealed");
			query.where().eq("RoundId", round.id);

			hands = query.query();

			for (Hand hand: hands)
				hand.round = round;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hands;
	}

	private List<Card> loadCards(Game game, Hand hand, Card.CardPosition cardPosition) {
		// A card is returned only when game, hand and position all match, so which list a card
		// lands in depends on the Position value written when it was saved. Each returned card
		// gets its game and hand references set.
		List<Card> cards = null;
		try {			

			QueryBuilder<Card, Integer> query = mHelper.getCardDao()
					.queryBuilder();
			query.selectColumns("id", "Position", "Type", "Value");
			Where<Card, Integer> cardWhere = query.where();					
			cardWhere.and(cardWhere.eq("GameId", game.id), 
					cardWhere.eq("HandId", hand.id),
					cardWhere.eq("Position", cardPosition));

			cards = cardWhere.query();

			for (Card card: cards) {
				card.game = game;
				card.hand = hand;
			}						

		} catch (Exception e) {
			e.printStackTrace();
		}	

		return cards;
	}


    /*
    *  Create or Update
    */
    public synchronized boolean createPurchase(Purchase purchase) {
        // A null purchase skips the write and returns false; otherwise true means a row was
        // inserted or the row with the same id was updated.
        boolean created = false;
        try {
            if (purchase != null) {
                Dao.CreateOrUpdateStatus status = mHelper.getPurchaseDao().createOrUpdate(purchase);
                created = (status.isCreated() || status.isUpdated());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createPurchase(purchase);
        }

        return created;
    }

    public synchronized boolean createGameNotification(GameNotification gameNotification) {
        // Same rule as createPurchase: null returns false, and true covers both insert and update.
        boolean created = false;
        try {
            if (gameNotification != null) {
                Dao.CreateOrUpdateStatus status = mHelper.getGameNotificationDao().createOrUpdate(gameNotification);
                created = (status.isCreated() || status.isUpdated());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createGameNotification(gameNotification);
        }

        return created;
    }

    public synchronized boolean createRuleConfiguration(RuleConfiguration ruleConfiguration) {
        // Reports only whether the configuration row itself was inserted or updated; the royalty
        // and naturals writes before it do not affect the result. createOrUpdateGame calls this on
        // every game save, so the configuration rows are rewritten each time.
        boolean created = false;
        try {
            if (ruleConfiguration != null) {

                // The top line uses three-card royalty points and the middle and bottom lines
                // five-card points; these and the naturals points are written before the
                // configuration row.
                createThreeCardRoyalty(ruleConfiguration.topLineRoyalties);
                createFiveCardRoyalty(ruleConfiguration.middleLineRoyalties);
                createFiveCardRoyalty(ruleConfiguration.bottomLineRoyalties);
                createNaturalsBonus(ruleConfiguration.naturalsPoints);

                Dao.CreateOrUpdateStatus status = mHelper.getRuleConfigurationDao().createOrUpdate(ruleConfiguration);
                created = (status.isCreated() || status.isUpdated());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createRuleConfiguration(ruleConfiguration);
        }

        return created;
    }

    private void createOpenFaceRuleConfiguration() {
        // Open Face keeps every setting at RuleConfiguration's defaults except its name and the
        // fixed id 1.
        RuleConfiguration ruleConfiguration = new RuleConfiguration();
        ruleConfiguration.name = "Open Face";
        ruleConfiguration.id = 1;

        createRuleConfiguration(ruleConfiguration);
    }

    private void createStandardChineseRuleConfiguration() {
        // Standard Chinese allows naturals, deals 13 starting cards and keeps hands face down; its
        // fixed id 2 lets createOrUpdate overwrite this row rather than add another if it is
        // written again.
        RuleConfiguration ruleConfiguration = new RuleConfiguration();
        ruleConfiguration.name = "Standard Chinese";
        ruleConfiguration.naturalsAllowed = true;
        ruleConfiguration.handsSetFaceUp = false;
        ruleConfiguration.onlyHigherRoyalty = true;
        ruleConfiguration.numberOfStartingCards = 13;

        // Top line: every pair scores 0 and every three of a kind scores 3, from 222 up to AAA.
        ruleConfiguration.topLineRoyalties.royalty66 = 0;
        ruleConfiguration.topLineRoyalties.royalty77 = 0;
        ruleConfiguration.topLineRoyalties.royalty88 = 0;
        ruleConfiguration.topLineRoyalties.royalty99 = 0;
        ruleConfiguration.topLineRoyalties.royaltyTT = 0;
        ruleConfiguration.topLineRoyalties.royaltyJJ = 0;
        ruleConfiguration.topLineRoyalties.royaltyQQ = 0;
        ruleConfiguration.topLineRoyalties.royaltyKK = 0;
        ruleConfiguration.topLineRoyalties.royaltyAA = 0;
        ruleConfiguration.topLineRoyalties.royalty222 = 3;
        ruleConfiguration.topLineRoyalties.royalty333 = 3;
        ruleConfiguration.topLineRoyalties.royalty444 = 3;
        ruleConfiguration.topLineRoyalties.royalty555 = 3;
        ruleConfiguration.topLineRoyalties.royalty666 = 3;
        ruleConfiguration.topLineRoyalties.royalty777 = 3;
        ruleConfiguration.topLineRoyalties.royalty888 = 3;
        ruleConfiguration.topLineRoyalties.royalty999 = 3;
        ruleConfiguration.topLineRoyalties.royaltyTTT = 3;
        ruleConfiguration.topLineRoyalties.royaltyJJJ = 3;
        ruleConfiguration.topLineRoyalties.royaltyQQQ = 3;
        ruleConfiguration.topLineRoyalties.royaltyKKK = 3;
        ruleConfiguration.topLineRoyalties.royaltyAAA = 3;

        // Middle line: three of a kind, straight and flush score 0, then full house 2, four of a
        // kind 6, straight flush 10 and royal flush 20.
        ruleConfiguration.middleLineRoyalties.royaltyThreeOfAKind = 0;
        ruleConfiguration.middleLineRoyalties.royaltyStraight = 0;
        ruleConfiguration.middleLineRoyalties.royaltyFlush = 0;
        ruleConfiguration.middleLineRoyalties.royaltyFullHouse = 2;
        ruleConfiguration.middleLineRoyalties.royaltyFourOfAKind = 6;
        ruleConfiguration.middleLineRoyalties.royaltyStraightFlush = 10;
        ruleConfiguration.middleLineRoyalties.royaltyRoyalFlush = 20;

        // Bottom line values are lower than the middle line for the same hand; four of a kind is 4
        // here against 6 in the middle, and a royal flush 10 against 20.
        ruleConfiguration.bottomLineRoyalties.royaltyStraight = 0;
        ruleConfiguration.bottomLineRoyalties.royaltyFlush = 0;
        ruleConfiguration.bottomLineRoyalties.royaltyFullHouse = 0;
        ruleConfiguration.bottomLineRoyalties.royaltyFourOfAKind = 4;
        ruleConfiguration.bottomLineRoyalties.royaltyStraightFlush = 5;
        ruleConfiguration.bottomLineRoyalties.royaltyRoyalFlush = 10;

        ruleConfiguration.fantasyland = false;
        ruleConfiguration.id = 2;

        createRuleConfiguration(ruleConfiguration);
    }

    private boolean createNaturalsBonus(NaturalsBonusPoints naturalsBonusPoints) {
        // Same insert-or-update rule as the public writers: true for either insert or update,
        // false after a printed exception.
        boolean created = false;
        try {
            Dao.CreateOrUpdateStatus status = mHelper.getNaturalsBonusDao().createOrUpdate(naturalsBonusPoints);
            created = (status.isCreated() || status.isUpdated());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createNaturalsBonus(naturalsBonusPoints);
        }

        return created;
    }

    private boolean createFiveCardRoyalty(FiveCardRoyaltyPoints points) {
        boolean created = false;
        try {
            Dao.CreateOrUpdateStatus status = mHelper.getFiveCardRoyaltyDao().createOrUpdate(points);
            created = (status.isCreated() || status.isUpdated());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createFiveCardRoyalty(points);
        }

        return created;
    }

    private boolean createThreeCardRoyalty(ThreeCardRoyaltyPoints points) {
        boolean created = false;
        try {
            Dao.CreateOrUpdateStatus status = mHelper.getThreeCardRoyaltyDao().createOrUpdate(points);
            created = (status.isCreated() || status.isUpdated());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createThreeCardRoyalty(points);
        }

        return created;
    }

    public synchronized boolean createOrUpdateGame(Game game) {

		boolean created = false;
		try {		
			// The rule configuration is written before the game row, and players, rounds and deck
			// after it, so each row links to saved ids. The returned flag reflects only the game
			// row; the child save results are not checked.
            createRuleConfiguration(game.ruleConfiguration);

			Dao.CreateOrUpdateStatus status = mHelper.getGameDao().createOrUpdate(
					game);

			created = (status.isCreated() || status.isUpdated());

			createOrUpdatePlayers(game.getPlayers());
			createOrUpdateRound(game.getRounds());
			createOrUpdateCards(game.getDeck());

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateGame(game);
		}

		return created;
	}

	private boolean createOrUpdatePlayers(Collection<Player> players) {
		// Starts at true and ANDs in each row's result, so an empty collection returns true and
		// one write that neither inserts nor updates makes it false. Any exception, including a
		// null collection, returns false.
		boolean created = false;
		try {

			created = true;

			for (Player player: players) {
				
				// Each player's fantasy-land status list is written before the player row; its
				// result does not affect the returned flag.
				createOrUpdateFantasyLandStatus(player.fantasyLandStatus);
				
				Dao.CreateOrUpdateStatus status = mHelper.getPlayerDao().createOrUpdate(player);
				
				created = (created && (status.isCreated() || status.isUpdated()));							
			}

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdatePlayers(players);
		}

		return created;
	}
	
	private boolean createOrUpdateFantasyLandStatus(ArrayList<FantasyLandStatus> fantasyLandStatusList) {

		// Same AND rule as createOrUpdatePlayers: an empty list gives true, any exception gives
		// false.
		boolean created = false;
		try {

			created = true;
			for (FantasyLandStatus fantasyLandStatus: fantasyLandStatusList) {
				Dao.CreateOrUpdateStatus status = mHelper.getFantasyLandDao().createOrUpdate(fantasyLandStatus);				
				created = (created && (status.isCreated() || status.isUpdated()));				
			}
		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateFantasyLandStatus(fantasyLandStatusList);
		}

		return created;
	}

    private synchronized boolean createOrUpdateFantasyLandStatus(FantasyLandStatus fantasyLandStatus) {
        // Writes a single status row and reports whether it was inserted or updated.
        boolean created = false;
        try {
            Dao.CreateOrUpdateStatus status = mHelper.getFantasyLandDao().createOrUpdate(fantasyLandStatus);
            created = (status.isCreated() || status.isUpdated());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            return createOrUpdateFantasyLandStatus(fantasyLandStatus);
        }

        return created;
    }

    private boolean createOrUpdateRound(Collection<Round> rounds) {
		// The returned flag covers only the round rows; the hand writes made for each round are
		// not checked here.
		boolean created = false;
		try {

			created = true;
			for (Round round: rounds) {	
				Dao.CreateOrUpdateStatus status = mHelper.getRoundDao()
						.createOrUpdate(round);
				created = (created && (status.isCreated() || status.isUpdated()));

				// Hands, with their cards, are saved after the round row.
				createOrUpdateHand(round.getHands());
			}
		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateRound(rounds);
		}

		return created;
	}

	private boolean createOrUpdateHand(Collection<Hand> hands) {
		// Each hand row is written before its cards, and the flag covers only the hand rows.
		boolean created = false;
		try {

			created = true;
			for (Hand hand: hands) {	

				Dao.CreateOrUpdateStatus status = mHelper.getHandDao()
						.createOrUpdate(hand);
				created = (created && (status.isCreated() || status.isUpdated()));							

				// Each list's writer stamps its cards with that list's position before writing, so
				// loadCards reads them back into the same list. A card moved from the unassigned
				// list to the top list is saved as TopCard and loads into the top list next time.
				createOrUpdateTopCards(hand.getTopCards());
				createOrUpdateMiddleCards(hand.getMiddleCards());
				createOrUpdateBottomCards(hand.getBottomCards());
				createOrUpdateUnassignedCards(hand.getUnassignedCards());
				createOrUpdatePassedCards(hand.getPassedCards());
				createOrUpdateDeckCards(hand.getDeckCards());
			}
		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateHand(hands);
		}

		return created;
	}

	private boolean createOrUpdateCards(Collection<Card> cards) {
		// Writes cards as they stand, without changing their position; createOrUpdateGame uses it
		// for the game's deck.
		boolean created = false;
		try {

			created = true;

			for (Card card: cards) {
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));							
			}			

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateCards(cards);
		}

		return created;
	}

	private boolean createOrUpdateTopCards(Collection<Card> topCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: topCards) {	
				// Overwrites whatever position the card had, because membership in this list is
				// what decides it.
				card.position = Card.CardPosition.TopCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));				
			}
		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateTopCards(topCards);
		}

		return created;
	}

	private boolean createOrUpdateMiddleCards(Collection<Card> middleCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: middleCards) {
				// Same stamping as the top list, with MiddleCard.
				card.position = Card.CardPosition.MiddleCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));					
			}						

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateMiddleCards(middleCards);
		}

		return created;
	}

	private boolean createOrUpdateBottomCards(Collection<Card> bottomCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: bottomCards) {
				// Same stamping as the top list, with BottomCard.
				card.position = Card.CardPosition.BottomCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));				
			}						

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateCards(bottomCards);
		}

		return created;
	}

	private boolean createOrUpdateUnassignedCards(
			Collection<Card> unassignedCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: unassignedCards) {	
				// Same stamping as the top list, with UnassignedCard.
				card.position = Card.CardPosition.UnassignedCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));							
			}

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateUnassignedCards(unassignedCards);
		}

		return created;
	}

	private boolean createOrUpdatePassedCards(
			Collection<Card> passedCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: passedCards) {
				// Same stamping as the top list, with PassedCard.
				card.position = Card.CardPosition.PassedCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));
			}

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdatePassedCards(passedCards);
		}

		return created;
	}

	private boolean createOrUpdateDeckCards(
			Collection<Card> deckCards) {
		boolean created = false;
		try {

			created = true;

			for (Card card: deckCards) {	
				// Same stamping as the top list, with DeckCard; these are a hand's deck cards,
				// apart from the game's deck written by createOrUpdateCards.
				card.position = Card.CardPosition.DeckCard;
				Dao.CreateOrUpdateStatus status = mHelper.getCardDao()
						.createOrUpdate(card);
				created = (created && (status.isCreated() || status.isUpdated()));							
			}

		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateDeckCards(deckCards);
		}

		return created;
	}

	private boolean createOrUpdateChatMessages(Collection<ChatMessage> messages) {
		// Same AND rule as the other list writers: an empty collection returns true, and any
		// exception returns false.
		boolean created = false;
		try {
			created = true;
			for (ChatMessage message: messages) {
				Dao.CreateOrUpdateStatus status = mHelper.getChatMessageDao()
						.createOrUpdate(message);
				created = (created && (status.isCreated() || status.isUpdated()));
			}			
		} catch (Exception e) {
			created = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateChatMessages(messages);
		}
		return created;
	}

	public synchronized boolean createOrUpdateChatRoom(ChatRoom chatRoom) {
		boolean created = false;
		try {		
			Dao.CreateOrUpdateStatus status = mHelper.getChatRoomDao().createOrUpdate(chatRoom);
			created = (status.isCreated() || status.isUpdated());

			// Messages are saved after the room, so they link to its id. Their result is ignored,
			// and only the room row decides the return value.
			createOrUpdateChatMessages(chatRoom.getMessages());

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			Runtime.getRuntime().gc();
			return createOrUpdateChatRoom(chatRoom);
		}

		return created;
	}

	/*
	 *  Clear  	
	 *  */
    public void clearAllTables() {
        // Delegates to the helper; which tables are emptied is decided there.
        mHelper.clearAllTables();
    }

    public void clearRuleConfigurationTable() {
         // Delegates to the helper; after this, getAllRuleConfigurations finds nothing until
         // configurations are written again.
         mHelper.clearRuleConfigurationTable();
    }

    public void deletePurchase(String purchaseId) {
        try {
            // Deletes every purchase whose PurchaseOrderId equals the argument; if none match,
            // nothing is deleted. Errors are printed and not reported to the caller.
            DeleteBuilder<Purchase, Integer> query = mHelper.getPurchaseDao().deleteBuilder();
            query.where().eq("PurchaseOrderId", purchaseId);
            mHelper.getPurchaseDao().delete(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deletePurchase(Purchase purchase) {
        try {
            // Deletes by the purchase object's id, not by its order id.
            mHelper.getPurchaseDao().delete(purchase);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteRuleConfiguration(RuleConfiguration ruleConfiguration) {
        try {
            // Only the configuration row is deleted here; nothing in this method touches its
            // royalty or naturals rows.
            mHelper.getRuleConfigurationDao().delete(ruleConfiguration);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean clearPendingGameNotification(String username, int type) {
        // Marks notifications as no longer pending instead of deleting them, so
        // getPendingGameNotifications stops returning them while the rows stay. Every row for this
        // username and type is changed, whatever its Date.
        boolean pendingRequestDeleted = false;
        try {
            UpdateBuilder<GameNotification, Integer> updateBuilder = mHelper.getGameNotificationDao().updateBuilder();
            updateBuilder.updateColumnValue("PendingNotification", false);
            Where<GameNotification, Integer> where = updateBuilder.where();
            where.and(where.eq("CurrentPlayer", username),
                      where.eq("Type", type));
            updateBuilder.update();

            // True once the update statement runs, even when no row matched; false only if it
            // threw.
            pendingRequestDeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pendingRequestDeleted;
    }

}
