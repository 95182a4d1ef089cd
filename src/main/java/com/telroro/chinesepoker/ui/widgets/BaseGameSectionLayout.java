/*
 * Abstract drag layer that shows one player's seat: three card rows, a name and a misset/surrender
 * button. setStateData reads the game's last round for a seat, stores the game and the seat, then
 * applies the player's name, the swap flag, the activity state and the hand. Each change of state
 * or hand calls the subclass's reloadActivityState so it can update its views.
 * setNextActivityState moves the seat through a fixed cycle of states. getHand reads back whatever
 * the card rows currently hold.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.ui.draganddrop.DragController;
import com.telroro.chinesepoker.ui.draganddrop.DragLayer;
import com.telroro.chinesepoker.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseGameSectionLayout extends DragLayer {

	/**
	 * Constant order matters: setStateData turns the integer states of players into constants with
	 * values()[state], so a state outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public enum GameSectionLayoutState implements Serializable {
		GameSectionLayoutStateNone,
		GameSectionLayoutStateDeal,
		GameSectionLayoutStateChooseSwapCards,
		GameSectionLayoutStateSetCards,
		GameSectionLayoutStateDrawCard,
		GameSectionLayoutStateDone,
		GameSectionLayoutStateWaitingOnRemotePlayer,
	}	
	
	protected int playerPosition;
	
	protected boolean isSurrendered;
	protected boolean isRevealed;
	protected boolean hasLeft;
	/**
	 * True unless the dealer's state is Deal.
	 */
	protected boolean shouldShowFakeDealtCards;
	
	protected TextView playerName;
	protected Button missetButton;

	protected View cardsContainerLayout;

	protected Game game;

		
	protected CardRow topCardRow;
	protected CardRow middleCardRow;
	protected CardRow bottomCardRow;
	
	protected DragController mDragController;
	
	/**
	 * Also true whenever the rules pass zero cards (see setSwapHasBeenExecuted); decides whether
	 * None leads to choosing swap cards or to setting cards.
	 */
	protected boolean swapHasBeenExecuted;
	
	protected GameSectionLayoutState activityState;

	public BaseGameSectionLayout(Context context, AttributeSet attrs, int resource) {
		super(context, attrs);
		this.initSubViews(context, attrs, resource);
	}
	
	protected void initSubViews(Context context, AttributeSet attrs, int resource)
	{
		// Inflated with this view as root, so the findViewById calls below find the inflated
		// children. Card rows start out not draggable, and the state starts at None.
		LayoutInflater.from(context).inflate(resource, this);
		this.mDragController = new DragController(context); 
	    setDragController(this.mDragController);
		
        this.topCardRow = (CardRow) this.findViewById(R.id.top_hand);
        this.middleCardRow = (CardRow) this.findViewById(R.id.middle_hand);
        this.bottomCardRow = (CardRow) this.findViewById(R.id.bottom_hand);
		
		this.topCardRow.setDraggable(false);
		this.middleCardRow.setDraggable(false);
		this.bottomCardRow.setDraggable(false);
		this.playerName = (TextView) this.findViewById(R.id.player_name);
		this.missetButton = (Button) this.findViewById(R.id.misset_surrender_button);
		
        this.cardsContainerLayout = findViewById(R.id.cards_table_layout);
		
		this.activityState = GameSectionLayoutState.GameSectionLayoutStateNone;
	}
	
	public RelativeLayout.LayoutParams getLayoutParams(View v) {
		return (RelativeLayout.LayoutParams) v.getLayoutParams();
	}
	
	public abstract void reloadActivityState();
	
	public void setStateData(Game game, int playerPosition) {
		Round currentRound = game.getLastRound();
		
		
		// Invalid seats return without changing anything; for example, with 4 players but only 3
		// hands in the round, position 3 is ignored.
		if (game.getPlayers() == null || playerPosition >= game.getPlayers().size() || playerPosition >= currentRound.getHands().size()) {
			return;
		}
		
		Player player = game.getPlayers().get(playerPosition);
		Player dealer = game.getPlayers().get(currentRound.dealerPosition);
		Hand hand = currentRound.getHandForPlayer(playerPosition);
		
		// Stored before setGameData, which reads this.game and this.playerPosition.
		this.game = game;
		this.playerPosition = playerPosition;

		
		this.shouldShowFakeDealtCards = GameSectionLayoutState.values()[dealer.state] != GameSectionLayoutState.GameSectionLayoutStateDeal;
		
		this.setGameData(player, currentRound, hand);
		
		// setActivityState and setHand each call reloadActivityState, so it runs twice; the second
		// run sees the hand's surrender and reveal flags.
		this.setActivityState(GameSectionLayoutState.values()[player.state]);
		this.setHand(hand);
	}
	
	protected void setGameData(Player player, Round currentRound, Hand hand) {
		this.hasLeft = hand.hasLeft();
		// Only seat 0 in an online game gets an underlined name.
		this.playerName.setText(this.playerPosition == 0 & this.game.isOnline ? Utils.getUnderlinedString(player.name) : player.name);
		this.setSwapHasBeenExecuted(currentRound.swapExecuted);
	}
	
	public void setHand(Hand hand) {
        this.isSurrendered = hand.isSurrendered;
        this.isRevealed = hand.isRevealed;

		this.topCardRow.setCardList(hand.getTopCards());
		this.middleCardRow.setCardList(hand.getMiddleCards());
		this.bottomCardRow.setCardList(hand.getBottomCards());
		
		this.reloadActivityState();
	}
	
	
	public GameSectionLayoutState getActivityState() {
		return activityState;
	}

	public void setActivityState(GameSectionLayoutState activityState) {
		this.activityState = activityState;
		this.reloadActivityState();
	}
	
	/**
	 * Deal goes to None; None goes to SetCards if the swap is done, or else to ChooseSwapCards;
	 * ChooseSwapCards marks the swap done and returns to None; SetCards, DrawCard and Done go to
	 * WaitingOnRemotePlayer, which goes to DrawCard. Without a swap: None, ChooseSwapCards, None,
	 * SetCards, Waiting, DrawCard, Waiting.
	 */
	public void setNextActivityState() {
		switch (this.activityState) {
		case GameSectionLayoutStateDeal:
			this.activityState = GameSectionLayoutState.GameSectionLayoutStateNone;
			break;
		case GameSectionLayoutStateNone:
			this.activityState = this.swapHasBeenExecuted ? GameSectionLayoutState.GameSectionLayoutStateSetCards : GameSectionLayoutState.GameSectionLayoutStateChooseSwapCards;
			break;
		case GameSectionLayoutStateChooseSwapCards:
			this.swapHasBeenExecuted = true;
			this.activityState = GameSectionLayoutState.GameSectionLayoutStateNone;
			break;
		case GameSectionLayoutStateSetCards:
		case GameSectionLayoutStateDrawCard:
		case GameSectionLayoutStateDone:
			this.activityState = GameSectionLayoutState.GameSectionLayoutStateWaitingOnRemotePlayer;
			break;
		case GameSectionLayoutStateWaitingOnRemotePlayer:
			this.activityState = GameSectionLayoutState.GameSectionLayoutStateDrawCard;
			break;
		default:
			break;
		}
		this.reloadActivityState();
	}
		
	public void showMissetSurrenderedButton(boolean isShowing) {
		this.showView(missetButton, isShowing);
	}
	
	/**
	 * Unlike the boolean overload, this one always shows the button and sets its label.
	 */
	public void showMissetSurrenderedButton(int stringResourceId) {
		missetButton.setVisibility(View.VISIBLE);
		missetButton.setText(stringResourceId);
	}
	
	public void setCardsFaceUp(boolean faceUp) {
		this.topCardRow.setCardsFaceUp(faceUp);
		this.middleCardRow.setCardsFaceUp(faceUp);
		this.bottomCardRow.setCardsFaceUp(faceUp);
	}
	
	public void showCardsContainerLayout(boolean isShowing) {
		this.showView(this.cardsContainerLayout, isShowing);
	}
	
	@SuppressLint("NewApi")
	public void showFakeDealtCards(boolean isShowing) {				
        View dealtCards = this.findViewById(R.id.dealt_cards);
		if (dealtCards != null) {
        	boolean wasShowing = dealtCards.getVisibility() == View.VISIBLE;
        	this.showView(dealtCards, isShowing);
	        // The pile is given a new random rotation only when it goes from hidden to shown, so
	        // repeated show calls do not spin it again; setRotation needs Honeycomb or later.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB & !wasShowing & isShowing) {
	        	dealtCards.setRotation((float) (Math.random() * 360));
	        }
		}
	}
	
	public void showView(View v, boolean isShowing) {
		// INVISIBLE keeps the view's layout space, so hiding does not shift neighbouring views.
		v.setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
	}
	
	public Hand getHand() {
		// Builds a new Hand from the rows' current lists each time, with no unassigned cards.
		Hand h = new Hand();
		
		h.setTopCards(this.topCardRow.getCardList());
		h.setMiddleCards(this.middleCardRow.getCardList());
		h.setBottomCards(this.bottomCardRow.getCardList());
		h.setUnassignedCards(new ArrayList<>());
        h.isSurrendered = this.isSurrendered;
        h.isRevealed = this.isRevealed;
		
		return h;
	}
	
	public void setSwapHasBeenExecuted(boolean swapHasBeenExecuted) {
		// Zero passed cards in the rules counts as a finished swap whatever the argument; for
		// example, numberOfPassedCards 0 with false gives true. Without a game or rule
		// configuration, the argument alone decides.
		this.swapHasBeenExecuted = (this.game != null && this.game.ruleConfiguration != null && this.game.ruleConfiguration.numberOfPassedCards == 0) | swapHasBeenExecuted;
	}

    public void setSurrendered (boolean isSurrender) {
    	this.isSurrendered = isSurrender;
    }

}
