package com.telroro.chinesepoker.ui.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Drags a view's image across its DragLayer and drops it on the DropTarget under the finger.
 * Every position it handles is in the drag layer's coordinates: the touch events the layer passes
 * on, and the views' places worked out from getLocationOnScreen.
 */
public class DragController {

	/**
	 * The dragged view stays where it is while its image follows the finger.
	 */
	public static final int DRAG_ACTION_COPY = 1;

	private final Context mContext;

	private DragLayer mDragLayer;

	private List<DropTarget> mDropTargets;

	private final int[] mLayerLocation = new int[2];
	private final int[] mCoordinatesTemp = new int[2];

	private boolean mDragging;

	private int mMotionDownX;
	private int mMotionDownY;

	// Where the finger is inside the dragged view
	private int mTouchOffsetX;
	private int mTouchOffsetY;

	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;

	private DropTarget mLastDropTarget;

	public DragController(Context context) {
		mContext = context;
	}

	/**
	 * Sets the layer the drags happen in: it passes its touches here, holds the drop targets and
	 * draws the dragged image.
	 */
	public void setDragListener(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	/**
	 * Starts dragging v from the point where the last ACTION_DOWN reached the layer, unless the
	 * source refuses. Only {@link #DRAG_ACTION_COPY} exists.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (!source.allowDrag()) {
			return;
		}

		getLocationInLayer(v, mCoordinatesTemp);
		mTouchOffsetX = mMotionDownX - mCoordinatesTemp[0];
		mTouchOffsetY = mMotionDownY - mCoordinatesTemp[1];

		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));

		mDragging = true;
		mDragSource = source;
		mDragInfo = dragInfo;
		mDropTargets = mDragLayer.findDropTargets();
		mDragView = new DragView(mContext, bitmap);
		mDragLayer.setDragView(mDragView);

		// Keeps scrolling parents from taking the gesture over
		if (mDragLayer.getParent() != null) {
			mDragLayer.getParent().requestDisallowInterceptTouchEvent(true);
		}

		dragTo(mMotionDownX, mMotionDownY);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMotionDownX = (int) ev.getX();
			mMotionDownY = (int) ev.getY();

			return false;
		}

		// An event the layer intercepts is not passed to its onTouchEvent, so it is handled here.
		return onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			dragTo(x, y);
			drop(x, y);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}

		return true;
	}

	private void dragTo(int x, int y) {
		mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
		mDragLayer.invalidate();

		DropTarget target = findDropTarget(x, y);

		if (target != mLastDropTarget) {
			if (mLastDropTarget != null) {
				toTarget(mLastDropTarget, x, y);
				mLastDropTarget.onDragExit(mDragSource, mCoordinatesTemp[0], mCoordinatesTemp[1],
						mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}

			if (target != null) {
				toTarget(target, x, y);
				target.onDragEnter(mDragSource, mCoordinatesTemp[0], mCoordinatesTemp[1],
						mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}

			mLastDropTarget = target;
		}
		else if (target != null) {
			toTarget(target, x, y);
			target.onDragOver(mDragSource, mCoordinatesTemp[0], mCoordinatesTemp[1],
					mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
		}
	}

	/**
	 * Drops on the target that the last dragTo found at (x, y), if any.
	 */
	private void drop(int x, int y) {
		DropTarget target = mLastDropTarget;

		if (target == null) {
			return;
		}

		mLastDropTarget = null;

		toTarget(target, x, y);
		int targetX = mCoordinatesTemp[0];
		int targetY = mCoordinatesTemp[1];

		target.onDragExit(mDragSource, targetX, targetY, mTouchOffsetX, mTouchOffsetY, mDragView,
				mDragInfo);

		boolean accepted = target.acceptDrop(mDragSource, targetX, targetY, mTouchOffsetX,
				mTouchOffsetY, mDragView, mDragInfo);

		if (accepted) {
			target.onDrop(mDragSource, targetX, targetY, mTouchOffsetX, mTouchOffsetY, mDragView,
					mDragInfo);
		}

		mDragSource.onDropCompleted((View) target, accepted);
	}

	private void endDrag() {
		// A cancelled drag leaves the target it was over
		if (mLastDropTarget != null) {
			mLastDropTarget.onDragExit(mDragSource, -1, -1, mTouchOffsetX, mTouchOffsetY,
					mDragView, mDragInfo);
		}

		mDragging = false;
		mLastDropTarget = null;
		mDropTargets = null;
		mDragSource = null;
		mDragInfo = null;
		mDragView = null;
		mDragLayer.setDragView(null);
	}

	/**
	 * The topmost shown drop target under (x, y), or null.
	 */
	private DropTarget findDropTarget(int x, int y) {
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			View view = (View) target;

			if (view.isShown()) {
				toTarget(target, x, y);

				if (mCoordinatesTemp[0] >= 0 && mCoordinatesTemp[0] < view.getWidth()
						&& mCoordinatesTemp[1] >= 0 && mCoordinatesTemp[1] < view.getHeight()) {
					return target;
				}
			}
		}

		return null;
	}

	/**
	 * Puts (x, y) relative to the target's top left corner into mCoordinatesTemp.
	 */
	private void toTarget(DropTarget target, int x, int y) {
		getLocationInLayer((View) target, mCoordinatesTemp);
		mCoordinatesTemp[0] = x - mCoordinatesTemp[0];
		mCoordinatesTemp[1] = y - mCoordinatesTemp[1];
	}

	private void getLocationInLayer(View v, int[] location) {
		mDragLayer.getLocationOnScreen(mLayerLocation);
		v.getLocationOnScreen(location);
		location[0] -= mLayerLocation[0];
		location[1] -= mLayerLocation[1];
	}
}
