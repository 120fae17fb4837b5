/*
 * Lists receipts (Kot objects) as cards, each holding a nested list of its items through
 * ReceiptChildAdapter and a nested list of its taxes through BillingRecycleViewAdapter. The class
 * is abstract: a subclass supplies what print, settle, discount and delivery-charge taps do. Each
 * tap reaches its hook only when the restaurant's stored permissions contain the matching key;
 * otherwise a toast is shown. The from value chosen at construction decides which action buttons a
 * card starts with, and orderType and receipt status adjust them during binding.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.model.Kot;

import java.util.List;

public abstract class ReceiptsRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESSBAR = 0;

    private Context mContext;
    private List<Kot> data;
    /**
     * Screen mode. A value of 2 hides settle, discount and delivery charges in each new holder,
     * after which settle reappears only for Hold receipts.
     */
    private int from;
    /**
     * Only DEL, matched ignoring case, shows the delivery-charge button.
     */
    private String orderType;

    /**
     * Empties the caller's list in place without notifying.
     */
    public void clearData() {
        data.clear();
    }

    /**
     * Hooks the subclass implements; onClick calls them with the receipt at the tapped position.
     */
    public abstract void onPrintClicked(String receiptNumber);
    public abstract void onSettleClick(Kot kot);
    public abstract void onDiscountClicked(Kot kot);
    public abstract void onDeliveryChargesApplied(Kot kot);

    public ReceiptsRootAdapter(Context mContext, List<Kot> data, int from, String orderType) {
        this.data = data;
        this.mContext = mContext;
        this.from = from;
        this.orderType = orderType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kot_header_custom_row, viewGroup, false);
        return new RootViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Kot model = data.get(i);
        RootViewHolder holder = (RootViewHolder) viewHolder;
        holder.restName.setText("Receipt# " + model.getKotNumber());
        // This runs on every bind and overrides the hiding done in the holder, so a DEL order
        // shows delivery charges even when from is 2.
        if(orderType.equalsIgnoreCase("DEL")) {
            holder.provideDeliveryCharges.setVisibility(View.VISIBLE);
        } else {
            holder.provideDeliveryCharges.setVisibility(View.GONE);
        }

        // A new child adapter is built on each bind, so a reused holder drops the previous
        // receipt's item list.
        holder.mAdapter = new ReceiptChildAdapter(mContext, model.getItemsList(), false);
        holder.itemsRecycleView.setAdapter(holder.mAdapter);

        // Other from values leave settle as the holder set it, which is visible.
        if (from == 2) {
            if (model.getReceiptStatus().equalsIgnoreCase("Hold")) {
                holder.settle.setVisibility(View.VISIBLE);
            } else {
                holder.settle.setVisibility(View.GONE);
            }
        }

        // Taxes likewise get a fresh adapter on each bind.
        BillingRecycleViewAdapter adapter = new BillingRecycleViewAdapter(mContext, model.getTaxes());
        holder.billing.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView restName;
        TextView ediInfo;
        TextView saveInfo;
        TextView cancel_info;
        TextView settle;
        TextView print;
        TextView provideDiscount;
        TextView provideDeliveryCharges;
        RecyclerView itemsRecycleView;
        RecyclerView billing;
        private ImageView reprintImg;
        private ReceiptChildAdapter mAdapter;

        /**
         * Sets up the buttons: edit, save, reprint and cancel stay hidden, while the four action
         * buttons start visible and are hidden when from is 2. It reads the adapter's from and
         * mContext, which the adapter constructor has already set.
         */
        public RootViewHolder(View view) {
            super(view);
            restName = view.findViewById(R.id.restName);
            ediInfo = view.findViewById(R.id.edit_info);
            saveInfo = view.findViewById(R.id.save_info);
            cancel_info = view.findViewById(R.id.cancel_info);
            settle = view.findViewById(R.id.settle);
            print = view.findViewById(R.id.print);
            provideDiscount = view.findViewById(R.id.provideDiscount);
            provideDeliveryCharges = view.findViewById(R.id.provideDeliveryCharges);
            reprintImg = view.findViewById(R.id.reprintImg);

            saveInfo.setVisibility(View.GONE);
            ediInfo.setVisibility(View.GONE);
            reprintImg.setVisibility(View.GONE);
            cancel_info.setVisibility(View.GONE);

            settle.setVisibility(View.VISIBLE);
            print.setVisibility(View.VISIBLE);
            provideDiscount.setVisibility(View.VISIBLE);
            provideDeliveryCharges.setVisibility(View.VISIBLE);

            if (from == 2) {
                settle.setVisibility(View.GONE);
                provideDiscount.setVisibility(View.GONE);
                provideDeliveryCharges.setVisibility(View.GONE);
            }

            print.setOnClickListener(this);
            settle.setOnClickListener(this);
            provideDiscount.setOnClickListener(this);
            provideDeliveryCharges.setOnClickListener(this);

            itemsRecycleView = view.findViewById(R.id.itemsRecycleView);
            // Both nested lists use vertical LinearLayoutManagers with nested scrolling off, so
            // the outer list does the scrolling, and each caches up to 20 child views.
            itemsRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            itemsRecycleView.setNestedScrollingEnabled(false);
            itemsRecycleView.setHasFixedSize(true);
            itemsRecycleView.setItemViewCacheSize(20);
            itemsRecycleView.setDrawingCacheEnabled(true);

            billing = view.findViewById(R.id.billing);
            billing.setVisibility(View.VISIBLE);
            billing.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            billing.setNestedScrollingEnabled(false);
            billing.setHasFixedSize(true);
            billing.setItemViewCacheSize(20);
            billing.setDrawingCacheEnabled(true);

            itemsRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Dividers are added only between item rows, not between billing rows.
            itemsRecycleView.addItemDecoration(new DividerItemDecoration(mContext, null));

        }

        @Override
        public void onClick(View view) {
            // Each action checks a permission key on the restaurant returned by Preference:
            // WRPRRECT for print, WRSBILLS for settle, PRODISC for discount and DELCHARGES for
            // delivery charges. A missing key shows the same no-permission toast.
            switch (view.getId()) {
                case R.id.print:
                    if(Preference.getRestaurant(mContext).getPermissions().containsKey("WRPRRECT")) {
                        // Print passes only the receipt number; the other hooks get the whole Kot.
                        onPrintClicked(data.get(getAdapterPosition()).getKotNumber());
                    } else {
                        Toast.makeText(mContext, "You Don't have permission to these Operations, Contact Admin",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.settle:
                    if(Preference.getRestaurant(mContext).getPermissions().containsKey("WRSBILLS")) {
                        onSettleClick(data.get(getAdapterPosition()));
                    } else {
                        Toast.makeText(mContext, "You Don't have permission to these Operations, Contact Admin",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.provideDiscount:
                    if(Preference.getRestaurant(mContext).getPermissions().containsKey("PRODISC")) {
                        onDiscountClicked(data.get(getAdapterPosition()));
                    } else {
                        Toast.makeText(mContext, "You Don't have permission to these Operations, Contact Admin",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.provideDeliveryCharges:
                    if(Preference.getRestaurant(mContext).getPermissions().containsKey("DELCHARGES")) {
                        onDeliveryChargesApplied(data.get(getAdapterPosition()));
                    } else {
                        Toast.makeText(mContext, "You Don't have permission to these Operations, Contact Admin",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
