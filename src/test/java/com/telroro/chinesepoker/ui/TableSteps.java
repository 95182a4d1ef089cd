package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.draganddrop.DragLayer;
import com.telroro.chinesepoker.ui.widgets.CardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A player's hands at the table: dragging a card, and setting a hand in SetHandActivity.
 */
final class TableSteps {

    /** Chooses the row for the card that is placed as the n-th, counted from 0. */
    interface RowChooser {
        int rowFor(int placed, CardView card);
    }

    /** Three cards on top, five in the middle, the rest at the bottom, in the order dealt. */
    static final RowChooser IN_ORDER = new RowChooser() {
        @Override
        public int rowFor(int placed, CardView card) {
            return placed < 3 ? R.id.top_hand : placed < 8 ? R.id.middle_hand : R.id.bottom_hand;
        }
    };

    private TableSteps() {
    }

    /** Presses on the view, moves onto the target and lifts, in the drag layer that holds both. */
    static void drag(View from, View to) {
        View layer = from;
        while (!(layer instanceof DragLayer)) {
            layer = (View) layer.getParent();
        }
        float[] start = centre(layer, from);
        float[] end = centre(layer, to);
        touch(layer, MotionEvent.ACTION_DOWN, start);
        touch(layer, MotionEvent.ACTION_MOVE, end);
        touch(layer, MotionEvent.ACTION_UP, end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SetHandActivity that the table has just started for a result: every dealt card dragged
     * onto the row chosen for it, OK enabled only then, and the result handed back to the table.
     */
    static void setHand(ActivityController<GameActivity> table, RowChooser rows) {
        GameActivity game = table.get();
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        table.pause().stop();
        ActivityController<SetHandActivity> controller = Robolectric.buildActivity(
                SetHandActivity.class, request.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SetHandActivity setHand = controller.get();
        ViewGroup dealt = (ViewGroup) setHand.findViewById(R.id.unassigned_cards);
        View ok = setHand.findViewById(R.id.btn_set_hand_ok);
        for (int placed = 0; dealt.getChildCount() > 0; placed++) {
            assertFalse(ok.isEnabled());
            CardView card = (CardView) dealt.getChildAt(0);
            drag(card, setHand.findViewById(rows.rowFor(placed, card)));
        }
        ok.performClick();
        assertTrue(setHand.isFinishing());
        controller.pause().stop().destroy();
        table.restart();
        shadowOf(game).receiveResult(request.intent, shadowOf(setHand).getResultCode(),
                shadowOf(setHand).getResultIntent());
        table.resume();
    }

    private static float[] centre(View layer, View view) {
        int[] origin = new int[2];
        int[] at = new int[2];
        layer.getLocationOnScreen(origin);
        view.getLocationOnScreen(at);
        return new float[] { at[0] - origin[0] + view.getWidth() / 2f,
                at[1] - origin[1] + view.getHeight() / 2f };
    }

    private static void touch(View layer, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        layer.dispatchTouchEvent(event);
        event.recycle();
    }
}
