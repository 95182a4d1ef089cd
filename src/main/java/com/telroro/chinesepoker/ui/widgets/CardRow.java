/*
 * Shows a fixed row of card slots, filled from left to right from a list of Card values that is
 * kept in step with the slots. The constructor builds the CardView slots once, so slot i shows the
 * i-th card in the list and slots at index size or higher are empty. As a drop target it accepts a
 * card from another parent while a slot is free and puts it into the first empty slot. Drag enter
 * and exit tint that slot. When one of its own cards is dragged away, the value is removed and
 * every slot is rewritten, so the remaining cards close the gap.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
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
import java.util.List;

/**
 * A wrapper for multiple card views assembled as a row
 * 
 */
public class CardRow extends LinearLayout implements DropTarget, CardView.CardViewDragListener {
	private boolean isDraggable = true;
	private boolean acceptsDrop = true;

	private List<Card> cards;

	private OnTouchListener mTouchListener;

	public CardRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		// setting the desired layout -------------------------------------------------------------
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardRow);
		// Uses five slots when the layout XML gives no cardSlots value.
		int numberOfCards = a.getInt(R.styleable.CardRow_cardSlots, 5);
		a.recycle();

		for (int i = 0; i < numberOfCards; i++) {
			CardView card = new CardView(context);
			// The width of 1 is only a starting value: each CardView's one-shot layout listener
			// replaces it with its height times the card ratio.
			card.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
			addView(card);
		}
		
		// Starts empty, so every slot is empty and hasSpace stays true until the list is as long
		// as the child count.
		cards = new ArrayList<Card>();
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		CardView card = (CardView) source;

		// The slot is found before the value is added, so the card lands at index cards.size().
		// With 2 cards, slot 2 is filled and the size becomes 3. getFirstEmptyCard gives null on a
		// full row, and acceptDrop checks hasSpace for that case.
		getFirstEmptyCard().setValue(card.getValue());
		
		cards.add(card.getValue());
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo)) {
			// Tints the slot the card would land in; onDragExit applies the same test before
			// restoring the normal background.
			getFirstEmptyCard().setBackgroundResource(R.drawable.card_background_accepts_drop);
		}
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Do Nothing
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo)) {
			getFirstEmptyCard().setBackgroundResource(R.drawable.card_background);
		}
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// The non-short-circuit & evaluates all three tests. It refuses a card whose parent is
		// this row, a full row, or a row with acceptsDrop turned off.
		return !this.equals(((View) source).getParent()) & hasSpace() & acceptsDrop;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {

		return null;
	}

	public boolean hasSpace() {
		return cards.size() < getChildCount();
	}

	public CardView getFirstEmptyCard() {
		if (hasSpace()) {
			// The first empty slot is the one just past the filled ones, e.g. child 3 when 3 of 5
			// slots are filled.
			return (CardView) getChildAt(cards.size());
		}

		return null;
	}

	@Override
	public void onCardDragged(CardView cardView) {
		// Removes the first card equal to the dragged value, then rewrites the slots so the later
		// cards move one slot left.
		cards.remove(cardView.getValue());
		
		setCardList(getCardList());
	}
	
	public void setCardList(List<Card> cards) {
		// The list is cleared before the argument is read, so the argument must not be this.cards
		// itself; onCardDragged passes the copy from getCardList for that reason.
		this.cards.clear();
		
		for (int i = 0; i < getChildCount(); i++) {
			CardView card = (CardView) getChildAt(i);
			
			// Cards beyond the number of slots are neither shown nor stored, e.g. 7 cards in 5
			// slots keep only the first 5.
			if (i < cards.size()) {
				card.setValue(cards.get(i));
				card.setDraggable(isDraggable);
				this.cards.add(cards.get(i));
			}
			else {
				// An empty slot still cannot start a drag, because CardView.allowDrag also needs a
				// drawable.
				card.setDraggable(true);
				card.setValue(null);
			}
			
			// Listeners are attached on every rewrite, so setCardsTouchListener must be called
			// before setCardList to reach the slots.
			card.setOnTouchListener(mTouchListener);
			card.setCardViewDragListener(this);
		}
	}
	
	public void setDraggable(boolean isDraggable) {
		// Only applied to the slots by the next setCardList.
		this.isDraggable = isDraggable;
	}
	
	public void setAcceptsDrop(boolean acceptsDrop) {
		this.acceptsDrop = acceptsDrop;
	}
	
	public List<Card> getCardList() {
		// Returns a copy, so callers can change it without touching the row's own list.
		return new ArrayList<Card>(cards);
	}

	public void setCardsTouchListener(OnTouchListener touchListener) {
		this.mTouchListener = touchListener;
	}

	public void setCardsFaceUp(boolean showCardsFaceUp) {
		for (int i = 0; i < getChildCount(); i++) {
			CardView card = (CardView) getChildAt(i);
			card.setFaceUp(showCardsFaceUp);
		}
	}
}
