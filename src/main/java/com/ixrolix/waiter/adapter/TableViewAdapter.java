/*
 * Binds each Table to a cell showing its name, capacity and waiter, and picks the background by a
 * fixed order of checks. A tap casts the hosting context to ItemClick and hands it the table's id,
 * capacity, type and name. showDetails is the inverse of isOpen, so only a table that is not open
 * asks for the opening details. The adapter keeps the list it was given.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Table;

import java.util.List;

/**
 * Table cells coloured by state: receipt printed, open, or free. A tap is passed to the context,
 * which must implement ItemClick; a free table asks for the open-table details.
 */
public class TableViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Table> tables;
    private Context mContext;

    public interface ItemClick {
        void itemClick(String tableId, String tableCapacity, boolean showDetails, String tableType, String tableName);
    }

    public TableViewAdapter(Context context, List<Table> tables) {
        this.tables = tables;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_item, parent, false);
        return new TableViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Table table = tables.get(position);
        TableViewHolder tableHolder = (TableViewHolder) holder;
        tableHolder.tableName.setText(table.getTableName());
        tableHolder.capacity.setText(table.getCapacity());
        tableHolder.waiterName.setText(table.getWaiterName());
        // Printed is checked before open, so a table that is both open and printed gets the
        // printed background.
        if (table.isReceiptPrinted()) {
            tableHolder.tableLayout.setBackgroundResource(R.drawable.table_printed);
        } else if (table.isOpen()) {
            tableHolder.tableLayout.setBackgroundResource(R.drawable.table_open);
        } else {
            tableHolder.tableLayout.setBackgroundResource(R.drawable.table_free);
        }
    }

    @Override
    public int getItemCount() {
        return tables.size();
    }

    class TableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout tableLayout;
        TextView tableName, capacity, waiterName;

        public TableViewHolder(View itemView) {
            super(itemView);
            tableLayout = itemView.findViewById(R.id.tableLayout);
            tableName = itemView.findViewById(R.id.tableName);
            capacity = itemView.findViewById(R.id.capacity);
            waiterName = itemView.findViewById(R.id.waiterName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed or the data has
            // changed but layout has not yet run. Ignoring such taps avoids reading index -1 from
            // the list.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The context must implement ItemClick; if it does not, the cast below throws
            // ClassCastException on the first tap.
            Table table = tables.get(position);
            ((ItemClick) mContext).itemClick(table.getTableId(), table.getCapacity(), !table.isOpen(), table.getType(), table.getTableName());
        }
    }
}
