package com.telroro.chinesepoker.ui.draganddrop;

import android.graphics.Rect;

/**
 * Interface for a view that can take a dragged item. The DragController finds these views among
 * the descendants of its DragLayer. x and y are relative to the target's top left corner, the
 * offsets are those of the touch point inside the dragged view.
 */
public interface DropTarget {

	/**
	 * Handles a drop that {@link #acceptDrop} has accepted.
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo);

	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Also sent just before a drop.
	 */
	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Asked before every drop.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Where the dropped item would land, or null.
	 */
	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle);
}
