/*
 * Lists menu items for the kot view, one row each with name, options, special instructions,
 * quantity, add-ons price and line total. A row shows its minus button only while edit mode is on.
 * A tap on that button passes the row's item to minusQty, which a subclass must supply. updateEdit
 * switches the mode and rebinds every row.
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

public abstract class KotChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuItem> restaurantMenus;
    private Context mContext;
    private boolean isEdit;

    private final int VIEW_TYPE_CART = 0;
    private final int VIEW_TYPE_PAST_ORDERS = 1;

    public KotChildAdapter(Context myContext, List<MenuItem> restaurantMenus, boolean isEdit) {
        this.restaurantMenus = restaurantMenus;
        this.mContext = myContext;
        this.isEdit = isEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kot_child_adapter_row, parent, false);
        return new RootViewHolder(view);
    }

    public void updateEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // Rebinding all rows is what applies the new visibility of the minus button.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MenuItem menuItem = restaurantMenus.get(position);
        final RootViewHolder rowHolder = (RootViewHolder) holder;


        rowHolder.itemName.setText(menuItem.getMenuname());
        String optionString = "Options: Not Available";
        String specialIns = "No Special Instructions";

        // If either the options or the instructions are non-empty, both fallback texts are
        // replaced. For example, options "" with instructions "Less oil" shows "Options: " and
        // "Less oil".
        if (!(menuItem.getOptionsString()).equalsIgnoreCase("") || !(menuItem.getSpecalIns().equalsIgnoreCase(""))) {
            optionString = "Options: " + menuItem.getOptionsString();
            specialIns = menuItem.getSpecalIns();
        }
        rowHolder.optionsString.setText(optionString);
        rowHolder.specialIns.setText(specialIns);
        // The line total is unit price times quantity, both parsed from strings. For example,
        // "120.5" times "2" gives 241.0 before rounding. The add-ons price is shown on its own and
        // is not added in.
        rowHolder.total.setText(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getPrice()) * Integer.parseInt(menuItem.getQuantity())));
        rowHolder.qty.setText(menuItem.getQuantity());

        rowHolder.addOnsPrice.setText(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getAddOnsprice())));
        if (isEdit)
            rowHolder.minus.setVisibility(View.VISIBLE);
        else
            rowHolder.minus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return restaurantMenus.size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemName, addOnsPrice, price, total, qty, optionsString, specialIns, untiPrice;
        RelativeLayout offerPriceLayout;
        ImageButton minus;
        LinearLayout topLayout;

        public RootViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.itemName);
            addOnsPrice = itemView.findViewById(R.id.addOnsPrice);
            price = itemView.findViewById(R.id.price);
            total = itemView.findViewById(R.id.total);
            optionsString = itemView.findViewById(R.id.optionsString);
            specialIns = itemView.findViewById(R.id.specialIns);
            qty = itemView.findViewById(R.id.qty);
            minus = itemView.findViewById(R.id.minus);
            minus.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition picks the item the row shows right now, from the same list the
            // adapter binds.
            minusQty(restaurantMenus.get(getLayoutPosition()));
        }
    }

    /**
     * Receives the item of the row whose minus button was tapped; a subclass decides what reducing
     * it does.
     */
    public abstract void minusQty(MenuItem menuItem);
}
