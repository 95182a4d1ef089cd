/*
 * Buddy list screen that shows users through a UsersFragment and adds an action-bar search that
 * filters that fragment while the user types. It needs a login, and each server event goes through
 * the base dispatch first, then to the fragment on the UI thread. On resume, pending friend
 * notifications for the current player are cleared.
 */
package com.telroro.chinesepoker.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.fragments.UsersFragment;
import com.telroro.chinesepoker.util.NotificationHelper;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;

public class BuddyListActivity extends BaseInternetActivity {
    private UsersFragment usersFragment;
    private MenuItem searchMenuItem;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_buddy_list);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looked up from the layout; the search listeners and dispatch use it without a null
        // check.
        usersFragment = (UsersFragment) this.getSupportFragmentManager().findFragmentById(R.id.buddy_list_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.buddy_menu, menu);
        final SearchView searchView = new SearchView(this.getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.buddy_list_search));
        // Only set once the menu is built; onTabChanged and onSearchRequested use it, so they
        // depend on the menu existing.
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setActionView(searchView);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search resets the filter to empty, so the full list returns.
                usersFragment.setSearchText("", false);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String search) {
                // Each edit refilters with false as the second argument; only an explicit submit
                // passes true. Returning false keeps the search view's default handling.
                usersFragment.setSearchText(search, false);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hides the keyboard before applying the submitted query.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                usersFragment.setSearchText(query, true);

                // The spinner shows for a fixed 2000 ms and is not tied to any reply.
                BuddyListActivity.this.setSupportProgressBarIndeterminateVisibility(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BuddyListActivity.this.setSupportProgressBarIndeterminateVisibility(false);
                    }
                }, 2000);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SFSManager.getInstance(this);
        NotificationHelper.clearPendingFriendsNotifications(this, SFSManager.getMyName());
    }

    @Override
    public boolean shouldBeLogged() {
        return true;
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        super.dispatch(event);
        // The Thread is only used as a Runnable and is never started, so the fragment's dispatch
        // runs on the UI thread.
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                usersFragment.dispatch(event);
            }
        }));
    }

    /**
     * Collapsing on a tab change also clears the filter through the collapse listener.
     */
    public void onTabChanged() {
        this.searchMenuItem.collapseActionView();
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the action-bar search when search is requested.
        this.searchMenuItem.expandActionView();
        return super.onSearchRequested();
    }
}
