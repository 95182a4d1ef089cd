package com.telroro.chinesepoker.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * An animation listener that knows the animated view and whether its animation is the last of a
 * series. Subclasses override only the callbacks they need.
 */
public class GameAnimationListener implements Animation.AnimationListener {

	protected View view;
	protected boolean isLastAnimation;

	public GameAnimationListener(View view, boolean isLastAnimation) {
		this.view = view;
		this.isLastAnimation = isLastAnimation;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
