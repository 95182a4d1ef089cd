/*
 * A player's section of the game table, laid out from one screen corner. On creation it reads a
 * sectionPosition attribute, maps it to a GameSectionLayoutPosition and adds RelativeLayout rules
 * so that the sub-views line up from that corner. Callers pass game data through setStateData,
 * which stores the dealer flag and point values before the base class fills the sub-views.
 * reloadActivityState then picks which buttons, card rows, drawn card and chips to show, from the
 * activity state, the online turn and the surrendered or left flags. Touches on the magnifier go
 * to a MagnifierListener, touches on drag sources start a copy drag through the shared drag
 * controller, and a drag of the drawn card turns the draw button into "done".
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.model.PointValues;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.draganddrop.DragController;
import com.telroro.chinesepoker.ui.draganddrop.DragSource;

/**
 * Acts as the touch listener for the magnifier, the drawn card and every card in the three rows,
 * and as the drag listener of the drawn card.
 */
public class GameSectionLayout extends BaseGameSectionLayout implements View.OnTouchListener,
		CardView.CardViewDragListener {

	// -------------------
	// Interfaces
	// -------------------

	// Gets notified when the magnifier is touched, either in or out.
	public interface MagnifierListener {
		/**
		 * Sent on ACTION_DOWN of the magnifier, and only when the cards are revealed and the
		 * activity state comes after SetCards.
		 */
		public void onMagnifierEnabled(GameSectionLayout gameSectionLayout);

		/**
		 * Sent on every ACTION_UP of the magnifier, whether or not an enable was sent before it.
		 */
		public void onMagnifierDisabled(GameSectionLayout gameSectionLayout);
	}

	// -------------------
	// Data Elements
	// -------------------

	// The draw button image for this layout position
	private int drawRes;

	private Button dealerSetButton;
	private ImageButton drawButton;
	/**
	 * Holds the single drawn card; whether its value is null decides if the draw button or the
	 * card is shown.
	 */
	private CardView card;
	private TextView pointsCounter;

	private Chip blackChip;
	private Chip roundChip;
	private Chip firstRedChip;
	private Chip secondRedChip;
	private Chip topBlueChip;
	private Chip middleBlueChip;
	private Chip bottomBlueChip;
	private Chip topGreenChip;
	private Chip middleGreenChip;
	private Chip bottomGreenChip;

	// Indicator that signals which player has the dealer button
	private View dealerIndicator;

	/**
	 * When null, reloadActivityState hides all chips instead of filling them.
	 */
	private PointValues pointValues;

	/**
	 * Read only in criss-cross games, to decide whether the points counter is shown.
	 */
	private int playerPositionForUI;

	// listens to events concerning the magnifier button
	private MagnifierListener magnifierListener;

	// -------------------
	// Initialization
	// -------------------

	public GameSectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_section);
	}

	@Override
	protected void initSubViews(Context context, AttributeSet attrs, int resourceId) {
		super.initSubViews(context, attrs, resourceId);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameSectionLayout);
		// The attribute is an index into the enum's declared order, so the default 0 selects
		// TopLeft, the first constant.
		int position = a.getInt(R.styleable.GameSectionLayout_sectionPosition, 0); // if the position attribute is not
										// present, we go for the default which
										// is 'TopLeft'
		a.recycle();
		GameSectionLayoutPosition layoutPos = GameSectionLayoutPosition
				.getLayoutPositionFromId(position);
		// Keeps the corner on the view itself, so code holding the view can read it back with
		// getTag.
		setTag(layoutPos);

		// Register the drop listener
		mDragController.setDragListener(this);

		// Register the touch listener for the card rows
		topCardRow.setCardsTouchListener(this);
		middleCardRow.setCardsTouchListener(this);
		bottomCardRow.setCardsTouchListener(this);

		// ---------------
		// Find all views
		// ---------------
		View userInfoLayout = findViewById(R.id.user_info_layout);
		View magnifier = findViewById(R.id.magnifier);
		// Magnifier touches go to onTouch, which always consumes them.
		magnifier.setOnTouchListener(this);
		pointsCounter = (TextView) findViewById(R.id.points_counter);
		dealerSetButton = (Button) findViewById(R.id.btn_deal_set);
		View bigLayout = findViewById(R.id.big_layout);
		View cardContainer = findViewById(R.id.card_container);
		card = (CardView) findViewById(R.id.card);
		View dealerAndButtonLayout = findViewById(R.id.dealer_and_button_layout);
		dealerIndicator = findViewById(R.id.dealer_indicator);
		drawButton = (ImageButton) findViewById(R.id.btn_draw);
		card.setOnTouchListener(this);
		// The drawn card starts drags through onTouch and reports them back through onCardDragged.
		card.setCardViewDragListener(this);
		View chipsLayout = findViewById(R.id.chips_layout);
		View blueChipsLayout = findViewById(R.id.blue_chips_layout);
		View greenChipsLayout = findViewById(R.id.green_chips_layout);
		topBlueChip = (Chip) findViewById(R.id.top_blue_chip);
		middleBlueChip = (Chip) findViewById(R.id.middle_blue_chip);
		bottomBlueChip = (Chip) findViewById(R.id.bottom_blue_chip);
		topGreenChip = (Chip) findViewById(R.id.top_green_chip);
		middleGreenChip = (Chip) findViewById(R.id.middle_green_chip);
		bottomGreenChip = (Chip) findViewById(R.id.bottom_green_chip);
		blackChip = (Chip) findViewById(R.id.black_chip);
		roundChip = (Chip) findViewById(R.id.round_chip);
		firstRedChip = (Chip) findViewById(R.id.first_red_chip);
		secondRedChip = (Chip) findViewById(R.id.second_red_chip);

		// -------------------------------
		// Set the layout rules for views
		// -------------------------------
		getLayoutParams(userInfoLayout).addRule(layoutPos.verticalParentAlignment);
		// Horizontal rules chain views inward from the corner's edge; for TopRight the magnifier
		// gets ALIGN_PARENT_RIGHT, the points counter LEFT_OF the magnifier, and the player name
		// LEFT_OF the points counter.
		getLayoutParams(magnifier).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(pointsCounter).addRule(layoutPos.horizontalRelativePosition,
				R.id.magnifier);
		getLayoutParams(playerName).addRule(layoutPos.horizontalRelativePosition,
				R.id.points_counter);
		getLayoutParams(bigLayout).addRule(layoutPos.verticalRelativePosition,
				R.id.user_info_layout);
		getLayoutParams(cardsContainerLayout).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(cardContainer).addRule(layoutPos.horizontalRelativePosition,
				R.id.cards_table_layout);
		getLayoutParams(card).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(chipsLayout).addRule(layoutPos.horizontalRelativePosition,
				R.id.cards_table_layout);
		getLayoutParams(blueChipsLayout).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(greenChipsLayout).addRule(layoutPos.horizontalRelativePosition,
				R.id.blue_chips_layout);
		getLayoutParams(blackChip).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(roundChip).addRule(layoutPos.horizontalParentAlignment);
		getLayoutParams(roundChip).addRule(layoutPos.verticalParentAlignment);
		// The red chips, the dealer layout and the misset button use the opposite side; for a left
		// corner firstRedChip gets ALIGN_PARENT_RIGHT and secondRedChip LEFT_OF first_red_chip.
		getLayoutParams(firstRedChip).addRule(layoutPos.oppositeHorizontalParentAlignment);
		getLayoutParams(secondRedChip).addRule(layoutPos.oppositeHorizontalRelativePosition,
				R.id.first_red_chip);
		// Both the black chip and the round chip align to the same parent edge, so this puts the
		// black chip last in drawing order and draws it over any overlap.
		blackChip.bringToFront();
		getLayoutParams(dealerAndButtonLayout).addRule(layoutPos.oppositeHorizontalParentAlignment);
		getLayoutParams(dealerIndicator).addRule(layoutPos.verticalParentAlignment);
		getLayoutParams(drawButton).addRule(layoutPos.verticalRelativePosition,
				R.id.dealer_indicator);
		getLayoutParams(missetButton).addRule(layoutPos.oppositeHorizontalParentAlignment);

		// Kept for showDrawButtonAsDraw, which resets the button image to this corner's drawable.
		drawRes = layoutPos.drawButtonRes;
	}

	/**
	 * Stores the fields that reloadActivityState reads, so it has to run before that method to
	 * take effect. The dealer indicator shows only when this seat's position equals the last
	 * round's dealerPosition.
	 */
	public void setStateData(Game game, int playerPosition, int playerPositionForUI,
			boolean shouldShowDealtCards, PointValues pointValues) {
		this.shouldShowFakeDealtCards = shouldShowDealtCards;
		this.pointValues = pointValues;
		this.playerPositionForUI = playerPositionForUI;
		dealerIndicator.setVisibility(playerPosition == game.getLastRound().dealerPosition ? View.VISIBLE
				: View.INVISIBLE);
		// Put the data in subviews
		setStateData(game, playerPosition);
	}

	@Override
	protected void setGameData(Player player, Round round, Hand hand) {
		setSwapHasBeenExecuted(round.swapExecuted);

		// ------------------
		// Show number of points
		// ------------------
		if (game.ruleConfiguration.crissCross) {

			// Only show the points counter for the UI positions below 2
			if (playerPositionForUI < 2) {

				// UI position 1 with player position 2 shows the points of the
				// first player
				Player playerToShow = playerPositionForUI == 1 & playerPosition == 2 ? game
						.getPlayers().get(0) : player;

				// Example: playerPositionForUI 1 with playerPosition 2 shows players[0].points,
				// while UI position 1 with player position 3 shows the seat's own points.
				pointsCounter.setText(String.valueOf(playerToShow.points));
				pointsCounter.setVisibility(View.VISIBLE);
				getLayoutParams(playerName).width = LayoutParams.WRAP_CONTENT;
			} else {
				pointsCounter.setVisibility(View.GONE);
				// With the counter gone, the name is widened to fill the row that the counter left
				// free.
				getLayoutParams(playerName).width = LayoutParams.MATCH_PARENT;
			}
		} else {
			// Outside criss-cross games every section shows its own player's points.
			pointsCounter.setVisibility(View.VISIBLE);
			pointsCounter.setText(String.valueOf(player.points));
			getLayoutParams(playerName).width = LayoutParams.WRAP_CONTENT;
		}

		// Put the data in subviews
		super.setGameData(player, round, hand);
	}

	@Override
	public void setHand(Hand hand) {
		// The first unassigned card goes into the drawn-card view, otherwise the view is cleared;
		// getHand adds it back as unassigned, so a set-then-get round trip keeps it.
		if (hand.getUnassignedCards().size() > 0 & card != null) {
			card.setValue(hand.getUnassignedCards().get(0));
		} else {
			card.setValue(null);
		}

		// Put the data in subviews
		super.setHand(hand);
	}

	public void hideChips() {
		// INVISIBLE, unlike GONE, keeps each chip's space, so rules anchored to a chip, such as
		// secondRedChip to first_red_chip, keep their place.
		blackChip.setVisibility(View.INVISIBLE);
		roundChip.setVisibility(View.INVISIBLE);
		firstRedChip.setVisibility(View.INVISIBLE);
		secondRedChip.setVisibility(View.INVISIBLE);
		topBlueChip.setVisibility(View.INVISIBLE);
		middleBlueChip.setVisibility(View.INVISIBLE);
		bottomBlueChip.setVisibility(View.INVISIBLE);
		topGreenChip.setVisibility(View.INVISIBLE);
		middleGreenChip.setVisibility(View.INVISIBLE);
		bottomGreenChip.setVisibility(View.INVISIBLE);
	}

	@Override
	public void reloadActivityState() {
		// isMyTurn holds only in online games when the round's current player is this seat;
		// hasPlayerMeAsParticipant also requires the SmartFox login name to match this seat's
		// player name.
		boolean isMyTurn = game.isOnline
				&& game.getLastRound().currentPlayer == playerPosition;

		boolean hasPlayerMeAsParticipant = isMyTurn
				&& SFSManager.getMyName().equals(game.getPlayerName(playerPosition));
		// Surrendering or leaving overrides every activity state, and the misset button then shows
		// the surrendered or left text.
		if (this.isSurrendered | this.hasLeft) {
			showDrawButton(false);
			showCard(false);
			showDealSetButton(false);
			showCardsContainerLayout(false);
			showFakeDealtCards(shouldShowFakeDealtCards);
			setCardsFaceUp(isRevealed);
			showMissetSurrenderedButton(isSurrendered ?
					R.string.game_surrendered : R.string.game_left);
		} else {
			switch (activityState) {
			case GameSectionLayoutStateNone:
				showDrawButton(false);
				showDealSetButton(false);
				showCardsContainerLayout(false);
				showCard(false);
				showFakeDealtCards(shouldShowFakeDealtCards);
				setCardsFaceUp(isRevealed);
				break;

			case GameSectionLayoutStateDeal:
				// Offline, or when the local user owns this seat, the Deal button shows. An online
				// seat whose turn it is but that belongs to someone else shows the waiting image.
				// Any other seat leaves both buttons as they were.
				if (!game.isOnline | hasPlayerMeAsParticipant) {
					showDrawButton(false);
					showDealSetButton(R.string.game_deal);
				} else if (isMyTurn) {
					showDealSetButton(false);
					showDrawButtonAsWaiting();
				}
				showCardsContainerLayout(false);
				showCard(false);
				showFakeDealtCards(false);
				setCardsFaceUp(isRevealed);

				break;

			case GameSectionLayoutStateChooseSwapCards:
			case GameSectionLayoutStateSetCards:
				if (!game.isOnline | hasPlayerMeAsParticipant) {
					showDrawButton(false);
					// The same button reads "Set" when arranging cards and "Pass" when choosing
					// swap cards.
					showDealSetButton(activityState
							.equals(GameSectionLayoutState.GameSectionLayoutStateSetCards) ? R.string.game_set
							: R.string.game_pass);
				} else if (isMyTurn) {
					showDealSetButton(false);
					showDrawButtonAsWaiting();
				}
				showCardsContainerLayout(false);
				showCard(false);
				showFakeDealtCards(shouldShowFakeDealtCards);
				setCardsFaceUp(isRevealed);
				break;

			case GameSectionLayoutStateDrawCard:
			case GameSectionLayoutStateDone:
				// The seat's own user sees its cards face up whatever isRevealed says; other seats
				// follow isRevealed.
				if (!game.isOnline | hasPlayerMeAsParticipant) {
					if (activityState.equals(GameSectionLayoutState.GameSectionLayoutStateDone)) {
						showDrawButtonAsDone();
					} else {
						showDrawButtonAsDraw();
					}
					setCardsFaceUp(true);
				} else if (isMyTurn) {
					showDrawButtonAsWaiting();
					setCardsFaceUp(isRevealed);
				}
				showDealSetButton(false);
				showCardsContainerLayout(true);
				showFakeDealtCards(false);
				break;

			// Another player's seat shows only its card rows, with no buttons and no drawn card.
			case GameSectionLayoutStateWaitingOnRemotePlayer:
				showDrawButton(false);
				showCard(false);
				showDealSetButton(false);
				showCardsContainerLayout(true);
				showFakeDealtCards(false);
				setCardsFaceUp(isRevealed);
				break;
			}

			// Cleared here so that the chip pass below can show it again only for a misset.
			showMissetSurrenderedButton(false);
		}

		// Chips are filled whenever point values exist and the player has not left, so a
		// surrendered player still shows chips.
		if (pointValues != null & !this.hasLeft) {
			// Update all chips with the point values
			blackChip.setValue(pointValues.scoopPoints);
			roundChip.setValue(pointValues.total);
			firstRedChip.setValue(pointValues.naturalPoints);
			secondRedChip.setValue(pointValues.surrenderPoints);
			topBlueChip.setValue(pointValues.topLine);
			middleBlueChip.setValue(pointValues.middleLine);
			bottomBlueChip.setValue(pointValues.bottomLine);
			topGreenChip.setValue(pointValues.topRoyalties);
			middleGreenChip.setValue(pointValues.middleRoyalties);
			bottomGreenChip.setValue(pointValues.bottomRoyalties);
			if (pointValues.isMisset)
				showMissetSurrenderedButton(R.string.game_misset);
		} else {
			hideChips();
		}
	}

	/**
	 * Unlike the boolean overload, this one always makes the button visible and sets its label.
	 */
	public void showDealSetButton(int stringId) {
		dealerSetButton.setVisibility(View.VISIBLE);
		dealerSetButton.setText(stringId);
	}

	public void showDealSetButton(boolean shouldShow) {
		showView(dealerSetButton, shouldShow);
	}

	/**
	 * Any drawn card is dropped from the view, so getHand no longer reports it as unassigned.
	 */
	public void showDrawButtonAsDone() {
		showDrawButton(true);
		drawButton.setImageResource(R.drawable.btn_draw_done);
		drawButton.setTag(R.id.btn_done);
		card.setValue(null);
		showCard(false);
	}

	public void showDrawButtonAsWaiting() {
		// The waiting image is visible only in online games; offline the button stays hidden.
		showDrawButton(game.isOnline);
		drawButton.setImageResource(R.drawable.btn_draw_waiting);
		drawButton.setTag(R.id.btn_waiting);
		card.setValue(null);
		showCard(false);
	}

	public void showDrawButtonAsDraw() {
		// Exactly one of the two shows: the draw button when no card is held, the card once one is
		// drawn. The tag records which mode the button is in.
		drawButton.setImageResource(drawRes);
		drawButton.setTag(R.id.btn_draw);
		showDrawButton(card.getValue() == null);
		showCard(card.getValue() != null);
	}

	public void showCard(boolean shouldShow) {
		showView(card, shouldShow);
	}

	public void showDrawButton(boolean shouldShow) {
		showView(drawButton, shouldShow);
	}

	// ----------------
	// Drag and drop
	// ----------------
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the event go on to other handlers.
		boolean isHandled = false;
		int action = event.getAction();
		if (v.getId() == R.id.magnifier) {
			// Touches on the magnifier are always consumed
			isHandled = true;
			if (magnifierListener != null) {
				if (action == MotionEvent.ACTION_DOWN) {

					// Only allow peeking when the cards are revealed and the
					// state is past setting cards
					if (this.isRevealed
							& this.activityState
									.compareTo(GameSectionLayoutState.GameSectionLayoutStateSetCards) > 0) {
						// compareTo follows the declaration order of GameSectionLayoutState, so
						// any state declared after SetCards allows peeking.
						magnifierListener.onMagnifierEnabled(this);
					}
				} else if (action == MotionEvent.ACTION_UP) {
					magnifierListener.onMagnifierDisabled(this);
				}
			}

		} else if (v instanceof DragSource) {
			// Only ACTION_DOWN starts a drag; other actions on a drag source return false. The
			// view is passed as the dragged view, the source and the drag info.
			if (action == MotionEvent.ACTION_DOWN) {
				DragSource dragSource = (DragSource) v;

				// Set the source object for the drag-and-drop operation and
				// start the drag
				mDragController.startDrag(v, (DragSource) v, dragSource, DragController.DRAG_ACTION_COPY);
				isHandled = true;
			}

		}
		return isHandled;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so the button change runs as a
	 * later message on that thread, not inside the drag callback.
	 */
	public void onCardDragged(CardView cardView) {

		// Update the drawButton to be saying 'done'
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				showDrawButtonAsDone();
			}
		});

	}

	// ----------------
	// Public methods
	// ----------------
	public Hand getHand() {
		// A card drawn but not yet placed in a row still counts as part of the hand.
		Hand hand = super.getHand();

		// If there is a card left in the card view, then add it to the hand as
		// unassigned
		Card drawCard = card.getValue();
		if (drawCard != null) {
			hand.getUnassignedCards().add(drawCard);
		}
		return hand;
	}

	/**
	 * Will get the current state of the hand that is arranged on this game
	 * section layout. Then it will set the hand again.
	 */
	public Hand commitCurrentHand() {
		// Re-renders the hand read from the views, so the rows and the drawn-card view agree with
		// the returned Hand.
		Hand myCurrentHand = getHand();
		setHand(myCurrentHand);
		return myCurrentHand;
	}

	public void setMagnifierListener(MagnifierListener magnifierListener) {
		// Passing null stops magnifier notifications, but touches on the magnifier are still
		// consumed.
		this.magnifierListener = magnifierListener;
	}
}
