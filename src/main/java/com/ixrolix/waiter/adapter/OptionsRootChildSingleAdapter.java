/*
 * Lists single-choice categories, each with a header and a grid of its add-ons served by
 * OptionsChildSingleAdapter. A choice in a grid reaches the subclass's selectedOption with the
 * add-on, its type and the add-on's own name as the category argument. Binding also records each
 * category's add-ons in the static map under its type. The category list and context are static,
 * so a new instance replaces them for all instances.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.GridLayoutManager;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.ItemCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OptionsRootChildSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static Context mContext;
    private static List<ItemCategory> itemCategories;
    /**
     * Maps type to add-ons and is filled as rows are bound. Categories sharing a type overwrite
     * each other, so the last one bound wins.
     */
    public static Map<String, List<AddOns>> map = new HashMap<String, List<AddOns>>();

    public OptionsRootChildSingleAdapter(Context mContext, List<ItemCategory> itemCategories, boolean isEditable) {
        this.itemCategories = itemCategories;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_root_child_single_adapter, parent, false);

        return new RootViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCategory itemCategory = itemCategories.get(position);
        map.put(itemCategory.getType(), itemCategory.getAddOns());
        // Qualified with OptionsRootChildSingleAdapter.this so that the call reaches the outer
        // adapter's selectedOption.
        OptionsChildSingleAdapter childAdapter = new OptionsChildSingleAdapter(mContext, itemCategory.getType(), itemCategory.getName()) {
            @Override
            public void selected(AddOns options, String type) {
                OptionsRootChildSingleAdapter.this.selectedOption(options, type, options.getName());
            }
        };
        // PRICENAMES categories get a 4-column grid and all others get 3. A fresh manager is
        // created on each bind and set before the adapter is attached.
        if (itemCategory.getType().equalsIgnoreCase(OptionTypes.PRICENAMES.getType())) {
            ((RootViewHolder) holder).lLayout = new GridLayoutManager(((RootViewHolder) holder).recyclerView, 4);
        } else {
            ((RootViewHolder) holder).lLayout = new GridLayoutManager(((RootViewHolder) holder).recyclerView, 3);
        }
        ((RootViewHolder) holder).recyclerView.setLayoutManager(((RootViewHolder) holder).lLayout);
        ((RootViewHolder) holder).header.setText(itemCategory.getName());


        ((RootViewHolder) holder).recyclerView.setAdapter(childAdapter);
        ((RootViewHolder) holder).recyclerView.setItemViewCacheSize(itemCategory.getAddOns().size());
    }

    @Override
    public int getItemCount() {
        return itemCategories.size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        TextView header;
        GridLayoutManager lLayout;

        public RootViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }

    public abstract void selectedOption(AddOns options, String type, String category);

}
