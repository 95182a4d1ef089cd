/*
 * Runs the card table screen for up to four seats, both offline (pass-and-play) and online, where
 * each change is published to the current server room and read back from it. A round starts in
 * createNewRound. The Deal button feeds the deal animation, whose last card moves play on through
 * setNextPlayer. Set or Pass opens SetHandActivity, and onActivityResult commits the result.
 * setNextPlayer skips seats with nothing to do, and once the final turn is reached it scores the
 * round and adds the points. Online, updateGameStatus sends the serialized game from a worker
 * thread; dispatch answers room-variable updates with refreshGameStatus, which rebuilds the model
 * and calls updateUI. The views are shared by UI position (sections, dealtCards), while the model
 * and pointValues use game positions, and getPositionForUI maps between the two.
 */
package com.telroro.chinesepoker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.evaluator.HandEvaluator;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.ChatRoom;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.Game.GameState;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.model.PointValues;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.widgets.BaseGameSectionLayout.GameSectionLayoutState;
import com.telroro.chinesepoker.ui.widgets.CardRow;
import com.telroro.chinesepoker.ui.widgets.CardView;
import com.telroro.chinesepoker.ui.widgets.GameSectionLayout;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.telroro.chinesepoker.util.MessageTypes;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.RequestCodes;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.telroro.chinesepoker.util.Utils;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.variables.RoomVariable;

public class GameActivity extends BaseGameActivity implements GameSectionLayout.MagnifierListener {

	/**
	 * Number of the last round whose intro animation has run; createNewRound compares it so the
	 * 52-card intro plays once per round number. It stays 0 until a round animates.
	 */
	private int alreadyAnimatedRound = 0;

	/**
	 * The four seat layouts, indexed by UI position in the order top-left, top-right,
	 * bottom-right, bottom-left. onResume rebuilds the array, and game positions reach it through
	 * getPositionForUI.
	 */
	private GameSectionLayout[] sections;
	private View deck;
	/**
	 * Score breakdown per game position for the ended round. While a round is still running it is
	 * replaced by an array of nulls, so the next ended round is scored afresh.
	 */
	private PointValues[] pointValues;
	/**
	 * Set in onActivityResult after a hand is set, passed or surrendered. The next
	 * onGameManagerRestoredOrRefreshRoom consumes it to show the "sending" wait screen instead of
	 * the base handling.
	 */
	private boolean isSettingCards;
	/**
	 * Guards against opening the chat screen twice: it is cleared when chat opens and set again on
	 * the chat result or on a full resume.
	 */
	private boolean showChatClick = true;

	/**
	 * Container that holds the temporary card-back views used by every animation here.
	 */
	private ViewGroup cardsParent;

