/*
 * Displays past orders as one card per Kot, with the KOT number in the title field and its items
 * in a nested ReceiptChildAdapter list. The holder hides the layout's print, edit, save, cancel,
 * background and billing views once at creation, so binding only sets the number and a new item
 * adapter.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Kot;

import java.util.List;

public class PastOrdersParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kots in display order. The adapter reads the list directly, so a change to it needs a notify
     * call before it shows.
     */
    private List<Kot> data;
    private int from;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESSBAR = 0;
    private Context mContext;


    public PastOrdersParentAdapter(Context mContext, List<Kot> data) {
        this.data = data;
        this.mContext = mContext;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kot_header_custom_row, parent, false);
        return new RootViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Kot kot = data.get(position);
        RootViewHolder view = (RootViewHolder) holder;
        // The view named restName holds the KOT number here.
        view.restName.setText(kot.getKotNumber());
        // A new ReceiptChildAdapter on each bind swaps in the items of the Kot now at this
        // position.
        view.mAdapter = new ReceiptChildAdapter(mContext, kot.getItemsList(), false);
        view.itemsRecycleView.setAdapter(view.mAdapter);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView restName;
        LinearLayout ll_background;
        RecyclerView itemsRecycleView;
        private TextView print;
        TextView saveInfo, ediInfo, cancel_info;
        private ReceiptChildAdapter mAdapter;
        RecyclerView billing;

        public RootViewHolder(View view) {
            super(view);
            restName = view.findViewById(R.id.restName);
            ediInfo = view.findViewById(R.id.edit_info);
            saveInfo = view.findViewById(R.id.save_info);
            cancel_info = view.findViewById(R.id.cancel_info);
            ll_background = view.findViewById(R.id.ll_background);
            print = view.findViewById(R.id.print);

            print.setVisibility(View.GONE);
            ll_background.setVisibility(View.GONE);
            print.setOnClickListener(this);

            saveInfo.setVisibility(View.GONE);
            ediInfo.setVisibility(View.GONE);
            cancel_info.setVisibility(View.GONE);

            itemsRecycleView = view.findViewById(R.id.itemsRecycleView);
            // Nested scrolling is off, so the outer list scrolls whole cards. Fixed size and a
            // cache of 20 item views cut relayout work inside each card.
            itemsRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            itemsRecycleView.setNestedScrollingEnabled(false);
            itemsRecycleView.setHasFixedSize(true);
            itemsRecycleView.setItemViewCacheSize(20);
            itemsRecycleView.setDrawingCacheEnabled(true);

            billing = view.findViewById(R.id.billing);
            billing.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View view) {
        }
    }
}
