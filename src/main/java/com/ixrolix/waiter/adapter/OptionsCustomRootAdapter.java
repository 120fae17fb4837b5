/*
 * Shows one row per entry of menu.getOptionsCustomList(), a map from option type to categories.
 * The entry whose key matches OptionTypes.OTHERS, ignoring case, gets a single-option layout
 * backed by OptionsRootChildSingleAdapter. Every other entry gets a nested
 * OptionsCustomRootChildAdapter. For those entries, binding first stores the entry's categories in
 * the static map under the type key, and the nested adapter reads them from there rather than
 * receiving the list. Context and menu are static, so each new instance replaces them for all
 * instances.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.ItemCategory;
import com.ixrolix.waiter.model.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionsCustomRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM_MULTI_OPTIONS = 1;
    private final int VIEW_TYPE_ITEM_SINGLE_OPTIONS = 0;

    private static Context mContext;
    private static MenuItem menu;
    /**
     * Shared by type key with OptionsCustomRootChildAdapter. A key appears only once its row has
     * been bound, and it must be present before that child adapter counts or binds rows.
     */
    public static Map<String, List<ItemCategory>> map = new HashMap<String, List<ItemCategory>>();

    public OptionsCustomRootAdapter(Context mContext, MenuItem menu) {
        this.menu = menu;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM_MULTI_OPTIONS) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.options_custom_root, parent, false);
            holder = new RootViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.options_custom_root1, parent, false);
            holder = new RootViewSingleHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RootViewHolder) {
            // The put below must happen before the child adapter is created and attached, because
            // its getItemCount calls map.get(key).
            Map.Entry<String, List<ItemCategory>> options = getEntry(position);
            List<ItemCategory> itemCategories = options.getValue();
            map.put(options.getKey().toString(), itemCategories);
            OptionsCustomRootChildAdapter childAdapter = new OptionsCustomRootChildAdapter(mContext, options.getKey().toString()) {
                @Override
                public void updatePrice(AddOns options, int quantity, String type, String parent) {

                }
            };

            final RootViewHolder rootView = (RootViewHolder) holder;
            // A cache as large as the category count lets every nested category row stay built
            // while the list scrolls.
            rootView.recyclerView.setItemViewCacheSize(itemCategories.size());
            rootView.recyclerView.setAdapter(childAdapter);
        } else {
            Map.Entry<String, List<ItemCategory>> options = getEntry(position);
            OptionsRootChildSingleAdapter childAdapter = new OptionsRootChildSingleAdapter(mContext, options.getValue(), false) {
                @Override
                public void selectedOption(AddOns options, String type, String category) {
                    selectedOption(options, type, category);
                }
            };

            final RootViewSingleHolder rootView = (RootViewSingleHolder) holder;
            rootView.recyclerView.setAdapter(childAdapter);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a key equal to the OTHERS type in any letter case yields 0 (single layout),
        // and any other key yields 1 (multi layout).
        if (getEntry(position).getKey().toString().equalsIgnoreCase(OptionTypes.OTHERS.getType())) {
            return VIEW_TYPE_ITEM_SINGLE_OPTIONS;
        } else {
            return VIEW_TYPE_ITEM_MULTI_OPTIONS;
        }

    }

    /**
     * Steps through the map's entry set to the entry at position, so row order follows the map's
     * iteration order and each lookup costs time proportional to position. A position past the end
     * returns null.
     */
    private Map.Entry getEntry(final int position) {
        int count = 0;
        for (Map.Entry<String, List<ItemCategory>> options : menu.getOptionsCustomList().entrySet()) {
            if (count == position) {
                return options;
            }
            ++count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return menu.getOptionsCustomList().size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        RecyclerView.LayoutManager mLayoutManager;

        public RootViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            // Each holder gets its own vertical LinearLayoutManager, because a layout manager can
            // serve only one RecyclerView.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    class RootViewSingleHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public RootViewSingleHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
