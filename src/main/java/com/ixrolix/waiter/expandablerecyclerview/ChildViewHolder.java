/*
 * Row holder for one child item of an expandable list. It keeps the bound child object and a link
 * to an ExpandableRecyclerAdapter. It turns the row's flat adapter position into a parent or child
 * position through that adapter.
 */
package com.ixrolix.waiter.expandablerecyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    /**
     * Package-private and null until code in this package assigns it; getChild returns whatever
     * was last stored.
     */
    C mChild;

    ExpandableRecyclerAdapter mExpandableAdapter;

    public ChildViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @UiThread
    public C getChild() {
        return mChild;
    }

    @UiThread
    public int getParentAdapterPosition() {
        final int adapterPosition = getAdapterPosition();
        // Without a linked adapter, or while the row has no adapter position, there is nothing to
        // translate, so NO_POSITION is passed through.
        if (mExpandableAdapter != null && adapterPosition != RecyclerView.NO_POSITION) {
            return mExpandableAdapter.getNearestParentPosition(adapterPosition);
        }
        return RecyclerView.NO_POSITION;
    }

    @UiThread
    public int getChildAdapterPosition() {
        final int adapterPosition = getAdapterPosition();
        if (mExpandableAdapter != null && adapterPosition != RecyclerView.NO_POSITION) {
            return mExpandableAdapter.getChildPosition(adapterPosition);
        }
        return RecyclerView.NO_POSITION;
    }
}
