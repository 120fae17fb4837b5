/*
 * Shows a restaurant's open delivery orders in one list and the items of a tapped order in a
 * second list, and drives printing, confirming and cancelling those orders through POST requests.
 * Loading starts in init and on pull-to-refresh: getDeliveryOrderItems posts the request,
 * ParseDeliveryOrdersTask parses the reply into listOfOrders off the main thread, and
 * updateDeliveryOrderItems builds an OrderRecyclerViewAdapter from it. Tapping an order row builds
 * an ItemRecyclerViewAdapter, which also wires the shared cancel button to cancelException and
 * then cancelOrder. Print, confirm and cancel replies fill the shared kotListLocal with slips.
 * Those go to network printers through PrintTask or, for USB printers, to a printer URL through
 * printUsb or printUsb2, which mark each slip printed so it is sent once.
 */
package com.ixrolix.waiter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.clans.fab.FloatingActionMenu;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.CustomerOrders;
import com.ixrolix.waiter.model.PrintSlip;
import com.ixrolix.waiter.model.OrderItems;
import com.ixrolix.waiter.model.PrinterInfo;
import com.ixrolix.waiter.printer.EscPos;
import com.ixrolix.waiter.util.CommonUtil;
import com.ixrolix.waiter.util.HttpsTrustManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the pull-to-refresh listener, and onRefresh reloads the order list with the
 * same request used at start-up.
 */
