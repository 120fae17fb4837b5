/*
 * Backs a menu search box: it renders each MenuItem as a card showing prices, a veg mark,
 * availability and cart buttons, and it reports taps through abstract callbacks. Typed text goes
 * through a Filter that matches the menu name or item code against the snapshot allItems. The
 * shown list is replaced by the matches, or by the whole snapshot when nothing matches. Open items
 * go through a dialog that overwrites the item's name, price and special instructions before the
 * two-argument selected is called. allItems is set only by the constructor and addItem, so the
 * filter sees new items only after addItem.
 */
package com.ixrolix.waiter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the selected and viewMoreOptions callbacks. Filtering always scans every item
 * the adapter was given, not only those shown.
 */
public abstract class SearchAdapter extends ArrayAdapter<MenuItem> {

    final String TAG = "AutocompleteCustomArrayAdapter.java";

    private Context mContext;
    private int layoutResourceId;
    /**
     * ArrayAdapter keeps this same list as its contents, so clear and addAll in publishResults
     * change data too. That is why getView reads rows from data.
     */
    private List<MenuItem> data = null;
    /** Every item the adapter was given; the filter matches against these, not the shown list. */
    private List<MenuItem> allItems;
    private Dialog dialog;
    private Filter mFilter;
    public SearchAdapter(Context mContext, int layoutResourceId, List<MenuItem> data) {
        super(mContext, layoutResourceId, data);

        mFilter = new Filter(){
            @Override
            public String convertResultToString(Object resultValue) {
                // When a suggestion is picked, the text field is filled with the item's menu name.
                return ((MenuItem) resultValue).getMenuname();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults shows every item again.
                if(constraint != null) {
                    List<MenuItem> matchedItems = new ArrayList<MenuItem>();
                    // Both sides are lowercased before the substring test. For example, "pan"
                    // matches the name "Paneer Tikka", and "P12" matches the code "p120". Because
                    // of the else-if, an item that matches on both name and code is added once.
                    for(MenuItem a : allItems) {
                        // match on menu name or item code
                        if(a.getMenuname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matchedItems.add(a);
                        }
                        else if(a.getItemCode().toLowerCase().contains(constraint.toString().toLowerCase())){
                            matchedItems.add(a);
                        }
                    }
                    results.values = matchedItems;
                    results.count = matchedItems.size();
                }
                return results;
            }
            @Override

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. The adapter is therefore cleared and refilled only on the UI thread.
                clear();
                // When nothing matches, the full snapshot is shown instead of an empty list.
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering always stores an ArrayList.
                    addAll((ArrayList<MenuItem>) results.values);
                }
                else{
                    addAll(allItems);
                }
                notifyDataSetChanged();
            }
        };

        this.mContext = mContext;
        this.data = data;

        // A separate copy is needed because the filter clears data, and the copy keeps the full
        // set available to match against later.
        allItems = new ArrayList<MenuItem>(data.size());
        allItems.addAll(data);

        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused when available, so every branch below sets
            // visibility and listeners again for the current item.
            row = inflater.inflate(layoutResourceId, null);
        }


        // A position at or beyond the end of data returns the row as inflated or recycled, without
        // binding it.
        if(data.size()>position) {
            final MenuItem item = data.get(position);
            if(item!=null) {
                TextView nameText = row.findViewById(R.id.manuName_textview);
                TextView descText = row.findViewById(R.id.desc);
                TextView viewMoreText = row.findViewById(R.id.viewMore);
                TextView priceText = row.findViewById(R.id.price);
                TextView offerPriceText = row.findViewById(R.id.offerPrice);
                ImageView vegNonVeg = row.findViewById(R.id.vegOrNvInd);
                LinearLayout priceLayout = row.findViewById(R.id.offerPriceLL);
                LinearLayout unitPriceLayout = row.findViewById(R.id.unitPriceLL);
                TextView isCustomAval = row.findViewById(R.id.isCustomAval);
                Button addCart = row.findViewById(R.id.add_to_cart);
                Button openItem = row.findViewById(R.id.openItem);
                CardView restaurant_adapter_card_view = row.findViewById(R.id.restaurant_card_view);
                viewMoreText.setClickable(true);

                // The menu id goes to the subclass, which decides what the view-more link opens.
                viewMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewMoreOptions(item.getMenuid());
                    }
                });
                // Prices are compared as strings, case-insensitively. "120.00" against "120.00"
                // hides the offer block and the line background, while "120" against "99" shows
                // the offer price beside a lined unit price.
                if (item.getPrice().equalsIgnoreCase(item.getOfferPrice())) {
                    priceText.setText(item.getPrice());
                    priceLayout.setVisibility(View.GONE);
                    unitPriceLayout.setBackground(null);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    unitPriceLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.line));
                    offerPriceText.setText(item.getOfferPrice());
                }

                priceText.setText(item.getPrice());

                if (item.isVegInd())
                    vegNonVeg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.veg));
                else
                    vegNonVeg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.nonveg));

                if (item.isCustomOptions())
                    isCustomAval.setVisibility(View.VISIBLE);
                else
                    isCustomAval.setVisibility(View.INVISIBLE);

                // An empty outlet name gives a plain name. Otherwise a red "From <outlet>" suffix
                // is added. Open items also get "-code": name "Soup" with code "OI1" shows
                // "Soup-OI1".
                if (item.getOutletName().equalsIgnoreCase("")) {
                    if (item.isOpenItem())
                        nameText.setText(item.getMenuname() + "-" + item.getItemCode());
                    else
                        nameText.setText(item.getMenuname());
                } else {
                    if (!item.isOpenItem()) {
                        nameText.setText(Html.fromHtml("<medium>" + item.getMenuname() + "</medium><medium><font color=#FF0000> " + "From " +
                                item.getOutletName() + "</font></medium>"));
                    } else {
                        nameText.setText(Html.fromHtml("<medium>" + item.getMenuname() + "-" + item.getItemCode() + "</medium><medium><font color=#FF0000> " + "From " +
                                item.getOutletName() + "</font></medium>"));
                    }
                }
                // A description that is empty or only whitespace is replaced by the na string.
                String na = mContext.getString(R.string.na);
                descText.setText(Html.fromHtml("<medium><font color=#00b9d5>Description :</font></medium>" +
                        "<medium>" + (item.getDescription().trim().equalsIgnoreCase("") ? na : item.getDescription()) + "</medium>"));

                // Open items have no fixed entry. The add-to-cart and view-more controls are
                // hidden, and the open button collects a name, price, quantity and instructions in
                // a dialog.
                if (item.isOpenItem()) {
                    viewMoreText.setVisibility(View.GONE);
                    openItem.setVisibility(View.VISIBLE);
                    addCart.setVisibility(View.GONE);
                    openItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(mContext);
                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                            View mView = layoutInflaterAndroid.inflate(R.layout.open_item_dialog, null);
                            final EditText itemNameOpen = mView.findViewById(R.id.itemNameOpen);
                            final EditText quantityOpen = mView.findViewById(R.id.quantityOpen);
                            final EditText priceOpen = mView.findViewById(R.id.priceOpen);
                            final EditText specialIns = mView.findViewById(R.id.specialIns);
                            Button btnDone = mView.findViewById(R.id.btnDone);
                            btnDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The item is changed only when the name, price and quantity
                                    // all pass validateBlank.
                                    if (validateBlank(itemNameOpen, quantityOpen, priceOpen)) {
                                        try {
                                            item.setMenuname(itemNameOpen.getText().toString());
                                            item.setPrice(priceOpen.getText().toString());
                                            item.setItemCode(item.getItemCode());
                                            // Empty instructions are stored as "".
                                            if (!specialIns.getText().toString().equalsIgnoreCase("")) {
                                                item.setSpecalIns(specialIns.getText().toString());
                                            } else {
                                                item.setSpecalIns("");
                                            }
                                            // The quantity is passed as the raw text typed into
                                            // the field.
                                            selected(item, quantityOpen.getText().toString());
                                            dialog.dismiss();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            builder.setView(mView);
                            // The dialog is kept in a field so that the Done listener, created
                            // earlier, can dismiss it.
                            dialog = builder.create();
                            dialog.show();
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCanceledOnTouchOutside(true);
                            // The name and price fields are prefilled from the item when those are
                            // non-empty, with the cursor placed at the end of the name. The
                            // quantity field starts blank.
                            if (!item.getMenuname().equalsIgnoreCase("")) {
                                itemNameOpen.setText(item.getMenuname());
                                itemNameOpen.setSelection(item.getMenuname().length());
                            }
                            if (!item.getPrice().equalsIgnoreCase("")) {
                                priceOpen.setText(item.getPrice());
                            }
                        }
                    });
                } else {
                    // Non-open items restore the buttons that an open item may have hidden on this
                    // recycled row.
                    viewMoreText.setVisibility(View.VISIBLE);
                    openItem.setVisibility(View.GONE);
                    addCart.setVisibility(View.VISIBLE);
                }


                // When the shift is unavailable, the card is dimmed and add-to-cart is disabled,
                // whatever the availability and low-quantity flags say.
                if (!item.isShiftAvailable()) {
                    restaurant_adapter_card_view.setAlpha((float) 0.4);
                    addCart.setEnabled(false);

                } else {

                    // An available item gets full opacity and a cart click. Otherwise the
                    // description is replaced by the availability message in bold red 14sp.
                    if (item.isAvailable()) {
                        restaurant_adapter_card_view.setAlpha((float) 1);
                        addCart.setEnabled(true);
                        addCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selected(item);
                            }
                        });

                    } else {
                        restaurant_adapter_card_view.setAlpha((float) 0.4);
                        addCart.setEnabled(false);
                        descText.setText(item.getAvailableMessage());
                        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        descText.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
                        descText.setTypeface(null, Typeface.BOLD);
                    }
                    // The low-quantity flag is checked after availability and overrides it. For
                    // example, with isAvailable false and isLowqtyind true, the row ends at alpha
                    // 1, enabled, showing the low-quantity message with a working cart click.
                    if (item.isLowqtyind()) {
                        restaurant_adapter_card_view.setAlpha((float) 1);
                        addCart.setEnabled(true);
                        descText.setText(item.getLowqtyMessage());
                        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        descText.setTypeface(null, Typeface.BOLD);
                        descText.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
                        addCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selected(item);
                            }
                        });

                    }
                }
            }
        }


        return row;
    }


    /**
     * Keeps only items also in newItems, then appends the rest. newItems itself loses
     * the items already in data. E.g. data [A,B,C] and list [B,D] give data [B,D] and list [D].
     * Matching uses MenuItem.equals.
     */
    public void addItem(List<MenuItem> newItems) {
        data.retainAll(newItems);
        newItems.removeAll(data);
        data.addAll(newItems);
        // The filter snapshot is rebuilt from the merged list so that later searches see it.
        allItems = new ArrayList<MenuItem>(data);
        notifyDataSetChanged();
    }
    @Override
    public Filter getFilter() {
        // Returning this Filter makes an autocomplete view use the name-or-code matching above
        // instead of ArrayAdapter's default filter.
        return mFilter;
    }


    /**
     * Called from the open-item dialog with the quantity as entered.
     */
    public abstract void selected(MenuItem o, String quantity);

    /**
     * Called by the add-to-cart button of an enabled row.
     */
    public abstract void selected(MenuItem o);
    public abstract void viewMoreOptions(String menuId);

    /**
     * Checks the name, then the price, then the quantity. It sets an error on the first failing
     * field only and returns false. Only the exact text "0" counts as zero, so "00" or "0.0"
     * passes.
     */
    public boolean validateBlank(EditText itemNameEdit, EditText quantityEdit,EditText priceEdit) {

            if (itemNameEdit.getText().toString().equalsIgnoreCase("")) {
                itemNameEdit.setError(mContext.getResources().getString(R.string.errorItemName));
                return false;
            }else if (priceEdit.getText().toString().equalsIgnoreCase("")||priceEdit.getText().toString().equalsIgnoreCase("0")) {
                priceEdit.setError(mContext.getResources().getString(R.string.errorItemPrice));
                return false;
            }else if (quantityEdit.getText().toString().equalsIgnoreCase("")||quantityEdit.getText().toString().equalsIgnoreCase("0")) {
                quantityEdit.setError(mContext.getResources().getString(R.string.errorItemQuantity));
                return false;
            }

        return true;

    }
}
