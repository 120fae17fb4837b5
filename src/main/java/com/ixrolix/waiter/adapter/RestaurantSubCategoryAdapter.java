/*
 * Shows menu categories as expandable parent rows, each holding its MenuItems as child rows, in a
 * RecyclerView. The base ExpandableRecyclerAdapter takes the category list and drives expansion,
 * and this subclass only picks view types, inflates holders and binds them. Every child row is
 * bound with the same category and outlet name given to the constructor, whichever parent it sits
 * under.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.ixrolix.waiter.holder.RestaurantMenuFeed;
import com.ixrolix.waiter.holder.RestaurantSubCategoryHeader;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

import java.util.List;

public class RestaurantSubCategoryAdapter extends ExpandableRecyclerAdapter<Category, MenuItem, RestaurantSubCategoryHeader, RestaurantMenuFeed> {

    private LayoutInflater mInflater;
    private List<Category> mCategoryList;
    private Category category;
    private String outletName;

    /**
     * @param parentItemList List of all {@link Category} objects to be
     *                       displayed in the RecyclerView that this
     *                       adapter is linked to
     */
    public RestaurantSubCategoryAdapter(Context ctx, @NonNull List<Category> parentItemList, Category cat, String outletName) {
        // The base adapter receives the list and builds the parent and child rows from it.
        super(parentItemList);
        mCategoryList=parentItemList;
        category=cat;
        this.outletName=outletName;

        mInflater = LayoutInflater.from(ctx);

    }

    private static final int PARENT_VEGETARIAN = 0;
    private static final int PARENT_NORMAL = 1;
    private static final int CHILD_VEGETARIAN = 2;
    private static final int CHILD_NORMAL = 3;

    @Override
    public int getChildViewType(int parentPosition, int childPosition)
    {
        return CHILD_NORMAL;
    }

    @Override
    public int getParentViewType(int parentPosition)
    {
        return PARENT_NORMAL;
    }

    /**
     * getParentViewType always returns PARENT_NORMAL (1) and getChildViewType always returns
     * CHILD_NORMAL (3), so a view type of 1 marks a parent row and any other value marks a child
     * row.
     */
    @Override
    public boolean isParentViewType(int viewType)
    {
        return viewType == PARENT_NORMAL;
    }


    @Override
    @UiThread
    @NonNull
    public RestaurantSubCategoryHeader onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.restaurant_menu_subcategory, parentViewGroup, false);
        return new RestaurantSubCategoryHeader(view);
    }

    @Override
    @UiThread
    @NonNull
    public RestaurantMenuFeed onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.restaurant_feed_item, childViewGroup, false);
        // The child holder gets the inflater's context, which is the Context passed to the
        // constructor.
        return new RestaurantMenuFeed(view,mInflater.getContext());
    }

    @Override
    @UiThread
    public void onBindParentViewHolder(@NonNull RestaurantSubCategoryHeader parentViewHolder,
                                                 int parentPosition, @NonNull Category parent) {
        parentViewHolder.bind(parent);
    }

    @Override
    @UiThread
    public void onBindChildViewHolder(@NonNull RestaurantMenuFeed childViewHolder,
                                                int parentPosition, int childPosition,
                                                @NonNull MenuItem child) {
        // The child is bound with the adapter-wide category and outletName, not with the parent
        // Category it appears under.
        childViewHolder.bind(child, category, outletName);
    }

}
