package com.telroro.chinesepoker.ui.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the pages are shown by the ViewPager of TabsFragment, not by the tabs.
 */
public class TabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public TabFactory(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(mContext);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
