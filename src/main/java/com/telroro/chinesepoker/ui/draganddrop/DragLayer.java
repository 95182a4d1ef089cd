package com.telroro.chinesepoker.ui.draganddrop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that drags happen in. While its DragController drags, it takes the touches
 * from its children and passes them to the controller, and it draws the dragged image over them.
 * The drop targets are its DropTarget descendants.
 */
public class DragLayer extends RelativeLayout {

	private DragController mDragController;

	private DragView mDragView;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (mDragView != null) {
			canvas.save();
			canvas.translate(mDragView.getLeft(), mDragView.getTop());
			mDragView.draw(canvas);
			canvas.restore();
		}
	}

	void setDragView(DragView dragView) {
		mDragView = dragView;
		invalidate();
	}

	List<DropTarget> findDropTargets() {
		List<DropTarget> targets = new ArrayList<DropTarget>();
		addDropTargets(this, targets);

		return targets;
	}

	private static void addDropTargets(ViewGroup group, List<DropTarget> targets) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);

			if (child instanceof DropTarget) {
				targets.add((DropTarget) child);
			}

			if (child instanceof ViewGroup) {
				addDropTargets((ViewGroup) child, targets);
			}
		}
	}
}
