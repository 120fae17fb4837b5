/*
 * Fills an AdapterView with one text row per outlet, showing its restaurant name. getView reuses a
 * recycled row when given one, taking the cached TextView from the row's tag instead of looking it
 * up again.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Outlets;

import java.util.ArrayList;

public class OutletsCustomAdapter extends ArrayAdapter<Outlets> {

    private ArrayList<Outlets> dataSet;
    Context mContext;

    /**
     * Stored as each row's tag so that reused rows skip findViewById.
     */
    private static class ViewHolder {
        TextView txtName;
    }

    public OutletsCustomAdapter(ArrayList<Outlets> data, Context context) {
        // The same list is handed to ArrayAdapter, so getItem(position) and the row count both
        // read from it.
        super(context, R.layout.outlet_row_item, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Outlets outlet = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // The tag is set only here on first inflate, so any recycled view passed back must be one
        // this method created.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.outlet_row_item, parent, false);
            viewHolder.txtName = convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtName.setText(outlet.getRestName());

        return convertView;
    }
}
