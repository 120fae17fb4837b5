/*
 * Shows a restaurant user's past orders in one of four categories (current, closed, cancel,
 * pending) and acts on them. The category comes from a radio group and the scope (own orders or
 * all orders) from two toggle buttons. Every change posts to the orders endpoint and rebuilds the
 * list. Row actions arrive through the adapter's callbacks and lead to viewing an order, reopening
 * it in the menu or cart screen, showing or recording feedback, closing it, or cancelling it.
 * Cancelling uses the reason labels stored by the last successful order fetch, posts the cancel,
 * relaunches this screen and, for printer type "LP", sends the returned slips to a USB print
 * server or to network printers.
 */
package com.ixrolix.waiter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.FeedBackAdapter;
import com.ixrolix.waiter.adapter.PastOrdersViewAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.FeedBack;
import com.ixrolix.waiter.model.PrintSlip;
import com.ixrolix.waiter.model.Orders;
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
 * Implements the adapter's ItemClick callbacks, so row taps land in layoutClick, openDialog, open,
 * cancel or closeSelf below.
 */
public class PastOrdersActivity extends BaseActivity implements PastOrdersViewAdapter.ItemClick {
    /**
     * Slips parsed from a cancel response by printFunctionOnCancel; printUsb reads this same list
     * and marks entries printed, so it has to be filled before printUsb runs.
     */
    private List<PrintSlip> kotListLocal;
    private Toolbar toolbar;
    private RadioButton radioButton;
    private PastOrdersViewAdapter adapter;
    private Button myOrders, allOrders;
    private ShowProgress cShowProgress;

