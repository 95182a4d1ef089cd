// Stand-in for com.actionbarsherlock.view.SherlockListView, which no ActionBarSherlock release
// ships: the code needs only plain ListView behaviour from it.
package com.actionbarsherlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SherlockListView extends ListView {

    public SherlockListView(Context context) {
        super(context);
    }

    public SherlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SherlockListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
