package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Hand;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.draganddrop.DragController;
import com.telroro.chinesepoker.ui.draganddrop.DragLayer;
import com.telroro.chinesepoker.ui.draganddrop.DragSource;
import com.telroro.chinesepoker.ui.widgets.CardRow;
import com.telroro.chinesepoker.ui.widgets.CardsLayout;

/**
 * Arranges the current player's hand. Set (request 0): every unassigned card goes into the top,
 * middle and bottom rows; RESULT_OK once all are placed, or result 1 to surrender where the rules
 * allow it. Pass (extra "is_pass", request 1): the cards to pass are dragged into the passed cards.
 * The hand in GameManager is written before the result is set.
 */
public class SetHandActivity extends BaseGameActivity implements View.OnTouchListener,
		CardsLayout.CardsLayoutListener {

	// GameActivity reads this result code as a surrender
	private static final int RESULT_SURRENDER = 1;

	private boolean isPass;
	private boolean isHandShown;
	private int numberOfPassedCards;

	private DragController dragController;

	private CardRow topCardRow;
	private CardRow middleCardRow;
	private CardRow bottomCardRow;
	private CardsLayout passedCardsLayout;
	private CardsLayout unassignedCardsLayout;
	private Button okButton;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_set_hand);

		isPass = getIntent().getBooleanExtra("is_pass", false);
		setTitle(isPass ? R.string.game_pass : R.string.game_set);

		DragLayer dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		dragController = new DragController(this);
		dragController.setDragListener(dragLayer);
		dragLayer.setDragController(dragController);

		topCardRow = (CardRow) findViewById(R.id.top_hand);
		middleCardRow = (CardRow) findViewById(R.id.middle_hand);
		bottomCardRow = (CardRow) findViewById(R.id.bottom_hand);
		passedCardsLayout = (CardsLayout) findViewById(R.id.passed_cards);
		unassignedCardsLayout = (CardsLayout) findViewById(R.id.unassigned_cards);
		okButton = (Button) findViewById(R.id.btn_set_hand_ok);

		topCardRow.setCardsTouchListener(this);
		middleCardRow.setCardsTouchListener(this);
		bottomCardRow.setCardsTouchListener(this);
		passedCardsLayout.setCardsTouchListener(this);
		unassignedCardsLayout.setCardsTouchListener(this);

		// Passing uses only the two card boxes; setting uses the rows and the unassigned cards.
		int rowsVisibility = isPass ? View.GONE : View.VISIBLE;
		topCardRow.setVisibility(rowsVisibility);
		middleCardRow.setVisibility(rowsVisibility);
		bottomCardRow.setVisibility(rowsVisibility);
		passedCardsLayout.setVisibility(isPass ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onGameManagerRestored() {
		if (isHandShown) {
			return;
		}
		isHandShown = true;

		// CardsLayout sizes its cards from its own width, so the cards are shown after the first
		// layout.
		final View rootView = findViewById(R.id.root_view);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						showHand();
					}
				});
	}

	private void showHand() {
		RuleConfiguration rules = getGameManager().game.ruleConfiguration;
		Hand hand = getHand();
		TextView hint = (TextView) findViewById(R.id.set_hand_hint);

		if (isPass) {
			numberOfPassedCards = rules.numberOfPassedCards;
			hint.setText(getString(R.string.set_hand_hint_pass, numberOfPassedCards));
			findViewById(R.id.btn_set_hand_surrender).setVisibility(View.GONE);

			passedCardsLayout.setMaxNumberOfCards(numberOfPassedCards);
			passedCardsLayout.setCardsLayoutListener(this);
			passedCardsLayout.setCardList(hand.getPassedCards());
		}
		else {
			hint.setText(R.string.set_hand_hint_set);
			findViewById(R.id.btn_set_hand_surrender).setVisibility(
					rules.surrenderAllowed ? View.VISIBLE : View.GONE);

			topCardRow.setCardList(hand.getTopCards());
			middleCardRow.setCardList(hand.getMiddleCards());
			bottomCardRow.setCardList(hand.getBottomCards());
			unassignedCardsLayout.setCardsLayoutListener(this);
		}

		unassignedCardsLayout.setCardList(hand.getUnassignedCards());
	}

	private Hand getHand() {
		return getGameManager().getPlayerHand(getGameManager().getLastRound().currentPlayer);
	}

	@Override
	public void cardsNumberHasChanged(int cardsNumber) {
		// Set: every card is placed. Pass: exactly the cards to pass are chosen.
		okButton.setEnabled(isPass ? cardsNumber == numberOfPassedCards : cardsNumber == 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every card view here is a drag source; empty row slots refuse the drag themselves.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragController.startDrag(v, (DragSource) v, v, DragController.DRAG_ACTION_COPY);
			return true;
		}

		return false;
	}

	public void onOkClick(View view) {
		Hand hand = getHand();

		if (isPass) {
			hand.setPassedCards(passedCardsLayout.getCardList());
		}
		else {
			hand.setTopCards(topCardRow.getCardList());
			hand.setMiddleCards(middleCardRow.getCardList());
			hand.setBottomCards(bottomCardRow.getCardList());
		}
		hand.setUnassignedCards(unassignedCardsLayout.getCardList());

		setResult(RESULT_OK);
		finish();
	}

	public void onSurrenderClick(View view) {
		setResult(RESULT_SURRENDER);
		finish();
	}
}
