/*
 * Maps each screen corner to the RelativeLayout rule constants and the draw-button drawable that
 * GameSectionLayout uses to mirror its sub-views. Each constant's constructor fills the vertical
 * fields from top or bottom and the horizontal fields from left or right. The "opposite" fields
 * hold the rule for the far side of the same axis.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.widget.RelativeLayout;

import com.telroro.chinesepoker.free.R;

/**
 * The screen corner of a GameSection. Determines the layout rules and the draw
 * button image used by that section.
 */
public enum GameSectionLayoutPosition {
	/**
	 * Declaration order matters: the sectionPosition attribute indexes it, so 0 is TopLeft and 3
	 * is BottomRight. Arguments are (isTop, isLeft).
	 */
	TopLeft(true, true), TopRight(true, false), BottomLeft(false, true), BottomRight(false, false);

	boolean isLeft;
	boolean isTop;
	int drawButtonRes;

	int verticalParentAlignment;
	int horizontalParentAlignment;
	int oppositeVerticalParentAlignment;
	int oppositeHorizontalParentAlignment;

	int verticalRelativePosition;
	int horizontalRelativePosition;
	int oppositeVerticalRelativePosition;
	int oppositeHorizontalRelativePosition;

	private GameSectionLayoutPosition(boolean isTop, boolean isLeft) {
		this.isTop = isTop;
		this.isLeft = isLeft;

		// Each branch calls one vertical and one horizontal initializer, so every rule field is
		// set for every constant.
		if (isTop & isLeft) {
			initializeLayoutParamsAsTop();
			initializeLayoutParamsAsLeft();
			drawButtonRes = R.drawable.btn_draw_top_left;
		} else if (isTop) {
			initializeLayoutParamsAsTop();
			initializeLayoutParamsAsRight();
			drawButtonRes = R.drawable.btn_draw_top_right;
		} else if (isLeft) {
			initializeLayoutParamsAsBottom();
			initializeLayoutParamsAsLeft();
			drawButtonRes = R.drawable.btn_draw_bottom_left;
		} else {
			initializeLayoutParamsAsBottom();
			initializeLayoutParamsAsRight();
			drawButtonRes = R.drawable.btn_draw_bottom_right;
		}

	}

	private void initializeLayoutParamsAsRight() {
		horizontalParentAlignment = RelativeLayout.ALIGN_PARENT_RIGHT;
		// A right corner places relative views LEFT_OF their anchors, so chains grow from the
		// right edge toward the center.
		horizontalRelativePosition = RelativeLayout.LEFT_OF;
		oppositeHorizontalParentAlignment = RelativeLayout.ALIGN_PARENT_LEFT;
		oppositeHorizontalRelativePosition = RelativeLayout.RIGHT_OF;
	}

	private void initializeLayoutParamsAsLeft() {
		horizontalParentAlignment = RelativeLayout.ALIGN_PARENT_LEFT;
		horizontalRelativePosition = RelativeLayout.RIGHT_OF;
		oppositeHorizontalParentAlignment = RelativeLayout.ALIGN_PARENT_RIGHT;
		oppositeHorizontalRelativePosition = RelativeLayout.LEFT_OF;
	}

	private void initializeLayoutParamsAsBottom() {
		verticalParentAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
		verticalRelativePosition = RelativeLayout.ABOVE;
		oppositeVerticalParentAlignment = RelativeLayout.ALIGN_PARENT_TOP;
		oppositeVerticalRelativePosition = RelativeLayout.BELOW;
	}

	private void initializeLayoutParamsAsTop() {
		verticalParentAlignment = RelativeLayout.ALIGN_PARENT_TOP;
		verticalRelativePosition = RelativeLayout.BELOW;
		oppositeVerticalParentAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
		oppositeVerticalRelativePosition = RelativeLayout.ABOVE;
	}

	public static GameSectionLayoutPosition getLayoutPositionFromId(int id) {
		// Indexes values() directly, so an id outside 0..3 throws ArrayIndexOutOfBoundsException.
		return GameSectionLayoutPosition.values()[id];
	}

}
