package com.telroro.chinesepoker.ui.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The floating image of the dragged view. It is not added to the view tree: the DragLayer draws
 * it over its children at the place {@link #move} gives, in the layer's coordinates.
 */
public class DragView extends View {

	private final Bitmap mBitmap;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	/**
	 * Puts the image's top left corner at (left, top) of the drag layer.
	 */
	public void move(int left, int top) {
		layout(left, top, left + mBitmap.getWidth(), top + mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
}
