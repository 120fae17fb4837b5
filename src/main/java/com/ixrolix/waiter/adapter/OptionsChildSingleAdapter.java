/*
 * Draws the add-ons of one option type as a single-choice list inside a category. Rows are read
 * from the static OptionsRootChildSingleAdapter.map under this type. The current choice is read
 * from the static OptionsDialogActivity.selectedSingleOptions, whose first stored entry for the
 * type decides which row is highlighted. Tapping a row passes the add-on, -2, the type, the
 * category and this adapter to OptionsDialogActivity.updateTotal. The adapter keeps no selection
 * of its own. Price-name types show price rows; other types show name rows whose indicator depends
 * on the add-on's own type string. The map must hold a list for this type before the list is
 * counted or bound, because both lookups use it without a null check.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.activity.OptionsDialogActivity;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the add-ons of one option type as rows. Items come from OptionsRootChildSingleAdapter.map
 * and the current choice from OptionsDialogActivity.selectedSingleOptions.
 */
public abstract class OptionsChildSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so each new instance overwrites it and every instance uses the context of the one
     * built most recently.
     */
    private static Context mContext;
    private String type,caegory;
    /**
     * The view type depends only on this adapter's option type, so all rows in one adapter share a
     * single holder kind.
     */
    private final int VIEW_PRICE_ITEM = 1;
    private final int VIEW_OTHER_ITEM = 0;
    private boolean select = false;

    public OptionsChildSingleAdapter(Context mContext, String type, String caegory) {
        this.mContext = mContext;
        this.type = type;
        this.caegory = caegory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Both branches inflate the same layout and differ only in the holder class:
        // RootViewHolder hides the rs view, while RootPriceHolder leaves it shown.
        if (viewType == VIEW_PRICE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_child_single_adapter, parent, false);
            viewHolder = new RootPriceHolder(v);
        }else {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_child_single_adapter, parent, false);
            viewHolder = new RootViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, if type equals PRICENAMES's type string, ignoring case, every position
        // returns VIEW_PRICE_ITEM and gets a RootPriceHolder.
        return (type.equalsIgnoreCase(OptionTypes.PRICENAMES.getType())) ? VIEW_PRICE_ITEM : VIEW_OTHER_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RootPriceHolder) {
            // position indexes the add-on list stored in the shared map under this type.
            final AddOns addOns = OptionsRootChildSingleAdapter.map.get(type).get(position);
            ((RootPriceHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not change the row's colours here; how a row looks comes only
                    // from the selection state read at the next bind.
                    OptionsDialogActivity.updateTotal(addOns, -2, type, caegory, OptionsChildSingleAdapter.this,null);
                }
            });
            // A row counts as chosen when the first entry stored for this type in selectedSingleOptions
            // has the same name, ignoring case. If nothing is stored yet, an add-on flagged
            // isSelected is taken as the choice and written into selectedSingleOptions. Binding itself
            // therefore records the default selection, and the first such row bound wins.
            if (OptionsDialogActivity.selectedSingleOptions.containsKey(type) && selected(addOns, position)) {
                ((RootPriceHolder) holder).price.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).rs.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).image.setBackgroundResource(R.drawable.enable);
            } else if (addOns.isSelected() && !OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
                // The add-on is wrapped in a new ArrayList because the list from
                // Collections.singletonList cannot be modified, while this one can.
                OptionsDialogActivity.selectedSingleOptions.put(type, new ArrayList<AddOns>(Collections.singletonList(addOns)));
                ((RootPriceHolder) holder).price.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).rs.setTextColor(ContextCompat.getColor(mContext, R.color.button_color));
                ((RootPriceHolder) holder).image.setBackgroundResource(R.drawable.enable);
            } else {
                ((RootPriceHolder) holder).price.setTextColor(ContextCompat.getColor(mContext, R.color.white_80));
                ((RootPriceHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.white_80));
                ((RootPriceHolder) holder).rs.setTextColor(ContextCompat.getColor(mContext, R.color.white_80));
                ((RootPriceHolder) holder).image.setBackgroundResource(R.drawable.disable);
            }
            ((RootPriceHolder) holder).name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            ((RootPriceHolder) holder).image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ((RootPriceHolder) holder).price.setText(  CommonUtil.getRoundedDouble(Double.parseDouble(addOns.getPrice())));
            ((RootPriceHolder) holder).name.setText(addOns.getName());
        }
        else {
            // Name-only rows use the same lookup and click action as price rows; only the
            // indicator and text colouring differ.
            final AddOns addOns = OptionsRootChildSingleAdapter.map.get(type).get(position);
            ((RootViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionsDialogActivity.updateTotal(addOns, -2, type, caegory, OptionsChildSingleAdapter.this,null);
                }
            });
            ((RootViewHolder) holder).image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // The add-on's own type string picks a group: low/rare, mid/med or high/welldone,
            // compared ignoring case with string resources. All three groups apply the same
            // enable/disable test. An add-on in none of these groups leaves the image background
            // unchanged.
            if (addOns.getType().equalsIgnoreCase(mContext.getString(R.string.low)) || addOns.getType().equalsIgnoreCase(mContext.getString(R.string.rare))) {
                if (OptionsDialogActivity.selectedSingleOptions.containsKey(type) && selected(addOns, position)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else if (addOns.isSelected() && !OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.disable);
                }
            } else if (addOns.getType().equalsIgnoreCase(mContext.getString(R.string.mid)) || addOns.getType().equalsIgnoreCase(mContext.getString(R.string.med))) {
                if (OptionsDialogActivity.selectedSingleOptions.containsKey(type) && selected(addOns, position)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else if (addOns.isSelected() && !OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.disable);
                }
            } else if (addOns.getType().equalsIgnoreCase(mContext.getString(R.string.high)) || addOns.getType().equalsIgnoreCase(mContext.getString(R.string.welldone))) {
                if (OptionsDialogActivity.selectedSingleOptions.containsKey(type) && selected(addOns, position)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else if (addOns.isSelected() && !OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.enable);
                } else {
                    ((RootViewHolder) holder).image.setBackgroundResource(R.drawable.disable);
                }
            }
            // This test runs after the image branches, which check the same conditions before
            // anything is stored. That keeps the indicator and the black text in agreement on the
            // bind that records a default.
            if (OptionsDialogActivity.selectedSingleOptions.containsKey(type) && selected(addOns, position)) {
                ((RootViewHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            } else if (addOns.isSelected() && !OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
                ((RootViewHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                // The default choice is recorded here, as in the price branch, so the first
                // isSelected add-on bound becomes the stored choice for this type.
                OptionsDialogActivity.selectedSingleOptions.put(type, new ArrayList<AddOns>(Collections.singletonList(addOns)));
            } else {
                ((RootViewHolder) holder).name.setTextColor(ContextCompat.getColor(mContext, R.color.white_80));
            }
            ((RootViewHolder) holder).name.setText(addOns.getName());
        }
    }
    /**
     * Only names are compared, ignoring case, against the first stored entry; position does not
     * affect the result. For example, a stored "Large" matches a row named "large". An empty
     * stored list for the type throws IndexOutOfBoundsException at get(0).
     */
    private boolean selected(AddOns addOns, int position) {
        if (OptionsDialogActivity.selectedSingleOptions.containsKey(type)) {
            if (OptionsDialogActivity.selectedSingleOptions.get(type).get(0).getName().equalsIgnoreCase(addOns.getName())) {
                return true;
            }else {
                return false;
            }
        }else {
            return  false;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared map, so if this type is missing the lookup
        // throws NullPointerException.
        return OptionsRootChildSingleAdapter.map.get(type).size();
    }

    /**
     * Holder for name-only rows; the rs label is hidden because these rows show no price.
     */
    class RootViewHolder extends RecyclerView.ViewHolder{
        TextView name,rs,price,image;
        LinearLayout layout;
        public RootViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            rs = itemView.findViewById(R.id.rs);
            price = itemView.findViewById(R.id.price);
            image = itemView.findViewById(R.id.image);
            layout = itemView.findViewById(R.id.layout);
            rs.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for price rows; the rs label stays visible next to the price.
     */
    class RootPriceHolder extends RecyclerView.ViewHolder{
        TextView name,price,image,rs;
        LinearLayout layout;
        public RootPriceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            image = itemView.findViewById(R.id.image);
            layout = itemView.findViewById(R.id.layout);
            rs = itemView.findViewById(R.id.rs);
        }
    }
    /**
     * Supplied by a subclass; Java treats it as a separate method from the private name check
     * because the parameter types differ.
     */
    public abstract void selected(AddOns addOn,String options);

}
