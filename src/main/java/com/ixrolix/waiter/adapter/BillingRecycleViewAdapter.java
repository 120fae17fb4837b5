/*
 * Shows a list of taxes as rows, one taxes_row per Taxes entry, each with the tax name and its
 * value rounded for display.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Taxes;
import com.ixrolix.waiter.util.CommonUtil;

import java.util.List;

public class BillingRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Taxes> items;
    private Context mContext;


    public BillingRecycleViewAdapter(Context context, List<Taxes> items) {
        this.items = items;
        this.mContext=context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taxes_row, parent, false);
        return new RootViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Taxes taxes = items.get(position);
        final RootViewHolder rowHolder = (RootViewHolder) holder;
        rowHolder.key.setText(taxes.getName());
        // The value is held as a string. It is parsed to a double and formatted by
        // CommonUtil.getRoundedDouble, and a non-numeric value throws NumberFormatException here.
        rowHolder.value.setText(CommonUtil.getRoundedDouble(Double.parseDouble(taxes.getValue())));

    }


    @Override
    public int getItemCount() {
        // The row count is the size of the list passed to the constructor, so that list must not
        // be null.
        return items.size();
    }


    class RootViewHolder extends RecyclerView.ViewHolder
    {

        TextView key, value;

        public RootViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);

        }
    }
}
