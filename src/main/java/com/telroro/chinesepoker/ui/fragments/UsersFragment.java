/*
 * Shows the player's buddy list, or the result of a server user search, and starts friend requests
 * from that result. onResume loads the buddy list through SFSManager. When no list exists yet, it
 * asks the server to build one, and the later "buddyListInit" event arrives in dispatch and calls
 * getBuddyList. dispatch also handles "extensionResponse" events: a "requestUserData" response
 * fills user, buddyToAdd and mUsers, and an "addBuddy" response adds the new friend locally.
 * onClick, dispatch and the add button share the fields user, buddyToAdd, task and addButton.
 * addButton is only assigned in onClick, so dispatch's add-result branches expect a click to have
 * happened first.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.FriendsAdapter;
import com.telroro.chinesepoker.adapters.UsersAdapter;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.ChpkUser;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BuddyPasscodeActivity;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.RequestCodes;
import com.telroro.chinesepoker.util.comparators.BuddyComparator;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

public class UsersFragment extends SherlockListFragment implements View.OnClickListener, BuddyListTabsFragmentsInterface {
    
    private ListView mListView;
    private Button addButton;
    /**
     * Buddy list taken from SFSManager; it stays null until the list has arrived, is sorted in
     * place whenever the friends adapter is rebuilt, and gets a locally built buddy appended after
     * a successful "addBuddy".
     */
    private List<Buddy> allFriends;
    /**
     * The one user parsed from the latest successful "requestUserData" response; onClick reads its
     * privacy flag, name, email and hand bank.
     */
    private ChpkUser user;
    private FriendsAdapter friendsAdapter;
    protected boolean isCheckable;
    private String buddyToAdd;
    private String searchText="";
    /**
     * "verify" while a private-profile add waits for fresh user data, empty otherwise; dispatch
     * uses it to decide between showing results and re-entering onClick.
     */
    private String task="";

    
  /**
   * Search results, recreated for each user-data response; it holds at most one user, and stays
   * empty when the response has no "username".
   */
  List<ChpkUser> mUsers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View rootView = inflater.inflate(R.layout.fragment_list_with_wait_screen, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        TextView tv = (TextView) rootView.findViewById(android.R.id.empty);
        tv.setText(R.string.list_no_match);
        mListView.setSelector(getListSelector());
        
        return rootView;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
        if (!SFSManager.hasBuddyList()) {
        	SFSManager.getInstance((IEventListener) getActivity()).initBuddyList();
        } else {
        	getBuddyList();
        }
        
        // Runs on every resume, even while the buddy list is still being initialised; in that case
        // allFriends is null and only the wait screen is hidden.
        filterFriends(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code matches the passcode screen started in onClick. The add button stays
        // disabled only if that screen returned RESULT_OK.
        if (requestCode == RequestCodes.PASSCODE_ACTIVITY) {           
        	addButton.setEnabled(resultCode != Activity.RESULT_OK);
        }        
    }
    
    protected void createListAdapter( )
    {
        // The fragment is passed as the click listener, so the add control in a result row leads
        // to onClick.
        mListView.setAdapter(new UsersAdapter(getActivity(), mUsers,this));
    }

    protected void createFriendsListAdapter()
    {
    	// Before the buddy list arrives there is nothing to show, and the current adapter is left
    	// in place.
    	if (allFriends != null) {
        	// The selection is read from the old adapter before it is replaced and then handed to
        	// the new one, so rebuilding keeps the highlighted buddy.
        	Buddy selectedBuddy = friendsAdapter != null ? friendsAdapter.getCurrentSelectedBuddy() : null;
        	Collections.sort(allFriends, new BuddyComparator());
            friendsAdapter = new FriendsAdapter(getActivity(), allFriends,this,isCheckable,getListSelector(),getRowPaddings());
            friendsAdapter.setCurrentSelectedBuddy(selectedBuddy);
            mListView.setAdapter(friendsAdapter);
    	}
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

	@Override
	public void onClick(View v) {
		// Kept so that later server responses in dispatch can hide it or enable it again.
		addButton = (Button) v;
    	if (!user.isPrivate) {
        	SFSManager.getInstance((IEventListener) getActivity()).sendBuddyInvite(buddyToAdd, -1);
    	} else {
    		// A private profile takes two clicks' worth of steps: the first sets task to "verify"
    		// and re-requests the user's data; dispatch sees "verify" and calls onClick again,
    		// which clears task and opens the passcode screen with the user's name, email and hand
    		// bank.
    		if (task != "verify") {
        		task = "verify";
            	SFSManager.getInstance((IEventListener) getActivity()).initUserList(user.name);
    		} else {
    			task = "";
            	Intent buddyPassIntent = new Intent(getActivity(), BuddyPasscodeActivity.class);
            	buddyPassIntent.putExtra("username", user.name);
            	buddyPassIntent.putExtra("email", user.email);
            	buddyPassIntent.putExtra("hand_bank", user.handBank);
            	startActivityForResult(buddyPassIntent, RequestCodes.PASSCODE_ACTIVITY);
    		}
    	}    	
    	// Every branch shows the wait screen and disables the button; dispatch hides the wait
    	// screen after the next event, and the button is enabled again only on an add error or
    	// when the passcode screen did not return RESULT_OK.
    	setWaitScreen(true);
    	v.setEnabled(false);
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    	
	}
	
	private void getBuddyList() {
        allFriends = SFSManager.getInstance((IEventListener) getActivity()).getBuddyList();	        
        filterFriends(true);
        Log.d("", "Friends found: " + allFriends);
        
        setWaitScreen(false);
	}
	
    /**
     * Three cases: non-empty text on submit sends a server search; blank text shows the friends
     * list; non-empty text without submit changes nothing. For example, setSearchText("bob",
     * false) leaves the list as it is, setSearchText("bob", true) searches for "bob", and
     * setSearchText("  ", true) shows friends.
     */
    public void filterFriends(boolean isSubmitSearch) {
    	if (!searchText.trim().isEmpty() && isSubmitSearch) {
    		setWaitScreen(true);
    		SFSManager.getInstance((IEventListener) getActivity()).initUserList(searchText);
    	} else if (searchText.trim().isEmpty()) {
    		createFriendsListAdapter();
    		setWaitScreen(false);
    	}
	}
	
	public void setSearchText(String s, boolean isSubmitSearch) {
		searchText = s;
		filterFriends(isSubmitSearch);
	}
	
    /***************/
    /* List Config */
    /***************/
	
	public int getListSelector(){
		return android.R.color.transparent;
	}

	void setWaitScreen(boolean set) {
        // getView is null before the view is created or after it is destroyed; in that case the
        // wait screen is left alone.
        View rootView = getView();
        if (rootView != null) {
	        View mainLayout = rootView.findViewById(R.id.main_screen);
	        mainLayout.setVisibility(set ? View.GONE : View.VISIBLE);
	        View waitScreen = rootView.findViewById(R.id.wait_screen);
	        waitScreen.setVisibility(set ? View.VISIBLE : View.GONE);
        }
	}
	
	public int[] getRowPaddings(){
		// Four dimension resource ids, alternating big and small, which createFriendsListAdapter
		// passes to FriendsAdapter for row padding.
		int[] paddings = { R.dimen.border_padding_big,R.dimen.border_padding_small,R.dimen.border_padding_big,R.dimen.border_padding_small };
		return paddings;
	}
	@Override
	public void dispatch(BaseEvent event) {
		if (event.getType().equals("buddyListInit")) {			
			getBuddyList();
		} else if (event.getType().equals("extensionResponse")) {
			SFSObject data = (SFSObject) event.getArguments().get("params");
			String cmd = event.getArguments().get("cmd").toString();
			// Successful responses are handled by command; of the unsuccessful ones only
			// "v1.addBuddy" gets a reaction.
			if (data.containsKey("status") && data.getUtfString("status").equals("OK")) {
				if (cmd.equals("requestUserData")) {
					mUsers = new ArrayList<ChpkUser>();										
					if (data.containsKey("username")) {
						user = new ChpkUser();
						user.name = data.getUtfString("username");
						buddyToAdd = user.name;
						user.email = data.getUtfString("email");
						// Integer.parseInt throws NumberFormatException if "hand_bank" is not a
						// decimal integer string.
						user.handBank = Integer.parseInt(data.getUtfString("hand_bank"));
						user.firstName = data.getUtfString("first_name");
						user.lastName = data.getUtfString("last_name");
						user.isPrivate = data.getBool("private_profile");								
						// The result is marked as already a friend if its name is on the buddy
						// list or is the logged-in player's own name.
						for(Buddy buddy : SFSManager.getInstance((IEventListener) getActivity()).getBuddyList()) {
						    if(buddy.getName().equals(buddyToAdd) ){		
						    	user.alreadyFriend = true;
						    	break;						    	
						    }
						}							
						if (buddyToAdd.equals(SFSManager.getMyName())) {
							user.alreadyFriend = true;
						}
						mUsers.add(user);
					}
					Log.d("", "Users found: " + mUsers);
					// A response requested by onClick's verify step goes back to onClick instead
					// of replacing the result list.
					if (task != "verify") {
						createListAdapter();
					}
					else if (task == "verify"){
							onClick(addButton);
					}
				} else if (cmd.equals("addBuddy")) {
		    		// On success the button is hidden, and a buddy with id 0 carrying hand bank
		    		// and email variables is added to allFriends and to SFSManager's list, so the
		    		// new friend appears without reloading.
		    		AlertFragmentHelper.showAlertDialog(getActivity(), getString(R.string.message_friend_request_sent));
		    		addButton.setVisibility(View.GONE);
					SFSBuddy b = new SFSBuddy(0,user.name);
					List<BuddyVariable> vl = new ArrayList<BuddyVariable>();
					vl.add(new SFSBuddyVariable("$hand_bank", user.handBank, 2));
					vl.add(new SFSBuddyVariable("$email", user.email, 4));
					b.setVariables(vl);
					allFriends.add(b);
					List<Buddy> buddies = SFSManager.getInstance((IEventListener) getActivity()).getBuddyList();
					buddies.add(b);
				}
			} else if (cmd.equals("v1.addBuddy")) {
	    		AlertFragmentHelper.showAlertDialog(getActivity(), getString(R.string.message_error_add_friend));
				addButton.setEnabled(true);
			}
		}	
		// Runs after every event, including events neither branch handles, so a pending wait
		// screen is always dismissed.
		setWaitScreen(false);
	}

	
	

}
