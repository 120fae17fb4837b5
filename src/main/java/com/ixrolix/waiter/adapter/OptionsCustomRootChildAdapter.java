/*
 * Lists the categories stored under one type key in OptionsCustomRootAdapter.map, each as a header
 * plus a nested OptionsCustomChildAdapter for that category's add-ons. It keeps only the key and
 * looks the list up on every count and bind, so the parent must have put that key first. A missing
 * key makes map.get return null. Subclasses supply updatePrice.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.ItemCategory;

public abstract class OptionsCustomRootChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so constructing any instance replaces the context every instance uses.
     */
    private static Context mContext;

    private final LayoutInflater inflater;
    private String key;

    public OptionsCustomRootChildAdapter(Context mContext, String key) {
        this.mContext = mContext;
        this.key = key;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_custom_root_child_adapter, parent, false);
        return new RootViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCategory itemCategory = OptionsCustomRootAdapter.map.get(key).get(position);
        // A new child adapter is made on every bind, so a recycled row shows the add-ons of the
        // category now at this position.
        OptionsCustomChildAdapter childAdapter = new OptionsCustomChildAdapter(mContext, itemCategory);

        RootViewHolder view = (RootViewHolder) holder;
        view.header.setText(itemCategory.getName());
        // Sized to the add-on count so that all add-on rows of this category stay cached.
        view.recyclerView.setItemViewCacheSize(itemCategory.getAddOns().size());
        view.recyclerView.setAdapter(childAdapter);

    }

    @Override
    public int getItemCount() {
        return OptionsCustomRootAdapter.map.get(key).size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        TextView header;

        public RootViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    /**
     * Receives an add-on, a quantity change, a type and a parent name. This class never calls it
     * itself.
     */
    public abstract void updatePrice(AddOns options, int quantity, String type, String parent);

}
