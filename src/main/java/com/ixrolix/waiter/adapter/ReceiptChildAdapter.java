/*
 * Shows the menu items of one receipt as rows, each with name, quantity, a computed line total and
 * the outlet name, and dims void items. RootViewHolder builds the rows and hides the add-ons and
 * special-instruction views once, when the row is created. onBindViewHolder then fills each row
 * from the MenuItem at its position. isEdit can be changed through updateEdit, which rebinds every
 * row.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.util.CommonUtil;

import java.util.List;

public class ReceiptChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_CART = 0;
    private final int VIEW_TYPE_PAST_ORDERS = 1;
    private boolean isEdit;

    private List<MenuItem> restaurantMenus;
    private Context mContext;

    public ReceiptChildAdapter(Context mContext, List<MenuItem> restaurantMenus, boolean isEdit) {
        this.restaurantMenus = restaurantMenus;
        this.mContext = mContext;
        this.isEdit = isEdit;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kot_child_adapter_row, viewGroup, false);
        return new RootViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MenuItem menuItem = restaurantMenus.get(position);
        RootViewHolder rootViewHolder = (RootViewHolder) viewHolder;
        rootViewHolder.itemName.setText(menuItem.getMenuname());
        // The line total is the add-ons price plus quantity times unit price, all parsed from
        // strings. For example, add-ons 10, quantity 2 and price 50.5 give 10 + 2 * 50.5 = 111.0
        // before CommonUtil.getRoundedDouble. A blank or non-numeric string throws
        // NumberFormatException.
        rootViewHolder.total.setText(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getAddOnsprice()) + ( (Integer.parseInt(menuItem.getQuantity())) * Double.parseDouble(menuItem.getPrice()))));
        rootViewHolder.qty.setText(menuItem.getQuantity());
        rootViewHolder.optionsString.setText(menuItem.getOutletName());
        // A void item shows the viewId overlay and draws the row at 40% opacity. Both are reset
        // for other items because the holder may be reused.
        if(menuItem.isVoidItem()) {
            rootViewHolder.viewId.setVisibility(View.VISIBLE);
            rootViewHolder.topLayout.setAlpha(.4f);
        } else {
            rootViewHolder.topLayout.setAlpha(1f);
            rootViewHolder.viewId.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag and rebinds every row through notifyDataSetChanged.
     */
    public void updateEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return restaurantMenus.size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        TextView total;
        TextView addOnsPrice;
        TextView price;
        TextView optionsString;
        ImageButton minus;
        TextView specialIns;
        TextView qty;
        TextView untiPrice;
        LinearLayout addOnsPriceLayout;
        RelativeLayout offerPriceLayout;
        LinearLayout topLayout;
        View viewId;

        public RootViewHolder(View view) {
            super(view);
            viewId = view.findViewById(R.id.viewId);
            itemName = view.findViewById(R.id.itemName);
            addOnsPrice = view.findViewById(R.id.addOnsPrice);
            addOnsPriceLayout = view.findViewById(R.id.addOnsPriceLayout);
            topLayout = view.findViewById(R.id.topLayout);
            // Add-ons and special instructions stay hidden for every row, since bind never shows
            // them again.
            addOnsPriceLayout.setVisibility(View.GONE);
            price = view.findViewById(R.id.price);
            total = view.findViewById(R.id.total);
            optionsString = view.findViewById(R.id.optionsString);
            specialIns = view.findViewById(R.id.specialIns);
            specialIns.setVisibility(View.GONE);
            qty = view.findViewById(R.id.qty);
            minus = view.findViewById(R.id.minus);
        }
    }
}