    private RecyclerView recyclerView;
    /**
     * False requests only this user's orders, true requests all orders. Only the two toggle
     * buttons set it, and every refresh reads it, including the radio listener's.
     */
    private boolean showall = false;
    /**
     * Cancel reason chosen in the dialog; empty means nothing is picked yet. It is a field so that
     * the radio listener and the submit listener, both anonymous classes, share the value.
     */
    private String exception = "";
    /**
     * Copied from the notes box on submit only when the reason is "Others"; cancelOrder is handed
     * the box's text directly.
     */
    private String notes = "";
    private RadioGroup radioGroup;
    /**
     * Cancel reason labels from the "cancelReasons" array of the latest successful order fetch,
     * replaced on each success and left empty when the key is absent; cancelException builds one
     * radio button per entry.
     */
    private ArrayList<String> reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_orders);

        // One shared progress indicator: each request method except printUsb shows it before
        // sending and hides it in both the success and the error listener.
        cShowProgress = ShowProgress.getInstance();

        recyclerView = findViewById(R.id.order_items);
        radioGroup = findViewById(R.id.rgTask);
        myOrders = findViewById(R.id.ordes);
        allOrders = findViewById(R.id.allOrders);

        // Switches to own orders: clears showall, swaps which toggle is visible, then reloads
        // whatever category is currently checked.
        myOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showall = false;
                myOrders.setVisibility(View.GONE);
                allOrders.setVisibility(View.VISIBLE);
                // The checked id is resolved to its button and then to the button's label text,
                // which getData maps back to a request type.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = radioGroup.findViewById(selectedId);

                int radioId = radioGroup.indexOfChild(radioButton);
                RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                String selection = btn.getText().toString();
                getData(selection);
            }
        });

        // Mirror of the button above: it sets showall and reloads the checked category with all
        // orders.
        allOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showall = true;
                myOrders.setVisibility(View.VISIBLE);
                allOrders.setVisibility(View.GONE);
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = radioGroup.findViewById(selectedId);

                int radioId = radioGroup.indexOfChild(radioButton);
                RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                String selection = btn.getText().toString();
                getData(selection);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, null));

        toolBar();

        // Closes the floating menu, then fetches the newly checked category using the current
        // scope; for example, checking "closed" while showall is true requests type "closed" with
        // allOrders true.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                floatingMenu.close(true);
                if (checkedId == R.id.current) {
                    getOrders(showall, "current");
                } else if (checkedId == R.id.closed) {
                    getOrders(showall, "closed");
                } else if (checkedId == R.id.cancel) {
                    getOrders(showall, "cancel");
                } else if (checkedId == R.id.pending) {
                    getOrders(showall, "pending");
                }
            }
        });
    }

    /**
     * Maps a radio label to its request type, ignoring case; for example "Pending" becomes
     * "pending". Any other label sends no request.
     */
    void getData(String selection) {
        if (selection.equalsIgnoreCase("Current")) {
            getOrders(showall, "current");
        } else if (selection.equalsIgnoreCase("Closed")) {
            getOrders(showall, "closed");
        } else if (selection.equalsIgnoreCase("Cancel")) {
            getOrders(showall, "cancel");
        } else if (selection.equalsIgnoreCase("Pending")) {
            getOrders(showall, "pending");
        }
    }

    /**
     * Reloads the checked category each time the screen comes back to the foreground, so the list
     * is fetched again after returning from screens opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int selectedId = radioGroup.getCheckedRadioButtonId();
        radioButton = radioGroup.findViewById(selectedId);

        int radioId = radioGroup.indexOfChild(radioButton);
        RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
        String selection = btn.getText().toString();
        getData(selection);
    }

    /**
     * Back only closes this screen and opens nothing else.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the toolbar with a custom title view: the default title is hidden and the
     * past_orders string is written into toolbar_title instead.
     */
    public void toolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PastOrdersActivity.this, TablesHome.class);
                startActivity(intent);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.past_orders));
    }

    /**
     * A non-empty result always gets a fresh adapter. An empty result clears the rows of an
     * existing adapter and shows a toast; on a first empty fetch there is no adapter yet, so only
     * the toast appears.
     */
    private void updateView(List<Orders> orderEntities) {
        if (orderEntities.size() > 0) {
            adapter = new PastOrdersViewAdapter(PastOrdersActivity.this, orderEntities);
            recyclerView.setAdapter(adapter);
        } else {
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restaurant and user ids come from the saved preferences. The status list and the order type
     * list are fixed strings, and only the scope flag and the category vary between calls. The
     * body is sent as JSON to MY_ORDERS.
     */
    private void getOrders(boolean showAll, String type) {
        cShowProgress.showProgress(PastOrdersActivity.this);
        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(this).getRestId());
        params.put("orderstatus", "ordering,Cancel,In Transit,Order Placed,Closing,Hold");
        params.put("userid", Preference.getRestaurant(this).getUserId());
        params.put("orderType", "DIN,LA-DN,DEL,TAW");
        params.put("allOrders", showAll);
        params.put("type", type);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.MY_ORDERS, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cShowProgress.hideProgress();
                // optString yields an empty string for a missing status, so a reply without status
                // "1" goes to the error branch and toasts errorMessage (empty if that key is
                // missing too).
                if (response.optString("status").equalsIgnoreCase("1")) {

                    // The list is rebuilt before the reasons are reset, and reasons becomes a new
                    // empty list even when the reply carries none.
                    updateView(Orders.parseOrders(response));
                    reasons = new ArrayList<>();
                    if (response.has("cancelReasons")) {
                        JSONArray array = response.optJSONArray("cancelReasons");
                        for (int i = 0; i < array.length(); i++) {
                            reasons.add(array.optString(i));
                        }
                    }

                    // Re-syncs the toggles with the scope this request used. This matters for
                    // refreshes started by the radio group or onResume, which do not touch the
                    // buttons themselves.
                    if (!showAll) {
                        myOrders.setVisibility(View.GONE);
                        allOrders.setVisibility(View.VISIBLE);
                    } else {
                        myOrders.setVisibility(View.VISIBLE);
                        allOrders.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the list and reasons keep their previous contents.
                    Toast.makeText(PastOrdersActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PastOrdersActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(PastOrdersActivity.this).getHeaders();
            }
        };
        // Volley policy with timeout Constants.TIME_OUT and zero retries, so a timed-out request
        // is reported once through the error listener and not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    /**
     * Fetches the saved feedback for one order. The dialog opens only when the reply has a
     * non-empty "feedbacks" array; otherwise the progress simply hides with no message, and the
     * status field is not checked.
     */
    private void getFeedBackResults(String orderId) {
        cShowProgress.showProgress(PastOrdersActivity.this);
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GET_FEEDBACK, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("feedbacks") && response.optJSONArray("feedbacks").length() > 0) {
                    ArrayList<FeedBack> feedBacks = FeedBack.getFeedBack(response);
                    showFeedBack(feedBacks);
                }
                cShowProgress.hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PastOrdersActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(PastOrdersActivity.this).getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    /**
     * Lists the feedback entries in a dialog through FeedBackAdapter. The dialog is shown only
     * while the activity is not finishing, and its window is sized after show() so the
     * WRAP_CONTENT layout applies to the shown window.
     */
    public void showFeedBack(ArrayList<FeedBack> feedBacks) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.show_feedback, null);
        RecyclerView mainRv = dialogView.findViewById(R.id.mainRv);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
        mainRv.setNestedScrollingEnabled(false);
        mainRv.setHasFixedSize(true);
        FeedBackAdapter feedBackAdapter = new FeedBackAdapter(feedBacks, this);
        mainRv.setAdapter(feedBackAdapter);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        if (!this.isFinishing()) {
            alertDialog.show();
        }
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Opens the read-only order view and passes the whole order object under "mylist". Note that
     * the "orderId" extra here is the customer-facing order id, while open() and openDialog() pass
     * getOrderId().
     */
    @Override
    public void layoutClick(Orders order) {
        Intent intent = new Intent(PastOrdersActivity.this, PastOrdersViewActivity.class);
        intent.putExtra("mylist", order);
        intent.putExtra("table", order.getTableName());
        intent.putExtra("orderId", order.getCustomerOrderId());
        intent.putExtra("table_Id", order.getTableId());
        intent.putExtra("orderType", order.getOrderType());
        intent.putExtra("deliveryType", "");
        startActivity(intent);
    }

    /**
     * from == 1 opens FeedBackDialog to record feedback, passing the current feedback count and
     * the customer contact details; any other value fetches and shows the existing feedback.
     */
    @Override
    public void openDialog(Orders order, int from) {
        if (from == 1) {
            Intent intent = new Intent(PastOrdersActivity.this, FeedBackDialog.class);
            intent.putExtra("orderId", order.getOrderId());
            intent.putExtra("count", order.getFeedBacks());
            intent.putExtra("customerName", order.getCustomerName());
            intent.putExtra("customerPhone", order.getCustomerPhone());
            startActivity(intent);
        } else {
            getFeedBackResults(order.getOrderId());
        }

    }

    /**
     * An order with no KOTs goes to the menu screen so items can be added; otherwise it goes to
     * the cart. For TAW and DEL orders the menu screen gets the type code as its table id and
     * name; for example, a DEL order whose delivery flag is false gets tableId "DEL" and
     * deliveryType "self". Both branches finish this screen.
     */
    @Override
    public void open(Orders order) {
        if (order.getKotList().size() == 0) {
            Intent intent = new Intent(PastOrdersActivity.this, MenuItemsHomeActivity.class);
            if (order.getOrderType().equalsIgnoreCase("TAW")) {
                intent.putExtra("tableId", "TAW");
                intent.putExtra("orderType", "TAW");
                intent.putExtra("tableName", "TAW");
                intent.putExtra("deliveryType", "");
            } else if (order.getOrderType().equalsIgnoreCase("DEL")) {
                intent.putExtra("tableId", "DEL");
                intent.putExtra("orderType", "DEL");
                intent.putExtra("tableName", "DEL");
                if (order.isIxrolixDel()) {
                    intent.putExtra("deliveryType", "ixrolix");
                } else {
                    intent.putExtra("deliveryType", "self");
                }
            } else {
                intent.putExtra("tableId", order.getTableId());
                intent.putExtra("orderType", order.getOrderType());
                intent.putExtra("tableName", order.getTableName());
                intent.putExtra("deliveryType", "");
            }
            intent.putExtra("orderId", order.getOrderId());
            intent.putExtra("displayId", order.getCustomerOrderId());
            startActivity(intent);
            finish();
        } else {
            // The cart always receives the order's real table id and a deliveryType for every
            // order type; only the table name is replaced by the type code for TAW and DEL.
            Intent intent = new Intent(PastOrdersActivity.this, ShoppingCartActivity.class);
            intent.putExtra("mylist", order);
            if (order.isIxrolixDel()) {
                intent.putExtra("deliveryType", "ixrolix");
            } else {
                intent.putExtra("deliveryType", "self");
            }
            if (order.getOrderType().equalsIgnoreCase("TAW")) {
                intent.putExtra("tableName", "TAW");
            } else if (order.getOrderType().equalsIgnoreCase("DEL")) {
                intent.putExtra("tableName", "DEL");
            } else {
                intent.putExtra("tableName", order.getTableName());
            }
            intent.putExtra("orderId", order.getOrderId());
            intent.putExtra("tableId", order.getTableId());
            intent.putExtra("orderType", order.getOrderType());
            intent.putExtra("dineType", order.getOrderType());
            intent.putExtra("displayId", order.getCustomerOrderId());
            startActivity(intent);
            finish();
        }
    }

    /**
     * The permission is checked against the orderType argument, not the order's own type. DIN and
     * LA-DN share the DINCANL key, TAW needs TAWCANL and DEL needs DELCANL; any other type falls
     * through and does nothing, with no message.
     */
    @Override
    public void cancel(Orders order, String orderType) {


        if (orderType.equalsIgnoreCase("DIN") || orderType.equalsIgnoreCase("LA-DN")) {
            if (Preference.getRestaurant(this).getPermissions().containsKey("DINCANL")) {
                cancelException(order.getOrderId(), orderType);
            } else {
                Toast.makeText(this, "You are not permitted to perform this operation!!", Toast.LENGTH_SHORT).show();
            }
        } else if (orderType.equalsIgnoreCase("TAW")) {

            if (Preference.getRestaurant(this).getPermissions().containsKey("TAWCANL")) {
                cancelException(order.getOrderId(), orderType);
            } else {
                Toast.makeText(this, "You are not permitted to perform this operation!!", Toast.LENGTH_SHORT).show();
            }

        } else if (orderType.equalsIgnoreCase("DEL")) {
            if (Preference.getRestaurant(this).getPermissions().containsKey("DELCANL")) {
                cancelException(order.getOrderId(), orderType);
            } else {
                Toast.makeText(this, "You are not permitted to perform this operation!!", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Closes the order straight away, with no confirmation dialog.
     */
    @Override
    public void closeSelf(Orders order, String orderType) {
        closeReceipt(orderType, order.getOrderId());
    }

    /**
     * Builds the reason dialog: the radio buttons are created in code inside a new group that is
     * added to the layout's rgExceptions container, so the new group is the one that keeps the
     * choices mutually exclusive.
     */
    public void cancelException(String orderId, String orderType) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.cancel_reason_form, null);

        RadioGroup rgExceptions = dialogView.findViewById(R.id.rgExceptions);

        final RadioGroup exceptions = new RadioGroup(PastOrdersActivity.this);
        exceptions.setOrientation(RadioGroup.VERTICAL);

        for (int i = 0; i < reasons.size(); i++) {
            RadioButton radioButton1 = new RadioButton(PastOrdersActivity.this);
            // Each button's id is its index (0 to n-1), which is why the listener below finds the
            // checked button by walking the children.
            radioButton1.setId(i);
            radioButton1.setText(reasons.get(i));
            radioButton1.setButtonDrawable(R.drawable.radio_selector);
            radioButton1.setPadding(5, 5, 5, 5);
            radioButton1.setTextSize(16);
            exceptions.addView(radioButton1);
        }
        rgExceptions.addView(exceptions);

        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        final EditText cancelReason = dialogView.findViewById(R.id.cancelReason);

        exceptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgExceptions, int checkedId) {
                // Stores the checked label and shows the notes box only for "Others"; return stops
                // the walk at the first matching button.
                for (int i = 0; i < rgExceptions.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) rgExceptions.getChildAt(i);
                    if (btn.getId() == checkedId) {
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

        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        if (!this.isFinishing()) {
            alertDialog.show();
        }

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCanceledOnTouchOutside(true);

        // Submit rules: no reason toasts and keeps the dialog open. "Others" with empty notes also
        // toasts and stays open. "Others" with text such as "late" calls cancelOrder(id, type,
        // "Others", "late"). Any other reason sends whatever text the hidden box holds.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exception.equalsIgnoreCase("Others")) {
                    notes = cancelReason.getText().toString();
                }
                if (!exception.equalsIgnoreCase("")) {
                    if (exception.equalsIgnoreCase("Others") && exception.equalsIgnoreCase("Others") && !cancelReason.getText().toString().equalsIgnoreCase("")) {
                        cancelOrder(orderId, orderType, exception, cancelReason.getText().toString());
                        alertDialog.dismiss();
                    } else if (!exception.equalsIgnoreCase("Others")) {
                        cancelOrder(orderId, orderType, exception, cancelReason.getText().toString());
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(PastOrdersActivity.this, "Please provide notes when you select others option!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PastOrdersActivity.this, "Please select one of the above options", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Posts the cancel with the chosen reason and notes under the Constants.REASON_NOTES key. On
     * status "1" the screen finishes and relaunches itself with the same intent, so the new
     * instance reloads the list. The server's errorMessage text is toasted on both outcomes.
     */
    private void cancelOrder(String orderId, String orderType, String exception, String notes) {
        cShowProgress.showProgress(PastOrdersActivity.this);
        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(this).getRestId());
        params.put("userid", Preference.getRestaurant(this).getUserId());
        params.put("orderType", orderType);
        params.put("orderId", orderId);
        params.put("cancelReason", exception);
        params.put(Constants.REASON_NOTES, notes);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.CANCEL_ORDER, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cShowProgress.hideProgress();
                if (response.optString("status").equalsIgnoreCase("1")) {
                    finish();
                    startActivity(getIntent());
                    Toast.makeText(PastOrdersActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();

                    // Printing runs only for printer type "LP", using the print data returned by
                    // the cancel reply.
                    if (Preference.getRestaurant(PastOrdersActivity.this).getPrinterType().equalsIgnoreCase("LP")) {
                        printFunctionOnCancel(response);
                    }
                } else {
                    Toast.makeText(PastOrdersActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PastOrdersActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(PastOrdersActivity.this).getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Parses the slips, then visits every KOT printer of every slip. A USB printer triggers
     * printUsb with the reply's printerUrl, or a toast if the URL is empty. A printer with a
     * non-empty port starts one PrintTask to its ip and port. An exception anywhere stops the
     * remaining prints and is only logged.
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
                                // printUsb runs once for each USB printer entry met here, not once
                                // per slip.
                                if (!jsonObject.optString("printerUrl").equalsIgnoreCase("")) {
                                    printUsb(jsonObject.optString("printerUrl"));
                                } else {
                                    Toast.makeText(this, "Printer Url is not configured, Contact Admin", Toast.LENGTH_SHORT).show();
                                }
                            } else if (!kotListLocal.get(i).getKotPrinters().get(j).getPort().isEmpty()) {
                                PrinterTaskParams params = new PrinterTaskParams(kotListLocal.get(i).getKotPrinters().get(j).getPort(), kotListLocal.get(i).getKotPrinters().get(j).getIpAddress(), kotListLocal.get(i).getPrintdata(), kotListLocal.get(i).getKotPrinters().get(j).getCopies());
                                new PrintTask().execute(params);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the not yet printed slips to the print server at the given url
    public void printUsb(String url) {
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        // Builds one array entry for each pair of slip and USB printer, skipping slips with empty
        // print data or already printed. Receipt printers take precedence: a slip with any receipt
        // printers uses only its USB receipt printers and ignores its KOT printers. For example, a
        // slip with one USB receipt printer and two USB KOT printers yields one entry.
        for (PrintSlip localPrint : kotListLocal) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (!localPrint.getPrintdata().equalsIgnoreCase("") && !localPrint.isPrinted()) {
                    jsonObject.put("id", localPrint.getKotId());
                    jsonObject.put("number", localPrint.getKotNumber());
                    jsonObject.put("printdata", localPrint.getPrintdata());

                    if (localPrint.getReceiptPrinters().size() > 0) {
                        for (PrinterInfo printerInfo : localPrint.getReceiptPrinters()) {
                            if (!printerInfo.getConnType().equalsIgnoreCase("USB")) continue;
                            JSONObject object = new JSONObject();
                            object.put("printerId", printerInfo.getPrinterId());
                            object.put("copies", printerInfo.getCopies());
                            object.put("name", printerInfo.getName());
                            object.put("make", printerInfo.getMake());
                            object.put("model", printerInfo.getModel());
                            object.put("connType", printerInfo.getConnType());
                            object.put("usbId", printerInfo.getUsbId());
                            object.put("ipAddress", printerInfo.getIpAddress());
                            object.put("port", printerInfo.getPort());
                            object.put("blueToothId", printerInfo.getBlueToothId());
                            object.put("wifi_sid", printerInfo.getWifi_sid());
                            object.put("macAddress", printerInfo.getMacAddress());
                            object.put("paperWidth", printerInfo.getPaperWidth());
                            jsonObject.put("printers", object);
                            // jsonObject is reused and its "printers" key is overwritten on each
                            // pass, so a copy made through toString is stored; putting the object
                            // itself would leave every entry showing the last printer.
                            jsonArray.put(new JSONObject(jsonObject.toString()));
                        }
                    } else {
                        for (PrinterInfo printerInfo : localPrint.getKotPrinters()) {
                            if (printerInfo.getConnType().equalsIgnoreCase("USB")) {
                                JSONObject object = new JSONObject();
                                object.put("printerId", printerInfo.getPrinterId());
                                object.put("copies", printerInfo.getCopies());
                                object.put("name", printerInfo.getName());
                                object.put("make", printerInfo.getMake());
                                object.put("model", printerInfo.getModel());
                                object.put("connType", printerInfo.getConnType());
                                object.put("usbId", printerInfo.getUsbId());
                                object.put("ipAddress", printerInfo.getIpAddress());
                                object.put("port", printerInfo.getPort());
                                object.put("blueToothId", printerInfo.getBlueToothId());
                                object.put("wifi_sid", printerInfo.getWifi_sid());
                                object.put("macAddress", printerInfo.getMacAddress());
                                object.put("paperWidth", printerInfo.getPaperWidth());
                                jsonObject.put("printers", object);
                                jsonArray.put(new JSONObject(jsonObject.toString()));
                            }
                        }
                    }
                    // The slip is marked printed once its entries are built, even when no USB
                    // printer matched, so later calls skip it.
                    localPrint.setPrinted(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A later call for another USB printer finds every slip sent already.
        if (jsonArray.length() == 0) {
            return;
        }

        // Request body is {"slips": [...]}, posted to the URL taken from the cancel reply.
        params.put("slips", jsonArray);
        HttpsTrustManager.allowAllSSL();
        // Status "1" in the print server's reply means the slips printed; any other status, or a
        // transport error, shows the failure toast.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), response -> {
            if (response.optString("status").equalsIgnoreCase("1")) {
                Toast.makeText(this, "Printed Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Failed to print!", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PastOrdersActivity.this, "Failed to print!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from the application context rather than the activity.
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    /**
     * One network print job: target port (as text), ip, slip data and copy count, bundled for a
     * single PrintTask.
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
     * Sends one slip to a network printer from doInBackground, off the UI thread. The port must be
     * numeric text, because Integer.parseInt throws otherwise.
     */
    private class PrintTask extends AsyncTask<PrinterTaskParams, String, String> {
        @Override
        protected String doInBackground(PrinterTaskParams... params) {
            String port = params[0].port;
            String ip = params[0].ip;
            String printData = params[0].printData;
            int copies = params[0].copies;

            // Both branches send the data copies times to ip:port with 10000 as the timeout
            // argument; a copy count of zero or less sends nothing.
            if (copies == 1) {
                EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
            } else if (copies > 1) {
                for (int i = 0; i < copies; i++) {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
                }
            }
            return null;
        }
    }

    /**
     * Posts a close request with the user's id and name plus a fixed true flag. The reply message
     * is toasted first whatever the outcome; on status "1" the screen relaunches itself the same
     * way cancelOrder does.
     */
    private void closeReceipt(String orderType, String orderId) {
        cShowProgress.showProgress(PastOrdersActivity.this);
        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(this).getRestId());
        params.put("username", Preference.getRestaurant(this).getUsername());
        params.put("userid", Preference.getRestaurant(this).getUserId());
        params.put("orderType", orderType);
        params.put("orderId", orderId);
        params.put("voidIxrolix", true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.CLOSE_SELF, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cShowProgress.hideProgress();
                Toast.makeText(PastOrdersActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                if (response.optString("status").equalsIgnoreCase("1")) {
                    finish();
                    startActivity(getIntent());
                } else {
                    cShowProgress.hideProgress();
                    Toast.makeText(PastOrdersActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PastOrdersActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(PastOrdersActivity.this).getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }
}
