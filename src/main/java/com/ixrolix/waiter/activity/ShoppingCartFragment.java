/*
 * Shows one table's pending order lines and turns them into kitchen order tickets. Once the
 * fragment is both started and visible it loads once per view. For the LA_DN dine type it first
 * asks the server for unbilled items and then draws the shared local cart for the table; for other
 * types it draws that cart directly. The create button walks the same cart, builds one JSON line
 * per menu item with its options, and posts it. A success response routes each ticket to a USB
 * print endpoint or to a network printer task, drops the table's local cart and hands control to
 * the host or to a new activity.
 */
package com.ixrolix.waiter.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.ixrolix.waiter.adapter.ShoppingCartRootAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.ReloadFragments;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.Cart;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.model.Printer;
import com.ixrolix.waiter.printer.EscPos;
import com.ixrolix.waiter.util.HttpsTrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for displaying the Order details of particular table.These orders might be takeaway,dinein or delivery.
 */
public class ShoppingCartFragment extends Fragment {
    /**
     * isStarted and isVisible together gate the first load. onStart sets the first and
     * setUserVisibleHint sets the second, so the load runs from whichever of the two calls comes
     * second. If setUserVisibleHint(true) is never called, the automatic load never runs.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private Category category;
    private LinearLayout layout;
    /**
     * onCreate replaces all six with the argument values. displayId is later overwritten by the
     * customerOrderId of a successful ticket response.
     */
    private String tableId = "", tableName = "", dineType = "", orderId = "", displayId = "", deliveryType = "";
    /**
     * Set in onAttach from the host context. After a successful ticket response it reloads the
     * host, and after ERROR_222 it finishes the host.
     */
    private ReloadFragments reloadFragments;
    private Button createKOT;
    /**
     * Shared indicator from ShowProgress.getInstance(). Both server calls show it before sending
     * and hide it in both their response and their error paths.
     */
    private ShowProgress cShowProgress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Becomes true once the server returns a non-empty unbilled cart for this table; nothing in
     * this class sets it back to false.
     */
    public boolean unbilledItems = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ReloadFragments. Any other host fails here with a
            // ClassCastException whose message starts with the context's text.
            reloadFragments = ((ReloadFragments) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onFragmentChangeListener");
        }
    }

    public ShoppingCartFragment() {
    }

    /**
     * Builds a new fragment carrying the table and order keys that onCreate reads back. It is an
     * instance method, so a caller needs an existing fragment to call it on, and the category it
     * stores is that instance's field.
     */
    public ShoppingCartFragment newInstance(String tableId, String orderId, String tableName, String dineType, String deliveryType, String displayId) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle args = new Bundle();
        args.putSerializable("categories", category);
        args.putString("tableId", tableId);
        args.putString("orderId", orderId);
        args.putString("tableName", tableName);
        args.putString("dineType", dineType);
        args.putString("deliveryType", deliveryType);
        args.putString("displayId", displayId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be made through newInstance or
        // be given the same six string keys. dineType in particular is dereferenced on every load.
        tableId = getArguments().getString("tableId");
        orderId = getArguments().getString("orderId");
        tableName = getArguments().getString("tableName");
        dineType = getArguments().getString("dineType");
        deliveryType = getArguments().getString("deliveryType");
        displayId = getArguments().getString("displayId");
        cShowProgress = ShowProgress.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.shoppingcart_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for a kept fragment loads its list again.
        isDataLoaded = false;
        recyclerView = view.findViewById(R.id.order_items);
        emptyText = view.findViewById(R.id.emptyText);
        layout = view.findViewById(R.id.layout);
        createKOT = view.findViewById(R.id.createKOT);
        // This button always posts the cart as a new ticket, so the promotion check path of
        // createKotLocal is not reached from here.
        createKOT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createKotLocal("create");
            }
        });

        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        mSwipeRefreshLayout = view.findViewById(R.id.swipe);
        // A pull to refresh reloads through the same dine-type switch as the first load but
        // ignores isDataLoaded, so it can run any number of times.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (dineType.equalsIgnoreCase(OptionTypes.LA_DN.getType())) {
                            getUnBilledItems();
                        } else {
                            updateView();
                        }
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Example: if setUserVisibleHint(true) came before the fragment started, isVisible is
        // already true here, so this call performs the load. isDataLoaded then blocks a second
        // load from a later visibility change.
        if (isVisible && isStarted && !isDataLoaded) {
            isDataLoaded = true;
            if (dineType.equalsIgnoreCase(OptionTypes.LA_DN.getType())) {
                getUnBilledItems();
            } else {
                updateView();
            }
        }
    }

    /**
     * Guards the single automatic load per view. onViewCreated resets it, and each of the two
     * lifecycle callbacks sets it before loading.
     */
    boolean isDataLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Same check as in onStart, for the case where the fragment becomes visible after it has
        // started.
        if (isStarted && isVisible && !isDataLoaded) {
            isDataLoaded = true;
            if (dineType.equalsIgnoreCase(OptionTypes.LA_DN.getType())) {
                getUnBilledItems();
            } else {
                updateView();
            }
        }
    }

    /**
     * Shows the local cart of the table, or the empty text when there is nothing in it.
     */
    private void updateView() {
        // Stops the pull-to-refresh spinner first, because the unbilled-items path also ends here
        // after a server reply.
        mSwipeRefreshLayout.setRefreshing(false);
        // The local cart is an app-wide map keyed by table id. A fresh adapter is built from that
        // table's entry on each call.
        if (AppController.getInstance().getLocalCart().containsKey(tableId)) {
            ShoppingCartRootAdapter cartRootAdapter = new ShoppingCartRootAdapter(getActivity(), AppController.getInstance().getLocalCart().get(tableId), tableId);
            recyclerView.setAdapter(cartRootAdapter);
            // A table entry with no rows still counts as empty. INVISIBLE keeps the hidden view's
            // space in the layout, unlike GONE.
            if (cartRootAdapter.getItemCount() > 0) {
                layout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
            } else {
                layout.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            layout.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the unbilled items of the table.
     */
    private void getUnBilledItems() {
        cShowProgress.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        map.put("username", Preference.getRestaurant(getActivity()).getUsername());
        map.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        map.put("tableId", tableId);
        // Every value in this map is a string, so the JSONObject built from it sends calculateBill
        // as the text true, not as a boolean.
        map.put("kotId", "");
        map.put("calculateBill", "true");
        map.put("orderType", dineType);
        map.put("orderId", orderId);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, Constants.UNBILLEDITEMS, new JSONObject(map),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Status 1 with at least one item hands the whole response to
                        // Cart.unbilledItems for this table. Status 1 with an empty items array
                        // changes nothing and only redraws. When the status is 1, the unbilledCart
                        // object and its items array must both be present.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            if (response.optJSONObject("unbilledCart").optJSONArray("items").length() > 0) {
                                Cart.unbilledItems(response, tableId);
                                unbilledItems = true;
                            }
                        } else if (response.optString("status").equalsIgnoreCase("0") && response.optString("errorCode").equalsIgnoreCase("ERROR_210")) {
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every parsed response, so the list and the spinner update even
                        // when the server reports an error.
                        updateView();
                        cShowProgress.hideProgress();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                // A transport error never reaches updateView, so the spinner is stopped here
                // instead.
                mSwipeRefreshLayout.setRefreshing(false);
                cShowProgress.hideProgress();
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from BuildParams for the current activity, the same as for the
                // other two requests in this class.
                return new BuildParams(getActivity()).getHeaders();
            }

        };
        // Zero retries keeps Volley from sending the POST again when the Constants.TIME_OUT limit
        // is hit.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tag for the shared request queue; printUsb uses the same tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Here the cart order is passed to create a kot locally from the restaurant itself.
     *
     * @param type(Create or Check promotions).
     */

    public void createKotLocal(final String type) {
        cShowProgress.showProgress(getActivity());
        String url = "";
        // Only the word create, in any case, picks the ticket endpoint. Any other type, such as
        // check, goes to the promotion endpoint.
        if (type.equalsIgnoreCase("create")) {
            url = Constants.CREATE_KOT;
        } else {
            url = Constants.CHECK_PROMOTIONS;
        }
        Map<String, Object> map = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        map.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        map.put("username", Preference.getRestaurant(getActivity()).getUsername());
        map.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        map.put("orderId", orderId);
        map.put("orderType", dineType);
        map.put("tableId", tableId);
        map.put("designation", Preference.getRestaurant(getActivity()).getDesignation());
        // The table's cart is nested by a group key and then by a category key down to a Category.
        // Each menu item of each category becomes one entry of listOrderItems.
        Map<String, Map<String, Category>> data = AppController.getInstance().getLocalCart().get(tableId);
        // With no cart for the table, listOrderItems is never added, and the request goes out with
        // only the order and staff fields.
        if (data != null) {
            // Any exception thrown while walking the cart ends the walk silently. The request
            // still goes out with the lines built up to that point.
            try {
                for (Map.Entry<String, Map<String, Category>> entry : data.entrySet()) {
                    Map<String, Category> value = entry.getValue();
                    for (Map.Entry<String, Category> entry1 : value.entrySet()) {
                        for (MenuItem item : entry1.getValue().getMenuItemList()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // menuid, quantity and menuname come from the item; the category
                                // name and id come from the Category that holds it.
                                jsonObject.put("menuid", item.getMenuid());
                                jsonObject.put("quantity", item.getQuantity());
                                jsonObject.put("menuname", item.getMenuname());
                                jsonObject.put("categoryName", entry1.getValue().getCategoryName());
                                jsonObject.put("categoryid", entry1.getValue().getCategoryId());
                                jsonObject.put("specialIns", item.getSpecalIns());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //topping
                            JSONArray topJsonArray = new JSONArray();
                            // Toppings are grouped by segment name, which is sent as groupname. An
                            // entry whose quantity parses to zero or less is left out, and one
                            // whose quantity is not a number throws and is skipped by the catch
                            // below. Example: quantities 2, 0 and x give a list with only the
                            // first entry.
                            if (item.getSelectedOptions() != null && item.getSelectedOptions().containsKey(OptionTypes.TOPINGS.getType())) {
                                for (Map.Entry<String, List<AddOns>> entrySegment : item.getSelectedOptions().get(OptionTypes.TOPINGS.getType()).entrySet()) {
                                    for (AddOns addOns : entrySegment.getValue()) {
                                        try {
                                            if (Integer.parseInt(addOns.getQuantity()) <= 0) {
                                            } else {
                                                JSONObject optionObject = new JSONObject();
                                                optionObject.put("name", addOns.getName());
                                                optionObject.put("price", addOns.getPrice());
                                                optionObject.put("groupname", entrySegment.getKey());
                                                optionObject.put("quantity", addOns.getQuantity());
                                                optionObject.put("defaultitem", addOns.isDefaultItem());
                                                topJsonArray.put(optionObject);
                                                try {
                                                    // The same array object is put again after each
                                                    // addition, so the key ends up holding every kept
                                                    // topping. The key is absent when none was kept.
                                                    jsonObject.put(OptionTypes.ADD_TOPINGS.getType(), topJsonArray);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            //addons
                            JSONArray addnJsonArray = new JSONArray();
                            // Add-ons follow the topping rules and go under the ADD_ADDONS key.
                            if (item.getSelectedOptions() != null && item.getSelectedOptions().containsKey(OptionTypes.ADDONS.getType())) {
                                for (Map.Entry<String, List<AddOns>> entrySegment : item.getSelectedOptions().get(OptionTypes.ADDONS.getType()).entrySet()) {
                                    for (AddOns addOns : entrySegment.getValue()) {
                                        try {
                                            if (Integer.parseInt(addOns.getQuantity()) <= 0) {
                                            } else {
                                                JSONObject optionObject = new JSONObject();
                                                optionObject.put("name", addOns.getName());
                                                optionObject.put("price", addOns.getPrice());
                                                optionObject.put("groupname", entrySegment.getKey());
                                                optionObject.put("quantity", addOns.getQuantity());
                                                optionObject.put("defaultitem", addOns.isDefaultItem());
                                                addnJsonArray.put(optionObject);
                                                try {
                                                    jsonObject.put(OptionTypes.ADD_ADDONS.getType(), addnJsonArray);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            //choices
                            JSONArray choiceJsonArray = new JSONArray();
                            // Choices follow the same rules, but the array is written under the
                            // CHOICES key itself rather than under an ADD_ variant.
                            if (item.getSelectedOptions() != null && item.getSelectedOptions().containsKey(OptionTypes.CHOICES.getType())) {
                                for (Map.Entry<String, List<AddOns>> entrySegment : item.getSelectedOptions().get(OptionTypes.CHOICES.getType()).entrySet()) {
                                    for (AddOns addOns : entrySegment.getValue()) {
                                        try {
                                            if (Integer.parseInt(addOns.getQuantity()) <= 0) {
                                            } else {
                                                JSONObject optionObject = new JSONObject();
                                                optionObject.put("name", addOns.getName());
                                                optionObject.put("groupname", entrySegment.getKey());
                                                optionObject.put("price", addOns.getPrice());
                                                optionObject.put("quantity", addOns.getQuantity());
                                                optionObject.put("defaultitem", addOns.isDefaultItem());
                                                choiceJsonArray.put(optionObject);
                                                try {
                                                    jsonObject.put(OptionTypes.CHOICES.getType(), choiceJsonArray);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            //price names
                            if (item.getSelectedSingleSelected() != null && item.getSelectedSingleSelected().containsKey(OptionTypes.PRICENAMES.getType())) {
                                // Which branch runs depends only on the PRICENAMES constant's
                                // text. The first branch sends the first selected price name and
                                // its price as pricename and unitprice, and also writes that price
                                // onto the cart item. The second sends the name under the constant
                                // itself and leaves the item's price unchanged.
                                if (OptionTypes.PRICENAMES.getType().equalsIgnoreCase("pricenames")) {
                                    try {
                                        jsonObject.put("pricename", item.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getName());
                                        jsonObject.put("unitprice", item.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getPrice());
                                        item.setPrice(item.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getPrice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        jsonObject.put(OptionTypes.PRICENAMES.getType(), item.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getName());
                                        jsonObject.put("unitprice", item.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getPrice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    // With no price name selected, the item's own price is the
                                    // unit price.
                                    jsonObject.put("unitprice", item.getPrice());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            //cooking options
                            if (item.getSelectedSingleSelected() != null && item.getSelectedSingleSelected().containsKey(OptionTypes.COOKOPTIONS.getType())) {
                                // Only the first selected cooking option's name is sent.
                                try {
                                    jsonObject.put(OptionTypes.ADD_COOKOPTIONS.getType(), item.getSelectedSingleSelected().get(OptionTypes.COOKOPTIONS.getType()).get(0).getName());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            //spicy options
                            if (item.getSelectedSingleSelected() != null && item.getSelectedSingleSelected().containsKey(OptionTypes.SPICY_OPTIONS.getType())) {
                                try {
                                    // Likewise, only the first selected spicy option's name is
                                    // sent.
                                    jsonObject.put(OptionTypes.ADD_SPICY_OPTIONS.getType(), item.getSelectedSingleSelected().get(OptionTypes.SPICY_OPTIONS.getType()).get(0).getName());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The map entry is set again after each item. It points at the same
                            // growing array, so the last write carries every line.
                            jsonArray.put(jsonObject);
                            map.put("listOrderItems", jsonArray);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        // The same map serves both the create and the check request; only the url differs.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(map),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The indicator is hidden before any parsing, so it goes away even if
                        // handling the reply throws.
                        cShowProgress.hideProgress();
                        try {
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                // A check reply shows its message in a dialog that can only be
                                // closed with OK. The same message also appears as a toast right
                                // after.
                                if (type.equalsIgnoreCase("check")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(response.optString("errorMessage"))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.cancel();
                                                        }
                                                    }).setTitle("");
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                // The server's customer order id replaces displayId and is passed
                                // on to the reload below.
                                displayId = response.optString("customerOrderId");
                                // kots and each kotPrinters array must be present. If either is
                                // missing, the exception lands in the catch at the end, and the
                                // cart clearing and reload after this loop are skipped.
                                JSONArray kotArray = response.optJSONArray("kots");
                                for (int i = 0; i < kotArray.length(); i++) {
                                    JSONObject jsonObject = kotArray.optJSONObject(i);
                                    JSONArray printers = jsonObject.optJSONArray("kotPrinters");
                                    if (printers.length() > 0) {
                                        for (int j = 0; j < printers.length(); j++) {
                                            // Each ticket is sent to every listed printer. A USB
                                            // printer is used only when the ticket has print data;
                                            // otherwise any printer with a non-empty port gets a
                                            // network job. Example: connType USB with empty
                                            // printdata and a port set takes the second branch.
                                            if (printers.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && jsonObject.optString("printdata").length() > 0) {
                                                // USB jobs go through an HTTP call to the printerUrl
                                                // from this same response, not straight to the
                                                // printer.
                                                printUsb(response.optString("printerUrl"), jsonObject, printers.optJSONObject(j));
                                            } else if (printers.optJSONObject(j).optString("port").length() > 0) {
                                                Printer printer = new Printer(printers.optJSONObject(j).optString("port"), printers.optJSONObject(j).optString("ipAddress"), jsonObject.optString("printdata"), printers.optJSONObject(j).optInt("copies"));
                                                // Network jobs run off the main thread, one task per
                                                // ticket and printer pair.
                                                new PrintTask().execute(printer);
                                            }
                                        }
                                    }
                                }
                                // The table's local cart is dropped only after the tickets were
                                // handed to printing. A failed request leaves the cart in place
                                // for another try.
                                if (AppController.getInstance().getLocalCart().containsKey(tableId)) {
                                    AppController.getInstance().getLocalCart().remove(tableId);
                                }
                                // With a ReloadFragments host, the host reloads with code 1 and
                                // the new display id. Otherwise ShoppingCartActivity is started
                                // with type 1 and the table and order extras.
                                if (reloadFragments != null) {
                                    reloadFragments.reload(1, displayId);
                                } else {
                                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("tableId", tableId);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("tableName", tableName);
                                    intent.putExtra("dineType", dineType);
                                    intent.putExtra("deliveryType", deliveryType);
                                    intent.putExtra("displayId", displayId);
                                    startActivity(intent);
                                }
                            } else {
                                // ERROR_222 ends the current screen. Either the host finishes its
                                // activity, or the app returns to TablesHome with the activities
                                // above it cleared.
                                if (response.optString("errorCode").equalsIgnoreCase("ERROR_222")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_LONG).show();
                                    if (reloadFragments != null) {
                                        reloadFragments.finishActivity();
                                    } else {
                                        Intent intent = new Intent(getActivity(), TablesHome.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                } else if (response.optString("errorCode").equalsIgnoreCase("ERROR_1104")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                } else if (response.optString("errorCode").equalsIgnoreCase("ERROR_1116")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Parsing failures stop here without any message; the progress
                            // indicator was already hidden above.
                            e.getMessage();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error leaves the local cart untouched, so the button can be pressed
                // again.
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }

        };
        // As with the unbilled request, there are no retries, and a timeout reaches the error
        // listener above.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The createKot tag sets these requests apart in the shared queue from the tag1 ones.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "createKot");
    }

    /**
     * Print the new orders through a USB Printer.
     */
    public void printUsb(String url, JSONObject kot, JSONObject printer) {
        // The body holds one slip: the ticket's id, number and print data, plus a copy of the
        // target printer's fields. optString turns any missing field into an empty string, so
        // every key is always present.
        Map<String, Object> map = new HashMap<>();
        JSONArray slips = new JSONArray();
        try {
            JSONObject kotObject = new JSONObject();
            kotObject.put("id", kot.optString("kotId"));
            kotObject.put("number", kot.optString("kotNumber"));
            kotObject.put("printdata", kot.optString("printdata"));

            JSONObject printerJson = new JSONObject();
            printerJson.put("printerId", printer.optString("printerId"));
            // copies is sent as text here, while the network path reads it as an int.
            printerJson.put("copies", printer.optString("copies"));
            printerJson.put("name", printer.optString("name"));
            printerJson.put("make", printer.optString("make"));
            printerJson.put("model", printer.optString("model"));
            printerJson.put("connType", printer.optString("connType"));
            printerJson.put("ipAddress", printer.optString("ipAddress"));
            printerJson.put("port", printer.optString("port"));
            printerJson.put("blueToothId", printer.optString("blueToothId"));
            printerJson.put("wifi_sid", printer.optString("wifi_sid"));
            printerJson.put("macAddress", printer.optString("macAddress"));
            printerJson.put("paperWidth", printer.optString("paperWidth"));
            printerJson.put("usbId", printer.optString("usbId"));
            kotObject.put("printers", printerJson);
            slips.put(kotObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("slips", slips);

        HttpsTrustManager.allowAllSSL();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(map),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Status 1 means the slip printed. Any other status, and any transport
                        // error, shows the same failure toast.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            Toast.makeText(getActivity(), "Printed Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }

        };

        // A fixed 10 second timeout with no retries, separate from Constants.TIME_OUT.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * This inner class is used to print the new kots created from the local app in android.
     */
    private class PrintTask extends AsyncTask<Printer, String, String> {
        /**
         * Only the first Printer passed to execute is used; it carries the target's address, port,
         * print data and copy count. The task returns null and reports nothing back to the screen.
         */
        @Override
        protected String doInBackground(Printer... params) {
            String port = params[0].getPort();
            String ip = params[0].getIp();
            String printData = params[0].getPrintData();
            int copies = params[0].getCopies();
            boolean reachable = false;
            try {
                // Reachability is checked with a 10 second limit. An unknown host or an I/O error
                // leaves reachable false.
                reachable = InetAddress.getByName(ip).isReachable(10000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (reachable) {
                // The copy count sets how many times the data is sent. A count of 1 sends once, 3
                // sends three times, and 0 or a negative count sends nothing. The port text must
                // be numeric for Integer.parseInt.
                if (copies == 1) {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
                } else if (copies > 1) {
                    for (int i = 0; i < copies; i++) {
                        EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
                    }
                }
            } else {
                // An unreachable printer is only logged to standard output.
                System.out.println("Host reachable? " + reachable);
            }
            return null;
        }
    }
}
