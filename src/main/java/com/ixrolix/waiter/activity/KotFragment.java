/*
 * Loads the KOTs of one order from the server, shows them in a swipe-to-refresh RecyclerView, and
 * lets the user cancel, change, confirm or reprint a KOT and move on to checkout. The table, order
 * and type strings arrive as fragment arguments read in onCreate and go with each request, along
 * with restaurant data read from Preference. The first load waits until the fragment is both
 * started and visible to the user, and the list is fetched again after cancel, update and confirm
 * succeed. Each request is a JSON POST through the app-wide Volley queue with no retries. When the
 * stored printer type is "LP", a successful cancel, update, confirm or reprint prints through
 * printUsb or PrintTask, and an ERROR_222 code from any request closes the screen.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.KotRootAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.ReloadFragments;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Cart;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.Kot;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.model.Printer;
import com.ixrolix.waiter.printer.EscPos;
import com.ixrolix.waiter.util.HttpsTrustManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement ReloadFragments, which onAttach enforces. Several handlers hand
 * control back to the host through it: reload for checkout and finishActivity on ERROR_222.
 */
public class KotFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView emptyText;
    private LinearLayout layout;
    private Button checkout;
    /**
     * Never assigned in this class, so newInstance stores whatever this instance holds under the
     * "categories" key, and onCreate does not read that key back.
     */
    private Category category;

    /**
     * Replaced by updateView for each non-empty list and null until the first one arrives.
     * Checkout refuses to proceed while it is null or while its isDataChanged flag is set.
     */
    private KotRootAdapter adapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Shared progress indicator. Each server call except printUsb shows it before queuing its
     * request and hides it in both the success and the error listener.
     */
    private ShowProgress cShowProgress;

    private int mHeaderLayout;
    /**
     * Together with isDataLoaded these gate the first load: the list is fetched only once the
     * fragment is both started and visible, in whichever of onStart and setUserVisibleHint runs
     * second.
     */
    private Boolean isStarted = false, isVisible = false;

    /**
     * Set once the lifecycle gate has triggered a load, so later onStart or visibility calls do
     * not fetch again. Swipe refresh and the refreshes after each change ignore it.
     */
    boolean isDataLoaded = false;

    private ReloadFragments reloadFragments;

    /**
     * Request context taken from the arguments in onCreate and sent with every server call. A key
     * missing from the arguments makes the field null, because Bundle.getString returns null for
     * an absent key.
     */
    private String tableId = "";
    private String orderId = "";
    private String tableName = "";
    private String dineType = "";
    private String displayId = "";
    private String deliveryType = "";
    Gson gson = new Gson();

    /**
     * Fails at attach time if the host does not implement ReloadFragments, rethrowing the cast
     * failure with the host's toString in the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            reloadFragments = (ReloadFragments) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement onFragmentChangeListener");
        }
    }

    /**
     * Builds a fresh fragment whose arguments hold the six strings under the keys onCreate reads.
     * Because this is an instance method, the caller needs an existing KotFragment, and the
     * "categories" entry comes from that caller's own category field.
     */
    public KotFragment newInstance(String tableId, String orderId, String tableName, String dineType, String deliveryType, String displayId)
    {
        KotFragment myFragment = new KotFragment();

        Bundle args = new Bundle();
        args.putSerializable("categories", category);
        args.putString("tableId", tableId);
        args.putString("orderId", orderId);
        args.putString("tableName", tableName);
        args.putString("dineType", dineType);
        args.putString("deliveryType", deliveryType);
        args.putString("displayId", displayId);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Requires arguments set as newInstance sets them: getArguments() is dereferenced for each
     * key, so a fragment created without arguments fails here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cShowProgress = ShowProgress.getInstance();
        tableId = getArguments().getString("tableId");
        orderId = getArguments().getString("orderId");
        tableName = getArguments().getString("tableName");
        dineType = getArguments().getString("dineType");
        deliveryType = getArguments().getString("deliveryType");
        displayId = getArguments().getString("displayId");
    }

    /**
     * Inflates the shared cart layout; onViewCreated then hides the createKOT button and wires the
     * list, the checkout button and the swipe refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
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
        // setHasFixedSize tells RecyclerView that content changes do not alter the view's own
        // size, so it can skip requesting a new layout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        view.findViewById(R.id.createKOT).setVisibility(View.GONE);
        checkout = view.findViewById(R.id.checkout);
        checkout.setVisibility(View.VISIBLE);

        // Checkout checks three things in order: the WCHECKOUT key in the stored restaurant's
        // permissions, an adapter that exists, and no unsent edits in it. Failing the first shows
        // the permission toast; failing either of the others asks the user to update the KOT
        // first.
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Preference.getRestaurant(getActivity()).getPermissions().containsKey("WCHECKOUT"))
                {
                    if(adapter == null || adapter.isDataChanged)
                    {
                        Toast.makeText(getActivity(), "Please update kot before checkout", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Without a host callback, checkout opens ShoppingCartActivity with type 2
                        // and the full order context. With one, the host is asked to reload(2,
                        // displayId), and only displayId is passed.
                        if(reloadFragments == null)
                        {
                            Intent shoppingCart = new Intent(getActivity(), ShoppingCartActivity.class);
                            shoppingCart.putExtra("type", 2);
                            shoppingCart.putExtra("tableId", tableId);
                            shoppingCart.putExtra("orderId", orderId);
                            shoppingCart.putExtra("tableName", tableName);
                            shoppingCart.putExtra("dineType", dineType);
                            shoppingCart.putExtra("deliveryType", deliveryType);
                            shoppingCart.putExtra("displayId", displayId);
                            startActivity(shoppingCart);
                        }
                        else
                        {
                            reloadFragments.reload(2, displayId);
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipe);
        // Swipe refresh always fetches, ignoring isDataLoaded; getKotList stops the spinner in
        // both its success and error listeners.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKotList();
            }
        });
    }

    /**
     * Covers the order where the visibility hint arrived before start: the hint set isVisible but
     * could not load, so the load happens here.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted && !isDataLoaded)
        {
            getKotList();
            isDataLoaded = true;
        }
    }

    /**
     * Covers the other order, already started and then made visible. A later hint of false only
     * clears isVisible; it does not cancel a request in flight.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !isDataLoaded)
        {
            getKotList();
            isDataLoaded = true;
        }
    }

    /**
     * With at least one KOT in the parsed cart, shows the list with a new adapter over
     * cart.getKotList(), replacing any earlier one. With zero KOTs, it clears the old adapter if
     * there is one and swaps the list layout for the empty text.
     */
    private void updateView(final Cart cart)
    {
        if(cart.getKotList().size() > 0)
        {
            layout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter's three callbacks send row actions back to this fragment. selected opens
            // the reason dialog with the row's from value; confirm and reprintKot post to
            // CONFIRM_KOT and REPRINT_KOT with this fragment's orderId.
            adapter = new KotRootAdapter(getActivity(), cart.getKotList()) {

                @Override
                public void selected(final Kot kot, final int from) {

                    updateKotAlert(kot, from);
                }

                @Override
                public void confirm(final String kotId) {
                    confirmKot(orderId, kotId);
                }

                @Override
                public void reprintKot(final Kot kot) {
                    rePrintKot(orderId, kot.getKotId(), false);
                }
            };
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // The cleared adapter stays non-null, so after the list empties, the checkout check
            // depends on its isDataChanged flag.
            if(adapter != null)
                adapter.clear();
            layout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the Kot List for the current order and table
     */

    private void getKotList()
    {
        // Posts the restaurant identity from Preference plus the table, order and type to
        // VIEW_CART. kotId goes as an empty string, and calculateBill as the text "true" rather
        // than a boolean.
        cShowProgress.showProgress(getActivity());
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        jsonParams.put("username", Preference.getRestaurant(getActivity()).getUsername());
        jsonParams.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        jsonParams.put("tableId", tableId);
        jsonParams.put("kotId", "");
        jsonParams.put("calculateBill", "true");
        jsonParams.put("orderType", dineType);
        jsonParams.put("orderId", orderId);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.VIEW_CART, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Stopped before the status is read, so the spinner ends on every
                        // response.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The status is compared as text; optString turns a numeric 1 into "1", so
                        // a number and a string both pass.
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            /**
                             * PARSING JSON RESPONSE
                             */

                            Cart cart = Cart.parseCart(response);
                            updateView(cart);
                        }
                        else
                        {
                            // Any failure shows the empty text but leaves the list layout and the
                            // current adapter as they were.
                            emptyText.setVisibility(View.VISIBLE);
                            // ERROR_222 leaves the order screen. With a host, it calls
                            // finishActivity; otherwise it starts TablesHome with
                            // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                            // TablesHome, and finishes this activity.
                            if(response.optString("errorCode").equalsIgnoreCase("ERROR_222"))
                            {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_LONG).show();
                                if(reloadFragments != null)
                                    reloadFragments.finishActivity();
                                else
                                {
                                    Intent tableHome = new Intent(getActivity(), TablesHome.class);
                                    tableHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(tableHome);
                                    getActivity().finish();
                                }
                            }
                            else if(response.optString("errorCode").equalsIgnoreCase("ERROR_210"))
                            {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }

                        }
                        cShowProgress.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        })
        {
            // Headers come from a new BuildParams each time Volley asks for them, so they reflect
            // the stored data when the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        // The timeout is Constants.TIME_OUT with zero retries, so Volley sends the POST once and
        // never repeats a timed-out request; the other server calls here use the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * CANCELLING THE KOT
     */

    private void cancelKot(final String kotId, final String reason, final boolean forceUpdate)
    {
        // Cancels one whole KOT with the chosen reason. forceUpdate starts false from
        // updateKotAlert and is sent true only after the user accepts the ERROR_1501 prompt below;
        // designation and maxTimeForKotCancel from Preference go with the request.
        cShowProgress.showProgress(getActivity());
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        jsonParams.put("username", Preference.getRestaurant(getActivity()).getUsername());
        jsonParams.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        jsonParams.put("orderId", orderId);
        jsonParams.put("orderType", dineType);
        jsonParams.put("forceUpdate", forceUpdate);
        jsonParams.put("cancelReason", reason);
        jsonParams.put("kotId", kotId);
        jsonParams.put("tableId", tableId);
        jsonParams.put("designation", Preference.getRestaurant(getActivity()).getDesignation());
        jsonParams.put("maxTimeForKotCancel", Preference.getRestaurant(getActivity()).getMaxTimeForKotCancel());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.CANCEL_KOT, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Hidden before any branch, so the follow-up getKotList can show the
                        // indicator again.
                        cShowProgress.hideProgress();
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            // The list is requested before any printing starts. Print requests are
                            // queued after it, and the order in which they complete is not fixed.
                            getKotList();

                            // Printing runs only when the stored printer type equals "LP",
                            // ignoring case. Each entry of "cancelKot" is one slip with its own
                            // kotPrinters. For every printer, a USB connType with non-empty
                            // printdata goes to printUsb at the response's printerUrl; otherwise a
                            // non-empty port sends the printdata through PrintTask; a printer
                            // matching neither gets nothing. Example: printers [USB, port 9100] on
                            // one slip make one printUsb post and one PrintTask.
                            if(Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP"))
                            {
                                JSONArray array = response.optJSONArray("cancelKot");
                                if(array != null)
                                {
                                    for(int i=0; i<array.length(); i++)
                                    {
                                        JSONObject object = array.optJSONObject(i);
                                        JSONArray printersArray = object.optJSONArray("kotPrinters");
                                        if (printersArray.length() > 0)
                                        {
                                            for (int j = 0; j < printersArray.length(); j++)
                                            {
                                                // A USB printer with empty printdata falls through
                                                // to the port test, so it is still sent over the
                                                // network if it has a port.
                                                if (printersArray.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && object.optString("printdata").length() > 0)
                                                {
                                                    printUsb(response.optString("printerUrl"), object, printersArray.optJSONObject(j));
                                                }else if (printersArray.optJSONObject(j).optString("port").length() > 0)
                                                {
                                                    Printer printer = new Printer(printersArray.optJSONObject(j).optString("port"), printersArray.optJSONObject(j).optString("ipAddress"), object.optString("printdata"), printersArray.optJSONObject(j).optInt("copies"));
                                                    new KotFragment.PrintTask().execute(printer);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(response.optString("errorCode").equalsIgnoreCase("ERROR_222"))
                            {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_LONG).show();
                                if(reloadFragments != null)
                                    reloadFragments.finishActivity();
                                else
                                {
                                    Intent tableHome = new Intent(getActivity(), TablesHome.class);
                                    tableHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(tableHome);
                                    getActivity().finish();
                                }
                            }
                            else if(response.optString("errorCode").equalsIgnoreCase("ERROR_1501"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(response.optString("errorMessage"))
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                cancelKot(kotId, reason, true);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }
                            // Runs for every server-reported failure, including ERROR_1501, where
                            // it fires as soon as the dialog opens rather than after the user
                            // answers.
                            getKotList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows its message and hides the indicator but does not fetch the
                // list, unlike a failure the server reports.
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * ASKING THE REASON FOR CANCELLING THE KOT
     */

    private void updateKotAlert(final Kot kot, final int from)
    {
        // Asks for a reason, then either changes the KOT through updateKot when from is 1, or
        // cancels it through cancelKot. The reason strings are sent exactly as listed, including
        // their leading and trailing spaces.
        final CharSequence[] items = { "Customer Demanded", "Food is not Available ", " Food is spoiled ","Wrong item placed " ,"Others "};
        final ArrayList seletedItems=new ArrayList();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Reason For Cancellation!");
        builder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.logo_large));
        // Back press or a tap outside cancels the dialog and fetches the list again. The Cancel
        // button only dismisses, and dismissing does not fire this listener.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getKotList();
            }
        });
        // Single choice with -1 starts with no row checked, so at most one row is checked when OK
        // is pressed.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int indexSelected) {
                seletedItems.add(indexSelected);
            }
        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Builds the reason from the dialog ListView's checked rows, joined with
                        // commas. In single-choice mode this gives one text, for example " Food is
                        // spoiled " when the third row is checked.
                        ListView lw = ((AlertDialog) dialog).getListView();
                        StringBuilder reason = new StringBuilder();
                        for (int i = 0; i < lw.getCount(); i++)
                        {
                            boolean checked = lw.isItemChecked(i);
                            if (checked)
                            {
                                if (reason.length() > 0) reason.append(",");
                                reason.append(lw.getItemAtPosition(i));
                            }
                        }

                        // With no row checked the reason is empty, and OK closes the dialog
                        // without sending anything or fetching the list.
                        if(reason.toString().trim().equals(""))
                        {
                            reason.setLength(0);
                        }
                        else
                        {
                            // from comes from the adapter's selected callback. A value of 1 sends
                            // every item of the KOT to updateKot with its cartId and current
                            // quantity; any other value cancels the whole KOT by its id.
                            if(from == 1)
                            {
                                JSONArray orderItems = new JSONArray();

                                for(final MenuItem menuItem : kot.getItemsList())
                                {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cartId", menuItem.getCartId());
                                        jsonObject.put("quantity", menuItem.getQuantity());
                                        orderItems.put(jsonObject);
                                    }
                                    catch (JSONException e)
                                    {
                                        // An item whose JSON build fails is logged and left out of
                                        // orderItems, since the array put comes after the field
                                        // puts.
                                        e.printStackTrace();
                                    }
                                }
                                updateKot(orderItems, false, reason.toString(), kot.getKotId());
                            }
                            else
                            {
                                cancelKot(kot.getKotId(), reason.toString(), false);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the item list, the cancel reason and forceUpdate to UPDATE_KOT with the same identity
     * fields as cancelKot. After the user accepts the ERROR_1500 prompt, it calls itself with
     * forceUpdate true and the same items, reason and kotId.
     */
    public void updateKot(final JSONArray orderItems, final boolean forceUpdate, final String reason,
                               final String kotId)
    {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        // The JSONArray goes into the map unchanged, and new JSONObject(map) keeps it as a nested
        // array in the request body.
        jsonParams.put("listOrderItems", orderItems);
        jsonParams.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        jsonParams.put("username", Preference.getRestaurant(getActivity()).getUsername());
        jsonParams.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        jsonParams.put("orderId", orderId);
        jsonParams.put("orderType", dineType);
        jsonParams.put("forceUpdate", forceUpdate);
        jsonParams.put("cancelReason", reason);
        jsonParams.put("kotId", kotId);
        jsonParams.put("tableId", tableId);
        jsonParams.put("designation", Preference.getRestaurant(getActivity()).getDesignation());
        jsonParams.put("maxTimeForKotCancel", Preference.getRestaurant(getActivity()).getMaxTimeForKotCancel());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.UPDATE_KOT, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        cShowProgress.hideProgress();
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            // On success the response's errorMessage field is still shown as a
                            // toast before the list is fetched.
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            getKotList();
                            if(Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP"))
                            {
                                // Printing after an update reads the same "cancelKot" array as
                                // cancelKot and sends each slip to its printers by the same
                                // USB-or-port choice.
                                JSONArray array = response.optJSONArray("cancelKot");
                                if(array != null)
                                {
                                    for(int i=0; i<array.length(); i++)
                                    {
                                        JSONObject object = array.optJSONObject(i);
                                        JSONArray printersArray = object.optJSONArray("kotPrinters");
                                        if (printersArray.length() > 0)
                                        {
                                            for (int j = 0; j < printersArray.length(); j++)
                                            {
                                                if (printersArray.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && object.optString("printdata").length() > 0)
                                                {
                                                    printUsb(response.optString("printerUrl"), object, printersArray.optJSONObject(j));
                                                }else if (printersArray.optJSONObject(j).optString("port").length() > 0)
                                                {
                                                    Printer printer = new Printer(printersArray.optJSONObject(j).optString("port"), printersArray.optJSONObject(j).optString("ipAddress"), object.optString("printdata"), printersArray.optJSONObject(j).optInt("copies"));
                                                    new KotFragment.PrintTask().execute(printer);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Every failure shows the message first, then acts on the specific
                            // error codes below.
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            if(response.optString("errorCode").equalsIgnoreCase("ERROR_222"))
                            {
                                if(reloadFragments != null)
                                    reloadFragments.finishActivity();
                                else
                                {
                                    Intent tableHome = new Intent(getActivity(), TablesHome.class);
                                    tableHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(tableHome);
                                    getActivity().finish();
                                }
                            }
                            else if(response.optString("errorCode").equalsIgnoreCase("ERROR_1130"))
                            {
                                getKotList();
                            }
                            else if(response.optString("errorCode").equalsIgnoreCase("ERROR_1500"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(response.optString("errorMessage"))
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                updateKot(orderItems, true, reason, kotId);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                getKotList();
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            // Every server-reported failure reloads the list from the server; with
                            // a non-empty list, updateView replaces the adapter.
                            getKotList();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors hide the indicator and show a message without fetching the list.
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * CONFIRMING THE ORDER
     */

    public void confirmKot(String orderId, final String kotId)
    {
        // Confirms one KOT, sending the fragment's orderId field along with the table, type,
        // designation and kotId. On success the list is fetched again, and for the "LP" printer
        // type each entry of the response's "kots" array is printed by the same USB-or-port
        // choice.
        cShowProgress.showProgress(getActivity());
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        jsonParams.put("username", Preference.getRestaurant(getActivity()).getUsername());
        jsonParams.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        jsonParams.put("orderId", this.orderId);
        jsonParams.put("orderType", dineType);
        jsonParams.put("tableId", tableId);
        jsonParams.put("designation", Preference.getRestaurant(getActivity()).getDesignation());
        jsonParams.put("kotId", kotId);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.CONFIRM_KOT, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        cShowProgress.hideProgress();
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            getKotList();

                            if(Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP"))
                            {
                                JSONArray array = response.optJSONArray("kots");
                                /**
                                 * PRINTING THE KOT'S
                                 */
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject printData = array.optJSONObject(i);
                                    JSONArray printersArray = printData.optJSONArray("kotPrinters");
                                    if (printersArray.length() > 0)
                                    {
                                        for (int j = 0; j < printersArray.length(); j++)
                                        {
                                            if (printersArray.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && printData.optString("printdata").length() > 0)
                                            {
                                                printUsb(response.optString("printerUrl"), printData, printersArray.optJSONObject(j));
                                            } else if (printersArray.optJSONObject(j).optString("port").length() > 0)
                                            {
                                                final Printer printer = new Printer(printersArray.optJSONObject(j).optString("port"), printersArray.optJSONObject(j).optString("ipAddress"), printData.optString("printdata"), printersArray.optJSONObject(j).optInt("copies"));
                                                new KotFragment.PrintTask().execute(printer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Failures other than ERROR_222 only show the message; the list is not
                            // fetched again.
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            if(response.optString("errorCode").equalsIgnoreCase("ERROR_222"))
                            {
                                if(reloadFragments != null)
                                    reloadFragments.finishActivity();
                                else
                                {
                                    Intent tableHome = new Intent(getActivity(), TablesHome.class);
                                    tableHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(tableHome);
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * SENDS THE PRINT DATA TO A NETWORK PRINTER IN THE BACKGROUND
     */

    private class PrintTask extends AsyncTask<Printer, String, String>
    {
        /**
         * Runs on a background thread so the EscPos.sendData calls stay off the main thread, and
         * uses only the first Printer passed to execute. copies 1 sends once and copies n above 1
         * sends n times, so 3 gives three identical sends; 0 or a negative count sends nothing.
         */
        @Override
        protected String doInBackground(Printer... printer)
        {
            String port = printer[0].getPort();
            String ip = printer[0].getIp();
            String data = printer[0].getPrintData();
            int copies = printer[0].getCopies();

            if(copies == 1)
                EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
            else if(copies > 1)
            {
                for (int i = 0; i < copies; i++)
                {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
                }
            }
            // Nothing is reported back to the screen, so a send gives no toast either way.
            return null;
        }
    }

    /**
     * Wraps one KOT and one printer into a one-slip body, {"slips":[{id, number, printdata,
     * printers:{...}}]}, and posts it to the url taken from the server response with a 10000 ms
     * timeout and no retry. Every field is copied with optString, so missing fields become empty
     * strings and copies is sent as text.
     */
    public void printUsb(String url, JSONObject kot, JSONObject printer)
    {
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        JSONArray slips = new JSONArray();
        try
        {
            //Kot
            JSONObject kotObject = new JSONObject();
            kotObject.put("id", kot.optString("kotId"));
            kotObject.put("number", kot.optString("kotNumber"));
            kotObject.put("printdata", kot.optString("printdata"));
            JSONObject printerJson = new JSONObject();
            printerJson.put("printerId", printer.optString("printerId"));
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

        }
        catch (JSONException e)
        {
            // On a JSONException the error is logged and the request still goes out with an empty
            // slips array, because the slip is added only at the end of the try block.
            e.printStackTrace();
        }

        jsonParams.put("slips", slips);
        HttpsTrustManager.allowAllSSL();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Only the toast reflects the outcome; this request does not touch the
                        // progress indicator or the list.
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            Toast.makeText(getActivity(), "Printed Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * RE-PRINT THE KOT
     */

    public void rePrintKot(final String orderId, final String kotId, final boolean forceUpdate)
    {
        // Asks the server to reprint one KOT. orderType is always sent as "DIN" and receiptNumber
        // as an empty string, whatever dineType holds. Success does not fetch the list, and both
        // the "kots" array and each kotPrinters array are tested for null before the USB-or-port
        // printing.
        cShowProgress.showProgress(getActivity());
        new BuildParams(getActivity());

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("maxTimeForKotCancel", Preference.getRestaurant(getActivity()).getMaxTimeForKotCancel());
        jsonParams.put("designation", Preference.getRestaurant(getActivity()).getDesignation());
        jsonParams.put("forceUpdate", forceUpdate);
        jsonParams.put("username", Preference.getRestaurant(getActivity()).getUsername());
        jsonParams.put("orderId", orderId);
        jsonParams.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        jsonParams.put("kotId", kotId);
        jsonParams.put("tableId", tableId);
        jsonParams.put("orderType", "DIN");
        jsonParams.put("receiptNumber", "");
        jsonParams.put("userid", Preference.getRestaurant(getActivity()).getUserId());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.REPRINT_KOT, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        cShowProgress.hideProgress();
                        if(response.optString("status").equalsIgnoreCase("1"))
                        {
                            if(Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP"))
                            {
                                JSONArray array = response.optJSONArray("kots");

                                if(array != null)
                                {
                                    for(int i=0; i<array.length(); i++)
                                    {
                                        JSONObject printData = array.optJSONObject(i);
                                        JSONArray printersArray = printData.optJSONArray("kotPrinters");

                                        if (printersArray != null && printersArray.length() > 0)
                                        {
                                            for (int j = 0; j < printersArray.length(); j++)
                                            {
                                                if (printersArray.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && printData.optString("printdata").length() > 0)
                                                {
                                                    printUsb(response.optString("printerUrl"), printData, printersArray.optJSONObject(j));
                                                }else if (printersArray.optJSONObject(j).optString("port").length() > 0)
                                                {
                                                    final Printer printer = new Printer(printersArray.optJSONObject(j).optString("port"), printersArray.optJSONObject(j).optString("ipAddress"), printData.optString("printdata"), printersArray.optJSONObject(j).optInt("copies"));
                                                    new KotFragment.PrintTask().execute(printer);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            cShowProgress.hideProgress();
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            // Only ERROR_222 gets special handling here, closing the screen the
                            // same way as the other server calls; other codes only show the
                            // message.
                            if(response.optString("errorCode").equalsIgnoreCase("ERROR_222"))
                            {
                                if(reloadFragments != null)
                                    reloadFragments.finishActivity();
                                else
                                {
                                    Intent tableHome = new Intent(getActivity(), TablesHome.class);
                                    tableHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(tableHome);
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                return new BuildParams(getActivity()).getHeaders();
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }
}
