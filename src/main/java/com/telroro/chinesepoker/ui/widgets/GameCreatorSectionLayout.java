/*
 * Inflates the game_creator_section layout into itself and positions it from the sectionPosition
 * attribute. The player name aligns to the top or bottom of the parent, the buttons sit relative
 * to the name, and a horizontal margin of half the centre dragon size is set on one side.
 * setPlayer switches between an empty section and a filled one.
 */
package com.telroro.chinesepoker.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Player;

public class GameCreatorSectionLayout extends RelativeLayout {

	private TextView playerName;

	public GameCreatorSectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameSectionLayout);
		// Position 0 is the default; its alignment rules and isLeft flag control the placement
		// below.
		GameSectionLayoutPosition layoutPos = GameSectionLayoutPosition
				.getLayoutPositionFromId(a.getInt(R.styleable.GameSectionLayout_sectionPosition, 0));
		a.recycle();

		LayoutInflater.from(context).inflate(R.layout.game_creator_section, this);

		playerName = (TextView) findViewById(R.id.player_name);
		View buttonsLayout = findViewById(R.id.buttons_layout);

		RelativeLayout.LayoutParams playerNameParams = (LayoutParams) playerName.getLayoutParams();

		playerNameParams.addRule(layoutPos.verticalParentAlignment);

		// Half the centre dragon size, applied to one horizontal side of the buttons.
		int margin = (int) (context.getResources().getDimension(R.dimen.center_dragon_size) / 2);

		RelativeLayout.LayoutParams buttonsLayoutParams = (LayoutParams) buttonsLayout
				.getLayoutParams();

		buttonsLayoutParams.addRule(layoutPos.verticalRelativePosition, R.id.player_name);
		// Left-hand sections get this margin on the right, all others on the left.
		buttonsLayoutParams.leftMargin = layoutPos.isLeft ? 0 : margin;
		buttonsLayoutParams.rightMargin = layoutPos.isLeft ? margin : 0;
	}

	public void setPlayer(Player player) {
		// With no player the name is cleared, only the add button is kept and the whole section is
		// set to GONE.
		if (player == null) {
			playerName.setText("");

			findViewById(R.id.btn_add_player).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_remove_player).setVisibility(View.GONE);

			setVisibility(View.GONE);
		}
		else {
			// With a player, only the remove button is shown and the section becomes visible.
			playerName.setText(player.name);

			findViewById(R.id.btn_add_player).setVisibility(View.GONE);
			findViewById(R.id.btn_remove_player).setVisibility(View.VISIBLE);

			setVisibility(View.VISIBLE);
		}
	}
}
