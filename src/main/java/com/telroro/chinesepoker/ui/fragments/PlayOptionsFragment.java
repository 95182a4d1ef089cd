/*
 * Shows two buttons that start online play: quick match asks the server for a match using the
 * stored criss-cross setting behind the host's wait screen, and the online button resets the game
 * state, marks it online and opens the variation setup screen. The host activity must be a
 * BaseInternetActivity that also implements IEventListener, because the click handler casts it to
 * both.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BaseInternetActivity;
import com.telroro.chinesepoker.ui.GameCreatorVariationsActivity;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import sfs2x.client.core.IEventListener;

public class PlayOptionsFragment extends SherlockFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play_options, container, false);
		view.findViewById(R.id.btn_quick_match).setOnClickListener(this);
		view.findViewById(R.id.btn_online).setOnClickListener(this);
		return view;
	}

	@Override
	public synchronized void onClick(View view) {
		// The tapped button stops taking clicks while the handler runs and takes them again when
		// it returns, since both branches only start work that goes on afterwards.
		view.setClickable(false);
		switch (view.getId()) {
		case R.id.btn_quick_match:
			FlurryAnalytics.logFlurryEvent("Quick Match Tapped");
			boolean isCrissCross = SystemPreferencesHelper.getPreferenceBool(getActivity(), getString(R.key.preferences_criss_cross));
			((BaseInternetActivity) getActivity()).setWaitScreen(true);
			SFSManager.getInstance((IEventListener) getActivity()).quickSearchMatch(isCrissCross);
			break;
		case R.id.btn_online:
			FlurryAnalytics.logFlurryEvent("Online Game Tapped");
			// The game state is cleared before the online flag is set, so the flag is set on the
			// instance getInstance returns after the reset.
			GameManager.clearInstance();
			GameManager.getInstance().game.isOnline = true;
			// The is_online_game extra tells the opened screen the game is online, alongside the
			// flag set on the game itself.
			startActivity(new Intent(getActivity(), GameCreatorVariationsActivity.class).putExtra("is_online_game", true));
			break;
		}
		view.setClickable(true);
	}
}
