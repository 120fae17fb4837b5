/*
 * Feeds a list of MenuItems to RestaurantMenuFeed holders. Each holder gets the item at its
 * position together with the Category and outlet name fixed at construction, and fills its row
 * through bind.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.holder.RestaurantMenuFeed;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

import java.util.List;

public class RestaurantMenuAdapter extends RecyclerView.Adapter<RestaurantMenuFeed> {

    private List<MenuItem> foodItem;
    private Context mContext;
    private Category category;
    /**
     * The same category and outlet name go to every row.
     */
    private String outletName;

    public RestaurantMenuAdapter(Context context, List<MenuItem> foodItem, Category category, String outletName) {
        this.foodItem = foodItem;
        this.category = category;
        this.outletName = outletName;
        mContext = context;
    }

    @Override
    public RestaurantMenuFeed onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.restaurant_feed_item, viewGroup, false);
        // The holder gets the adapter's context, not the parent view's context.
        return new RestaurantMenuFeed(view, mContext);
    }

    @Override
    public void onBindViewHolder(RestaurantMenuFeed viewHolder, final int position) {
        MenuItem menuItem = getItem(position);
        viewHolder.bind(menuItem, category, outletName);
    }

    @Override
    public int getItemCount() {
        return foodItem.size();
    }

    /**
     * Looks up the index in the list given to the constructor; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    private MenuItem getItem(int position) {
        return foodItem.get(position);
    }

}
