/*
 * Callbacks for moving an item between positions or dismissing one.
 */
package com.ixrolix.waiter.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
