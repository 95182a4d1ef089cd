/*
 * A TextView drawn as a poker chip that shows a signed integer. setValue shows the absolute value,
 * uses the sign to pick the text colour and the minus or plus background of the configured
 * ChipColor, and hides the chip at zero. A tap shows the hint text as a short Toast. The Toast is
 * static, shared by every chip, so a new tap cancels the one still showing.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telroro.chinesepoker.free.R;

/**
 * A custom view that displays a game chip.
 * 
 * 
 */

public class Chip extends TextView implements View.OnClickListener {

	/**
	 * Each colour pairs a negative and a positive background. The chipColor attribute is an index
	 * into values(), so the order of declaration matters.
	 */
	public enum ChipColor {

		Green(R.drawable.poker_chip_green_minus, R.drawable.poker_chip_green_plus),
		Black(R.drawable.poker_chip_black_minus, R.drawable.poker_chip_black_plus),
		Blue(R.drawable.poker_chip_blue_minus, R.drawable.poker_chip_blue_plus),
		Red(R.drawable.poker_chip_red_minus, R.drawable.poker_chip_red_plus);

		int negativeBackground;

		int positiveBackground;

		ChipColor(int negativeBackground, int positiveBackground) {
			this.negativeBackground = negativeBackground;
			this.positiveBackground = positiveBackground;
		}
	}

	protected int negativeTextColor;

	protected int positiveTextColor;

	private ChipColor color;

	private String hintText;

	private static Toast toast;

	public Chip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reading custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Chip);

		// The default 0 selects Green; the attribute must lie between 0 and 3.
		color = getChipColorFromId(a.getInt(R.styleable.Chip_chipColor, 0));

		hintText = a.getString(R.styleable.Chip_chipHint);
		a.recycle();

		// Shows the negative background until the first setValue call.
		setBackgroundResource(color.negativeBackground);

		Resources res = getResources();

		positiveTextColor = res.getColor(R.color.chip_positive);
		negativeTextColor = res.getColor(R.color.red);

		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		setShadowLayer(0.f, 0.f, 0.f, 0);
	}

	private ChipColor getChipColorFromId(int id) {
		return ChipColor.values()[id];
	}

	public void setValue(int value) {
		if (value == 0) {
			// INVISIBLE keeps the chip's space in the layout, so the views around it don't move.
			setVisibility(View.INVISIBLE);
		}
		else {
			setVisibility(View.VISIBLE);

			// For -15, the chip shows "15" in the red text colour on the minus background.
			setText(String.valueOf(Math.abs(value)));

			setTextColor(value < 0 ? negativeTextColor : positiveTextColor);

			setBackgroundResource(value < 0 ? color.negativeBackground : color.positiveBackground);
		}
	}

	@Override
	public void onClick(View v) {
		// A chip with no chipHint attribute ignores taps.
		if (hintText != null) {
			if (toast != null) {
				toast.cancel();
			}

			toast = Toast.makeText(getContext(), hintText, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
