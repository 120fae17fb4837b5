/*
 * Lists the MenuItems of a cart, one row each, showing the name, options, instructions, quantity,
 * line total and add-ons price. The plus and minus buttons do not change the item here. They call
 * addToCart on the host context with a delta of +1 or -1, along with the outlet, table, parent
 * root adapter and row position, so the quantity changes in the host. The Context given to the
 * constructor must implement ItemClick.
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

public class ShoppingCartChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_CART = 0;
    private final int VIEW_TYPE_PAST_ORDERS = 1;
    private ShoppingCartRootAdapter adapter;
    private List<MenuItem> restaurantMenus;
    private Context mContext;

    /**
     * Implemented by the host context. quantity is the change to apply, and adapter and
     * childPosition identify the row that was tapped.
     */
    public interface ItemClick{
        void addToCart(final MenuItem menuItem, final int quantity, String outletName, String tableId, ShoppingCartRootAdapter adapter, int childPosition);
    }

    private ItemClick listener;
    private String outletName;
    private String tableId;
    public ShoppingCartChildAdapter(Context context, List<MenuItem> restaurantMenu, String outletName, String tableId,
                                    ShoppingCartRootAdapter adapter) {

        restaurantMenus = restaurantMenu;
        mContext = context;
        this.outletName=outletName;
        this.tableId=tableId;
        this.adapter=adapter;
        // A context that does not implement ItemClick raises a ClassCastException carrying this
        // message, so the adapter is never constructed.
        try {
            listener = (ItemClick)mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement AdapterCallback.");
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoppingcart_child_adapter_row, parent, false);
        // Every row uses the same layout and holder, whatever viewType is.
        return new RootViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItem menuItem=restaurantMenus.get(position);
        RootViewHolder root = (RootViewHolder) holder;

        root.itemName.setText(menuItem.getMenuname());
        String optionString="Options: Not Available";
        String specialIns="No Special Instructions";
        // If either the options or the instructions are non-empty, both are shown as stored. For
        // example, options "" with instructions "Less spicy" shows "Options: " and "Less spicy".
        // Only when both are empty do the defaults appear.
        if(!menuItem.getOptionsString().equalsIgnoreCase("")||!menuItem.getSpecalIns().equalsIgnoreCase("")){
            optionString="Options: "+menuItem.getOptionsString();
            specialIns=menuItem.getSpecalIns();
        }
        root.optionsString.setText(optionString);
        root.specialIns.setText(specialIns);
        // The line total is price times quantity, both parsed from strings: price "120.5" with
        // quantity "2" gives 241.0 before rounding. Text that does not parse throws during
        // binding. The add-ons price is shown on its own and is not added to this total.
        root.total.setText(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getPrice()) * Integer.parseInt(menuItem.getQuantity())));
        root.qty.setText(menuItem.getQuantity());
        root.addOnsPrice.setText(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getAddOnsprice())));
    }

    @Override
    public int getItemCount() {
        return restaurantMenus.size();
    }


    class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  itemName,addOnsPrice, price, total, optionsString, specialIns;
        TextView qty;
        LinearLayout  topLayout;
        RelativeLayout offerPriceLayout;
        ImageButton plus_options,plus,edit,minus;
        TextView untiPrice;

        public RootViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.itemName);
            addOnsPrice=itemView.findViewById(R.id.addOnsPrice);
            price = itemView.findViewById(R.id.price);
            total = itemView.findViewById(R.id.total);
            optionsString = itemView.findViewById(R.id.optionsString);
            specialIns = itemView.findViewById(R.id.specialIns);
            qty=itemView.findViewById(R.id.qty);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            // The holder is the click listener for both buttons, and onClick tells them apart by
            // view id.
            plus.setOnClickListener(this);
            minus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
            // The item is looked up by adapter position, while the layout position is passed on as
            // childPosition.
            switch (v.getId()) {
                case R.id.plus:
                    listener.addToCart(restaurantMenus.get(getAdapterPosition()), 1, outletName, tableId, adapter, getLayoutPosition());
                    break;
                case R.id.minus:
                    listener.addToCart(restaurantMenus.get(getAdapterPosition()), -1, outletName, tableId, adapter, getLayoutPosition());
                    break;
            }}
            catch (Exception e){

            }
        }
    }


}
