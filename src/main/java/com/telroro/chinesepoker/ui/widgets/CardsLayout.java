/*
 * Shows a row of any length, creating one CardView for each Card in a parallel list. setCardList
 * removes and rebuilds all views, addCard appends one, and a card dragged away removes both its
 * view and its value. After each of these, CardsLayoutListener gets the new count and
 * resizeChildren gives every card the same height so the row fits the width. As a drop target it
 * takes cards from other parents up to maxNumberOfCards and appends them at the end.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.ui.draganddrop.DragSource;
import com.telroro.chinesepoker.ui.draganddrop.DragView;
import com.telroro.chinesepoker.ui.draganddrop.DropTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A wrapper for multiple card views assembled as a row
 * 
 */
public class CardsLayout extends LinearLayout
		implements CardView.CardViewDragListener, DropTarget {

	public interface CardsLayoutListener {

		public void cardsNumberHasChanged(int cardsNumber);
	}

	private OnTouchListener mTouchListener;

	private CardsLayoutListener cardsLayoutListener;

	private List<Card> cards;

	/**
	 * With no call to setMaxNumberOfCards, the card count is not limited.
	 */
	private int maxNumberOfCards = Integer.MAX_VALUE;

	public CardsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		cards = new ArrayList<Card>();
	}

	protected void resizeChildren() {
		if (getChildCount() > 0) {
			// Deducting big chip width (in case there is one in layout) to prevent cards
			// extending from it
			int margin = ((int) getResources().getDimension(R.dimen.card_margin) * 2)
					+ (int) getResources().getDimension(R.dimen.big_chip_size);

			// The width left after the margins is shared equally, e.g. (1000 - 100) / 5 gives 180
			// per card.
			int desiredWidth = (getWidth() - margin) / getChildCount();

			// The height comes from the first card's ratio and is capped at the layout's own
			// height, e.g. 180 / 0.7 gives about 257.
			int desiredHeight = Math.min(getHeight(), Math.round(desiredWidth
					/ ((CardView) getChildAt(0)).getWidthAccorddingToHeight()));

			for (int i = 0; i < getChildCount(); i++) {
				CardView v = (CardView) getChildAt(i);

				v.setHeight(desiredHeight);
			}
		}
	}

	@Override
	public void onCardDragged(CardView cardView) {
		// The view and the first equal value are removed together, so the list stays in step with
		// the children.
		removeView(cardView);

		cards.remove(cardView.getValue());

		if (cardsLayoutListener != null) {
			cardsLayoutListener.cardsNumberHasChanged(cards.size());
		}

		resizeChildren();
	}

	/**
	 * The owner is set as drag listener, so a drag away calls back onCardDragged. The margins are
	 * set after addView, because addView gives the new card its LinearLayout params.
	 */
	protected void addCard(Card value, OnTouchListener touchHandler) {
		CardView newCard = new CardView(getContext());
		newCard.setOnTouchListener(touchHandler);
		newCard.setCardViewDragListener(this);

		newCard.setValue(value);

		addView(newCard);
		cards.add(value);

		// Getting the default margin from the xml file
		LinearLayout.LayoutParams newlp = (LinearLayout.LayoutParams) newCard.getLayoutParams();

		int margin = (int) getResources().getDimension(R.dimen.card_margin);
		newlp.rightMargin = margin;
		newlp.leftMargin = margin;
		newlp.topMargin = margin;
		newlp.bottomMargin = margin;
	}

	public void setCardList(List<Card> hand) {
		// Clears the list before reading hand, so hand must not be this.cards; sortCards passes a
		// copy for that reason.
		removeAllViews();
		cards.clear();

		for (Card card : hand) {
			addCard(card, mTouchListener);
		}

		if (cardsLayoutListener != null) {
			cardsLayoutListener.cardsNumberHasChanged(cards.size());
		}

		resizeChildren();
	}

	public List<Card> getCardList() {
		return new ArrayList<Card>(cards);
	}

	public void sortCards(Comparator<Card> comparator) {
		// Sorts the values in place, then rebuilds every view in the new order.
		Collections.sort(cards, comparator);

		setCardList(getCardList());
	}

	public void setCardsTouchListener(OnTouchListener touchListener) {
		this.mTouchListener = touchListener;
	}

	public OnTouchListener getCardsTouchListener() {
		return mTouchListener;
	}

	public void setCardsLayoutListener(CardsLayoutListener listener) {
		cardsLayoutListener = listener;
	}

	public CardsLayoutListener getCardsLayoutListener() {
		return cardsLayoutListener;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {

		CardView card = (CardView) source;

		// The dropped card is appended at the end, unsorted; its size is fixed only by
		// resizeChildren below.
		addCard(card.getValue(), getCardsTouchListener());

		if (getCardsLayoutListener() != null) {
			getCardsLayoutListener().cardsNumberHasChanged(getCardList().size());
		}

		resizeChildren();
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Do Nothing
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Do nothing
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Do Nothing
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Both tests always run: a drop is refused once the limit is reached or when the card
		// already belongs to this layout.
		return (cards.size() < maxNumberOfCards) & !this.equals(((View) source).getParent());
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle) {

		return null;
	}

	public void setMaxNumberOfCards(int numberOfPassedCards) {
		maxNumberOfCards = numberOfPassedCards;
	}
}
