/*
 * Shows the chat messages of the last joined room as a transcript anchored to the bottom. Each
 * resume asks SFSManager for the room's messages, passing the last message id held in
 * GameManager's chat room. createListAdapter then rebuilds the list from that chat room's messages
 * and hides the wait screen, so it must run after onCreateView has set mListView.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.ChatAdapter;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.ChatActivity;

public class ChatListFragment extends SherlockListFragment {

	protected ListView mListView;

	protected ChatAdapter chatAdapter;

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_list_with_wait_screen, container, false);

		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDivider(null);
		// Always-scroll transcript mode together with stacking from the bottom keeps the newest
		// message in sight as rows are added.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mListView.setStackFromBottom(true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The host must be a ChatActivity, or this cast fails.
		ChatActivity ca = (ChatActivity) getActivity();

		SFSManager.getInstance(ca).retrieveChatMessagesForRoom(
				SFSManager.getLastJoinedRoom(),
				GameManager.getInstance().chatRoom.lastMessageId);
	}

	public void createListAdapter() {
		setWaitScreen(false);

		chatAdapter = new ChatAdapter(getActivity(), GameManager.getInstance().chatRoom.getMessages());

		mListView.setAdapter(chatAdapter);
	}

	/**
	 * Does nothing when the view is null, before creation or after destruction; true shows the
	 * wait screen and hides the list, false does the reverse.
	 */
	void setWaitScreen(boolean set) {
		View rootView = getView();
		if (rootView != null) {
			rootView.findViewById(R.id.main_screen).setVisibility(
					set ? View.GONE : View.VISIBLE);
			rootView.findViewById(R.id.wait_screen).setVisibility(
					set ? View.VISIBLE : View.GONE);
		}
	}

}
