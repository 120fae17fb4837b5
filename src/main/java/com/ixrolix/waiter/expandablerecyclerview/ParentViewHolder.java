package com.ixrolix.waiter.expandablerecyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a parent row. A tap on the row expands or collapses the parent's children.
 * mExpandableAdapter is package-private and set by the adapter on bind.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ExpandableRecyclerAdapter mExpandableAdapter;

    private boolean mExpanded;

    public ParentViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @UiThread
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Hook for subclasses, called on a tap after setExpanded with the state before the toggle.
     */
    @UiThread
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        final int adapterPosition = getAdapterPosition();
        if (mExpandableAdapter == null || adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        boolean wasExpanded = mExpanded;
        setExpanded(!wasExpanded);
        onExpansionToggled(wasExpanded);
        mExpandableAdapter.toggleParent(adapterPosition, !wasExpanded);
    }
}
