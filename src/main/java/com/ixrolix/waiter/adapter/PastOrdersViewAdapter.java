/*
 * Binds a list of Orders to rows of a RecyclerView and turns taps on each row's controls into
 * calls on an ItemClick listener, which is the Context passed to the constructor. onBindViewHolder
 * reads an order's status, type, table name, feedback counts and cancel reason to pick the row's
 * label and which action controls are visible. Every tap first shows a short progress dialog that
 * cannot be cancelled. Then, unless the order's status is Cancel, the tap passes the order to the
 * listener method for that control. The adapter keeps the caller's list itself, so clearData
 * empties that same list.
 */
package com.ixrolix.waiter.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.model.Orders;

import java.util.List;

public class PastOrdersViewAdapter extends RecyclerView.Adapter<PastOrdersViewAdapter.ViewHolder>{
    private List<Orders> mData;
    private LayoutInflater mInflater;
    /**
     * Target for row taps. It is set by casting the constructor's Context, so that Context must
     * implement ItemClick.
     */
    private ItemClick listener;
    /**
     * The progress dialog currently shown by showProgressDialog, or null once the delayed dismiss
     * has run.
     */
    private Dialog mDialog;
    /**
     * Delivery suffix kept between binds; it is overwritten before each use, and only for DEL and
     * MSDEL rows.
     */
    private String delType = "";

    /**
     * Empties the list shared with the caller in place and sends no change notification itself.
     */
    public void clearData() {
        mData.clear();
    }

