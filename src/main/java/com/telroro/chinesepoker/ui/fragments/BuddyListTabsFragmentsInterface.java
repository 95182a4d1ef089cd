package com.telroro.chinesepoker.ui.fragments;

/**
 * Common interface for fragments holded by the BuddyListTabsFragment.
 * 
 */
interface BuddyListTabsFragmentsInterface extends TabsFragmentsInterface {
    /**
     * Filter the fragment's list upon a given search text.
     * 
     * @param searchText
     *            the search text.
     * @param submitSearch
     *            if <code>true</code> the search term was already submitted to the user search, otherwise it's not.
     * 
     */
    void setSearchText(String searchText, boolean submitSearch);

    /**
     * Filter the fragment's friends list.
     */
    public void filterFriends(boolean replaceAdapter);
}
