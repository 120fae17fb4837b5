/*
 * Shows a list of Kot records, each row holding a "Kot# " header and a nested list of the Kot's
 * menu items drawn by a KotChildAdapter. Buttons in a row call the abstract confirm, reprintKot
 * and selected methods that a subclass supplies. Edit and cancel first check permission keys on
 * the restaurant read from Preference. Lowering an item's quantity in the nested list changes that
 * Kot's item list in place and sets isDataChanged, which stays true until updateIsChanged clears
 * it.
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
import com.ixrolix.waiter.model.MenuItem;

import java.util.List;

public abstract class KotRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list object passed to the constructor, not a copy, so clear and the item edits
     * in minusQty change the caller's data too.
     */
    private  List<Kot> data;
    private Context mContext;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESSBAR = 0;
    private int from;
    /**
     * Set to true by a quantity change in any row's nested list; only updateIsChanged sets it back
     * to false.
     */
    public boolean isDataChanged = false;

    public KotRootAdapter(Context context, List<Kot> data){
        this.data = data;
        this.mContext = context;
    }

    /**
     * The size is read before clearing because data.size() is 0 afterwards, and notifying a range
     * of 0 rows would leave the removed rows on screen.
     */
    public void clear() {
        int size = data.size();
        this.data.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void updateIsChanged(){
        isDataChanged = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not checked, so every row uses the same header layout and RootViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kot_header_custom_row, parent, false);
        return new RootViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new child adapter is built on every bind, so edit mode set through updateEdit is lost
        // when the row is rebound, and the row shows Edit again. The item is final so minusQty can
        // reach this Kot.
        final Kot item = data.get(position);
        ((RootViewHolder) holder).saveInfo.setVisibility(View.GONE);
        ((RootViewHolder) holder).ediInfo.setVisibility(View.VISIBLE);
        // The confirm button appears only for Kots whose confirmInd flag is set.
        if (item.isConfirmInd()){
            ((RootViewHolder) holder).confirm.setVisibility(View.VISIBLE);
        }else {
            ((RootViewHolder) holder).confirm.setVisibility(View.GONE);
        }
        ((RootViewHolder) holder).restName.setText("Kot# "+item.getKotNumber());
        ((RootViewHolder) holder).mAdapter = new KotChildAdapter(mContext, item.getItemsList(), false) {
            @Override
            public void minusQty(MenuItem menuItem) {
                // The quantity is stored as a string, so it is parsed for each change; for example
                // "3" becomes "2", while "1" removes the item from the Kot's list. A non-numeric
                // quantity throws NumberFormatException.
                if (Integer.parseInt(menuItem.getQuantity()) > 1) {
                    menuItem.setQuantity(String.valueOf(Integer.parseInt(menuItem.getQuantity())-1));
                }else {
                    item.getItemsList().remove(menuItem);
                }
                isDataChanged = true;
                // This call runs on the anonymous child adapter, so it redraws only this row's
                // nested item list, not the outer rows.
                notifyDataSetChanged();
            }
        };
        ((RootViewHolder) holder).itemsRecycleView.setAdapter(((RootViewHolder) holder).mAdapter);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One holder per visible row. Listeners are attached once here, so each click reads the row's
     * current position to find its Kot.
     */
    class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView restName,ediInfo,saveInfo,cancel_info,confirm;
        ImageView reprintImg;
        RecyclerView itemsRecycleView;
        private KotChildAdapter mAdapter;
        public RootViewHolder(View itemView) {
            super(itemView);
            restName = itemView.findViewById(R.id.restName);
            ediInfo = itemView.findViewById(R.id.edit_info);
            saveInfo = itemView.findViewById(R.id.save_info);
            cancel_info = itemView.findViewById(R.id.cancel_info);
            confirm = itemView.findViewById(R.id.confirm);
            reprintImg = itemView.findViewById(R.id.reprintImg);
            reprintImg.setVisibility(View.VISIBLE);
            ediInfo.setOnClickListener(this);
            saveInfo.setOnClickListener(this);
            cancel_info.setOnClickListener(this);
            reprintImg.setOnClickListener(this);
            confirm.setOnClickListener(this);
            itemsRecycleView = itemView.findViewById(R.id.itemsRecycleView);
            // Nested scrolling is turned off so the inner item list moves with the outer list
            // instead of scrolling by itself.
            itemsRecycleView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            itemsRecycleView.setNestedScrollingEnabled(false);
            itemsRecycleView.setHasFixedSize(true);
            itemsRecycleView.setItemViewCacheSize(20);
            itemsRecycleView.setDrawingCacheEnabled(true);
            itemsRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            itemsRecycleView.addItemDecoration(new DividerItemDecoration(mContext, null));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_info:
                    // Editing needs the WEDITKOT permission key. It shows Save in place of Edit
                    // and switches the child adapter created at the last bind into edit mode.
                    if (Preference.getRestaurant(mContext).getPermissions().containsKey("WEDITKOT")) {
                        saveInfo.setVisibility(View.VISIBLE);
                        ediInfo.setVisibility(View.GONE);
                        mAdapter.updateEdit(true);
                    }else {
                        Toast.makeText(mContext,"You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.confirm:
                    confirm(data.get(getAdapterPosition()).getKotId());
                    break;
                case R.id.reprintImg:
                    reprintKot(data.get(getAdapterPosition()));
                    break;
                case R.id.save_info:
                    saveInfo.setVisibility(View.GONE);
                    ediInfo.setVisibility(View.VISIBLE);
                    // Saving restores the Edit button and passes the Kot, including any quantity
                    // edits made in place, with code 1.
                    selected(data.get(getLayoutPosition()),1);
                    break;
                case R.id.cancel_info:
                    if (Preference.getRestaurant(mContext).getPermissions().containsKey("WCANCKOT")) {
                        // Cancelling needs the WCANCKOT permission key and passes the Kot with
                        // code 2.
                        selected(data.get(getLayoutPosition()), 2);
                    }else {
                        Toast.makeText(mContext,"You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public abstract void confirm(String id);
    public abstract void reprintKot(Kot kot);
    /**
     * from is 1 when the row's save button is pressed and 2 when cancel is pressed.
     */
    public abstract void selected(Kot kot,int from);
}
