/*
 * An ImageView that shows one Card and can be dragged. setValue and setFaceUp both go through
 * updateImage, which looks up a drawable by a name built from the card, the four-colour deck
 * preference and the face-up flag. When the card is flagged as last played and the preference
 * allows it, the card is tinted and its background highlighted. A drag is allowed only while the
 * card is draggable and has an image. A successful drop clears the image and notifies the
 * CardViewDragListener, so the owning row or layout can update its card list. A one-shot layout
 * listener sets the margins and a width that follows the height.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.ui.draganddrop.DragController;
import com.telroro.chinesepoker.ui.draganddrop.DragSource;

/**
 * An custom ImageView displaying a single poker card and is draggable 
 * 
 * 
 */
public class CardView extends ImageView implements DragSource {

	public interface CardViewDragListener {

		public void onCardDragged(CardView cardView);
	}

	/**
	 * Built from three parts: an optional style prefix, the card's value as a decimal integer and
	 * its type identifier as a single character.
	 */
	private static final String CARD_DRAWABLE_URI = "drawable/card_%s%d%c";

	private Card value;
	private boolean mIsDraggable = true;
	private CardViewDragListener cardViewDragListener;

	/**
	 * When false, every non-null card shows the common card back.
	 */
	private boolean showCardFaceUp = true;

	public CardView(Context context) {
		super(context);

		init();
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		setBackgroundResource(R.drawable.card_background);
		setScaleType(ScaleType.FIT_XY);

		int padding = (int) getResources().getDimension(R.dimen.card_padding);
		setPadding(padding, padding, padding, padding);

		// Sizing waits for the first layout pass, because getHeight is 0 before it.
		ViewTreeObserver observer = getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ViewGroup.LayoutParams lp = getLayoutParams();
				// Margins are set only when the parent is a LinearLayout; the width below is
				// always set.
				if (lp instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;

					int margin = (int) getResources().getDimension(R.dimen.card_margin);

					llp.topMargin = margin;
					llp.leftMargin = margin;
					llp.rightMargin = margin;
					llp.bottomMargin = margin;
				}

				// Gives the width from the height and the ratio, e.g. a height of 100 with a ratio
				// of 0.7 gives a width of 70.
				lp.width = Math.round(getHeight() * getWidthAccorddingToHeight());

				// Removing the listener makes it run once; later sizing goes through setHeight.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		};
		observer.addOnGlobalLayoutListener(listener);
	}

	@Override
	public boolean allowDrag() {
		// Both conditions are always evaluated; an empty card can never start a drag.
		return mIsDraggable & !isEmpty();
	}

	boolean isEmpty() {
		// Emptiness is judged by the drawable, not the value, so a card cleared by onDropCompleted
		// counts as empty while its value is still set.
		return getDrawable() == null;
	}

	public void setDraggable(boolean isDraggable) {
		mIsDraggable = isDraggable;
	}

	@Override
	public void setDragController(DragController dragger) {
		// Do Nothing
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success) {
			// The image is cleared before the listener runs; the owner then removes the value from
			// its list.
			setImageDrawable(null);

			if (cardViewDragListener != null) {
				cardViewDragListener.onCardDragged(this);
			}
		}
	}

	public Card getValue() {
		return value;
	}

	public void setValue(Card value) {
		this.value = value;

		updateImage();
	}

	public void updateImage() {
		Drawable image = null;

		if (value != null) {
			// The name is looked up as a drawable resource in the app's package; a face-down card
			// skips the lookup and uses card_back.
			int resId = showCardFaceUp ? getResources().getIdentifier(
					String.format(CARD_DRAWABLE_URI, getCardsStyle(), value.value,
							value.type.identifier), null, getContext().getPackageName()) : R.drawable.card_back;

			image = getResources().getDrawable(resId);
		}

		setImageDrawable(image);

		int filterColor;

		// A highlight needs both the card's last-played flag and the preference, which defaults to
		// on.
		if ((value != null) && value.isLastCardPlayed && shouldHighlightLastCard()) {
			filterColor = getContext().getResources().getColor(
					R.color.abs__holo_blue_light_with_alpha);

			setBackgroundColor(getContext().getResources().getColor(
					com.actionbarsherlock.R.color.abs__holo_blue_light));
		}
		else {
			filterColor = getContext().getResources().getColor(android.R.color.transparent);

			setBackgroundResource(R.drawable.card_background);
		}

		// SRC_ATOP paints the filter colour over the image's own pixels; the transparent colour
		// leaves the card unchanged.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
		setColorFilter(colorFilter);
	}

	private boolean shouldHighlightLastCard() {
		Context context = getContext();

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getResources().getString(R.key.settings_highlight_last_card), true);
	}

	private String getCardsStyle() {
		Context context = getContext();

		// The four-colour deck is off by default, which leaves the name without a prefix.
		boolean fdc = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getResources().getString(R.key.settings_four_color_deck), false);

		return fdc ? "fdc_" : "";
	}

	public void setHeight(int desiredHeight) {
		// The view must already have layout params, so it can only be called after it has been
		// added to a parent.
		getLayoutParams().height = desiredHeight;
		getLayoutParams().width = Math.round(desiredHeight * getWidthAccorddingToHeight());
	}

	public float getWidthAccorddingToHeight() {
		// The ratio is kept as a string resource and parsed again on each call.
		return Float
				.valueOf(getResources().getString(R.floats.card_width_according_to_height));
	}

	public void setCardViewDragListener(CardViewDragListener listener) {
		cardViewDragListener = listener;
	}

	public void setFaceUp(boolean showCardFaceUp) {
		this.showCardFaceUp = showCardFaceUp;

		updateImage();
	}
}
