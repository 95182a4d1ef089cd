package com.telroro.chinesepoker.ui.draganddrop;

import android.view.View;

/**
 * Interface for initiating a drag.
 */
public interface DragSource {
    /**
     * This method is implemented to allow the DragController to set itself on
     * the DragSource.
     * 
     * @param dragger
     *            the controller handling the drag
     */
    void setDragController(DragController dragger);

    /**
     * Called by the DragController when a drop has been completed.
     * 
     * @param target
     *            the View that we dropped on
     * @param success
     *            true if it was successfully dropped
     */
    void onDropCompleted(View target, boolean success);

    /**
     * Called to see if a item is allowed to be dragged.
     * 
     * 
     * @return true if the dragged item is allowed to be dragged, false if not
     */
    boolean allowDrag();
}
