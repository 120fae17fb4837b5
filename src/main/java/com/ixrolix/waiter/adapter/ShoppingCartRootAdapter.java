package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per outlet of a table's local cart (outlet name, then category id, then Category), each
 * listing the items of all that outlet's categories. Rows are read from the map at bind time, so
 * notifyDataSetChanged shows the cart as it is now.
 */
public class ShoppingCartRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Map<String, Map<String, Category>> tableCart;
    private Context mContext;
    private String tableId;

    public ShoppingCartRootAdapter(Context context, Map<String, Map<String, Category>> tableCart, String tableId) {
        this.mContext = context;
        this.tableCart = tableCart;
        this.tableId = tableId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoppingcart_root_row, parent, false);
        return new RootViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String outletName = new ArrayList<>(tableCart.keySet()).get(position);
        List<MenuItem> items = new ArrayList<>();
        for (Category category : tableCart.get(outletName).values()) {
            items.addAll(category.getMenuItemList());
        }
        ((RootViewHolder) holder).restName.setText(outletName);
        // The context is the activity, which handles the plus and minus taps of the item rows.
        ((RootViewHolder) holder).itemsRecycleView.setAdapter(new ShoppingCartChildAdapter(mContext, items, outletName, tableId, this));
    }

    @Override
    public int getItemCount() {
        return tableCart == null ? 0 : tableCart.size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        TextView restName;
        RecyclerView itemsRecycleView;

        public RootViewHolder(View itemView) {
            super(itemView);
            restName = itemView.findViewById(R.id.restName);
            itemsRecycleView = itemView.findViewById(R.id.itemsRecycleView);
            itemsRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            itemsRecycleView.setNestedScrollingEnabled(false);
        }
    }
}
