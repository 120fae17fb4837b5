/*
 * Shows feedback entries as cards, each holding its own nested list of field rows. The outer
 * adapter titles each card by its position and gives the card's inner RecyclerView a fresh Adapter
 * built from that entry's field map. The inner Adapter shows each map entry as "key: value". It
 * finds the entry for a row through getEntry, which walks the map in insertion order.
 */
package com.ixrolix.waiter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.FeedBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedBackAdapter extends RecyclerView.Adapter {
    private ArrayList<FeedBack> feedBackList = new ArrayList<FeedBack>();
    Context context;

    public FeedBackAdapter(ArrayList<FeedBack> feedBackList, Context mContext) {
        this.feedBackList = feedBackList;
        this.context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_recycler_new, parent, false);
        return new ItemRowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemRowHolder rowHolder = (ItemRowHolder) holder;
        final FeedBack feedBack = feedBackList.get(position);
        // Titles are numbered from 1, so position 0 shows "FeedBack1".
        rowHolder.title.setText("FeedBack" + (position + 1));
        rowHolder.title.setTextColor(ContextCompat.getColor(context, R.color.green));


        // A new layout manager and adapter are set on every bind, so a recycled card never keeps
        // another entry's fields.
        rowHolder.items_recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the inner list moves with the outer list instead of scrolling
        // on its own.
        rowHolder.items_recyclerView.setNestedScrollingEnabled(false);
        rowHolder.items_recyclerView.setHasFixedSize(true);


        rowHolder.items_recyclerView.setAdapter(new Adapter(feedBack.getFieldMap()));
    }


    @Override
    public int getItemCount() {
        // A null list shows no cards.
        if (feedBackList != null)
            return feedBackList.size();

        return 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView title;
        protected RecyclerView items_recyclerView;

        public ItemRowHolder(View itemView) {
            super(itemView);
            items_recyclerView = itemView.findViewById(R.id.billItems);
            title = itemView.findViewById(R.id.title);

        }


    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        LinkedHashMap<String, String> fieldMap;
        public Context context;

        /**
         * The map's insertion order sets the order of the rows.
         */
        public Adapter(LinkedHashMap<String, String> fieldMap) {
            this.fieldMap = fieldMap;
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_row, parent, false);
            return new Adapter.ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            if (fieldMap.size() > 0) {
                // getEntry counts from the start on every bind, so row n walks n entries. For
                // example, position 2 of a map with keys a, b, c returns the entry for c.
                Map.Entry me = getEntry(position, fieldMap);
                holder.typeName.setText(me.getKey().toString() + ": ");
                holder.value.setText(me.getValue().toString());
            }

        }

        @Override
        public int getItemCount() {
            if (fieldMap != null)
                return fieldMap.size();
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView typeName, value;
            LinearLayout rowLL;

            public ViewHolder(View itemView) {
                super(itemView);
                typeName = itemView.findViewById(R.id.typeName);
                value = itemView.findViewById(R.id.value);
                rowLL = itemView.findViewById(R.id.rowLL);
            }
        }

    }

    /**
     * Returns the entry at the given position by counting through entrySet. A position past the
     * end gives null.
     */
    Map.Entry getEntry(int position, LinkedHashMap<String, String> fieldMap) {
        int pos = 0;

        for (Map.Entry<String, String> me : fieldMap.entrySet()) {
            if (pos == position)
                return me;
            pos++;
        }
        return null;
    }
}