public class DeliveryMenuItemInfo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to this activity in init and used as the context for dialogs, toasts and drawables,
     * including from the inner adapter classes.
     */
    public Context context;
    private RecyclerView orderRecyclerView;
    private RecyclerView itemRecyclerView;
    /**
     * Replaced on each load by ParseDeliveryOrdersTask on a worker thread, then read on the main
     * thread in updateDeliveryOrderItems; it stays null until the first successful load.
     */
    private List<CustomerOrders> listOfOrders;
    private Toolbar toolbar;
    /**
     * A single cancel button under the item list; its visibility and click handler are rewritten
     * by whichever order row or item row was handled last.
     */
    private Button btnDeliveryOrder;
    private TextView txtOrderID, noOrderDel;
    private SwipeRefreshLayout delivery_refresh_layout;
    /**
     * summaryLL holds the item summary and is hidden whenever the no-orders text is shown.
     */
    private LinearLayout backLL, summaryLL;
    /**
     * Shared progress indicator: each request shows it through showProgressDialog and its
     * callbacks hide it.
     */
    private ShowProgress cShowProgress;
    /**
     * Cancel reasons from the last successful load, offered as radio buttons by cancelException;
     * rebuilt empty when a reply has no cancelReasons.
     */
    private ArrayList<String> reasons;
    /**
     * The reason picked in the cancel dialog and the notes typed for Others. They outlive a
     * dismissed dialog and are reset to empty only after a cancel succeeds, so reopening the
     * dialog without picking keeps the earlier pick.
     */
    private String exception="", notes= "";
    /**
     * Slips parsed from the last print, confirm or cancel reply; the printer loops and printUsb or
     * printUsb2 all read it, and the USB senders set the printed flag on these same slip objects.
     */
    private List<PrintSlip> kotListLocal;
    /**
     * Kept in a field so the Done button inside its own layout can dismiss it.
     */
    private Dialog deliveryPartnerDialog;
    /**
     * When true and the restaurant has the CNFORD permission, ticking confirm on an MSDEL order
     * skips both dialogs and confirms with voidIxrolix true.
     */
    private boolean delPartner = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixrolix_delivery);
        // init looks up every view by id and starts the first load, so the content view must be
        // set before it runs.
        init();
    }

    public void init() {
        // Must be set before the layout managers and the progress helper below use it.
        context = this;
        toolBar();
        txtOrderID = findViewById(R.id.txtOrderID);
        noOrderDel = findViewById(R.id.noOrderDel);
        floatingMenu = findViewById(R.id.floatingMenu);
        btnDeliveryOrder = findViewById(R.id.btnDeliveryOrder);
        backLL = findViewById(R.id.backLL);
        summaryLL = findViewById(R.id.summaryLL);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView = findViewById(R.id.delivery_menu_item_orderFirstList);
        orderRecyclerView.setLayoutManager(llm);
        // Nested scrolling is turned off for both lists, so neither starts a nested scroll of its
        // own inside the enclosing layout.
        orderRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm1 = new LinearLayoutManager(context);
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        itemRecyclerView = findViewById(R.id.delivery_menu_item_summaryList);
        itemRecyclerView.setLayoutManager(llm1);
        itemRecyclerView.setNestedScrollingEnabled(false);
        delivery_refresh_layout = findViewById(R.id.delivery_refresh_layout);
        // A pull on the refresh layout calls onRefresh on this activity.
        delivery_refresh_layout.setOnRefreshListener(this);
        cShowProgress = ShowProgress.getInstance();

        // Starts the first load; the progress indicator stays up until the parse task finishes,
        // the server reports failure or the request errors.
        getDeliveryOrderItems();
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to TablesHome without a transition animation and closes this screen, the
                // same as onBackPressed.
                Intent backIntent = new Intent(context, TablesHome.class);
                startActivity(backIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * To set a toolbar
     */
    public void toolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon opens TablesHome and closes this screen, while the home
        // item in onOptionsItemSelected only finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DeliveryMenuItemInfo.this, TablesHome.class);
                startActivity(it);
                finish();
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The platform title is hidden; the custom toolbar_title view carries the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toobarTitle = toolbar.findViewById(R.id.toolbar_title);
        toobarTitle.setText("Delivery Orders");
    }

    /**
     * To handle the click event on back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item just finishes; every other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the restaurant id and an order-status filter. A reply with status 1 goes to
     * ParseDeliveryOrdersTask, and anything else shows the empty state with the server's
     * errorMessage. Called at start-up, on refresh and after a confirm succeeds.
     */
    public void getDeliveryOrderItems() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("restId", Preference.getRestaurant(this).getRestId());
        // One string with three statuses joined by commas, not a JSON array.
        map.put("orderstatus", "Order Placed,Order Pending,Partially Accepted");
        JsonObjectRequest ixrolixRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Constants.DELIVERY_ORDERS, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Volley delivers this callback on the main thread, so the parsing is moved to a
                // pool thread; the progress indicator stays up until the task's onPostExecute
                // hides it.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    // THREAD_POOL_EXECUTOR lets the parse run alongside any PrintTask queued on
                    // AsyncTask's default serial executor.
                    new DeliveryMenuItemInfo.ParseDeliveryOrdersTask(jsonObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    Toast.makeText(DeliveryMenuItemInfo.this.context, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    // Without status 1 the order list and summary are hidden and the no-orders
                    // text is shown. The refresh spinner and progress are stopped here because no
                    // parse task will run.
                    orderRecyclerView.setVisibility(View.GONE);
                    summaryLL.setVisibility(View.GONE);
                    noOrderDel.setVisibility(View.VISIBLE);
                    delivery_refresh_layout.setRefreshing(false);
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the progress is hidden and the message shown; the lists
                // keep what they last showed.
                hideProgressDialog();
                Toast.makeText(DeliveryMenuItemInfo.this.context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this screen takes its headers from a BuildParams built on the
                // application context.
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        // Zero retries, so the POST is attempted once, with Constants.TIME_OUT as its timeout.
        ixrolixRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue under the tag tag1, the tag used by every request
        // in this screen.
        AppController.getInstance().addToRequestQueue(ixrolixRequest, "tag1");
    }


    /**
     * To refresh the layout
     */
    @Override
    public void onRefresh() {
        // The spinner stays on until updateDeliveryOrderItems or the non-success branch of the
        // load clears it.
        delivery_refresh_layout.setRefreshing(true);
        getDeliveryOrderItems();
    }

    /**
     * Runs on the main thread after parsing. It refreshes the cancel reasons from the raw reply,
     * then either binds a new OrderRecyclerViewAdapter to listOfOrders, which the parse task has
     * just set, or switches to the empty state.
     */
    public void updateDeliveryOrderItems(JSONObject jsonObject) {
        delivery_refresh_layout.setRefreshing(false);
        // reasons is replaced, not appended to, so reasons from an earlier load never linger.
        reasons = new ArrayList<>();
        if (jsonObject.has("cancelReasons")) {
            // optString turns each array element into text, so a numeric element 3 becomes the
            // reason text 3.
            JSONArray jsonArray = jsonObject.optJSONArray("cancelReasons");
            for (int i = 0; i < jsonArray.length(); i++) {
                reasons.add(jsonArray.optString(i));
            }
        }
        // A new adapter is built on every load, so its highlight state (previousView) starts empty
        // each time.
        if (listOfOrders.size() != 0) {
            orderRecyclerView.setVisibility(View.VISIBLE);
            noOrderDel.setVisibility(View.GONE);
            summaryLL.setVisibility(View.VISIBLE);
            OrderRecyclerViewAdapter orderRecyclerViewAdapter = new OrderRecyclerViewAdapter(listOfOrders);
            orderRecyclerView.setAdapter(orderRecyclerViewAdapter);
        } else {
            orderRecyclerView.setVisibility(View.GONE);
            noOrderDel.setVisibility(View.VISIBLE);
            summaryLL.setVisibility(View.GONE);
            // Posts one more spinner stop to the main-thread queue, where it runs after this call
            // returns.
            DeliveryMenuItemInfo.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delivery_refresh_layout.setRefreshing(false);
                }
            });


                    // In the empty state the no-orders text gets weight 1 and horizontal centring,
                    // wrapping its width and filling the parent's height.
                    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    param1.weight = 1;
                    param1.gravity = Gravity.CENTER_HORIZONTAL;
                    noOrderDel.setLayoutParams(param1);
        }
    }

    /**
     * Both progress helpers pass through to the shared ShowProgress instance fetched in init.
     */
    private void showProgressDialog() {
        cShowProgress.showProgress(context);
    }

    private void hideProgressDialog() {
        cShowProgress.hideProgress();
    }

    /**
     * Pausing clears the refresh spinner and the progress indicator, so neither stays up while the
     * screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        delivery_refresh_layout.setRefreshing(false);
        cShowProgress.hideProgress();
    }


    /**
     * Binds one row per order with its print and confirm controls; tapping a row fills the item
     * list through ItemRecyclerViewAdapter.
     */
    public class OrderRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecyclerViewAdapter.ViewHolder> {
        /**
         * Shadows the activity's listOfOrders: it holds the list passed in at construction.
         */
        private List<CustomerOrders> listOfOrders = null;
        View orderItemView = null;
        /**
         * Row view highlighted by the last tap; its background is reset to transparent when
         * another row is tapped.
         */
        View previousView = null;
        /**
         * Reference to this adapter, handed to ItemRecyclerViewAdapter so a successful cancel can
         * call changeData here.
         */
        OrderRecyclerViewAdapter adapter;

        public OrderRecyclerViewAdapter(List<CustomerOrders> listOfOrders) {
            this.listOfOrders = listOfOrders;
            adapter = this;
        }

        /**
         * Marks the order Cancel and asks the list to rebind its row, which then shows the strike
         * view and the status Cancel. indexOf finds the row through CustomerOrders.equals, so the
         * order passed in should be an element of this list.
         */
        public void changeData(CustomerOrders customerOrders) {
            int indexOf = listOfOrders.indexOf(customerOrders);
            customerOrders.setStatus("Cancel");
            notifyItemChanged(indexOf, customerOrders);
        }

        @Override
        public OrderRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The field keeps only the most recently inflated row view.
            orderItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.delivery_menu_item_order_row, parent, false);
            return new OrderRecyclerViewAdapter.ViewHolder(orderItemView);
        }

        /**
         * Fills one order row and installs its print and confirm handlers. Each handler captures
         * this row's order and ViewHolder, and later uses them to restore the row from request
         * callbacks.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            final CustomerOrders customerOrders = listOfOrders.get(position);
            // The flag follows the row position and is rewritten on every bind: positions 0, 2 and
            // 4 get true, positions 1 and 3 get false.
            if (position % 2 == 0) {
                customerOrders.setErrorPrint(true);
            } else {
                customerOrders.setErrorPrint(false);
            }
            // The order id is coloured by type: DEL in black, MSDEL in bgg23, and any other type
            // in colorAccent.
            if (customerOrders.getOrderType().equalsIgnoreCase("DEL")) {
                viewHolder.txtOrder.setText(customerOrders.getOrderId());
                viewHolder.txtOrder.setTextColor(ContextCompat.getColor(DeliveryMenuItemInfo.this, R.color.black));
            } else if (customerOrders.getOrderType().equalsIgnoreCase("MSDEL")) {
                viewHolder.txtOrder.setTextColor(ContextCompat.getColor(DeliveryMenuItemInfo.this, R.color.bgg23));
                viewHolder.txtOrder.setText(customerOrders.getOrderId());
            } else {
                viewHolder.txtOrder.setTextColor(ContextCompat.getColor(DeliveryMenuItemInfo.this, R.color.colorAccent));
                viewHolder.txtOrder.setText(customerOrders.getOrderId());
            }

            // An empty customer name shows N/A and a phone value of 0 shows No Number; any other
            // value is shown as received.
            if (customerOrders.getCustomer().equalsIgnoreCase("")) {
                viewHolder.txtCustomer.setText("N/A");
            } else {
                viewHolder.txtCustomer.setText(customerOrders.getCustomer());
            }
            if (customerOrders.getCustomerPhone().equalsIgnoreCase("0")) {
                viewHolder.txtPhone.setText("No Number");
            } else {
                viewHolder.txtPhone.setText(customerOrders.getCustomerPhone());
            }

            viewHolder.txtOrderTime.setText(customerOrders.getOrderTime());
            // The total is shown after the rupee string from resources, so a total of 450.00
            // displays as that prefix followed by 450.00.
            viewHolder.txtTotal.setText(getResources().getString(R.string.rupee) + customerOrders.getTotal());
            // Only the two full status names are shortened: Order Placed shows Placed, Order
            // Pending shows Pending, and Cancel or any other status is shown unchanged.
            if (customerOrders.getStatus().equalsIgnoreCase("Order Placed")) {
                viewHolder.txtStatus.setText("Placed");
            } else if (customerOrders.getStatus().equalsIgnoreCase("Order Pending")) {
                viewHolder.txtStatus.setText("Pending");
            } else {
                viewHolder.txtStatus.setText(customerOrders.getStatus());
            }
            // A confirmed order with kotInd set shows a ticked, disabled, grey confirm box and the
            // reprint label.
            if (customerOrders.isOrderConfirmed() && customerOrders.isKotInd()) {
                viewHolder.orderConfirm.setChecked(true);
                viewHolder.orderConfirm.setEnabled(false);
                viewHolder.orderConfirm.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.drawable.grey));
                viewHolder.printKot.setText("Re-PrintKot");
                viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));

            } else {
                viewHolder.printKot.setText("PrintKot");
                viewHolder.printKot.setClickable(true);
                viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
            }

            // The strike view is only ever made visible here, for status Cancel, which changeData
            // sets after a cancel.
            if (customerOrders.getStatus().equalsIgnoreCase("Cancel")) {
                viewHolder.strike.setVisibility(View.VISIBLE);
            }

            // This second block rewrites the label and decides the confirm toggle. kotInd or type
            // DEL gives Re-PrintKot with the toggle shown; otherwise PrintKot with the toggle
            // hidden. For example, an MSDEL order with kotInd false ends with PrintKot and no
            // confirm toggle.
            if (customerOrders.isKotInd() != false || customerOrders.getOrderType().equalsIgnoreCase("DEL")) {
                viewHolder.printKot.setText("Re-PrintKot");
                viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
                viewHolder.toggleConfirmOrder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.printKot.setClickable(true);
                viewHolder.printKot.setText("PrintKot");
                viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
                viewHolder.toggleConfirmOrder.setVisibility(View.INVISIBLE);
            }
            // The button is disabled before the request goes out, so a second tap cannot send a
            // duplicate print; printKot's response and error callbacks turn it back on.
            viewHolder.printKot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.printKot.setClickable(false);
                    viewHolder.printKot.setEnabled(false);
                    printKot(viewHolder, customerOrders.getSendId(), customerOrders.getOrderType());
                }
            });
            // DEL orders never show the confirm box itself, even though the block above makes
            // their toggle row visible.
            if (customerOrders.getOrderType().equalsIgnoreCase("DEL")) {
                viewHolder.orderConfirm.setVisibility(View.INVISIBLE);
            }
            // A tap toggles the box before its click listener runs, so the click listener
            // installed here during that toggle is the one that handles the same tap, with
            // isChecked holding the new state.
            viewHolder.orderConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isChecked is the value captured when this click listener was
                            // installed, which is the box's state after the tap.
                            if (isChecked) {
                                // Only MSDEL orders go through the permission check and the
                                // delivery-partner choice; any other type is confirmed directly
                                // with flag 2.
                                if (customerOrders.getOrderType().equalsIgnoreCase("MSDEL")) {
                                    // delPartner together with the CNFORD permission skips both
                                    // dialogs and sends voidIxrolix true.
                                    if (delPartner && Preference.getRestaurant(DeliveryMenuItemInfo.this).getPermissions().containsKey("CNFORD")) {
                                        setOrderConfirm(viewHolder, customerOrders.getSendId(), customerOrders.getStatus(), true,1);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage(getResources().getString(R.string.confirmAlert)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialogs, int id) {
                                                // The permission is checked only after the user
                                                // answers Yes, so the first dialog appears even when
                                                // CNFORD is absent.
                                                if (Preference.getRestaurant(DeliveryMenuItemInfo.this).getPermissions().containsKey("CNFORD")) {
                                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(DeliveryMenuItemInfo.this.context);
                                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                    View dialogView = inflater.inflate(R.layout.dinein_moreoptions_dialog, null);
                                                    TextView title = dialogView.findViewById(R.id.title);
                                                    title.setText(R.string.settle_operation);
                                                    final RadioButton rbLdelivery = dialogView.findViewById(R.id.rbLdelivery);
                                                    rbLdelivery.setVisibility(View.VISIBLE);
                                                    RadioButton rbSelf  = dialogView.findViewById(R.id.rbSelf);
                                                    rbSelf.setVisibility(View.VISIBLE);
                                                    Button btnDone = dialogView.findViewById(R.id.btnDone);
                                                    btnDone.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // voidLaals is true unless rbLdelivery is ticked:
                                                            // choosing rbLdelivery sends voidIxrolix false,
                                                            // while choosing rbSelf or nothing sends true.
                                                            boolean voidLaals = !rbLdelivery.isChecked();
                                                            setOrderConfirm(viewHolder, customerOrders.getSendId(), customerOrders.getStatus(), voidLaals, 1);
                                                            deliveryPartnerDialog.dismiss();
                                                        }
                                                    });
                                                    builder2.setView(dialogView);
                                                    deliveryPartnerDialog = builder2.create();
                                                    deliveryPartnerDialog.show();
                                                    deliveryPartnerDialog.setCanceledOnTouchOutside(true);
                                                } else {
                                                    // Without CNFORD no confirm request is sent, and the
                                                    // dialog is cancelled after the toast.
                                                    Toast.makeText(context, "Permission's Denied to Confirm this Order!", Toast.LENGTH_SHORT).show();
                                                    dialogs.cancel();
                                                }
                                            }
                                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogs, int id) {
                                                dialogs.cancel();
                                                // Answering no unticks the box; that change installs
                                                // a fresh click listener holding false.
                                                viewHolder.orderConfirm.setChecked(false);
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                } else {
                                    // Flag 2 makes setOrderConfirm send voidIxrolix as an empty
                                    // string, so the false passed here never reaches the request.
                                    setOrderConfirm(viewHolder, customerOrders.getSendId(), customerOrders.getStatus(), false,2);
                                }
                            } else {
                                // Unticking never sends a request; it only shows a toast.
                                Toast.makeText(DeliveryMenuItemInfo.this.context, "Confirm unchecked", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // Sizes the view cache to the order count, so rows scrolled off-screen are held in the
            // cache rather than rebound to other orders while their callbacks still hold them.
            orderRecyclerView.setItemViewCacheSize(listOfOrders.size());

        }

        @Override
        public int getItemCount() {
            return listOfOrders.size();
        }

        /**
         * Holds one order row's views and handles a tap on the whole row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout llOrderRow;
            TextView txtOrder;
            TextView txtCustomer;
            TextView txtPhone;
            TextView txtOrderTime;
            TextView txtTotal;
            TextView printKot;
            TextView txtStatus;
            CheckBox orderConfirm;
            LinearLayout toggleConfirmOrder;
            View strike;

            public ViewHolder(View itemView) {
                super(itemView);
                llOrderRow = itemView.findViewById(R.id.llOrderRow);
                txtOrder = itemView.findViewById(R.id.txtOrder);
                txtCustomer = itemView.findViewById(R.id.txtCustomer);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                txtOrderTime = itemView.findViewById(R.id.txtOrderTime);
                txtTotal = itemView.findViewById(R.id.txtTotal);
                printKot = itemView.findViewById(R.id.printKot);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                orderConfirm = itemView.findViewById(R.id.confirmOrder);
                toggleConfirmOrder = itemView.findViewById(R.id.toggleConfirmOrder);
                strike = itemView.findViewById(R.id.strike);
                itemView.setOnClickListener(this);
            }

            /**
             * A tap selects this order: the floating menu closes, the previous highlight is
             * cleared and this row highlighted, and the item list is rebuilt for the tapped order.
             */
            @Override
            public void onClick(View view) {
                floatingMenu.close(true);
                if (previousView != null) {
                    previousView.setBackgroundResource(R.color.transparent);
                }
                view.setBackgroundResource(R.drawable.bg_selected_listitem);
                previousView = view;
                // getAdapterPosition gives this row's current index in listOfOrders, which is used
                // for the id, the item adapter and the status check.
                txtOrderID.setText(listOfOrders.get(getAdapterPosition()).getOrderId());
                ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(adapter, view, listOfOrders.get(getAdapterPosition()));
                itemRecyclerView.setAdapter(itemRecyclerViewAdapter);

                // A cancelled order hides the cancel button; binding the new item rows can change
                // its visibility again.
                if (listOfOrders.get(getAdapterPosition()).getStatus().equalsIgnoreCase("Cancel")) {
                    btnDeliveryOrder.setVisibility(View.GONE);
                } else {
                    btnDeliveryOrder.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists the items of one order and, while binding, sets the shared cancel button's visibility
     * and click handler for that order.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder> {
        private List<OrderItems> listOfItems = null;
        View itemView = null;
        View parentView = null;
        CustomerOrders customerOrders;
        /**
         * sendId and status are copied from the order at construction, so status here does not
         * follow a later cancel, while the click handler reads the order's current status.
         */
        String sendId, status;
        OrderRecyclerViewAdapter adapter;

        public ItemRecyclerViewAdapter(OrderRecyclerViewAdapter adtr, View view, CustomerOrders customerOrders) {
            this.listOfItems = customerOrders.getListOfOrderItems();
            this.customerOrders = customerOrders;
            this.sendId = customerOrders.getSendId();
            this.status = customerOrders.getStatus();
            this.parentView = view;
            this.adapter = adtr;
        }

        @Override
        public ItemRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.delivery_menu_item_summary_row, parent, false);
            return new ItemRecyclerViewAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            OrderItems orderItem = listOfItems.get(position);
            // Order Placed or Assigned to Pickup shows the cancel button, and any item whose own
            // type is LA-DL hides it. Rows are bound one by one, so a later row can undo an
            // earlier row's choice.
            if (status.equalsIgnoreCase("Order Placed") || status.equalsIgnoreCase("Assigned to Pickup")) {
                btnDeliveryOrder.setVisibility(View.VISIBLE);
            }
            if(orderItem.getOrderType().equalsIgnoreCase("LA-DL")){
                btnDeliveryOrder.setVisibility(View.GONE);
            }
            viewHolder.txtItem.setText(orderItem.getItemName());
            viewHolder.txtQuantity.setText(orderItem.getQuantity());
            viewHolder.txtRate.setText(getResources().getString(R.string.rupee) + orderItem.getUnitPrice());
            // Quantity and unit price are strings and must both parse as numbers; with quantity 2
            // and unit price 150.00 the base price is 300.0.
            double itemPrice = Double.parseDouble(orderItem.getQuantity()) * Double.parseDouble(orderItem.getUnitPrice());
            // An empty add-on price gives quantity times unit price; any other add-on price, 0.00
            // included, is parsed and added. With quantity 2, unit price 150.00 and add-on 20.00
            // the subtotal shows 320.0, because String.valueOf prints the double without padding
            // to two decimals.
            if (orderItem.getAddonPrice().equalsIgnoreCase("") && !orderItem.getAddonPrice().equalsIgnoreCase("0.00")) {
                viewHolder.txtSubtotal.setText(getResources().getString(R.string.rupee) + String.valueOf(itemPrice));
            } else {
                viewHolder.txtSubtotal.setText(getResources().getString(R.string.rupee) + String.valueOf(itemPrice + Double.parseDouble(orderItem.getAddonPrice())));
            }
            // The item status text true shows the closed string; any other value shows false2.
            if (orderItem.getStatus().equalsIgnoreCase("true")) {
                viewHolder.txtStatus.setText(getResources().getString(R.string.closed));
            } else {
                viewHolder.txtStatus.setText(getResources().getString(R.string.false2));
            }
            // The options line is hidden when the options text is empty or 0.
            if (orderItem.getOptionsString().equalsIgnoreCase("") || orderItem.getOptionsString().equalsIgnoreCase("0")) {
                viewHolder.optionsString.setVisibility(View.GONE);
            } else {
                viewHolder.optionsString.setText(orderItem.getOptionsString());
            }
            // The add-on row is hidden for an empty price or 0.00, while the subtotal above still
            // adds a 0.00 add-on.
            if (orderItem.getAddonPrice().equalsIgnoreCase("") || orderItem.getAddonPrice().equalsIgnoreCase("0.00")) {
                viewHolder.addonLL.setVisibility(View.GONE);
            } else {
                viewHolder.addonsPrice.setText(orderItem.getAddonPrice());
                viewHolder.addonLL.setVisibility(View.VISIBLE);
            }
            // Each bound row sets this handler again; every one captures the same order and
            // adapter, so whichever was set last runs on a tap.
            btnDeliveryOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    floatingMenu.close(true);
                    // A tap on a cancelled order only closes the floating menu.
                    if (!customerOrders.getStatus().equalsIgnoreCase("Cancel")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getResources().getString(R.string.cancelAlert)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogs, int id) {
                                // Cancelling needs type DEL or MSDEL together with the DELCANL
                                // permission; otherwise only a toast is shown.
                                if ((customerOrders.getOrderType().equalsIgnoreCase("DEL") || customerOrders.getOrderType().equalsIgnoreCase("MSDEL")) && Preference.getRestaurant(DeliveryMenuItemInfo.this).getPermissions().containsKey("DELCANL")) {
                                    cancelException(adapter, customerOrders);
                                } else {
                                    Toast.makeText(DeliveryMenuItemInfo.this.context, "You doesn't have Permission to cancel this Order!!!!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogs, int id) {
                                dialogs.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listOfItems.size();
        }

        /**
         * Holds the views of one item row, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtItem;
            TextView txtQuantity;
            TextView txtRate;
            TextView txtSubtotal;
            TextView txtStatus;
            TextView optionsString;
            TextView addonsPrice;
            TextView addonsText;
            LinearLayout container;
            LinearLayout addonLL;

            public ViewHolder(View itemView) {
                super(itemView);
                txtItem = itemView.findViewById(R.id.txtItemName);
                txtQuantity = itemView.findViewById(R.id.txtQuantity);
                txtRate = itemView.findViewById(R.id.txtRate);
                txtSubtotal = itemView.findViewById(R.id.txtSubtotal);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                optionsString = itemView.findViewById(R.id.optionsString);
                addonsPrice = itemView.findViewById(R.id.addonsValue);
                addonsText = itemView.findViewById(R.id.addonsTxt);
                container = itemView.findViewById(R.id.item_layout_container);
                addonLL = itemView.findViewById(R.id.addonLL);
            }
        }
    }

    /**
     * Asks the server for the order's print slips. It sends reprint true when the button already
     * reads Re-PrintKot. On success it relabels and re-enables the button, and for printer type LP
     * dispatches each slip to its kot printers.
     */
    public void printKot(final OrderRecyclerViewAdapter.ViewHolder viewHolder, String sendId, final String orderType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("restId", Preference.getRestaurant(this).getRestId());
        map.put("username", Preference.getRestaurant(this).getUsername());
        map.put("userid", Preference.getRestaurant(this).getUserId());
        // tableId and designation are sent as empty strings for delivery orders.
        map.put("tableId", "");
        map.put("orderType", orderType);
        map.put("designation", "");
        map.put("orderId", sendId);
        // The reprint flag comes from the button's own label: Re-PrintKot sends true and PrintKot
        // sends false.
        if (viewHolder.printKot.getText().toString().equalsIgnoreCase("Re-PrintKot")) {
            map.put("reprint", true);
        } else {
            map.put("reprint", false);
        }
        JsonObjectRequest ixrolixRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Constants.PRINT_KOT_CONSUMER, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                // Status 1 restores the button as Re-PrintKot and re-enables it in both printer
                // branches; DEL orders keep the confirm toggle hidden and other types show it.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    // Only printer type LP prints from the device: the reply is parsed into slips,
                    // and every kot printer of every slip is visited.
                    if (Preference.getRestaurant(DeliveryMenuItemInfo.this).getPrinterType().equalsIgnoreCase("LP")) {
                        try {
                            viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
                            viewHolder.printKot.setText("Re-PrintKot");
                            if (orderType.equalsIgnoreCase("DEL")) {
                                viewHolder.toggleConfirmOrder.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.toggleConfirmOrder.setVisibility(View.VISIBLE);
                            }
                            viewHolder.printKot.setClickable(true);
                            viewHolder.printKot.setEnabled(true);
                            kotListLocal = new ArrayList<>();
                            kotListLocal = CommonUtil.parsePrinter(jsonObject);
                            // A USB printer triggers printUsb with the reply's printerUrl, and a
                            // printer with a non-empty port gets its own PrintTask. With two slips
                            // that each have one USB printer, the first visit sends both slips in
                            // one request, because printUsb sends every unprinted slip; the second
                            // visit finds nothing left to send.
                            if (kotListLocal.size() > 0) {
                                for (int i = 0; i < kotListLocal.size(); i++) {
                                    if (kotListLocal.get(i).getKotPrinters().size() > 0) {
                                        for (int j = 0; j < kotListLocal.get(i).getKotPrinters().size(); j++) {
                                            if (kotListLocal.get(i).getKotPrinters().get(j).getConnType().equalsIgnoreCase("USB")) {
                                                if (!jsonObject.optString("printerUrl").equalsIgnoreCase("")) {
                                                    printUsb(jsonObject.optString("printerUrl"));
                                                } else {
                                                    Toast.makeText(DeliveryMenuItemInfo.this.context, "Printer Url is not configured, Contact Admin", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (!kotListLocal.get(i).getKotPrinters().get(j).getPort().isEmpty()) {
                                                // One task per slip and network printer, carrying
                                                // that printer's copy count.
                                                PrinterTaskParams printerTaskParams = new PrinterTaskParams(kotListLocal.get(i).getKotPrinters().get(j).getPort(), kotListLocal.get(i).getKotPrinters().get(j).getIpAddress(), kotListLocal.get(i).getPrintdata(), kotListLocal.get(i).getKotPrinters().get(j).getCopies());
                                                new PrintTask().execute(printerTaskParams);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
                        viewHolder.printKot.setText("Re-PrintKot");
                        if (orderType.equalsIgnoreCase("DEL")) {
                            viewHolder.toggleConfirmOrder.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.toggleConfirmOrder.setVisibility(View.VISIBLE);
                        }
                        viewHolder.printKot.setClickable(true);
                        viewHolder.printKot.setEnabled(true);
                    }
                    // The server's errorMessage is shown as a toast on success too.
                    Toast.makeText(DeliveryMenuItemInfo.this, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                } else {
                    // Without status 1 the button goes back to PrintKot, is re-enabled, and the
                    // confirm toggle is hidden.
                    Toast.makeText(DeliveryMenuItemInfo.this, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    viewHolder.printKot.setText("PrintKot");
                    viewHolder.printKot.setClickable(true);
                    viewHolder.printKot.setEnabled(true);
                    viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
                    viewHolder.toggleConfirmOrder.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error restores the row the same way as a failed status.
                hideProgressDialog();
                viewHolder.printKot.setText("PrintKot");
                Toast.makeText(DeliveryMenuItemInfo.this.context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
                viewHolder.printKot.setClickable(true);
                viewHolder.printKot.setEnabled(true);
                viewHolder.toggleConfirmOrder.setVisibility(View.INVISIBLE);
                viewHolder.printKot.setBackground(ContextCompat.getDrawable(DeliveryMenuItemInfo.this.context, R.color.table_background));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        ixrolixRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(ixrolixRequest, "tag1");
    }

    /**
     * Confirms an order on the server. On success it disables the row's controls, reloads the
     * whole list, and for printer type LP prints the reply's slips on their receipt printers. On
     * failure or a network error it unticks the box and re-enables printing.
     */
    public void setOrderConfirm(final OrderRecyclerViewAdapter.ViewHolder viewHolder, final String sendId, String status, boolean voidIxrolix, int flag) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", sendId);
        map.put("restId", Preference.getRestaurant(this).getRestId());
        map.put("username", Preference.getRestaurant(this).getUsername());
        map.put("userid", Preference.getRestaurant(this).getUserId());
        map.put("designation", "");
        // Flag 1 sends voidIxrolix as a boolean and any other flag sends an empty string: (true,
        // 1) sends true, while (false, 2) sends an empty string.
        if (flag == 1) {
            map.put("voidIxrolix", voidIxrolix);
        }else{
            map.put("voidIxrolix","");
        }
        JsonObjectRequest ixrolixRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Constants.ORDER_CONFIRM, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Status 1 means the order was confirmed; anything else is treated as a refusal
                // with the server's errorMessage shown.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    hideProgressDialog();
                    Toast.makeText(DeliveryMenuItemInfo.this.context, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    // The confirm box and print button are disabled at once; the reload below then
                    // rebuilds every row from fresh server data.
                    viewHolder.orderConfirm.setEnabled(false);
                    viewHolder.printKot.setClickable(false);
                    viewHolder.printKot.setEnabled(false);
                    // This callback already runs on the main thread, so runOnUiThread runs the
                    // reload at once, and getDeliveryOrderItems shows the progress indicator again
                    // right after it was hidden.
                    DeliveryMenuItemInfo.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           getDeliveryOrderItems();
                        }
                    });
                    // After confirming, LP printing walks each slip's receipt printers rather than
                    // the kot printers used by printKot and the cancel path.
                    if (Preference.getRestaurant(DeliveryMenuItemInfo.this).getPrinterType().equalsIgnoreCase("LP")) {
                        try {
                            kotListLocal = new ArrayList<>();
                            kotListLocal = CommonUtil.parsePrinter(jsonObject);
                            if (kotListLocal.size() > 0) {
                                for (int i = 0; i < kotListLocal.size(); i++) {
                                    if (kotListLocal.get(i).getReceiptPrinters().size() > 0) {
                                        for (int j = 0; j < kotListLocal.get(i).getReceiptPrinters().size(); j++) {
                                            if (kotListLocal.get(i).getReceiptPrinters().get(j).getConnType().equalsIgnoreCase("USB")) {
                                                if (!jsonObject.optString("printerUrl").equalsIgnoreCase("")) {
                                                    printUsb(jsonObject.optString("printerUrl"));
                                                } else {
                                                    Toast.makeText(DeliveryMenuItemInfo.this.context, "Printer Url is not configured, Contact Admin", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (!kotListLocal.get(i).getReceiptPrinters().get(j).getPort().isEmpty()) {
                                                PrinterTaskParams printerTaskParams = new PrinterTaskParams(kotListLocal.get(i).getReceiptPrinters().get(j).getPort(), kotListLocal.get(i).getReceiptPrinters().get(j).getIpAddress(), kotListLocal.get(i).getPrintdata(), kotListLocal.get(i).getReceiptPrinters().get(j).getCopies());
                                                new PrintTask().execute(printerTaskParams);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // On refusal the box is unticked and printing re-enabled, so the user can try
                    // again.
                    Toast.makeText(DeliveryMenuItemInfo.this.context, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    viewHolder.orderConfirm.setChecked(false);
                    viewHolder.printKot.setClickable(true);
                    viewHolder.printKot.setEnabled(true);
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error restores the row the same way as a refusal.
                hideProgressDialog();
                viewHolder.printKot.setClickable(true);
                viewHolder.printKot.setEnabled(true);
                Toast.makeText(DeliveryMenuItemInfo.this.context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
                viewHolder.orderConfirm.setChecked(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        ixrolixRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(ixrolixRequest, "tag1");
    }

    /**
     * Opens the cancel dialog with one radio button per loaded reason and an extra notes field for
     * Others. Submitting with a valid pick calls cancelOrder and closes the dialog.
     */
    public void cancelException(final OrderRecyclerViewAdapter adapter, final CustomerOrders customerOrders) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.cancel_reason_form, null);
        final RadioGroup rg;
        rg = dialogView.findViewById(R.id.rgExceptions);
        // The reasons go into a RadioGroup built in code and added inside the layout's
        // rgExceptions group.
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < reasons.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // Button ids are the list indexes 0 to n-1, so three reasons give ids 0, 1 and 2,
            // which the change listener matches against.
            radioButton.setId(i);
            radioButton.setText(reasons.get(i));
            radioButton.setButtonDrawable(R.drawable.radio_selector);
            radioButton.setPadding(5, 5, 5, 5);
            radioButton.setTextSize(16);
            radioGroup.addView(radioButton);
        }
        rg.addView(radioGroup);
        final Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        final EditText cancelReason = dialogView.findViewById(R.id.cancelReason);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Finds the ticked button by id; picking Others shows the notes field and any
                // other reason hides it.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                    if (btn.getId() == checkedId) {
                        // The pick is stored in the activity field, so it is still set if this
                        // dialog is closed and another is opened.
                        exception = btn.getText().toString();

                        if (exception.equalsIgnoreCase("Others")) {
                            cancelReason.setVisibility(View.VISIBLE);
                        } else {
                            cancelReason.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
            }
        });
        alertDialogBuilder.setView(dialogView);
        final AlertDialog details = alertDialogBuilder.create();
        // The dialog is shown only while the activity is not finishing, and its window is sized to
        // wrap its content after that.
        if (!isFinishing()) {
            details.show();
        }
        details.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        details.setCanceledOnTouchOutside(true);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // notes is copied only for Others; cancelOrder is handed the text field's contents
                // directly in every case.
                if (exception.equalsIgnoreCase("Others")) {
                    notes = cancelReason.getText().toString();
                }

                // With no pick the user is asked to choose one, and Others with empty notes asks
                // for notes. Any other pick, or Others with notes, sends the cancel and closes the
                // dialog.
                if (!exception.equalsIgnoreCase("")) {
                    if (exception.equalsIgnoreCase("Others") && (!exception.equalsIgnoreCase("Others") || cancelReason.getText().toString().equalsIgnoreCase(""))) {
                        Toast.makeText(DeliveryMenuItemInfo.this, "Please provide notes when you select others option!", Toast.LENGTH_SHORT).show();
                    } else {
                        cancelOrder(adapter, customerOrders, exception, cancelReason.getText().toString(), details);
                        details.dismiss();
                    }
                } else {
                    Toast.makeText(DeliveryMenuItemInfo.this, "Please select one of the above options", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the cancel request. On success it clears the stored pick, hides the cancel button,
     * prints the reply's slips for printer type LP, and marks the row cancelled through the order
     * adapter.
     */
    public void cancelOrder(final OrderRecyclerViewAdapter adapter, final CustomerOrders customerOrders, String exception, String notes, final AlertDialog details) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        // The order type is sent as DEL for every order, MSDEL included.
        map.put("orderType", "DEL");
        map.put("orderId", customerOrders.getSendId());
        map.put("cancelReason", exception);
        map.put(Constants.REASON_NOTES, notes);
        map.put("username", Preference.getRestaurant(this).getUsername());
        JsonObjectRequest ixrolixRequestV2 = new JsonObjectRequest(com.android.volley.Request.Method.POST, Constants.CANCEL_ORDER, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed again on any server reply; the submit handler had
                // already dismissed it.
                details.dismiss();
                hideProgressDialog();
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    // Clearing the stored pick makes the next cancel dialog start with no reason
                    // chosen.
                    DeliveryMenuItemInfo.this.exception = "";
                    DeliveryMenuItemInfo.this.notes = "";
                    // The cancel button is hidden so the same order cannot be cancelled twice from
                    // the current item list.
                    btnDeliveryOrder.setVisibility(View.GONE);
                    Toast.makeText(DeliveryMenuItemInfo.this.context, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();


                    if (Preference.getRestaurant(DeliveryMenuItemInfo.this).getPrinterType().equalsIgnoreCase("LP")) {
                        printFunctionOnCancel(jsonObject);
                    }
                    // changeData sets status Cancel and rebinds the row, which then shows the
                    // strike view.
                    adapter.changeData(customerOrders);
                } else {
                    Toast.makeText(DeliveryMenuItemInfo.this.context, jsonObject.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(DeliveryMenuItemInfo.this.context, VolleyErrorHelper.getMessage(volleyError, context), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        ixrolixRequestV2.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(ixrolixRequestV2, "tag1");
    }

    /**
     * Walks the cancel reply's slips and their kot printers the same way printKot does, but USB
     * printers go through printUsb2. Any exception is only logged.
     */
    public void printFunctionOnCancel(JSONObject jsonObject) {
        try {
            kotListLocal = new ArrayList<>();
            kotListLocal = CommonUtil.parsePrinter(jsonObject);
            if (kotListLocal.size() > 0) {
                for (int i = 0; i < kotListLocal.size(); i++) {
                    if (kotListLocal.get(i).getKotPrinters().size() > 0) {
                        for (int j = 0; j < kotListLocal.get(i).getKotPrinters().size(); j++) {
                            if (kotListLocal.get(i).getKotPrinters().get(j).getConnType().equalsIgnoreCase("USB")) {
                                if (!jsonObject.optString("printerUrl").equalsIgnoreCase("")) {
                                    printUsb2(jsonObject.optString("printerUrl"));
                                } else {
                                    Toast.makeText(context, "Printer Url is not configured, Contact Admin", Toast.LENGTH_SHORT).show();
                                }
                            } else if (!kotListLocal.get(i).getKotPrinters().get(j).getPort().isEmpty()) {
                                PrinterTaskParams printerTaskParams = new PrinterTaskParams(kotListLocal.get(i).getKotPrinters().get(j).getPort(), kotListLocal.get(i).getKotPrinters().get(j).getIpAddress(), kotListLocal.get(i).getPrintdata(), kotListLocal.get(i).getKotPrinters().get(j).getCopies());
                                new PrintTask().execute(printerTaskParams);
                           }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back always goes to TablesHome without an animation and closes this screen, whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DeliveryMenuItemInfo.this.context, TablesHome.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Collects every slip in kotListLocal that has print data and is not yet printed, one JSON
     * entry per USB printer of that slip, and posts them under slips to the given URL. A slip's
     * receipt printers are used when it has any, and otherwise its kot printers.
     */
    public void printUsb(String url){
        Map<String, Object> map = new HashMap<String, Object>();
        JSONArray params = new JSONArray();
        for(PrintSlip k : kotListLocal){
            try {
                // jsonParams is filled once per slip and reused for each printer. Each entry added
                // is a copy made through toString, so setting printers for the next printer leaves
                // earlier entries unchanged. A slip with two USB printers yields two entries with
                // the same id, number and printdata and different printers objects.
                JSONObject jsonParams = new JSONObject();
                if(!k.getPrintdata().equalsIgnoreCase("") && !k.isPrinted()){
                    jsonParams.put("id",k.getKotId());
                    jsonParams.put("number",k.getKotNumber());
                    jsonParams.put("printdata",k.getPrintdata());
                    // A slip with any receipt printer uses only its receipt printers, even when
                    // none of them is USB; such a slip adds no entry but is still marked printed.
                    if(k.getReceiptPrinters().size() > 0) {
                        for (PrinterInfo mPrinterInfo : k.getReceiptPrinters()){
                            if(mPrinterInfo.getConnType().equalsIgnoreCase("USB")) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("printerId", mPrinterInfo.getPrinterId());
                                jsonObject2.put("copies", mPrinterInfo.getCopies());
                                jsonObject2.put("name", mPrinterInfo.getName());
                                jsonObject2.put("make", mPrinterInfo.getMake());
                                jsonObject2.put("model", mPrinterInfo.getModel());
                                jsonObject2.put("connType", mPrinterInfo.getConnType());
                                jsonObject2.put("usbId", mPrinterInfo.getUsbId());
                                jsonObject2.put("ipAddress", mPrinterInfo.getIpAddress());
                                jsonObject2.put("port", mPrinterInfo.getPort());
                                jsonObject2.put("blueToothId", mPrinterInfo.getBlueToothId());
                                jsonObject2.put("wifi_sid", mPrinterInfo.getWifi_sid());
                                jsonObject2.put("macAddress", mPrinterInfo.getMacAddress());
                                jsonObject2.put("paperWidth", mPrinterInfo.getPaperWidth());
                                jsonParams.put("printers", jsonObject2);
                                params.put(new JSONObject(jsonParams.toString()));
                            }
                        }
                    }else {
                        for (PrinterInfo mPrinterInfo : k.getKotPrinters()) {
                            if (mPrinterInfo.getConnType().equalsIgnoreCase("USB")) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("printerId", mPrinterInfo.getPrinterId());
                                jsonObject2.put("copies", mPrinterInfo.getCopies());
                                jsonObject2.put("name", mPrinterInfo.getName());
                                jsonObject2.put("make", mPrinterInfo.getMake());
                                jsonObject2.put("model", mPrinterInfo.getModel());
                                jsonObject2.put("connType", mPrinterInfo.getConnType());
                                jsonObject2.put("usbId", mPrinterInfo.getUsbId());
                                jsonObject2.put("ipAddress", mPrinterInfo.getIpAddress());
                                jsonObject2.put("port", mPrinterInfo.getPort());
                                jsonObject2.put("blueToothId", mPrinterInfo.getBlueToothId());
                                jsonObject2.put("wifi_sid", mPrinterInfo.getWifi_sid());
                                jsonObject2.put("macAddress", mPrinterInfo.getMacAddress());
                                jsonObject2.put("paperWidth", mPrinterInfo.getPaperWidth());
                                jsonParams.put("printers", jsonObject2);
                                params.put(new JSONObject(jsonParams.toString()));
                            }
                        }
                    }
                    // The slip is marked printed even when no USB printer matched, so later
                    // printUsb and printUsb2 calls skip it.
                    k.setPrinted(true);
                }
            } catch (JSONException e) {
                // A JSON error skips the rest of that slip, its printed mark included, so a later
                // call can try it again.
                e.printStackTrace();
            }
        }
        // A later call for another USB printer finds every slip sent already.
        if (params.length() == 0) {
            return;
        }
        map.put("slips", params);
        HttpsTrustManager.allowAllSSL();
        JsonObjectRequest ixrolixRequestOnclick = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any reply hides the progress; status 1 reports success and any other status a
                // failure.
                hideProgressDialog();
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(DeliveryMenuItemInfo.this, "Printed Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    hideProgressDialog();
                    Toast.makeText(DeliveryMenuItemInfo.this, "Failed to print!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DeliveryMenuItemInfo.this, "Failed to print!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        // One attempt only, so a slow printer endpoint does not get the same slips twice from a
        // retry.
        ixrolixRequestOnclick.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(ixrolixRequestOnclick, "tag1");
    }

    /**
     * Builds the same slips payload as printUsb and is called from the cancel path; the print-data
     * and printed checks are nested here, and non-USB receipt printers are passed over with
     * continue.
     */
    public void printUsb2(String url){
        Map<String, Object> map = new HashMap<String, Object>();
        JSONArray params = new JSONArray();
        for(PrintSlip k : kotListLocal){
            try {
                JSONObject jsonParams = new JSONObject();
                if(!k.getPrintdata().equalsIgnoreCase("")){

                    if(!k.isPrinted()) {
                        jsonParams.put("id", k.getKotId());
                        jsonParams.put("number", k.getKotNumber());
                        jsonParams.put("printdata", k.getPrintdata());
                        if (k.getReceiptPrinters().size() > 0) {
                            for (PrinterInfo mPrinterInfo : k.getReceiptPrinters()) {
                                // Only USB receipt printers produce an entry; a slip with only
                                // network receipt printers still gets marked printed below.
                                if (!mPrinterInfo.getConnType().equalsIgnoreCase("USB")) continue;
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("printerId", mPrinterInfo.getPrinterId());
                                jsonObject2.put("copies", mPrinterInfo.getCopies());
                                jsonObject2.put("name", mPrinterInfo.getName());
                                jsonObject2.put("make", mPrinterInfo.getMake());
                                jsonObject2.put("model", mPrinterInfo.getModel());
                                jsonObject2.put("connType", mPrinterInfo.getConnType());
                                jsonObject2.put("usbId", mPrinterInfo.getUsbId());
                                jsonObject2.put("ipAddress", mPrinterInfo.getIpAddress());
                                jsonObject2.put("port", mPrinterInfo.getPort());
                                jsonObject2.put("blueToothId", mPrinterInfo.getBlueToothId());
                                jsonObject2.put("wifi_sid", mPrinterInfo.getWifi_sid());
                                jsonObject2.put("macAddress", mPrinterInfo.getMacAddress());
                                jsonObject2.put("paperWidth", mPrinterInfo.getPaperWidth());
                                jsonParams.put("printers", jsonObject2);
                                params.put(new JSONObject(jsonParams.toString()));
                            }
                        } else {
                            for (PrinterInfo mPrinterInfo : k.getKotPrinters()) {
                                if (mPrinterInfo.getConnType().equalsIgnoreCase("USB")) {
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("printerId", mPrinterInfo.getPrinterId());
                                    jsonObject2.put("copies", mPrinterInfo.getCopies());
                                    jsonObject2.put("name", mPrinterInfo.getName());
                                    jsonObject2.put("make", mPrinterInfo.getMake());
                                    jsonObject2.put("model", mPrinterInfo.getModel());
                                    jsonObject2.put("connType", mPrinterInfo.getConnType());
                                    jsonObject2.put("usbId", mPrinterInfo.getUsbId());
                                    jsonObject2.put("ipAddress", mPrinterInfo.getIpAddress());
                                    jsonObject2.put("port", mPrinterInfo.getPort());
                                    jsonObject2.put("blueToothId", mPrinterInfo.getBlueToothId());
                                    jsonObject2.put("wifi_sid", mPrinterInfo.getWifi_sid());
                                    jsonObject2.put("macAddress", mPrinterInfo.getMacAddress());
                                    jsonObject2.put("paperWidth", mPrinterInfo.getPaperWidth());
                                    jsonParams.put("printers", jsonObject2);
                                    params.put(new JSONObject(jsonParams.toString()));
                                }
                            }
                        }
                        // Mark the slip so it is not sent again
                        k.setPrinted(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A later call for another USB printer finds every slip sent already.
        if (params.length() == 0) {
            return;
        }
        map.put("slips", params);
        HttpsTrustManager.allowAllSSL();
        JsonObjectRequest ixrolixRequestOnclick = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(DeliveryMenuItemInfo.this, "Printed Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    hideProgressDialog();
                    Toast.makeText(DeliveryMenuItemInfo.this, "Failed to print!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DeliveryMenuItemInfo.this, "Failed to print!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        ixrolixRequestOnclick.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(ixrolixRequestOnclick, "tag1");
    }

    /**
     * Sends one slip's print data to one network printer off the main thread. execute() queues
     * tasks on AsyncTask's default serial executor, so several printers are served one after
     * another.
     */
    private class PrintTask extends AsyncTask<PrinterTaskParams, String, String> {
        @Override
        protected String doInBackground(PrinterTaskParams... printerTaskParams) {
            // The four values come from the single PrinterTaskParams passed to execute().
            String port = printerTaskParams[0].port;
            String ip = printerTaskParams[0].ip;
            String printData = printerTaskParams[0].printData;
            int copies = printerTaskParams[0].copies;
            // A copy count of 1 sends once and a count n above 1 sends n times, while 0 or less
            // sends nothing. The port string is parsed as an integer for each send, and 10000 is
            // passed as EscPos.sendData's third argument.
            if (copies == 1) {
                EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
            } else if (copies > 1) {
                for (int i = 0; i < copies; i++) {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
                }
            }
            // There is no onPostExecute, so the outcome of a send is never shown to the user.
            return null;
        }
    }

    /**
     * Bundles the four values one PrintTask needs, since AsyncTask takes a single parameter type.
     */
    private static class PrinterTaskParams {
        String port, ip, printData;
        int copies;

        PrinterTaskParams(String port, String ip, String printData, int copies) {
            this.port = port;
            this.ip = ip;
            this.printData = printData;
            this.copies = copies;
        }
    }

    /**
     * Parses a delivery-orders reply off the main thread and then updates the screen on the main
     * thread.
     */
    public class ParseDeliveryOrdersTask extends AsyncTask {
        JSONObject object;
        ParseDeliveryOrdersTask(JSONObject object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Writes the activity field from the worker thread; the main thread reads it in
            // onPostExecute, which runs after this returns.
            listOfOrders = CommonUtil.parseOrderDetailsDelivery(object);
            return listOfOrders;
        }

        /**
         * updateDeliveryOrderItems also reads cancelReasons from the raw reply, which is why the
         * task keeps the whole object; the progress started by getDeliveryOrderItems is hidden
         * only after the screen is updated.
         */
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Object result) {
            updateDeliveryOrderItems(object);
            hideProgressDialog();
            super.onPostExecute(result);
        }
    }
}
