package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.fragments.ExtraFeaturesFragment;
import com.telroro.chinesepoker.ui.fragments.MyGamesTabsFragment;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.telroro.chinesepoker.util.NotificationHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;

/**
 * The signed-in hub: play options, the user's game requests and active games, and the extra
 * features. The intent extra "selected_tab" picks the list shown first (-1 game requests, 1 active
 * games); "room_name" names a game request whose details are shown.
 */
public class LoungeRoomActivity extends BaseInternetActivity {
    private static final int MENU_BUDDY_LIST = Menu.FIRST;
    private static final int MENU_SETTINGS = Menu.FIRST + 1;
    private static final int MENU_ABOUT = Menu.FIRST + 2;

    private MyGamesTabsFragment myGamesTabsFragment;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_lounge_room);

        myGamesTabsFragment = (MyGamesTabsFragment) this.getSupportFragmentManager().findFragmentById(R.id.my_games_fragment);
        if (icicle == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.extra_features_container, new ExtraFeaturesFragment()).commit();
        }

        switch (this.getIntent().getIntExtra("selected_tab", 0)) {
            case -1:
                myGamesTabsFragment.setGameRequestAsCurrentTab();
                break;
            case 1:
                myGamesTabsFragment.setActiveGamesAsCurrentTab();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a session the base class has already sent the user to sign-in.
        if (SFSManager.isLogged()) {
            NotificationHelper.clearPendingGameNotifications(this, SFSManager.getMyName());

            // The request named by a notification is shown once.
            String roomName = this.getIntent().getStringExtra("room_name");
            if (roomName != null) {
                this.getIntent().removeExtra("room_name");
                this.showDetailsForGameRequest(roomName);
            }
        }
    }

    @Override
    public boolean shouldBeLogged() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_BUDDY_LIST, Menu.NONE, R.string.lounge_menu_buddy_list);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.lounge_menu_settings);
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.lounge_menu_about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BUDDY_LIST:
                FlurryAnalytics.logFlurryEvent(FlurryAnalytics.BUDDY_LIST_TAPPED);
                this.startActivity(new Intent(this, BuddyListActivity.class));
                return true;
            case MENU_SETTINGS:
                this.startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case MENU_ABOUT:
                this.startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Offline game on this device. The game model is reset and no "is_online_game" extra is passed,
     * so the creator runs offline.
     */
    public void onPassAndPlayClick(View v) {
        FlurryAnalytics.logFlurryEvent(FlurryAnalytics.PASS_AND_PLAY_TAPPED);
        GameManager.clearInstance();
        this.startActivity(new Intent(this, GameCreatorActivity.class));
    }

    /**
     * Called by ExtraFeaturesFragment: the ways to get more hands replace the extra features until
     * Back.
     */
    public void onMoreHandsClick(View v) {
        FlurryAnalytics.logFlurryEvent(FlurryAnalytics.MORE_HANDS_TAPPED);
        Bundle args = new Bundle();
        args.putBoolean(ExtraFeaturesFragment.IS_MORE_HANDS, true);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.extra_features_container, Fragment.instantiate(this, ExtraFeaturesFragment.class.getName(), args))
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the more-hands list. Only leaving the screen goes to the base class,
        // which removes the server listeners.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        super.dispatch(event);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myGamesTabsFragment.dispatch(event);
            }
        });

        Object cmd = event.getArguments().get("cmd");
        if (event.getType().equals(SFSEvent.ROOM_JOIN)) {
            // Reached from quick match, an accepted request or a tapped active game.
            Room room = (SFSRoom) event.getArguments().get("room");
            this.setWaitScreen(false);
            this.openRoom(room, false);
        } else if (event.getType().equals("roomJoinError")) {
            this.task = "";
            this.setWaitScreen(false);
            AlertFragmentHelper.showAlertDialog(this, this.getString(R.string.lounge_error_join_game));
        } else if ("quickMatchFinder".equals(cmd)) {
            if (!this.isStatusOk(event)) {
                this.setWaitScreen(false);
                AlertFragmentHelper.showAlertDialog(this, this.getString(R.string.lounge_error_quick_match));
            }
        } else if ("updatePlayerStateInGame".equals(cmd)) {
            // A declined request or a deleted game leaves the lists; the new lists also clear the
            // wait screen of the list that was changed.
            SFSManager.getInstance(this).updateGameRequestsList();
        }
    }

    private boolean isStatusOk(BaseEvent event) {
        SFSObject data = (SFSObject) event.getArguments().get("params");
        return data.containsKey("status") && data.getUtfString("status").equals("OK");
    }
}
