/*
 * Backs a customer search box keyed by mobile number. The Filter matches the typed text as a
 * substring of each mobile number in the snapshot contactList, then shows the matches, or every
 * customer when nothing matches. Tapping a row hands its Customer to the abstract selected.
 * addItem merges a new list into data and refreshes the snapshot that the filter searches.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Customer;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchCustomerAdapter extends ArrayAdapter<Customer> {

    final String TAG = "AutocompleteCustomArrayAdapter.java";

    Context mContext;
    List<Customer> data = null;
    /** Every customer the adapter was given; the filter matches against these, not the shown list. */
    List<Customer> contactList;
    Customer selectedPhone;
    private Filter mFilter;
    private int layoutResourceId;
    public SearchCustomerAdapter(Context mContext, int layoutResourceId, List<Customer> data) {
        super(mContext, layoutResourceId, data);

        mFilter = new Filter(){
            @Override
            public String convertResultToString(Object resultValue) {
                // When a suggestion is picked, the text field is filled with the customer's mobile
                // number.
                return ((Customer) resultValue).getMobileNumber();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults shows every customer.
                if(constraint != null) {
                    List<Customer> matchedItems = new ArrayList<Customer>();
                    for(Customer a : contactList) {
                        // match on mobile number
                        if(a.getMobileNumber().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
                // This calls the overridden clear below, which empties data, so addAll then
                // refills the shown list.
                clear();
                // When no number matches, the full snapshot is shown instead of an empty list.
                if (results != null && results.count > 0) {
                    addAll((ArrayList<Customer>) results.values);
                }
                else{
                    addAll(contactList);
                }
                notifyDataSetChanged();
            }
        };
        this.mContext = mContext;
        this.data = data;

        contactList = new ArrayList<Customer>(data.size());
        contactList.addAll(data);

        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

        }

        // Reads data at position with no size check, so the position must be within data.
        final Customer customer = data.get(position);
        TextView contact = row.findViewById(R.id.textAutoComplete);
        contact.setText(""+customer.getMobileNumber());

        // The listener is set again on each bind, so a recycled row reports the customer it
        // currently shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(customer);
            }
        });
        return row;
    }




    /**
     * Same merge as SearchAdapter.addItem: data ends as the items of newItems, and
     * newItems loses those already in data.
     */
    public void addItem(List<Customer> newItems) {
        data.retainAll(newItems);
        newItems.removeAll(data);
        data.addAll(newItems);
        // The filter snapshot is rebuilt from the merged list.
        contactList = new ArrayList<Customer>(data);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // removeAll with the list itself removes every element, which empties data. That is the
        // list the base adapter shows.
        data.removeAll(data);
        notifyDataSetChanged();

    }

    public abstract void selected(Customer o);

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