    // data is passed into the constructor
    public PastOrdersViewAdapter(Context context, List<Orders> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // Throws ClassCastException here if the Context does not implement ItemClick.
        listener = (ItemClick) context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.pastorders_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Orders model = mData.get(position);
        // The open-ordering control appears only while the status is ordering, compared ignoring
        // case.
        if(model.getOrderstatus().equalsIgnoreCase("ordering") ) {
            holder.openOrdering.setVisibility(View.VISIBLE);
        } else {
            holder.openOrdering.setVisibility(View.GONE);
        }
        // With no table name the label comes from the order type. For example, type MSDEL with
        // isIxrolixDel true gives Microsite [Ixrolix], and type DEL with it false gives Delivery
        // [Self]. TAW gives TakeAway, and any other type gives an empty label.
        if(model.getTableName().equalsIgnoreCase("")) {
            if(model.getOrderType().equalsIgnoreCase("DEL") || model.getOrderType().equalsIgnoreCase("MSDEL")) {
                if(model.isIxrolixDel()) {
                    delType = "[Ixrolix]";
                } else {
                    delType = "[Self]";
                }
                if(model.getOrderType().equalsIgnoreCase("MSDEL")) {
                    holder.tableName.setText("Microsite " + delType);
                } else {
                    holder.tableName.setText("Delivery " + delType);
                }
            } else if(model.getOrderType().equalsIgnoreCase("TAW")) {
                holder.tableName.setText("TakeAway " );
            } else {
                holder.tableName.setText("");
            }
        } else {
            holder.tableName.setText(model.getTableName());
        }
        holder.status.setText("Status: " + model.getOrderstatus());
        holder.orderId.setText(model.getCustomerOrderId());
        // The give-feedback control needs a generated receipt, feedback allowed and fewer
        // feedbacks than guests. With 4 guests and 3 feedbacks it shows; with 4 and 4 it hides.
        if(model.isReceiptGenerated() && model.isAllowFeedback() ) {
            if(model.getFeedBacks() < model.getGuests()) {
                holder.openDialog.setVisibility(View.VISIBLE);
            } else {
                holder.openDialog.setVisibility(View.GONE);
            }
        } else {
            holder.openDialog.setVisibility(View.GONE);
        }
        // View-feedback appears once at least one feedback exists.
        if(model.getFeedBacks() > 0) {
            holder.viewfeedback.setVisibility(View.VISIBLE);
        } else {
            holder.viewfeedback.setVisibility(View.GONE);
        }

        // Cancel is offered only for these six statuses, matched ignoring case; any other status
        // hides it.
        if(model.getOrderstatus().equalsIgnoreCase("ordering")
                || model.getOrderstatus().equalsIgnoreCase("Order Placed")
                || model.getOrderstatus().equalsIgnoreCase("DB Assigned")
                || model.getOrderstatus().equalsIgnoreCase("DB Accepted")
                || model.getOrderstatus().equalsIgnoreCase("DB Arrived")
                || model.getOrderstatus().equalsIgnoreCase("DB Rejected")) {
            holder.cancelOrder.setVisibility(View.VISIBLE);
        } else {
            holder.cancelOrder.setVisibility(View.GONE);
        }
        // Settled-in text is shown only for Closed orders.
        if(model.getOrderstatus().equalsIgnoreCase("Closed")) {
            holder.settleIn.setVisibility(View.VISIBLE);
            holder.settleIn.setText("Settled In: " + model.getSettleIn());
        } else {
            holder.settleIn.setVisibility(View.GONE);
        }
        // An empty cancel reason hides the reason line.
        if(model.getCancelReason().equalsIgnoreCase("")) {
            holder.reasonText.setVisibility(View.GONE);
        } else {
            holder.reasonText.setVisibility(View.VISIBLE);
            holder.reasonText.setText(model.getCancelReason());
        }
        // Close-self needs status Order Placed together with isIxrolixDel false.
        if(model.getOrderstatus().equalsIgnoreCase("Order Placed") && !model.isIxrolixDel()) {
            holder.closeSelf.setVisibility(View.VISIBLE);
        } else {
            holder.closeSelf.setVisibility(View.GONE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(mData!=null)
            return mData.size();
        else
            return 0;
    }

    /**
     * Shows a progress dialog with no title and a transparent background that back presses and
     * outside taps cannot dismiss, then removes it 700 ms later from a Handler. currentContext is
     * captured so the delayed task can check whether the Activity is finishing.
     */
    public void showProgressDialog(Context mContext) {
        final Context currentContext = mContext;
        // One still up from an earlier tap is closed first, so none is left behind.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog was just created, so it is not yet showing and this reaches show().
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }

        // The Handler posts to the calling thread's Looper. The dismiss is skipped when the
        // Context is not an Activity or the Activity is finishing, and in that case mDialog stays
        // set.
        new Handler().postDelayed(() -> {
            try {
                if (currentContext instanceof Activity) {
                    if (!((Activity) currentContext).isFinishing()) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            } catch(IllegalStateException e) {
                // An IllegalStateException from the dismiss ends the task quietly.
                return;
            }
        }, 700L);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tableName;
        TextView orderId;
        LinearLayout tableRow;
        LinearLayout openView;
        TextView openDialog;
        TextView viewfeedback;
        TextView openOrdering;
        TextView closeSelf;
        TextView cancelOrder;
        TextView reasonText;
        TextView settleIn;
        TextView status;

        /**
         * Looks up the row's views once and sends clicks from six of them to this holder's
         * onClick.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tableName = itemView.findViewById(R.id.tableName);
            orderId = itemView.findViewById(R.id.orderId);
            tableRow = itemView.findViewById(R.id.tableRow);
            openView = itemView.findViewById(R.id.openView);
            openDialog = itemView.findViewById(R.id.openDialog);
            viewfeedback = itemView.findViewById(R.id.viewfeedback);
            openOrdering = itemView.findViewById(R.id.openOrdering);
            closeSelf = itemView.findViewById(R.id.closeSelf);
            cancelOrder = itemView.findViewById(R.id.cancelOrder);
            reasonText = itemView.findViewById(R.id.reasonText);
            settleIn = itemView.findViewById(R.id.settleIn);
            status = itemView.findViewById(R.id.status);
            openDialog.setOnClickListener(this);
            viewfeedback.setOnClickListener(this);
            openOrdering.setOnClickListener(this);
            openView.setOnClickListener(this);
            cancelOrder.setOnClickListener(this);
            closeSelf.setOnClickListener(this);
            // LinkMovementMethod lets link spans in these two texts respond to taps.
            openDialog.setMovementMethod(LinkMovementMethod.getInstance());
            viewfeedback.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onClick(View v) {
            // The progress dialog is shown on every tap, including a tap on a cancelled order that
            // only ends in a toast.
            showProgressDialog(mInflater.getContext());
            switch (v.getId()) {
                case R.id.openOrdering:
                    // Each case rereads the order at getLayoutPosition. It stops with an Order
                    // Cancelled toast when the status is Cancel, ignoring case.
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.open(mData.get(getLayoutPosition()));
                    }
                    break;
                case R.id.openDialog:
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        // The int tells the listener which dialog to open: 1 from the
                        // give-feedback control, 2 from view-feedback.
                        listener.openDialog(mData.get(getLayoutPosition()), 1);
                    }
                    break;
                case R.id.openView:
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.layoutClick(mData.get(getLayoutPosition()));
                    }
                    break;
                case R.id.viewfeedback:
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.openDialog(mData.get(getLayoutPosition()), 2);
                    }
                    break;
                case R.id.cancelOrder:
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        // Cancel and close-self pass the order's type along with the order.
                        listener.cancel(mData.get(getLayoutPosition()), mData.get(getLayoutPosition()).getOrderType());
                    }
                    break;
                case R.id.closeSelf:
                    if(mData.get(getLayoutPosition()).getOrderstatus().equalsIgnoreCase("Cancel")) {
                        Toast.makeText(mInflater.getContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.closeSelf(mData.get(getLayoutPosition()), mData.get(getLayoutPosition()).getOrderType());
                    }
                    break;
            }
        }
    }

    public interface ItemClick {
        void closeSelf(Orders data, String orderType);
        void layoutClick(Orders data);
        void open(Orders data);
        void cancel(Orders data, String orderType);
        void openDialog(Orders data, int value);
    }
}
