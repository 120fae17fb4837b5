/*
 * Keeps one expanded flag per parent and works out every adapter position from those flags on each
 * call. getNearestParentPosition adds up row counts parent by parent, and getChildPosition
 * subtracts that parent's own flat position. onBindViewHolder and getItemViewType both rely on
 * this mapping. Each bind hands the holder this adapter, so its toggle can call toggleParent,
 * which stores the new flag and announces the inserted or removed rows.
 */
package com.ixrolix.waiter.expandablerecyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixrolix.waiter.expandablerecyclerview.model.Parent;

import java.util.List;

/**
 * Shows each parent of type P followed, while it is expanded, by its children of type C. Adapter
 * positions count parents and the children of expanded parents in list order; each parent starts
 * as its isInitiallyExpanded says.
 */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private final List<P> mParentList;
    /**
     * Index i holds the state of parent i; the array is sized once, from the list given to the
     * constructor.
     */
    private final boolean[] mExpanded;
    private ExpandCollapseListener mExpandCollapseListener;

    public interface ExpandCollapseListener {
        @UiThread
        void onParentExpanded(int parentPosition);

        @UiThread
        void onParentCollapsed(int parentPosition);
    }

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        mParentList = parentList;
        mExpanded = new boolean[parentList.size()];
        for (int i = 0; i < mExpanded.length; i++) {
            mExpanded[i] = parentList.get(i).isInitiallyExpanded();
        }
    }

    @NonNull
    @UiThread
    public abstract PVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType);

    @NonNull
    @UiThread
    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType);

    @UiThread
    public abstract void onBindParentViewHolder(@NonNull PVH parentViewHolder, int parentPosition, @NonNull P parent);

    @UiThread
    public abstract void onBindChildViewHolder(@NonNull CVH childViewHolder, int parentPosition, int childPosition, @NonNull C child);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    /**
     * A subclass may return more view types here. isParentViewType must then recognise every
     * parent type, because onCreateViewHolder uses it to choose which factory to call.
     */
    public int getParentViewType(int parentPosition) {
        return TYPE_PARENT;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public boolean isParentViewType(int viewType) {
        return viewType == TYPE_PARENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (isParentViewType(viewType)) {
            return onCreateParentViewHolder(viewGroup, viewType);
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int flatPosition) {
        // Example: parent A is expanded with 2 children and B is collapsed. Flat 0 is A, flats 1
        // and 2 are A's children 0 and 1, and flat 3 is B.
        int parentPosition = getNearestParentPosition(flatPosition);
        int childPosition = getChildPosition(flatPosition);
        P parent = mParentList.get(parentPosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            PVH parentViewHolder = (PVH) holder;
            // RecyclerView reuses holders across positions, so the adapter, the expanded state and
            // the child are handed over again on every bind.
            parentViewHolder.mExpandableAdapter = this;
            parentViewHolder.setExpanded(mExpanded[parentPosition]);
            onBindParentViewHolder(parentViewHolder, parentPosition, parent);
        } else {
            CVH childViewHolder = (CVH) holder;
            C child = parent.getChildList().get(childPosition);
            childViewHolder.mExpandableAdapter = this;
            childViewHolder.mChild = child;
            onBindChildViewHolder(childViewHolder, parentPosition, childPosition, child);
        }
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        int childPosition = getChildPosition(flatPosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            return getParentViewType(parentPosition);
        }
        return getChildViewType(parentPosition, childPosition);
    }

    @Override
    public int getItemCount() {
        // The flat position of an imagined parent after the last one equals the total rows of
        // every parent, which is the item count.
        return flatPositionOf(mParentList.size());
    }

    /**
     * The parent at or before the flat position.
     */
    @UiThread
    int getNearestParentPosition(int flatPosition) {
        int parentPosition = 0;
        // Moves on while the next parent starts at or before the position. With A taking 3 rows,
        // flat 2 stops at parent 0 because the next start is 3; flat 3 moves on to parent 1.
        int nextParentFlatPosition = rowCount(0);
        while (nextParentFlatPosition <= flatPosition) {
            parentPosition++;
            nextParentFlatPosition += rowCount(parentPosition);
        }
        return parentPosition;
    }

    /**
     * The child index within its parent, or NO_POSITION when the flat position is a parent row.
     */
    @UiThread
    int getChildPosition(int flatPosition) {
        // A parent row gives -1, which equals NO_POSITION. In the example, flat 2 gives 2 - 0 - 1
        // = 1, A's second child.
        return flatPosition - flatPositionOf(getNearestParentPosition(flatPosition)) - 1;
    }

    /**
     * Stores the parent's new state, adds or removes its child rows below it and tells the
     * listener.
     */
    @UiThread
    void toggleParent(int flatPosition, boolean expanded) {
        int parentPosition = getNearestParentPosition(flatPosition);
        int childCount = mParentList.get(parentPosition).getChildList().size();
        // The flag is stored before notifying, so the counts RecyclerView reads afterwards already
        // include or exclude the children.
        mExpanded[parentPosition] = expanded;
        if (expanded) {
            // Children follow their parent directly, so the range starts one row below the
            // parent's flat position, which must be the parent's own row.
            notifyItemRangeInserted(flatPosition + 1, childCount);
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onParentExpanded(parentPosition);
            }
        } else {
            notifyItemRangeRemoved(flatPosition + 1, childCount);
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onParentCollapsed(parentPosition);
            }
        }
    }

    /**
     * Flat position of the parent at parentPosition: the rows of all parents before it.
     */
    private int flatPositionOf(int parentPosition) {
        // Adds the rows of every earlier parent: with A taking 3 rows, parent 1 starts at flat 3.
        int flatPosition = 0;
        for (int i = 0; i < parentPosition; i++) {
            flatPosition += rowCount(i);
        }
        return flatPosition;
    }

    /**
     * The parent's row plus, while it is expanded, one row per child.
     */
    private int rowCount(int parentPosition) {
        // A collapsed parent counts as 1 row; an expanded one with 2 children counts as 3.
        return mExpanded[parentPosition] ? mParentList.get(parentPosition).getChildList().size() + 1 : 1;
    }
}