	/**
	 * Face-down card views left on the table per UI position after the deal animation. The array
	 * length is fixed at its first creation, and resetOrCreateDealtCards only empties the lists
	 * after that.
	 */
	List<View>[] dealtCards;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_game);

		// Online tables show the chat button and use the table artwork that leaves room for it.
		if (isOnline()) {
			findViewById(R.id.btn_chat)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.poker_table_leather).setBackgroundResource(
					R.drawable.poker_table_leather_with_chat);

		} else {
			findViewById(R.id.btn_chat)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.poker_table_leather).setBackgroundResource(
					R.drawable.poker_table_leather);
		}

		// The close button's context menu opens only through onCloseClick or the menu key;
		// long-click is turned off so it cannot open by a long press.
		registerForContextMenu(findViewById(R.id.btn_close));
		findViewById(R.id.btn_close).setLongClickable(false);

		closeGameIfImNotInTable();
	}

	@Override
	protected void onResume() {
		// The seat layouts are looked up again on every resume, so sections always points at the
		// current view hierarchy.
		GameSectionLayout sectionTopLeft = (GameSectionLayout) findViewById(R.id.game_top_left);
		GameSectionLayout sectionTopRight = (GameSectionLayout) findViewById(R.id.game_top_right);
		GameSectionLayout sectionBottomRight = (GameSectionLayout) findViewById(R.id.game_bottom_right);
		GameSectionLayout sectionBottomLeft = (GameSectionLayout) findViewById(R.id.game_bottom_left);
		sections = new GameSectionLayout[] { sectionTopLeft, sectionTopRight,
				sectionBottomRight, sectionBottomLeft };

		for (GameSectionLayout section : sections) {
			section.setMagnifierListener(this);
		}

		deck = findViewById(R.id.deck);
		cardsParent = (ViewGroup) findViewById(R.id.cards_parent);

		try {

			// When coming back from the chat screen the table is not reloaded; only the base
			// resume runs.
			if (GameManager.getInstance().chatIsShowing == false) {

				showChatClick = true;
				// The wait screen goes up before the base resume, and updateUI takes it down once
				// the game state has been applied.
				setWaitScreen(true);

				super.onResume();

				if (isOnline()) {
					DatabaseManager.init(this);

					// Online, the chat room is loaded by room name and then the messages after its
					// last id are requested; dispatch handles the "retrieveChatMessages" reply.
					getGameManager().loadChatRoom(getCurrentRoom().getName());

					SFSManager.getInstance(this).retrieveChatMessagesForRoom(
							getCurrentRoom(),
							GameManager.getInstance().chatRoom.lastMessageId);

				} else {
					updateUI();
				}

				if (getGameManager().game.ruleConfiguration != null) {
					// A criss-cross game needs the matching preference flag; without it the
					// premium-feature prompt is shown on top of the table.
					if (getGameManager().game.ruleConfiguration.crissCross) {
						if (!SystemPreferencesHelper.getPreferenceBool(this,
								getString(R.key.preferences_criss_cross))) {
							AlertFragmentHelper.premiumFeatureRequired(this,
									getString(R.string.preferences_criss_cross),
									true);
						}
					}
				}

			} else {
				super.onResume();
			}

		} catch (Exception ex) {
			// Any failure during resume closes the table rather than leaving a half-built screen.
			ex.printStackTrace();
			closeGame();
		}
	}

	/**
	 * Synchronized because it runs both from onResume on the UI thread and from the worker thread
	 * in refreshGameStatus. It does nothing until the game has at least one round.
	 */
	private synchronized void updateUI() {
		if (getGameManager().getNumberOfRounds() > 0
				&& getGameManager().game != null) {
			boolean isOnline = isOnline();

			// Player states are refreshed from the room only when online and a room is known. The
			// non-short-circuit & evaluates both sides either way.
			if (getCurrentRoom() != null & isOnline) {
				getGameManager().game.updatePlayersState(getCurrentRoom());
			}

			restoreGameState(getGameManager().game);
			updateDeckVisibility();
			updateContinueButtonVisibility();

			// The wait screen is hidden through runOnUiThread because this method can run on a
			// worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					setWaitScreen(false);
				}
			});
		}
	}

	/**
	 * Starts a round. It flags the previous round as not ended, sets the start-of-round state,
	 * builds a fresh deck and round, and resets the seat states so that only the dealer is in the
	 * Deal state. Then it clears old card views, plays the intro once per round number, and
	 * redraws.
	 */
	private void createNewRound() {
		if (getGameManager().game.getRounds().size() != 0) {
			getGameManager().getLastRound().hasEnded = false;
		}

		getGameManager().game.state = GameState.GameStateStartOfRound;
		setWaitScreen(false);

		findViewById(R.id.btn_continue).setVisibility(View.INVISIBLE);
		List<Player> players = getGameManager().getPlayersList();

		getGameManager().createDeck();
		getGameManager().createNewRound();

		int dealerPosition = getGameManager().getLastRound().dealerPosition;

		String playerAtDealerPositionName = getGameManager().getPlayer(
				dealerPosition).name;

		// Online, only the dealer's device publishes the start-of-round status, with
		// readyForNewRound true so it does not raise its own wait screen. The other clients
		// receive it as a room update.
		if (isOnline()
				&& playerAtDealerPositionName.equals(SFSManager.getMyName())) {
			updateGameStatus(GameState.GameStateStartOfRound, dealerPosition,
					true, false);
		}

		for (int playerPos = 0; playerPos < players.size(); playerPos++) {
			if (dealtCards != null) {
				int playerPosForUI = getPositionForUI(playerPos);

				// Card views still on the table from the previous round are removed before the
				// lists are reset.
				for (View v : dealtCards[playerPosForUI]) {
					removeCardFromCardsParent(v);
				}
			}

			Player player = players.get(playerPos);
			// Seat states are stored as enum ordinals. For example, with dealerPosition 2, player
			// 2 gets Deal and players 0, 1 and 3 get None.
			player.state = (playerPos == dealerPosition) ? GameSectionLayoutState.GameSectionLayoutStateDeal
					.ordinal()
					: GameSectionLayoutState.GameSectionLayoutStateNone
							.ordinal();
		}

		resetOrCreateDealtCards();
		int roundNumber = getGameManager().getLastRound().number;

		if (roundNumber != alreadyAnimatedRound) {
			alreadyAnimatedRound = roundNumber;
			doNewRoundAnimation();
		}

		// The redraw runs even when the animation is skipped, so a repeated call for the same
		// round still refreshes the seats.
		restoreGameState(getGameManager().game);
	}

	@Override
	public void onBackPressed() {
		// Online, back leaves the table at once; offline, it first asks through showCloseDialog.
		if (isOnline()) {
			closeGame();
		} else {
			showCloseDialog();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Online and offline tables inflate different menu resources.
		getMenuInflater().inflate(
				isOnline() ? R.menu.game_menu_online : R.menu.game_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Offline there is no shared game to end, so "end game" is treated like "continue later",
		// which goes through onBackPressed to the close dialog.
		if (!isOnline() && id == R.id.menu_end_game) {
			id = R.id.menu_continue_later;
		}

		switch (id) {
		case R.id.menu_end_game:
			endGame();
			break;

		case R.id.menu_variations:
			FlurryAnalytics.logFlurryEvent("Show Game Variations Selected");
			Intent intent = new Intent(this, RulesActivity.class);

			// Offline, the rules come from the local database by id; online, they are rebuilt from
			// the room's "ruleConfiguration" JSON. In both cases RulesActivity opens read-only.
			if (!isOnline()) {
				DatabaseManager dbManager = DatabaseManager.getInstance();
				intent.putExtra("rule_config", dbManager
						.getRuleConfigurationById(getGameManager().game.ruleConfiguration.id));
			} else {
				intent.putExtra("rule_config", loadRuleConfiguration());				
			}
			intent.putExtra("rules_editable", false);
			startActivity(intent);
			break;
			
		case R.id.menu_continue_later:
			onBackPressed();
			break;

		case R.id.menu_refresh:
			FlurryAnalytics.logFlurryEvent("Table Refreshed");
			// Asks the server for the room again. The "getRoomAsArray" reply in dispatch replaces
			// the room and reruns onGameManagerRestored.
			getRoomRequest(getCurrentRoom().getName());
			break;
		}

		return true;
	}

	private void endGame() {
		// The room is captured before the dialog, so the confirmation acts on the room that was
		// open when the menu was used.
		final Room room = getCurrentRoom();

		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(GameActivity.this)
						.setTitle(R.string.game_delete)
						.setMessage(
								getResources().getQuantityString(
										R.plurals.message_are_you_sure_delete_game, 1, 1))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										setWaitScreen(true);
										String roomName = room.getName();
										// The room's "status" variable picks the state sent: an
										// integer value of 2 sends PlayerQuit, and any other
										// value, a non-integer or a missing variable sends
										// PlayerStateLeftTable.
										int gameEnded = 0;

										if (room.containsVariable("status")) {
											if (Utils
													.isInteger(room.getVariable("status")
															.getValue())) {
												gameEnded = room.getVariable(
														"status").getIntValue();
											}
										}

										SFSManager.getInstance(
												GameActivity.this)
												.updatePlayerStateInGame(
														roomName,
														gameEnded == 2 ? PlayerState.PlayerQuit.value
																: PlayerState.PlayerStateLeftTable.value);

										closeGame();
									}
								})
						.setNegativeButton(android.R.string.cancel, null)
						.create().show();
			}
		});
	}

	private void showCloseDialog() {
		new AlertDialog.Builder(GameActivity.this)
				.setMessage(R.string.message_are_you_sure_end_game)
				.setTitle(R.string.menu_end_game)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								closeGame();
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();

	}

	/**
	 * Handles the seat's Done and Draw buttons, told apart by the Integer resource id stored as
	 * each view's tag.
	 */
	public void onDrawOneCard(View view) {
		int currentPlayerPosition = getGameManager().getLastRound().currentPlayer;
		GameSectionLayout section;
		HandEvaluator evaluator;
		boolean willBeFantasyLand;
		int currentPlayerPositionForUi = getCurrentPlayerPositionForUI();

		switch ((Integer) view.getTag()) {
		case R.id.btn_done:
			Player player = getGameManager().getPlayer(currentPlayerPosition);
			// The player's state and the seat layout are both moved to Done before the hand is
			// committed, so that setNextPlayer reads Done for this seat.
			player.state = GameSectionLayoutState.GameSectionLayoutStateDone
					.ordinal();

			section = sections[currentPlayerPositionForUi];
			section.setActivityState(GameSectionLayoutState.GameSectionLayoutStateDone);

			Hand committedHand = section.commitCurrentHand();
			Hand currentHand = getGameManager().getPlayerHand(
					currentPlayerPosition);
			// The last unassigned card must be read before the unassigned list is overwritten with
			// the committed hand's cards. A Done pressed again after the Fantasy Land offer finds it
			// committed and marked already.
			Card lastCard = currentHand.getUnassignedCards().isEmpty() ? null : currentHand.getUnassignedCards().get(0);
			// Each list of the model hand is cleared and refilled in place, so objects already
			// holding these list references see the committed cards.
			currentHand.getTopCards().clear();
			currentHand.getTopCards().addAll(committedHand.getTopCards());
			currentHand.getMiddleCards().clear();
			currentHand.getMiddleCards().addAll(committedHand.getMiddleCards());
			currentHand.getBottomCards().clear();
			currentHand.getBottomCards().addAll(committedHand.getBottomCards());
			currentHand.getUnassignedCards().clear();
			currentHand.getUnassignedCards().addAll(
					committedHand.getUnassignedCards());
			if (lastCard != null) currentHand.setLastCardPlayed(lastCard);

			// The evaluator is built over every hand of the round, not just this player's.
			evaluator = new HandEvaluator(getGameManager().game
					.getLastRound().getHands(),
					getGameManager().game.ruleConfiguration);

			// Fantasy Land eligibility is re-read from the preference on each Done, so a change
			// made in the store dialog counts on the next press.
			player.canBeInFantasyLand =  SystemPreferencesHelper.getPreferenceBool(
					this, getString(R.key.preferences_fantasyland));

			if (currentHand.isFull()) {
				willBeFantasyLand = evaluator.shouldBeNextRoundFantasyLand(
						currentPlayerPosition, player.isInFantasyLand());

				// Shown only for a full hand that qualifies while the preference is off. The break
				// leaves the turn with this player: cancel gives up Fantasy Land and advances,
				// while OK opens the store and waits for another Done.
				if (!player.canBeInFantasyLand & willBeFantasyLand) {					
					new AlertDialog.Builder(GameActivity.this)
							.setTitle(R.string.title_fantasyland_eligible)
							.setMessage(R.string.message_fantasyland_eligible)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent(
													getApplicationContext(),
													InAppProductsActivity.class);

											startActivity(intent);
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											player.canBeInFantasyLand = false;
											setNextPlayer(GameState.GameStateInPlay);
										}
									}).show();

					break;
				}
			}

			setNextPlayer(GameState.GameStateInPlay);
			break;

		case R.id.btn_draw:
			// Only the animation starts here; DealOneCardAnimationListener deals the card in the
			// model when it ends. The missing break falls into the empty default case, so it has
			// no effect.
			doDealOneCardAnimation(currentPlayerPositionForUi);

		default:
			break;
		}
	}

	public void onCloseClick(View view) {
		View magnifiedCards = findViewById(R.id.magnified_cards);
		// The menu is not opened while the magnified hand overlay is showing.
		if (magnifiedCards.getVisibility() != View.VISIBLE) {
			openContextMenu(view);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware menu key opens the same context menu as the close button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onCloseClick(findViewById(R.id.btn_close));
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onGameManagerRestored() {
		if (isOnline()) {

			resetOrCreateDealtCards();

			SFSRoom room = this.getCurrentRoom();

			if (room == null) {
				return;
			}

			RoomVariable gameData = room.getVariable("gameData");

			if (!SFSManager.hasRoomBasicVariables(room)) {
				// The "getRoomAsArray" reply calls this method again, so returning here retries
				// once the room data has arrived.
				getRoomRequest(getCurrentRoom().getName());

				return;

			} else if (!gameData.getStringValue().isEmpty()) {
				refreshGameStatus(room);
				return;
			}
		}

		if (getGameManager().getNumberOfRounds() == 0) {
			createNewRound();
		} else {
			resetOrCreateDealtCards();
			restoreGameState(getGameManager().game);
		}
	}

	@Override
	protected void onGameManagerRestoredOrRefreshRoom() {
		// Swallows a single refresh after a hand is set and shows the sending message instead; the
		// flag resets so the next refresh goes to the base class.
		if (isSettingCards) {
			isSettingCards = false;
			setWaitScreen(true, R.string.message_sending);
		} else {
			super.onGameManagerRestoredOrRefreshRoom();
		}
	}

	public boolean isReadyForNewRound() {
		// Offline, every player shares one device, so the table always counts as ready.
		return (!isOnline() || SFSManager.isReadyForNewRound(getCurrentRoom()));
	}

	/**
	 * readyState is a bitmask with one bit per seat. shiftPosition counts up to and including the
	 * logged user's index plus one, so the third player tests 1 << 3 = 8. For readyState 10, bit 8
	 * is set, so that player is ready. If no name matches, the count ends at the list size, the
	 * same bit the last player uses.
	 */
	public boolean isLoggedUserReadyToContinue() {
		boolean ready = true;
		String loggedUserName = SFSManager.getMyName();
		int readyState = getCurrentRoom().getVariable("readyState")
				.getIntValue();

		int shiftPosition = 0;

		for (Player player : getGameManager().getPlayersList()) {
			shiftPosition++;

			if (player.name.equals(loggedUserName)) {
				break;
			}
		}

		ready = (((1 << shiftPosition) & readyState) > 0) ? true : false;

		return ready;
	}

	/**
	 * On the first call the array is sized to the current player count. On later calls the length
	 * stays the same, each list's views are posted for removal and the lists are emptied.
	 */
	private void resetOrCreateDealtCards() {
		int numberOfPlayers = getGameManager().getNumberOfPlayers();

		if (dealtCards == null) {
			dealtCards = new ArrayList[numberOfPlayers];

			for (int playerPos = 0; playerPos < numberOfPlayers; playerPos++) {
				dealtCards[playerPos] = new ArrayList<View>();
			}
		} else {
			for (int playerPos = 0; playerPos < dealtCards.length; playerPos++) {

				for (View v : dealtCards[playerPos]) {
					removeCardFromCardsParent(v);
				}

				dealtCards[playerPos].clear();
			}
		}
	}

	/**
	 * Redraws the whole table on the UI thread from the last round; nothing happens when there is
	 * no round. Scores are refreshed first so ended rounds show their breakdown.
	 */
	private void restoreGameState(final Game game) {
		runOnUiThread(new Runnable() {
			public void run() {
				Round round = getGameManager().getLastRound();

				if (round != null) {
					List<Player> players = game.getPlayers();

					int dealerPosition = round.dealerPosition;
					Player dealer = players.get(dealerPosition);

					// Placeholder face-down cards are drawn only when the dealer is no longer in
					// the Deal state and the seat has no real dealt-card views, so they do not
					// double up with a deal animation.
					boolean shouldShowFakeDealtCards = GameSectionLayoutState
							.values()[dealer.state] != GameSectionLayoutState.GameSectionLayoutStateDeal;

					calculatePointValues();

					if (isOnline()) {
						// Online, the real dealt views are always cleared, so online seats rely on
						// the placeholder cards.
						resetOrCreateDealtCards();
					}

					int[] fantasyLandIndicators = new int[] {
							R.id.top_left_fantasyland,
							R.id.top_right_fantasyland,
							R.id.bottom_right_fantasyland,
							R.id.bottom_left_fantasyland };

					TextView roundIndicator = (TextView) findViewById(R.id.round_indicator);

					if (roundIndicator != null) {
						// The indicator's gravity depends on the dealer's UI position: for seats 0
						// and 1 (the top row) the text sits at the bottom, otherwise at the top.
						roundIndicator.setGravity(((getPositionForUI(round.dealerPosition) < 2) ? Gravity.BOTTOM
								: Gravity.TOP) | Gravity.CENTER_HORIZONTAL);

						try {
							int roundNumber = round.number;
							// The total never shows less than the current round. With 10
							// configured rounds and round 12 reached in Fantasy Land play, both
							// numbers read 12.
							int roundTotal = Math.max(getGameManager().game.ruleConfiguration.rounds, roundNumber);

							roundIndicator.setText(String.format(getString(R.string.title_round_indicator_text),
									roundNumber, roundTotal));
							roundIndicator.setVisibility(View.VISIBLE);
														
						} catch (Exception e) {
							roundIndicator.setVisibility(View.INVISIBLE);
						}

						// Seats are only refreshed when the round indicator view exists, since
						// this loop is nested under that null check.
						for (int playerPosition = 0; playerPosition < players
								.size(); playerPosition++) {
							// Players beyond the length of dealtCards have no card views; their
							// seat is hidden, indexed here by game position rather than UI
							// position.
							if (playerPosition < dealtCards.length) {
								int playerPositionForUI = getPositionForUI(playerPosition);

								GameSectionLayout section = sections[playerPositionForUI];
								section.setVisibility(View.VISIBLE);

								Player player = players.get(playerPosition);

								// The score is passed only when pointValues covers the position,
								// and it is null until the round has been scored.
								section.setStateData(
										getGameManager().game,
										playerPosition,
										playerPositionForUI,
										(dealtCards[playerPositionForUI].size() == 0)
												& shouldShowFakeDealtCards,
										pointValues.length > playerPosition ? pointValues[playerPosition]
												: null);

								findViewById(
										fantasyLandIndicators[playerPositionForUI])
										.setVisibility(
												player.isInFantasyLand() ? View.VISIBLE
														: View.GONE);

							} else {
								sections[playerPosition]
										.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}

		});
	}

	private void doNewRoundAnimation() {
		// The deck is hidden for the intro; the last card's listener shows it again.
		deck.setVisibility(View.INVISIBLE);
		final View roundCounter = findViewById(R.id.round_counter);
		TextView roundCounterLeftText = (TextView) findViewById(R.id.round_counter_left);
		TextView roundCounterRightText = (TextView) findViewById(R.id.round_counter_right);
		roundCounter.setVisibility(View.VISIBLE);
		boolean hideCounter;
		int roundNumber = getGameManager().getLastRound().number;
		int roundTotal = Math.max(getGameManager().game.ruleConfiguration.rounds, roundNumber);

		roundCounterLeftText.setText(String.valueOf(roundNumber) + " ");
		roundCounterRightText.setText(String.valueOf(roundTotal) + " ");

		ViewGroup.LayoutParams lp = deck.getLayoutParams();

		// Twenty-six steps of two cards, one from each side, give 52 card backs. Each step starts
		// 20 ms after the previous one, so the final pair starts at 25 × 20 = 500 ms.
		for (int i = 0; i < 13 * 2; i++) {
			Animation[] anims = new Animation[] {
					AnimationUtils.loadAnimation(this,
							R.anim.right_to_center),
					AnimationUtils.loadAnimation(this,
							R.anim.left_to_center) };

			// Both cards of the final step (i = 25) carry the flag, so both of their listeners run
			// the end-of-intro work.
			hideCounter = (i == 25) ? true : false;

			for (int j = 0; j < 2; j++) {
				View card = new View(this);

				// Each card copies the deck's layout parameters, so the cards animate from the
				// deck's size and place.
				card.setLayoutParams(lp);

				card.setBackgroundResource(R.drawable.card_back);
				cardsParent.addView(card);

				anims[j].setStartOffset(i * 20);
				anims[j].setAnimationListener(new NewRoundAnimationListener(
						card, hideCounter));

				card.startAnimation(anims[j]);
			}
		}
	}

	/**
	 * playerNumber is a UI position from 0 to 3 that picks one of the four directional animations.
	 * fillAfter keeps the card at its end point until the listener removes it.
	 */
	private void doDealOneCardAnimation(int playerNumber) {
		AnimationSet[] anims = new AnimationSet[] {
				(AnimationSet) AnimationUtils.loadAnimation(this,
						R.anim.deal_one_card_0),
				(AnimationSet) AnimationUtils.loadAnimation(this,
						R.anim.deal_one_card_1),
				(AnimationSet) AnimationUtils.loadAnimation(this,
						R.anim.deal_one_card_2),
				(AnimationSet) AnimationUtils.loadAnimation(this,
						R.anim.deal_one_card_3) };

		ViewGroup.LayoutParams lp = deck.getLayoutParams();
		View card = new View(this);
		card.setLayoutParams(lp);
		card.setBackgroundResource(R.drawable.card_back);
		cardsParent.addView(card);

		anims[playerNumber].setFillBefore(false);
		anims[playerNumber].setFillAfter(true);

		anims[playerNumber]
				.setAnimationListener(new DealOneCardAnimationListener(card));

		card.startAnimation(anims[playerNumber]);
	}

	/**
	 * Looks up the animation resource by name from UI positions; for example, from 1 to 3 loads
	 * "pass_card_1_to_3". A missing name yields id 0, which makes loadAnimation throw
	 * Resources.NotFoundException.
	 */
	private Animation getPassAnimation(int from, int to) {
		return AnimationUtils
				.loadAnimation(this, getResources().getIdentifier(
						String.format("pass_card_%d_to_%d", from, to), "anim",
						getPackageName()));
	}

	/**
	 * Each active player passes numberOfPassedCards to the previous active player, with the first
	 * wrapping to the last. For active positions [0, 1, 2], 0 passes to 2, 1 to 0 and 2 to 1. The
	 * model swap happens at once through executeSwap, before any animation runs.
	 */
	private void doPassCardsAnimation() {
		List<Player> activePlayers = getGameManager().getActivePlayers();
		int numberOfPlayers = activePlayers.size();

		if (numberOfPlayers > 1) {
			int lastPassedCard = getGameManager().game.ruleConfiguration.numberOfPassedCards;

			// If UI seat 0 has dealt-card views, the existing views are moved between lists;
			// otherwise temporary views are created and removed after their animation.
			boolean doesCardExist = dealtCards[0].size() > 0;

			ViewGroup.LayoutParams lp = deck.getLayoutParams();

			for (int index = 0; index < numberOfPlayers; index++) {
				// The offset restarts at zero for each player, so all players' passes run side by
				// side, 100 ms apart per card.
				int offset = 0;
				int currentPlayer = activePlayers.get(index).position;
				int currentPlayerForUI = getPositionForUI(currentPlayer);

				int prevPlayer = activePlayers
						.get((index == 0) ? numberOfPlayers - 1 : index - 1).position;

				int prevPlayerForUI = getPositionForUI(prevPlayer);

				boolean isLastAnimation = (index == numberOfPlayers - 1);

				getGameManager().executeSwap(currentPlayer, prevPlayer);

				for (int j = 1; j <= lastPassedCard; j++) {

					View card;

					if (doesCardExist) {
						card = dealtCards[currentPlayerForUI].get(0);
						dealtCards[currentPlayerForUI].remove(0);
						dealtCards[prevPlayerForUI].add(card);
					} else {
						card = new View(this);
						card.setLayoutParams(lp);
						card.setBackgroundResource(R.drawable.card_back);
						cardsParent.addView(card);
					}

					offset += 100;

					Animation anim = getPassAnimation(currentPlayerForUI,
							prevPlayerForUI);

					anim.setStartOffset(offset);
					anim.setFillBefore(false);
					anim.setFillAfter(true);

					// Only the last player's last card is flagged as the final animation; only
					// temporary cards are marked for removal.
					PassCardsAnimationListener listener = new PassCardsAnimationListener(
							card, (isLastAnimation & (j == lastPassedCard)),
							!doesCardExist);

					anim.setAnimationListener(listener);
					card.startAnimation(anim);
				}
			}
		}

		// The swap is marked done and the turn advances without waiting for the pass animations to
		// finish.
		getGameManager().getLastRound().swapExecuted = true;
		setNextPlayer(GameState.GameStateInPlay);

	}

	/**
	 * Deals up to 13 passes around the table, starting with the seat after the dealer (the last
	 * position wraps to 0) and ending with the dealer. Fantasy Land players receive indexes 0 to
	 * 12; others receive 0 to numberOfStartingCards − 1, so a starting count of 5 deals indexes 0
	 * to 4. The offset grows by 70 ms per card across all passes, so the cards fly one after
	 * another.
	 */
	private void doDealAnimation() {
		int offset = 0;
		boolean isLastAnimation;
		Round round = getGameManager().getLastRound();
		int max = getGameManager().getNumberOfPlayers() - 1;
		int allCards = 13 - 1;
		int startingCards = getGameManager().game.ruleConfiguration.numberOfStartingCards - 1;
		int cardsForPlayer;

		ViewGroup.LayoutParams lp = deck.getLayoutParams();

		for (int i = 0; i < 13; i++) {
			int j, dealerPosition, playerPositionForUI, dealerPositionForUi;
			Player player;

			AnimationSet[] anims = new AnimationSet[] {
					(AnimationSet) AnimationUtils.loadAnimation(this,
							R.anim.deal_0),
					(AnimationSet) AnimationUtils.loadAnimation(this,
							R.anim.deal_1),
					(AnimationSet) AnimationUtils.loadAnimation(this,
							R.anim.deal_2),
					(AnimationSet) AnimationUtils.loadAnimation(this,
							R.anim.deal_3) };

			dealerPosition = round.dealerPosition;
			dealerPositionForUi = getPositionForUI(dealerPosition);
			j = (dealerPosition == max) ? 0 : dealerPosition + 1;

			while (true) {
				playerPositionForUI = getPositionForUI(j);
				player = getGameManager().getPlayer(j);

				cardsForPlayer = (player.isInFantasyLand()) ? allCards
						: startingCards;

				// The final animation is the dealer's last card; if the dealer is in Fantasy Land,
				// that is pass index 12.
				isLastAnimation = (i == cardsForPlayer & j == dealerPosition);

				if (i <= cardsForPlayer) {
					View card = new View(this);
					card.setLayoutParams(lp);

					// Seats whose player has left still get a view in their list, but with no card
					// image, so nothing visible is dealt to them.
					if (!player.hasLeft) {
						card.setBackgroundResource(R.drawable.card_back);
					}

					cardsParent.addView(card);

					dealtCards[playerPositionForUI].add(card);
					offset += 70;

					RotateAnimation rotation = new RotateAnimation(0,
							(float) (360 * Math.random()),
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					rotation.setStartOffset(0);
					rotation.setDuration(300);

					// A random spin of up to 360 degrees is put first in the seat's animation set,
					// so each card lands at a different angle.
					anims[playerPositionForUI].getAnimations()
							.add(0, rotation);

					anims[playerPositionForUI].setStartOffset(offset);
					anims[playerPositionForUI].setFillBefore(false);
					anims[playerPositionForUI].setFillAfter(true);

					anims[playerPositionForUI]
							.setAnimationListener(new DealCardsAnimationListener(
									card, isLastAnimation));

					card.startAnimation(anims[playerPositionForUI]);
				}

				// The walk stops when it reaches the dealer's UI position, after the dealer has
				// been handled.
				if (playerPositionForUI == dealerPositionForUi) {
					break;
				}

				j = (j == max) ? 0 : j + 1;
			}
		}
	}

	/**
	 * The removal is posted to the Handler of the calling thread's looper, so a card is not
	 * removed from inside its own animation callback. This needs a thread with a looper.
	 */
	private void removeCardFromCardsParent(final View card) {
		new Handler().post(new Runnable() {
			public void run() {
				cardsParent.removeView(card);
				unbindDrawables(card);
			}
		});
	}

	/**
	 * The button text picks the action. Set opens SetHandActivity with request code 0, Pass with
	 * request code 1, and any other text deals. Clicks are disabled while the handler runs, so a
	 * repeated tap in the meantime is ignored.
	 */
	public void onDealSetClick(View view) {
		view.setClickable(false);

		if (view instanceof Button) {
			Button button = (Button) view;
			if (button.getText().equals(getString(R.string.game_set))) {
				startActivityForResult(
						new Intent(GameActivity.this, SetHandActivity.class)
								.putExtra("is_online_game", isOnline()),
						0);
			} else if (button.getText().equals(getString(R.string.game_pass))) {
				startActivityForResult(
						new Intent(GameActivity.this, SetHandActivity.class)
								.putExtra("is_pass", true),
						1);
			} else {
				FlurryAnalytics
						.logDealTapped(isOnline() ? "online" : "passandplay");
				view.setVisibility(View.GONE);

				// The deal animation runs only when the model reports that cards were dealt.
				boolean dealtCards = getGameManager().dealInitialCards();

				if (dealtCards) {
					doDealAnimation();
				}
			}
		}

		view.setClickable(true);
	}

	/**
	 * The button text picks the action. Continue marks this player ready online, or starts the
	 * next round offline. Game Over swaps in the end-of-game buttons. Next moves to the following
	 * game.
	 */
	public void onContinueClick(View view) {
		view.setClickable(false);

		if (view instanceof Button) {
			Button button = (Button) view;
			CharSequence btnText = button.getText();

			if (btnText.equals(getString(R.string.game_continue))) {
				if (isOnline()) {
					findViewById(R.id.wait_continue_message).setVisibility(
							View.VISIBLE);
					SFSManager.getInstance(this).setReadyForNextRound();
					findViewById(R.id.btn_continue).setVisibility(View.GONE);
					updateNextButtonVisibility();
				} else {
					createNewRound();
				}

			} else if (btnText.equals(getString(R.string.game_over))) {
				button.setVisibility(View.INVISIBLE);
				View btnsGameOver = findViewById(R.id.btns_game_over);
				View continuePlaying = btnsGameOver
						.findViewById(R.id.btn_continue_playing);

				continuePlaying
						.setVisibility((!isOnline() || SFSManager.amIHost()) ? View.VISIBLE
								: View.GONE);
				btnsGameOver.setVisibility(View.VISIBLE);
				updateNextButtonVisibility();
			} else if (btnText.equals(getString(R.string.game_next))) {
				goToNextOrPreviousGame(true, false);
			}
		}

		view.setClickable(true);
	}

	/**
	 * Offline, starts a new game with the same names in the same order and fresh Player objects at
	 * positions 0, 1, 2 and so on, using rules re-read from the database. Online, after
	 * confirmation, it creates a new private room with the room's rules and marks this player as
	 * having left the old table.
	 */
	public void onContinuePlayingClick(View view) {
		view.setClickable(false);

		if (!isOnline()) {
			ArrayList<Player> newPlayers = new ArrayList<Player>();

			for (Player player : getGameManager().game.getPlayers()) {
				Player newPlayer = new Player(player.name, newPlayers.size());
				newPlayers.add(newPlayer);
			}

			DatabaseManager dbManager = DatabaseManager.getInstance();
			getGameManager().game.ruleConfiguration = dbManager
					.getRuleConfigurationById(getGameManager().game.ruleConfiguration.id);
			getGameManager().game = new Game(newPlayers, getGameManager().game.ruleConfiguration);
			createNewRound();

			findViewById(R.id.btns_game_over)
					.setVisibility(View.INVISIBLE);
		} else {

			new AlertDialog.Builder(this)
					.setTitle(R.string.game_delete)
					.setMessage(R.string.message_delete_if_continue)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Room room = getCurrentRoom();

									getGameManager().game.ruleConfiguration.buildFromJson(
											room.getVariable("ruleConfiguration")
													.getStringValue());

									RuleConfiguration ruleConfiguration = getGameManager().game.ruleConfiguration;
									int numberOfPlayers = getGameManager().getNumberOfPlayers();
									String playerNames = "";

									// Position 0 is not included: players 1 up to
									// initialNumberOfPlayers − 1 are joined with a space after
									// each name, trailing space included.
									for (int playerNumber = 1; playerNumber < getGameManager().game.initialNumberOfPlayers; playerNumber++) {
										String name = getGameManager().getPlayer(playerNumber).name;
										playerNames += name + " ";
									}

									// Picked up on the next ROOM_JOIN to open the game creator for
									// the new room; set before the request, whose answer may come first.
									task = "playAgain";
									SFSManager.getInstance(GameActivity.this)
											.createNewPrivateRoom(
													ruleConfiguration,
													numberOfPlayers,
													playerNames);
									SFSManager.getInstance(GameActivity.this)
											.updatePlayerStateInGame(
													room.getName(),
													PlayerState.PlayerStateLeftTable.value);
								}
							})
					.setNegativeButton(android.R.string.cancel, null).create()
					.show();

		}

		view.setClickable(true);
	}

	/**
	 * Online, confirms, then marks this player as quit. If another game follows it moves there and
	 * drops this room from the active list; otherwise it closes. Offline, it closes at once.
	 */
	public void onQuitClick(View view) {
		view.setClickable(false);

		if (isOnline()) {
			new AlertDialog.Builder(GameActivity.this)
					.setTitle(R.string.game_delete)
					.setMessage(R.string.message_delete_if_continue)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Room room = getCurrentRoom();

									SFSManager.getInstance(GameActivity.this)
											.updatePlayerStateInGame(
													room.getName(),
													PlayerState.PlayerQuit.value);

									boolean showNextButton = (SFSManager.getInstance(
											GameActivity.this)
											.getNextOrPreviousRoom(true,
													getCurrentRoom()) != null);

									if (showNextButton) {
										goToNextOrPreviousGame(true, true);
										SFSManager.getInstance(
												GameActivity.this)
												.removeRoomFromActiveGamesList(
														room);
									} else {
										closeGame();
									}

									findViewById(R.id.btns_game_over)
											.setVisibility(View.INVISIBLE);
								}
							})
					.setNegativeButton(android.R.string.cancel, null).create()
					.show();
		} else {
			closeGame();
			findViewById(R.id.btns_game_over)
					.setVisibility(View.INVISIBLE);
		}
		view.setClickable(true);
	}

	public void updateContinueButtonVisibility() {
		runOnUiThread(new Runnable() {
			public void run() {
				Round round = getGameManager().getLastRound();

				try {
					if (round != null) {
						// The game is over once the round number reaches the configured count and
						// nobody is in Fantasy Land. With 10 rounds, round 10 without Fantasy Land
						// shows Game Over; with a Fantasy Land player it shows Continue.
						boolean shouldShowContinueAsGameOver = (round.number >= getGameManager().game.ruleConfiguration.rounds & !getGameManager().isAtLeastOnePlayerInFantasyLand());

						Button continueButton = ((Button) findViewById(R.id.btn_continue));

						continueButton
								.setText(shouldShowContinueAsGameOver ? R.string.game_over
										: R.string.game_continue);

						View waitForContinue = findViewById(R.id.wait_continue_message);
						waitForContinue.setVisibility(View.INVISIBLE);
						// The button and the wait message are hidden first, and each branch below
						// shows only what applies.
						continueButton.setVisibility(View.GONE);

						if (!shouldShowContinueAsGameOver
								& round.hasEnded) {
							if (isOnline()) {
								// Online, when every seat is ready, the next round starts with no
								// button. If only this player is ready, the wait message shows;
								// otherwise the Continue button appears.
								if (isReadyForNewRound()) {
									createNewRound();
								} else {
									if (isLoggedUserReadyToContinue()) {
										waitForContinue.setVisibility(View.VISIBLE);
									} else {
										continueButton
												.setVisibility(!round.hasEnded ? View.GONE
														: View.VISIBLE);
									}
								}
							} else {
								continueButton
										.setVisibility(!round.hasEnded ? View.GONE
												: View.VISIBLE);
							}
						} else {
							continueButton
									.setVisibility(!round.hasEnded ? View.GONE
											: View.VISIBLE);
						}

						updateNextButtonVisibility();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Online only. The Next control appears when another game exists and either the end-of-game
	 * buttons show, it is not this player's turn, or this player is waiting to continue.
	 */
	private void updateNextButtonVisibility() {
		if (isOnline()) {
			Button continueButton = (Button) findViewById(R.id.btn_continue);
			Button quitButton = ((Button) findViewById(R.id.btn_quit));
			View btnsGameOver = findViewById(R.id.btns_game_over);

			boolean isMyTurn = isMyTurn();
			boolean notMyTurn = !isMyTurn;

			notMyTurn |= findViewById(R.id.wait_continue_message)
					.getVisibility() == View.VISIBLE;

			boolean shouldShowNextButton = (btnsGameOver.getVisibility() == View.VISIBLE | notMyTurn)
					& (SFSManager.getInstance(this).getNextOrPreviousRoom(true,
							getCurrentRoom()) != null);

			if (shouldShowNextButton) {
				if (btnsGameOver.getVisibility() == View.VISIBLE) {
					// With the end-of-game buttons showing, the Quit label gets a right-pointing
					// triangle, since onQuitClick moves on to the next game when one exists.
					quitButton.setText(getString(R.string.game_quit) + " "
							+ "\u25B6");
				} else if (continueButton.getVisibility() != View.VISIBLE) {
					continueButton.setText(R.string.game_next);
					continueButton.setVisibility(View.VISIBLE);
				}

			} else {
				quitButton.setText(R.string.game_quit);
			}
		}
	}

	public boolean isMyTurn() {
		// Compares the current player's name with the logged-in server name.
		boolean myTurn = getGameManager().getPlayer(getGameManager().getLastRound().currentPlayer).name
				.equals(SFSManager.getMyName());

		return myTurn;
	}

	private void updateDeckVisibility() {
		runOnUiThread(new Runnable() {
			public void run() {
				// A game.top value below zero counts as an empty deck, which hides the deck.
				boolean isDeckEmpty = getGameManager().game.top < 0;
				deck.setVisibility(isDeckEmpty ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void setNextPlayer(GameState gameStateForUpdate) {
		// The player who just acted moves to their next seat state before the turn passes on.
		setNextStateForCurrentPlayer();

		boolean isFinalTurn;
		GameSectionLayoutState state;
		Round round = getGameManager().getLastRound();

		int playerPos;
		int playerPosForUI;
		boolean skipsTurn;

		// Advances seat by seat, skipping surrendered hands and Fantasy Land players whose seat is
		// already past SetCards. The loop stops at the final turn, so it always ends.
		do {
			getGameManager().setNextPlayer();
			playerPos = round.currentPlayer;
			playerPosForUI = getCurrentPlayerPositionForUI();
			state = sections[playerPosForUI].getActivityState();
			isFinalTurn = getGameManager().isFinalTurn();

			boolean inFantasyLand = getGameManager().getPlayer(playerPos)
					.isInFantasyLand();

			skipsTurn = state.ordinal() > GameSectionLayoutState.GameSectionLayoutStateSetCards
					.ordinal() & inFantasyLand;

		} while (!isFinalTurn
				& (getGameManager().getPlayerHand(playerPos).isSurrendered | skipsTurn));

		// Once the final turn is reached, a seat in any state other than None ends the round: the
		// hands are revealed, scored, and the totals added to each player.
		if (state != GameSectionLayoutState.GameSectionLayoutStateNone
				& isFinalTurn) {
			round.hasEnded = true;
			revealCards();
			calculatePointValues();

			for (int playerPosition = 0; playerPosition < getGameManager()
					.getNumberOfPlayers(); playerPosition++) {
				Player playerAtPosition = getGameManager().getPlayer(
						playerPosition);

				if (getGameManager().game.ruleConfiguration.crissCross) {
					// In criss-cross play only positions 0 and 1 gain points, each adding its own
					// total and its partner's total two seats on. Totals of 3 at position 0 and −1
					// at position 2 give player 0 +2; positions 2 and 3 gain nothing here.
					if (playerPosition < 2) {
						playerAtPosition.points += pointValues[playerPosition].total
								+ pointValues[playerPosition + 2].total;
					}
				} else {
					playerAtPosition.points += pointValues[playerPosition].total;
				}
			}

			updateContinueButtonVisibility();
			restoreGameState(getGameManager().game);

			if (isOnline()) {
				// Online, the end-of-round status names the next round's dealer, and every player
				// still at the table except this one is told whether the game continues or ended.
				int nextDealer = getGameManager()
						.calculateDealerPositionForNextRound();
				// The game counts as ended once the configured round count is reached and nobody
				// plays on in Fantasy Land, as the continue button shows it.
				boolean gameEnded = round.number >= getGameManager().game.ruleConfiguration.rounds & !getGameManager().isAtLeastOnePlayerInFantasyLand();

				updateGameStatus(GameState.GameStateEndOfRound, nextDealer,
						false, gameEnded);

				ArrayList<String> userList = new ArrayList<String>();

				for (int player = 0; player < getGameManager().game.initialNumberOfPlayers; player++) {
					Player playerInList = getGameManager().getPlayersList()
							.get(player);
					boolean stillInTable = !playerInList.hasLeft;
					boolean notMe = !playerInList.name.equals(SFSManager
							.getMyName());

					if (stillInTable & notMe) {
						userList.add(playerInList.name);
					}
				}

				SFSManager.getInstance(this).sendGameNotificationMessage(
						userList,
						getCurrentRoom(),
						gameEnded ? MessageTypes.GAME_END_GAME_MESSAGE
								: MessageTypes.GAME_CONTINUE_MESSAGE);
			}
		} else {
			// The turn lands on a surrendered or departed hand, so the search runs again from
			// there.
			boolean isSurrenderedOrLeft = round.getHandForPlayer(playerPos)
					.isSurrenderedOrPlayerLeft();

			if (isSurrenderedOrLeft) {
				setNextPlayer(GameState.GameStateInPlay);
			} else if (isOnline()) {
				// Online, the new current player is published; offline, their seat state is
				// stepped on this device.
				updateGameStatus(gameStateForUpdate, playerPos, false, false);
			} else {
				setNextStateForCurrentPlayer();
			}
		}
	}

	/**
	 * Scores only an ended round, and only once: an existing array with a non-null first entry is
	 * reused. Otherwise each player's breakdown is computed and, if not yet recorded, their
	 * Fantasy Land status for the next round. On an unfinished round the array is reset to nulls.
	 */
	private void calculatePointValues() {
		int numOfPlayers = getGameManager().getNumberOfPlayers();
		Round round = getGameManager().getLastRound();
		RuleConfiguration ruleConfiguration = getGameManager().game.ruleConfiguration;

		if (round.hasEnded) {

			if (pointValues == null) {
				pointValues = new PointValues[numOfPlayers];
			}

			if (pointValues.length == 0 || pointValues[0] == null) {

				HandEvaluator evaluator = new HandEvaluator(
						getGameManager().game.getLastRound().getHands(),
						ruleConfiguration);

				int initialPlayers = getGameManager().game.initialNumberOfPlayers;

				// The loop runs over the initial player count; in criss-cross play each pass also
				// scores the partner two seats on.
				for (int playerPos = 0; playerPos < initialPlayers; playerPos++) {
					try {
						PointValues points;
						int totalPoints = 0;
						int[] positions;

						if (ruleConfiguration.crissCross) {
							positions = new int[] { playerPos, playerPos + 2 };
						} else {
							positions = new int[] { playerPos };
						}

						for (int playerPosition : positions) {
							points = calculatePointValuesForPlayer(evaluator,
									playerPosition);

							pointValues[playerPosition] = points;
							totalPoints += points.total;

							Player player = getGameManager().getPlayer(
									playerPosition);

							// A Fantasy Land status already recorded for the next round is kept
							// and not recomputed.
							boolean fantasyLandRoundExists = player
									.hasFantasyLandStatusForRound(round.number + 1);

							if (!fantasyLandRoundExists) {
								boolean isCurrentRoundFantasyLand = player
										.isInFantasyLand();
								// Fantasy Land next round needs both the evaluator's verdict and
								// the player's canBeInFantasyLand flag.
								boolean shouldBeNextRoundFantasyLand = (evaluator
										.shouldBeNextRoundFantasyLand(
												playerPosition,
												isCurrentRoundFantasyLand) & player.canBeInFantasyLand);

								createFantasyLandStatusForPlayer(
										player,
										round.number + 1,
										shouldBeNextRoundFantasyLand);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			pointValues = new PointValues[numOfPlayers];
		}
	}

	private void createFantasyLandStatusForPlayer(final Player player,
			int roundNumber, boolean isInFantasyLand) {
		player.createFantasyLandStatus(roundNumber, isInFantasyLand);
	}

	/**
	 * Copies each line's total and royalties, the bonuses and the misset flag from the evaluator.
	 * The total comes from the evaluator's own total call, not from summing these fields.
	 */
	private PointValues calculatePointValuesForPlayer(
			HandEvaluator evaluator, int playerPosition) {
		PointValues pointValues = new PointValues();

		pointValues.topRoyalties = evaluator
				.getTopRoyaltiesForPlayerAtPosition(playerPosition);
		pointValues.topLine = evaluator
				.getTopTotalForPlayerAtPosition(playerPosition);
		pointValues.middleRoyalties = evaluator
				.getMiddleRoyaltiesForPlayerAtPosition(playerPosition);
		pointValues.middleLine = evaluator
				.getMiddleTotalForPlayerAtPosition(playerPosition);
		pointValues.bottomRoyalties = evaluator
				.getBottomRoyaltiesForPlayerAtPosition(playerPosition);
		pointValues.bottomLine = evaluator
				.getBottomTotalForPlayerAtPosition(playerPosition);
		pointValues.scoopPoints = evaluator
				.getScoopPointsForPlayerAtPosition(playerPosition);
		pointValues.surrenderPoints = evaluator
				.getSurrenderScoreForPlayerAtPosition(playerPosition);
		pointValues.naturalPoints = evaluator
				.getNaturalScoreForPlayerAtPosition(playerPosition);
		pointValues.isMisset = evaluator.isPlayerMisset(playerPosition);
		pointValues.total = evaluator
				.totalPointsForPlayerAtPosition(playerPosition);

		return pointValues;
	}

	private void setNextStateForCurrentPlayer() {
		int playerPosition = getGameManager().getLastRound().currentPlayer;
		int playerPositionForUI = getCurrentPlayerPositionForUI();

		// The seat is told whether the swap has run before it steps, then the new state's ordinal
		// is copied into the player so it is stored with the game.
		sections[playerPositionForUI].setSwapHasBeenExecuted(getGameManager()
				.getLastRound().swapExecuted);
		sections[playerPositionForUI].setNextActivityState();
		getGameManager().getPlayer(playerPosition).state = sections[playerPositionForUI]
				.getActivityState().ordinal();
	}

	private void setButtonClickable(boolean clickable, int id) {
		Round round = getGameManager().getLastRound();

		if (round != null) {
			int player = getCurrentPlayerPositionForUI();
			// Acts on the button inside the current player's seat; with no round it does nothing.
			View button = sections[player].findViewById(id);

			button.setClickable(clickable);
		}
	}

	/**
	 * Request 0 is setting a hand: result OK commits it, and result code 1 is treated as a
	 * surrender. Request 1 is passing cards. The chat result re-enables the chat button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int playerPosition = getGameManager().getLastRound().currentPlayer;
		int playerPositionForUI = getCurrentPlayerPositionForUI();

		switch (requestCode) {
		case 0:
			switch (resultCode) {

			case RESULT_OK:
				// The face-down dealt views for this seat are removed because the real hand is now
				// drawn in their place.
				for (View v : dealtCards[playerPositionForUI]) {
					removeCardFromCardsParent(v);
				}

				Hand hand = getGameManager().getPlayerHand(playerPosition);

				boolean handsSetFaceUp = getGameManager().game.ruleConfiguration.handsSetFaceUp;
				// A hand shows face up only under the face-up rule and when its player is not in
				// Fantasy Land.
				hand.isRevealed = !getGameManager()
						.getPlayer(playerPosition).isInFantasyLand()
						& handsSetFaceUp;

				sections[playerPositionForUI].setHand(hand);
				setNextPlayer(GameState.GameStateInPlay);
				isSettingCards = true;
				break;

			case 1:
				getGameManager().getPlayerHand(playerPosition).isSurrendered = true;
				sections[playerPositionForUI].setSurrendered(true);

				setNextPlayer(GameState.GameStateInPlay);
				isSettingCards = true;
				break;

			}

			// Without the face-up rule, hands are revealed once the dealer has set, since the
			// dealer sets last.
			boolean revealCards = ((getGameManager().game.ruleConfiguration.handsSetFaceUp ? false
					: true) & (playerPosition == getGameManager()
					.getLastRound().dealerPosition ? true : false));

			if (revealCards) {
				revealCards();
			}

			break;

		case 1:

			if (resultCode == RESULT_OK) {
				Hand hand = getGameManager().getPlayerHand(playerPosition);

				sections[playerPositionForUI].setHand(hand);

				// Only the dealer's pass starts the pass animation, which itself advances the
				// turn; other players advance directly.
				if (playerPosition == getGameManager().getLastRound().dealerPosition) {
					doPassCardsAnimation();
				} else {
					setNextPlayer(GameState.GameStateInPlay);
					isSettingCards = true;
				}
			}
			break;

		case RequestCodes.CHAT_ACTIVITY:
			showChatClick = true;
		}
	}

	/**
	 * Fantasy Land hands stay hidden until the round ends; all other hands are revealed.
	 */
	private void revealCards() {
		Round round = getGameManager().getLastRound();

		for (int i = 0; i < getGameManager().getNumberOfPlayers(); i++) {
			Player player = getGameManager().getPlayer(i);

			getGameManager().getPlayerHand(i).isRevealed = !player
					.isInFantasyLand() | round.hasEnded;
		}
	}

	@Override
	public void onMagnifierEnabled(GameSectionLayout layout) {
		View magnifiedCards = findViewById(R.id.magnified_cards);
		if (magnifiedCards.getVisibility() != View.VISIBLE) {
			Hand hand = layout.getHand();

			CardRow topHand = (CardRow) magnifiedCards
					.findViewById(R.id.top_hand);
			CardRow middleHand = (CardRow) magnifiedCards
					.findViewById(R.id.middle_hand);
			CardRow bottomHand = (CardRow) magnifiedCards
					.findViewById(R.id.bottom_hand);
			CardView card = (CardView) magnifiedCards
					.findViewById(R.id.card);

			topHand.setCardList(hand.getTopCards());
			middleHand.setCardList(hand.getMiddleCards());
			bottomHand.setCardList(hand.getBottomCards());

			// The single card is sized to match the bottom row's current height.
			card.setHeight(bottomHand.getHeight());

			int size = hand.getUnassignedCards().size();

			if (size > 0) {
				card.setValue(hand.getUnassignedCards().get(0));
			} else {
				card.setValue(null);
			}

			magnifiedCards.setTag(layout.getTag());
			magnifiedCards.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMagnifierDisabled(GameSectionLayout layout) {
		View magnifiedCards = findViewById(R.id.magnified_cards);
		// Only the seat that opened the overlay can close it.
		if (layout.getTag().equals(magnifiedCards.getTag())) {
			FlurryAnalytics.logFlurryEvent("Magnifier Used");
			magnifiedCards.setVisibility(View.GONE);
		}
	}

	private RuleConfiguration loadRuleConfiguration() {
		// Builds a new configuration from the room's JSON each time, so the game's own copy is
		// left unchanged.
		RuleConfiguration rules = new RuleConfiguration();
		String rulesJson = getCurrentRoom().getVariable("ruleConfiguration")
				.getStringValue();
		rules.buildFromJson(rulesJson);

		return rules;
	}

	/**
	 * Drives the 52-card intro. The deal/set button is disabled while the cards fly, and each card
	 * is removed as it lands. The final card brings back the deck and sends the round counter
	 * upward.
	 */
	private class NewRoundAnimationListener extends GameAnimationListener {

		NewRoundAnimationListener(View view, boolean isLastAnimation) {
			super(view, isLastAnimation);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			setButtonClickable(false, R.id.btn_deal_set);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			removeCardFromCardsParent(view);

			if (isLastAnimation) {
				deck.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(
						GameActivity.this, R.anim.center_to_top);

				anim.setAnimationListener(new GameAnimationListener(null, false) {
					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.round_counter)
								.setVisibility(View.INVISIBLE);

						setButtonClickable(true, R.id.btn_deal_set);

						int roundNumber = getGameManager().getLastRound().number;
						// After the counter hides, an ad shows based on the round's last digit:
						// the paid version on rounds ending in 0 (10, 20 and so on), the free
						// version on those ending in 0, 3 or 7 (3, 7, 10, 13 and so on).
						int lastRoundDigit = roundNumber % 10;

						if (lastRoundDigit == 0 && isPaidVersion()) {
							showAd();
						} else if (!isPaidVersion() && (lastRoundDigit == 0 || lastRoundDigit == 3 || lastRoundDigit == 7)) {
							showAd();
						}
					}
				});

				findViewById(R.id.round_counter).startAnimation(anim);
			}
		}
	}

	/**
	 * The last dealt card refreshes the deck's visibility when it starts. When it ends, the turn
	 * advances only if the activity is still active and the current player holds unassigned cards.
	 */
	private class DealCardsAnimationListener extends GameAnimationListener {
		DealCardsAnimationListener(View view, boolean isLastAnimation) {
			super(view, isLastAnimation);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (isLastAnimation) {
				updateDeckVisibility();
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isLastAnimation & isActive()) {
				Round round = getGameManager().getLastRound();

				if (round.getHandForPlayer(round.currentPlayer)
						.getUnassignedCards().size() > 0) {
					setNextPlayer(GameState.GameStateInPlay);
				}
			}
		}

	}

	/**
	 * The model deal happens when the animation ends, then the seat redraws and the game is saved
	 * in the background. The draw button stays disabled in between, so two draws cannot overlap.
	 */
	private class DealOneCardAnimationListener extends GameAnimationListener {
		DealOneCardAnimationListener(View view) {
			super(view, true);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			setButtonClickable(false, R.id.btn_draw);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			removeCardFromCardsParent(view);
			int currentPlayerPosition = getGameManager().getLastRound().currentPlayer;
			int currentPlayerPositionForUI = getCurrentPlayerPositionForUI();

			getGameManager().dealToPLayer(currentPlayerPosition);
			updateDeckVisibility();

			sections[currentPlayerPositionForUI]
					.setHand(getGameManager().getPlayerHand(
							currentPlayerPosition));
			sections[currentPlayerPositionForUI].reloadActivityState();
			GameManager.saveGameToDataBaseAsync(GameActivity.this);

			setButtonClickable(true, R.id.btn_draw);
		}

	}

	/**
	 * Hides the current seat's deal/set button while the passes fly and removes temporary cards
	 * when they land. The final card shows the button again offline, or online only on the device
	 * of the player whose turn it is.
	 */
	private class PassCardsAnimationListener extends GameAnimationListener {

		private boolean shouldRemoveCard;

		PassCardsAnimationListener(View view, boolean isLastAnimation,
				boolean shouldRemoveCard) {
			super(view, isLastAnimation);
			this.shouldRemoveCard = shouldRemoveCard;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			int player = getCurrentPlayerPositionForUI();
			sections[player].showDealSetButton(false);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (shouldRemoveCard) {
				removeCardFromCardsParent(view);
			}

			if (isLastAnimation) {
				int playerPosition = getGameManager().getLastRound().currentPlayer;
				int playerPositionForUI = getCurrentPlayerPositionForUI();

				if (isOnline()
						&& getGameManager().game.getPlayers().get(playerPosition).name
								.equals(SFSManager.getMyName())) {
					sections[playerPositionForUI].showDealSetButton(true);
				} else if (!isOnline()) {
					sections[playerPositionForUI].showDealSetButton(true);
				} else {
					sections[playerPositionForUI].showDealSetButton(false);
				}

			}
		}
	}

	/**
	 * Runs on a new thread. It sets the state and serializes the game for nextPlayer into
	 * actualGameData, which refreshGameStatus uses to skip its own echo, then sends it. The wait
	 * screen shows unless readyForNewRound is true. An in-play update also notifies the next
	 * player.
	 */
	public void updateGameStatus(
			final GameState gamestate, final int nextPlayer,
			final boolean readyForNewRound, final boolean gameEnded) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				Game game = getGameManager().game;
				String nextPlayerName = game.getPlayerName(nextPlayer);

				game.state = gamestate;
				
				getGameManager().actualGameData = game.toJson(GameActivity.this, nextPlayer);
				
				setWaitScreen(!readyForNewRound, R.string.message_sending);
				SFSManager manager = SFSManager.getInstance(GameActivity.this);

				manager.updateGameStatus(getGameManager().actualGameData,
						nextPlayerName, game.state, readyForNewRound, gameEnded);

				if (gamestate == GameState.GameStateInPlay) {
					Collection<String> userList = new ArrayList<String>();
					userList.add(nextPlayerName);

					manager.sendGameNotificationMessage(userList,
							getCurrentRoom(),
							MessageTypes.GAME_IS_YOUR_TURN_MESSAGE);
				}
			}
		});

		thread.start();
	}

	/**
	 * Runs on a new thread. It decodes the room's gameData and, when it differs from the last
	 * data, rebuilds the game from the room and corrects the card counts. If the room cannot be
	 * turned into a game, it re-requests the room and returns without updateUI. A JSON error is
	 * logged and updateUI still runs.
	 */
	private void refreshGameStatus(final SFSRoom temproom) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject cryptedJson = new JSONObject(temproom
							.getVariable("gameData").getStringValue());
					
					JSONObject gameJson = SFSManager.decodeGame(cryptedJson);
					
					// A rebuild is skipped when the room data matches the last data sent or
					// applied. JSONObject.equals compares identity, so their texts are compared.
					if (gameJson != null && !gameJson.toString()
							.equals(String.valueOf(getGameManager().actualGameData))) {

						boolean result = getGameManager()
								.createGameFromRoom(temproom);

						// The "getRoomAsArray" reply leads back through onGameManagerRestored to
						// another refresh.
						if (!result) {
							getRoomRequest(temproom.getName());
							return;
						}
						getGameManager().game.buildFromJson(gameJson);

						getGameManager().actualGameData = gameJson;

						GameState gameState = SFSManager.getGameState(temproom);

						checkNumberOfCards(gameState);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				updateUI();
			}
		});

		thread.start();
	}

	/**
	 * Opening chat clears the pending-message marker; showChatClick blocks a second open until the
	 * result returns.
	 */
	public void onShowChatClick(View v) {

		if (showChatClick) {
			showChatClick = false;
			setPendingChat(false);
			startActivityForResult(new Intent(this, ChatActivity.class),
					RequestCodes.CHAT_ACTIVITY);
		}
	}

	/**
	 * Synchronized with updateUI, and the base class sees each event first. Only room-variable
	 * updates for the current room are acted on, and each changed variable triggers its own
	 * refresh below.
	 */
	@Override
	public synchronized void dispatch(BaseEvent event) throws SFSException {

		super.dispatch(event);

		if (event.getType().equals(SFSEvent.ROOM_VARIABLES_UPDATE)) {

			SFSRoom temproom = (SFSRoom) event.getArguments().get("room");

			if (temproom.getName().equals(getCurrentRoom().getName())) {
				ArrayList<String> changedVars = (ArrayList<String>) event
						.getArguments().get("changedVars");

				if (changedVars.contains("gameData")) {
					refreshGameStatus(temproom);
				}

				if (changedVars.contains("currentParticipant")) {
					SFSManager.getInstance(this).updateGameRequestsList();
				}

				if (changedVars.contains("playersArray")) {
					// Each player's departure flag is set from the state at the same position in
					// the server's ordered players array.
					SFSArray playersArray = SFSManager
							.getOrderedPlayersArray(temproom);
					for (int position = 0; position < playersArray.size(); position++) {
						int state = ((SFSObject) playersArray
								.getElementAt(position)).getInt("state");
						getGameManager().getPlayer(position).hasLeft = (state == PlayerState.PlayerStateLeftTable.value);
					}

					if (getGameManager().getNumberOfRounds() > 0) {
						restoreGameState(getGameManager().game);
					}
				}

				if (changedVars.contains("readyForNewRound")
						|| changedVars.contains("readyState")) {
					updateContinueButtonVisibility();
					updateDeckVisibility();
				}
			}
		} else if (event.getType().equals(SFSEvent.ROOM_JOIN)) {

			Room room = (SFSRoom) event.getArguments().get("room");

			// The flag set in onContinuePlayingClick makes the next room join open the game
			// creator for the new room.
			if (task.equals("playAgain")) {
				task = "";
				Intent intent = new Intent(GameActivity.this,
						GameCreatorOnlineActivity.class);

				intent.putExtra("room", room.getName());
				intent.putExtra("is_online_game", true);
				startActivity(intent);
			}
		} else if ((event.getType().equals(SFSEvent.CONNECTION) && !isConnectionSuccessful(event))
				| (event.getType().equals(SFSEvent.CONNECTION_LOST))) {
			setWaitScreen(false);

		} else if (event.getType().equals(SFSEvent.PUBLIC_MESSAGE)) {
			runOnUiThread(new Runnable() {
				public void run() {
					setPendingChat(true);
				}
			});

		} else if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();

			if (cmd.equals("getRoomAsArray")) {
				SFSArray roomArray = (SFSArray) (((SFSObject) event
						.getArguments().get("params")).getSFSArray("room_as_array"));

				Room room = SFSRoom.fromSFSArray(roomArray);
				SFSManager.sfsClient.getRoomManager().replaceRoom(room);

				onGameManagerRestored();

			} else if (cmd.equals("retrieveChatMessages")) {

				GameManager.getInstance().chatRoom
						.loadFromSFSObject((SFSObject) event.getArguments().get("params"));

				final ChatRoom chatRoom = GameManager.getInstance().chatRoom;

				// Unread messages are assumed when the last read id differs from the last id.
				chatRoom.pendingMessages = (chatRoom.lastMessageIdRead != chatRoom.lastMessageId);

				runOnUiThread(new Runnable() {
					public void run() {
						setPendingChat(chatRoom.pendingMessages);
					}
				});

			} else if (cmd.equals("readyForNextRound")) {
				SFSManager.getInstance(this).updateGameRequestsList();
			}

		} else if (event.getType().equals(SFSEvent.ADMIN_MESSAGE)) {
			String message = (String) event.getArguments().get("message");

			if ("wrongRoomDate".equals(message)) {
				getRoomRequest(getCurrentRoom().getName());
			}
		}
	}

	/**
	 * Saves the pending flag with the chat room. The chat icon shakes in yellow while messages
	 * wait and returns to dark red when cleared; the view may be absent, hence the null check.
	 */
	private void setPendingChat(boolean set) {
		getGameManager().chatRoom.pendingMessages = set;
		getGameManager().saveChatRoom();

		View chat = findViewById(R.id.btn_chat);

		if (chat != null) {
			if (set) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				chat.startAnimation(shake);
				chat.setBackgroundResource(R.drawable.chat_icon_yellow);
			} else {
				chat.clearAnimation();
				chat.setBackgroundResource(R.drawable.chat_icon_dark_red);
			}
		}
	}

	public void checkNumberOfCards(GameState state) {
		// Only the client whose turn it is corrects the hands, so one device publishes the fix.
		if (isMyTurn()) {
			boolean missingCardAdded = false;
			boolean extraCardsRemoved = false;
			int extraCards;
			Card card;
			int randomIndex;
			ArrayList<Hand> hands = getGameManager().getLastRound().getHands();
			ArrayList<Card> sleeveDeck = getGameManager().createSleeveDeck(hands);
			
			for (Hand hand : hands) {
				// Each hand is expected to hold 13 cards counting its deck cards. Surplus cards
				// are taken from the front of the deck cards into the spare pool, limited by how
				// many deck cards exist.
				extraCards = hand.getAllCardsWithDeck().size() - 13;

				for (int i = 0; i < extraCards
						&& hand.getDeckCards().size() > 0; i++) {
					extraCardsRemoved = true;
					card = hand.getDeckCards().get(0);
					hand.getDeckCards().remove(0);
					sleeveDeck.add(card);
				}
			}

			int missingCards;

			for (Hand hand : hands) {
				// Short hands take random cards from the pool, inserted at the front of their deck
				// cards, until full or the pool runs out. A hand at 12 gains one card.
				missingCards = 13 - hand.getAllCardsWithDeck().size();

				for (int i = 0; i < missingCards && sleeveDeck.size() > 0; i++) {
					missingCardAdded = true;
					randomIndex = new Random().nextInt(sleeveDeck.size());
					hand.getDeckCards().add(0, sleeveDeck.get(randomIndex));
					sleeveDeck.remove(randomIndex);
				}
			}

			// A status update with the current player is published only when something changed.
			if (missingCardAdded | extraCardsRemoved) {
				FlurryAnalytics.logFlurryEvent("Last Card Issue Fixed");
				updateGameStatus(
						state,
						getGameManager().getLastRound().currentPlayer,
						isReadyForNewRound(), false);
			}
		}
	}
}
