/*
 * Opens and versions the app's SQLite file through OrmLite, creating one table per model class on
 * first install and rebuilding most of them when the schema version rises. Every table-changing
 * method has the same shape: log when DEBUG is set, run a TableUtils operation, and turn any
 * SQLException into a RuntimeException so callers need no checked handling. DAOs are fetched
 * lazily into one cached field per model, and close() clears those caches so the next getter call
 * fetches a fresh DAO. A new model class needs an entry in onCreate, clearAllTables, a cached
 * field with its getter, and close().
 */
package com.telroro.chinesepoker.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Extending OrmLite's helper supplies the inherited connectionSource and getDao that the methods
 * below depend on.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Lazily filled DAO caches, all null until the matching getter first runs and set back to null
	 * by close(); each DAO uses an Integer id.
	 */
	private Dao<Card, Integer> cardDao = null;
	private Dao<FiveCardRoyaltyPoints, Integer> fiveCardRoyaltyDao = null;
	private Dao<NaturalsBonusPoints, Integer> naturalsBonusDao = null;
	private Dao<Player, Integer> playerDao = null;
	private Dao<RuleConfiguration, Integer> ruleConfigurationDao = null;
	private Dao<ThreeCardRoyaltyPoints, Integer> threeCardRoyaltyDao = null;
	private Dao<Game, Integer> gameDao = null;
	private Dao<Hand, Integer> handDao = null;
	private Dao<Round, Integer> roundDao = null;
	private Dao<FantasyLandStatus, Integer> fantasyLandDao = null;
	private Dao<GameNotification, Integer> gameNotificationDao = null;
	private Dao<Purchase, Integer> purchaseDao = null;
	private Dao<ChatMessage, Integer> chatMessageDao = null;
	private Dao<ChatRoom, Integer> chatRoomDao = null;

	/**
	 * File name handed to SQLiteOpenHelper, which resolves it inside the app's own databases
	 * directory.
	 */
	private static final String DATABASE_NAME = "ChinesePokerOF.sqlite";
	/**
	 * Schema version recorded in the database file; when an installed file holds a lower number,
	 * opening it calls onUpgrade, so raising this value is what triggers the drop-and-recreate
	 * pass.
	 */
	private static final int DATABASE_VERSION = 25;
	/**
	 * Gates only the logging; when false, failures are still rethrown, just without a log entry.
	 */
	private static final boolean DEBUG = true;

	/**
	 * A null cursor factory selects SQLite's default cursors; the file itself is not opened until
	 * a database is first requested.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the file has no schema yet; createTableIfNotExists also lets onUpgrade call this
	 * again without failing on the tables that upgrade leaves in place.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "onCreate");
			}
			// Each call maps one annotated model class to its table; the same fourteen classes are
			// listed in clearAllTables and cached in close().
			TableUtils.createTableIfNotExists(connectionSource, Card.class);
			TableUtils.createTableIfNotExists(connectionSource, FiveCardRoyaltyPoints.class);
			TableUtils.createTableIfNotExists(connectionSource, Game.class);
			TableUtils.createTableIfNotExists(connectionSource, Hand.class);
			TableUtils.createTableIfNotExists(connectionSource, NaturalsBonusPoints.class);
			TableUtils.createTableIfNotExists(connectionSource, Player.class);
			TableUtils.createTableIfNotExists(connectionSource, Round.class);
			TableUtils.createTableIfNotExists(connectionSource, RuleConfiguration.class);
			TableUtils.createTableIfNotExists(connectionSource, ThreeCardRoyaltyPoints.class);
			TableUtils.createTableIfNotExists(connectionSource, FantasyLandStatus.class);
			TableUtils.createTableIfNotExists(connectionSource, GameNotification.class);
			TableUtils.createTableIfNotExists(connectionSource, Purchase.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatRoom.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't create database", e);
			}
			// Rethrowing unchecked lets the failure escape the open call, and because the version
			// is then not recorded, the next open runs onCreate again.
			throw new RuntimeException(e);
		}

	}

	/**
	 * oldVersion and newVersion are ignored, so every version step gets the same treatment: ten
	 * tables are dropped and recreated empty. FiveCardRoyaltyPoints, NaturalsBonusPoints,
	 * RuleConfiguration and ThreeCardRoyaltyPoints are not dropped, so their rows survive and
	 * onCreate skips them as already existing, which also means column changes to those four
	 * classes are not applied by this pass.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "onUpgrade");
			}

			// The true flag makes OrmLite ignore errors, so a table that does not exist in the old
			// file does not stop the rest of the drop sequence.
			TableUtils.dropTable(connectionSource, Card.class, true);

			TableUtils.dropTable(connectionSource, Game.class, true);
			TableUtils.dropTable(connectionSource, Hand.class, true);
			TableUtils.dropTable(connectionSource, Player.class, true);
			TableUtils.dropTable(connectionSource, Round.class, true);
			TableUtils.dropTable(connectionSource, FantasyLandStatus.class, true);
			TableUtils.dropTable(connectionSource, GameNotification.class, true);
			TableUtils.dropTable(connectionSource, Purchase.class, true);
			TableUtils.dropTable(connectionSource, ChatMessage.class, true);
			TableUtils.dropTable(connectionSource, ChatRoom.class, true);

			// Recreates the dropped tables from the current model classes within the same upgrade
			// call.
			onCreate(db, connectionSource);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't drop databases", e);
			}
			throw new RuntimeException(e);
		}

	}

	/**
	 * Empties all fourteen tables but keeps their schema. Each clear runs separately, so a failure
	 * partway leaves earlier tables already emptied and later ones untouched when the
	 * RuntimeException propagates.
	 */
	public void clearAllTables() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clearAllTables");
			}
			// Works through the inherited connectionSource rather than a db argument, so it can be
			// called whenever the helper is open, outside the create and upgrade callbacks.
			TableUtils.clearTable(connectionSource, Card.class);
			TableUtils.clearTable(connectionSource, FiveCardRoyaltyPoints.class);
			TableUtils.clearTable(connectionSource, Game.class);
			TableUtils.clearTable(connectionSource, Hand.class);
			TableUtils.clearTable(connectionSource, NaturalsBonusPoints.class);
			TableUtils.clearTable(connectionSource, Player.class);
			TableUtils.clearTable(connectionSource, Round.class);
			TableUtils.clearTable(connectionSource, RuleConfiguration.class);
			TableUtils.clearTable(connectionSource, ThreeCardRoyaltyPoints.class);
			TableUtils.clearTable(connectionSource, FantasyLandStatus.class);
			TableUtils.clearTable(connectionSource, GameNotification.class);
			TableUtils.clearTable(connectionSource, Purchase.class);
			TableUtils.clearTable(connectionSource, ChatMessage.class);
			TableUtils.clearTable(connectionSource, ChatRoom.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't drop databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes every Card row while keeping the table; the single-table clear methods below share
	 * this log, clear and rethrow pattern and differ only in the model class and log text.
	 */
	public void clearCardTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clearCard");
			}
			TableUtils.clearTable(connectionSource, Card.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clearing one table does not touch any other, so rows elsewhere that refer to the removed
	 * rows are left as they are.
	 */
	public void clearFiveCardRoyaltyPointsTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Five Card Royalty Points");
			}
			TableUtils.clearTable(connectionSource, FiveCardRoyaltyPoints.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearGameTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Game");
			}
			TableUtils.clearTable(connectionSource, Game.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearHandTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Hand");
			}
			TableUtils.clearTable(connectionSource, Hand.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearNaturalsBonusPointsTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clearNaturals Bonus Points");
			}
			TableUtils.clearTable(connectionSource, NaturalsBonusPoints.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearPlayerTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Player");
			}
			TableUtils.clearTable(connectionSource, Player.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearRoundTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Round");
			}
			TableUtils.clearTable(connectionSource, Round.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearRuleConfigurationTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear ");
			}
			TableUtils.clearTable(connectionSource, RuleConfiguration.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearThreeCardRoyaltyPointsTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Three Card Royalty Points");
			}
			TableUtils.clearTable(connectionSource, ThreeCardRoyaltyPoints.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearFantasyLandTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear Fantasy Land");
			}
			TableUtils.clearTable(connectionSource, FantasyLandStatus.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * The table emptied here is the one mapped to GameNotification.
	 */
	public void clearGameRequestTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear gaem request");
			}
			TableUtils.clearTable(connectionSource, GameNotification.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears ChatMessage rows only; ChatRoom rows stay until clearChatRoomTable or clearAllTables
	 * runs.
	 */
	public void clearChatMessageable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear chat message request");
			}
			TableUtils.clearTable(connectionSource, ChatMessage.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	public void clearChatRoomTable() {
		try {
			if (DEBUG) {
				debugInformation(DatabaseHelper.class.getName(), "clear chat room request");
			}
			TableUtils.clearTable(connectionSource, ChatRoom.class);

		} catch (SQLException e) {
			if (DEBUG) {
				debugError(DatabaseHelper.class.getName(), "Can't clear databases", e);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes at info level with the class name as tag; every caller reaches it only when DEBUG is
	 * true.
	 */
	private void debugInformation(String tag, String message) {
		Log.i(tag, message);
	}

	/**
	 * Logs at error level with the caught exception's stack trace attached, before the caller
	 * rethrows it.
	 */
	private void debugError(String tag, String message, Exception e) {
		Log.e(tag, message, e);
	}

	/**
	 * Fetches the DAO through OrmLite's getDao on the first call and returns the cached instance
	 * afterwards until close() resets it. The getters below all follow this pattern and, unlike
	 * the clear methods, pass SQLException on to the caller unwrapped.
	 */
	public Dao<Card, Integer> getCardDao() throws SQLException {
		if (cardDao == null) {
			cardDao = getDao(Card.class);
		}
		return cardDao;
	}

	public Dao<FiveCardRoyaltyPoints, Integer> getFiveCardRoyaltyDao() throws SQLException {
		if (fiveCardRoyaltyDao == null) {
			fiveCardRoyaltyDao = getDao(FiveCardRoyaltyPoints.class);
		}
		return fiveCardRoyaltyDao;
	}

	public Dao<ThreeCardRoyaltyPoints, Integer> getThreeCardRoyaltyDao() throws SQLException {
		if (threeCardRoyaltyDao == null) {
			threeCardRoyaltyDao = getDao(ThreeCardRoyaltyPoints.class);
		}
		return threeCardRoyaltyDao;
	}

	public Dao<Game, Integer> getGameDao() throws SQLException {
		if (gameDao == null) {
			gameDao = getDao(Game.class);
		}
		return gameDao;
	}

	public Dao<Hand, Integer> getHandDao() throws SQLException {
		if (handDao == null) {
			handDao = getDao(Hand.class);
		}
		return handDao;
	}

	public Dao<NaturalsBonusPoints, Integer> getNaturalsBonusDao() throws SQLException {
		if (naturalsBonusDao == null) {
			naturalsBonusDao = getDao(NaturalsBonusPoints.class);
		}
		return naturalsBonusDao;
	}

	public Dao<Player, Integer> getPlayerDao() throws SQLException {
		if (playerDao == null) {
			playerDao = getDao(Player.class);
		}
		return playerDao;
	}

	public Dao<Round, Integer> getRoundDao() throws SQLException {
		if (roundDao == null) {
			roundDao = getDao(Round.class);
		}
		return roundDao;
	}

	public Dao<RuleConfiguration, Integer> getRuleConfigurationDao() throws SQLException {
		if (ruleConfigurationDao == null) {
			ruleConfigurationDao = getDao(RuleConfiguration.class);
		}
		return ruleConfigurationDao;
	}

	/**
	 * Purchase is among the tables onUpgrade drops, so rows read through this DAO start empty
	 * again after a version bump.
	 */
	public Dao<Purchase, Integer> getPurchaseDao() throws SQLException {
		if (purchaseDao == null) {
			purchaseDao = getDao(Purchase.class);
		}
		return purchaseDao;
	}

	public Dao<FantasyLandStatus, Integer> getFantasyLandDao() throws SQLException {
		if (fantasyLandDao == null) {
			fantasyLandDao = getDao(FantasyLandStatus.class);
		}
		return fantasyLandDao;
	}

	public Dao<GameNotification, Integer> getGameNotificationDao() throws SQLException {
		if (gameNotificationDao == null) {
			gameNotificationDao = getDao(GameNotification.class);
		}
		return gameNotificationDao;
	}

	public Dao<ChatMessage, Integer> getChatMessageDao() throws SQLException {
		if (chatMessageDao == null) {
			chatMessageDao = getDao(ChatMessage.class);
		}
		return chatMessageDao;
	}

	public Dao<ChatRoom, Integer> getChatRoomDao() throws SQLException {
		if (chatRoomDao == null) {
			chatRoomDao = getDao(ChatRoom.class);
		}
		return chatRoomDao;
	}

	/**
	 * Closes the helper and then its connection source, and only afterwards drops the cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		connectionSource.close();
		// Resetting every cache field means a getter called after the helper is reopened asks
		// getDao again instead of handing back a DAO bound to the closed connection source.
		cardDao = null;
		fiveCardRoyaltyDao = null;
		naturalsBonusDao = null;
		playerDao = null;
		ruleConfigurationDao = null;
		threeCardRoyaltyDao = null;
		gameDao = null;
		handDao = null;
		roundDao = null;
		fantasyLandDao = null;
		gameNotificationDao = null;
		purchaseDao = null;
		chatMessageDao = null;
		chatRoomDao = null;
	}

}
