package com.telroro.chinesepoker.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never adds their views to the
 * TabWidget, so the hub's tab titles (TabWidget.getChildTabViewAt) would be missing. These shadows
 * implement nothing: the platform's TabHost and TabSpec run as on a device. robolectric.properties
 * names them for every test.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
