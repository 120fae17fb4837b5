package com.ixrolix.waiter.interfaces;

import android.support.v7.widget.RecyclerView;

import com.ixrolix.waiter.model.Table;

/**
 * Listener for manual initiation of a drag.
 *
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    /**
     * Besides starting drags, implementers also receive these table callbacks.
     */
    void onTableDialogOpen(Table table);
    void onTableReOpen(String tableId,String currentStatus);
    void reloadTables();
}
