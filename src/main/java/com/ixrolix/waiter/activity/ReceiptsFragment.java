/*
 * Shows the receipts of one order in a swipe-to-refresh list and sends the server calls that
 * change them: discounts, promo codes, delivery charges, settling (closing) a receipt, and
 * printing. Each server call is a Volley JSON POST that carries the restaurant id and user from
 * Preference, plus the table, order and order type held in fields. Most successful changes end by
 * calling getREceipts, which refreshes the list and the cached promo, discount and vendor state.
 * Dialog methods collect input and pass it to the matching request method, whose response
 * dismisses the dialog stored in discountAlert. A customer and address flow (phone search, address
 * lookup, adding an address) fills listItems, and closeReceipt reads the selected entry from it;
 * printing goes to an HTTP endpoint for USB printers or through PrintTask to a network socket.
 */
package com.ixrolix.waiter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.ReceiptsRootAdapter;
import com.ixrolix.waiter.adapter.SearchCustomerAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.ReloadFragments;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Cart;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.Customer;
import com.ixrolix.waiter.model.DeliveryAddressPOJO;
import com.ixrolix.waiter.model.Printer;
import com.ixrolix.waiter.printer.EscPos;
import com.ixrolix.waiter.util.CommonUtil;
import com.ixrolix.waiter.util.HttpsTrustManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement ReloadFragments, which onAttach checks. The OnItemClickListener
 * side reports clicks on address tags to onItemClick.
 */
public class ReceiptsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private RecyclerView recyclerView;
    private ReceiptsRootAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private Category category;
    private int mHeaderLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean discountTypePrcnt;
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private TextView total, emptyText;
    /**
     * Holds whichever of the discount or delivery-charge dialogs was opened last. The request
     * callbacks dismiss whatever it holds when the server answers.
     */
    private AlertDialog discountAlert;
    private LinearLayout layout;
    /**
     * Set in onAttach. Receipt-level errors and settled orders use it to close the screen; a null
     * value falls back to starting TablesHome directly.
     */
    private ReloadFragments reloadFragments;
    AppCompatAutoCompleteTextView customerNumber;
    EditText customerName;
    private ArrayList<DeliveryAddressPOJO> addressPojo;
    private Dialog mDialog;
    /**
     * Shared progress indicator. Each request method shows it before queueing and hides it in its
     * callbacks.
     */
    private ShowProgress cShowProgress;
    private SearchCustomerAdapter searchAdapter;
    /**
     * Set true after the first load from onStart or setUserVisibleHint and reset in onViewCreated.
     * Swipe refresh and the change handlers call getREceipts without touching it.
     */
    boolean isDataLoaded = false;
    /**
     * Order context read from the arguments in onCreate and sent with most requests.
     * deliveryCharges is instead taken from the last parsed Cart and prefills the delivery-charge
     * dialog.
     */
    private String tableId = "", orderId = "", dineType = "", deliveryCharges = "", displayId = "";
    /**
     * tableName equal to DEL makes a chosen customer trigger an address lookup. deliveryType
     * decides whether closeReceipt sends a delivery address.
     */
    String tableName = "", deliveryType = "", orderStatus = "", presentAddress = "", mode = "";
    /**
     * Delivery addresses listed for the customer; closeReceipt reads the entry at
     * selectedAddressPosition. getAddress and addAddress rebuild it in place (clear, then add), so
     * an adapter holding this same list object sees the change.
     */
    List<DeliveryAddressPOJO> listItems = new ArrayList<>();
    AddressAdapter addressAdapter;
    LinearLayout addressLL;
    AlertDialog details;
    private Gson gson = new Gson();
    /**
     * -1 means no address row is chosen. It is reset to -1 whenever listItems is rebuilt or
     * extended.
     */
    int selectedAddressPosition = -1;
    /**
     * Copied from the last receipts response. When true, the discount dialog opens on the
     * promo-code option with a Remove button.
     */
    boolean promoCodeType;
    /**
     * Built by getREceipts as "Settle In" followed by each paymentVendors name; for example, two
     * vendors A and B give [Settle In, A, B].
     */
    List<String> otherVendorsList;
    ArrayAdapter<String> otherAdapter;
    /**
     * Payment vendor chosen for settling. closeReceipt sends it as settleIn, except the "Settle
     * In" placeholder, which it sends as an empty string.
     */
    String vendorName="";
    int vendorSelectionCount = 0;
    /**
     * Promo code from the last receipts response, empty when no code was returned. The discount
     * dialog uses its emptiness to choose between Apply and Remove.
     */
    private String promoCode = "";

    /**
     * Orders addresses by address text, ignoring case, so "b St" sorts before "C Road". Both
     * addresses must be non-null, because compareToIgnoreCase is called on the first one.
     */
    public static Comparator<DeliveryAddressPOJO> StringAscComparator = new Comparator<DeliveryAddressPOJO>() {

        public final int compare(DeliveryAddressPOJO a, DeliveryAddressPOJO b) {
            String string1 = a.getAddress();
            String string2 = b.getAddress();
            return string1.compareToIgnoreCase(string2);
        }
    };

    /**
     * Builds a new fragment whose arguments carry the order context. onCreate reads these same
     * keys, so the names must stay in step. The categories entry comes from this instance's
     * category field, not from a parameter.
     */
    public ReceiptsFragment newInstance(String tableId, String orderId, String tableName, String dineType, String deliveryType, String displayId) {
        ReceiptsFragment fragment = new ReceiptsFragment();
        Bundle args = new Bundle();
        args.putSerializable("categories", this.category);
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
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a ReloadFragments, attach fails at once with a ClassCastException
            // whose message names the context.
            reloadFragments = (ReloadFragments) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onFragmentChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cShowProgress = ShowProgress.getInstance();
        // getArguments() must be non-null, so the fragment has to be built through newInstance or
        // given equivalent arguments. A missing key yields a null string in the matching field.
        tableId = getArguments().getString("tableId");
        orderId = getArguments().getString("orderId");
        tableName = getArguments().getString("tableName");
        dineType = getArguments().getString("dineType");
        deliveryType = getArguments().getString("deliveryType");
        displayId = getArguments().getString("displayId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.receipts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for a kept fragment loads its list again.
        isDataLoaded = false;
        recyclerView = view.findViewById(R.id.order_items);
        emptyText = view.findViewById(R.id.emptyText);
        layout = view.findViewById(R.id.layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        total = view.findViewById(R.id.total);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe);
        // Pull-to-refresh empties the current adapter before refetching, so old rows are not shown
        // while the request runs. The spinner is stopped in both getREceipts callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.clearData();
                    adapter.notifyDataSetChanged();
                }
                getREceipts();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        // Loads only when the fragment is both started and visible and has not loaded yet.
        // setUserVisibleHint handles the case where visibility arrives second.
        if (isVisible && isStarted && !isDataLoaded) {
            getREceipts();
            isDataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before onStart. In that case isStarted is still false, and onStart
        // performs the load later.
        isVisible = isVisibleToUser;

        if (isStarted && isVisible && !isDataLoaded) {
            getREceipts();
            isDataLoaded = true;
        }
    }

    /**
     * Fills the screen from a parsed Cart. With at least one KOT, it shows the rounded grand
     * total, attaches a new list adapter, and caches delivery charges, order status and discount
     * type for later dialogs. With none, it shows only the empty text and hides the list layout.
     */
    private void updateView(Cart cart) {
        if (cart.getKotList().size() > 0) {
            total.setText(CommonUtil.getRoundedDouble(cart.getGrandtTotal()));
            deliveryCharges = cart.getDeliveryCharges();
            orderStatus = cart.getOrderStatus();
            discountTypePrcnt = cart.isDiscountTypePrcnt();
            adapter = new ReceiptsFragmentAdapter(this, getActivity(), cart.getKotList(), 1, dineType);
            recyclerView.setAdapter(adapter);
            emptyText.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    final void discountAlert(String rcNo, String discount) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.discount_alert, null);
        final EditText discountValue = alertDialogView.findViewById(R.id.discountValue);
        discountValue.setAllCaps(true);
        final Button applyDiscount = alertDialogView.findViewById(R.id.applyDiscount);

        RadioGroup rg = alertDialogView.findViewById(R.id.rgType);
        final RadioButton rbPercentage = alertDialogView.findViewById(R.id.rbtnPercentage);
        final RadioButton rbValue = alertDialogView.findViewById(R.id.rbtnValue);
        final RadioButton rbtnPromoCode = alertDialogView.findViewById(R.id.rbtnPromoCode);

        // An empty discount leaves the box showing its layout hint.
        if (!discount.equalsIgnoreCase("")) {
            discountValue.setText(discount);
        }

        // Moves the cursor to the end of any prefilled text.
        discountValue.setSelection(discountValue.getText().length());

        if(discountTypePrcnt) {
            rbPercentage.setChecked(true);
        } else {
            rbValue.setChecked(true);
        }

        // Runs after the percentage/value choice, so the promo option replaces that check and its
        // text.
        if(promoCodeType) {
            if (!promoCode.equalsIgnoreCase("")) {
                discountValue.setText(promoCode);
            }
            applyDiscount.setText("Remove");
            rbtnPromoCode.setChecked(true);
        }

        // Each change of option rewrites the box contents, the input type and the button label
        // that onClick later reads.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rbtnPromoCode) {
                    discountValue.setAllCaps(true);
                    // Copies the existing filters into an array one element longer and appends
                    // AllCaps, so filters already on the box stay active; one filter in gives two
                    // out.
                    InputFilter[] editFilters = discountValue.getFilters();
                    InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
                    System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
                    newFilters[editFilters.length] = new InputFilter.AllCaps();
                    discountValue.setFilters(newFilters);
                    // The button label sets the click action, so Remove appears only when the
                    // order already has a promo code.
                    if (!promoCode.equalsIgnoreCase("")) {
                        applyDiscount.setText("Remove");
                    } else {
                        applyDiscount.setText("Apply");
                    }
                    if (promoCode.equalsIgnoreCase("")) {
                        discountValue.setText("");
                        discountValue.setHint("PromoCode");
                        discountValue.setAllCaps(true);
                        discountValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        discountValue.setText(promoCode);
                        applyDiscount.setText("Remove");
                    }
                } else {
                    // Percentage and value share the box. It is reset to the prior discount, or to
                    // the hint 0.00 when there is none, and switched to numeric input.
                    applyDiscount.setText("Apply");
                    discountValue.setText("");
                    if (!discount.equalsIgnoreCase("")) {
                        discountValue.setText(discount);
                    } else {
                        discountValue.setHint("0.00");
                    }
                    discountValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        // Validates according to the selected option before sending. The keyboard is hidden only
        // when a request is actually made.
        applyDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (rbPercentage.isChecked()) {
                        // A percentage must be non-empty and at most 100: "12.5" is sent, while
                        // "150" gets a toast. Text that is not a number throws
                        // NumberFormatException, which the catch below absorbs, so nothing is
                        // sent.
                        if (!discountValue.getText().toString().equalsIgnoreCase("") && Double.parseDouble(discountValue.getText().toString()) <=100) {
                            hideKeyboard(discountValue);
                            applyDiscount(discountValue.getText().toString(), true, rcNo);
                        } else {
                            Toast.makeText(getActivity(), "Please enter valid discount!", Toast.LENGTH_SHORT).show();
                        }
                    } else if (rbValue.isChecked()) {
                        if (!discountValue.getText().toString().equalsIgnoreCase("")) {
                            hideKeyboard(discountValue);
                            // Value mode checks only that the box is non-empty. The text goes to
                            // the server as typed, with discountTypePrcnt false.
                            applyDiscount(discountValue.getText().toString(), false, rcNo);
                        } else {
                            Toast.makeText(getActivity(), "Please enter valid value!", Toast.LENGTH_SHORT).show();
                        }
                    } else if (rbtnPromoCode.isChecked()) {
                        discountValue.setAllCaps(true);
                        if (!discountValue.getText().toString().equalsIgnoreCase("")) {
                            // The label set earlier acts as the mode: Apply calls applyPromoCode,
                            // and any other label (Remove) calls removePromoCode with the text in
                            // the box.
                            if (applyDiscount.getText().toString().equalsIgnoreCase("Apply")) {
                                hideKeyboard(discountValue);
                                applyPromoCode(discountValue.getText().toString());
                            } else {
                                hideKeyboard(discountValue);
                                removePromoCode(discountValue.getText().toString());
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter valid promo code!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setView(alertDialogView);
        // Stored in the field so the request callbacks can dismiss it after the server answers.
        discountAlert = alertDialog.create();
        discountAlert.show();
        // Wraps the shown dialog's window to its content.
        discountAlert.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        discountAlert.setCanceledOnTouchOutside(true);
    }

    /**
     * Sends the promo code for the current order, with empty mobileNumber and locationId. On
     * status 1 it shows the server message, reloads receipts and closes the dialog. On any other
     * status it shows the message and closes the dialog as well. errorCode ERROR_1104 additionally
     * starts TablesHome and finishes this activity.
     */
    public void applyPromoCode(String promoCode) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("mobileNumber", "");
        objects.put("promoCode", promoCode);
        objects.put("locationId", "");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.APPLY_PROMO_CODE, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        try {
                            // optString turns a numeric 1 into "1", so status is compared as text
                            // whether the server sends a number or a string. A missing status
                            // becomes "" and takes the failure branch.
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                getREceipts();
                                discountAlert.dismiss();
                            } else {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                discountAlert.dismiss();
                                if (response.optString("errorCode").equalsIgnoreCase("ERROR_1104")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                    cShowProgress.hideProgress();
                                }
                            }
                            cShowProgress.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above allows zero retries, so each POST is attempted once. A timeout
        // after Constants.TIME_OUT goes to onErrorResponse, which shows the Volley error message.
        // All requests in this class are queued under the same tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Uses the same request shape as applyPromoCode, against the remove endpoint. On success it
     * shows a fixed message instead of the server's.
     */
    public void removePromoCode(String promoCode) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("mobileNumber", "");
        objects.put("promoCode", promoCode);
        objects.put("locationId", "");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.REMOVE_PROMO_CODE, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        try {
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                Toast.makeText(getActivity(), "PromoCode removed successfully!", Toast.LENGTH_SHORT).show();
                                getREceipts();
                                discountAlert.dismiss();
                            } else {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                discountAlert.dismiss();
                                if (response.optString("errorCode").equalsIgnoreCase("ERROR_1104")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                    cShowProgress.hideProgress();
                                }
                            }
                            cShowProgress.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Sends the value in discountPrcnt whatever the type; discountTypePrcnt tells the server how
     * to read it. For example, ("10", true) means 10 percent and ("10", false) means an amount of
     * 10. Unlike the promo calls, this one dismisses the dialog only on success, so the user can
     * correct the value after a server rejection.
     */
    public void applyDiscount(String discountValue, boolean isPrcnt, String rcNo) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("discountTypePrcnt", isPrcnt);
        objects.put("receiptNumber", rcNo);
        objects.put("discountPrcnt", discountValue);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.APPLY_DISCOUNT, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        try {
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                getREceipts();
                                discountAlert.dismiss();
                            } else {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                if (response.optString("errorCode").equalsIgnoreCase("ERROR_1104")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                    cShowProgress.hideProgress();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    @SuppressLint("SetTextI18n")
    final void manualDeliveryAlert(String rcNo) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.delivery_charges_alert, null);
        final EditText chargesValue = alertDialogView.findViewById(R.id.discountValue);
        final Button applyCharges = alertDialogView.findViewById(R.id.applyDiscount);

        if (!deliveryCharges.equalsIgnoreCase("")) {
            chargesValue.setText(deliveryCharges);
        }

        chargesValue.setSelection(chargesValue.getText().length());

        applyCharges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only emptiness is checked here; the amount is sent as text.
                    if (!chargesValue.getText().toString().equalsIgnoreCase("")) {
                        hideKeyboard(chargesValue);
                        applyDeliveryCharges(chargesValue.getText().toString(), rcNo);
                    } else {
                        Toast.makeText(getActivity(), "Please enter valid amount!", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setView(alertDialogView);
        discountAlert = alertDialog.create();
        discountAlert.show();
        discountAlert.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        discountAlert.setCanceledOnTouchOutside(true);
    }

    /**
     * Posts the charge for rcNo under the fixed label "Delivery Charges". The dialog is dismissed
     * before the status check, so it closes on both success and failure. Success shows the server
     * message and reloads receipts.
     */
    public void applyDeliveryCharges(String charges, String rcNo) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("receiptNumber", rcNo);
        objects.put("deliveryCharges", charges);
        objects.put("labelname", "Delivery Charges");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.APPLY_DELIVERY_CHARGES, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        discountAlert.dismiss();
                        try {
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                getREceipts();
                            } else {
                                Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                if (response.optString("errorCode").equalsIgnoreCase("ERROR_1104")) {
                                    Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                    cShowProgress.hideProgress();
                                }
                            }
                            cShowProgress.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Hides the soft keyboard bound to this box's window before a request starts.
     */
    private void hideKeyboard(EditText editText) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens a full-width form for a new delivery address, prefilled with the phone and name
     * already typed in customerNumber and customerName. Save runs validateBlank and, only if it
     * passes, addAddress. addAddress closes the popup only on a successful response with
     * addresses.
     */
    public void showSaveDialog() {
        final Dialog savePopup = new Dialog(getActivity());
        savePopup.setContentView(R.layout.location_save_popup_self);
        Window window = savePopup.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        final EditText address_title = savePopup.findViewById(R.id.name);
        final EditText new_address_phone = savePopup.findViewById(R.id.input_phone_number);

        final EditText new_address_house = savePopup.findViewById(R.id.in_house_num);
        final EditText new_address_apartment = savePopup.findViewById(R.id.apartment_num);
        final EditText new_address_address = savePopup.findViewById(R.id.complete_address);
        address_title.requestFocus();

        Button btn_save_select = savePopup.findViewById(R.id.btn_save_select);
        if (!customerNumber.getText().toString().equalsIgnoreCase("")) {
            new_address_phone.setText(customerNumber.getText().toString());
        }
        if (!customerName.getText().toString().equalsIgnoreCase("")) {
            address_title.setText(customerName.getText().toString());
        }
        btn_save_select.setOnClickListener(v -> {
            if (validateBlank(address_title, new_address_phone, new_address_address)) {

                // The arguments are positional: house number fills the flat parameter, apartment
                // fills area, and complete address fills landmark. These positions decide the JSON
                // keys each value is sent under.
                addAddress(address_title, new_address_phone, new_address_house, new_address_apartment, new_address_address, savePopup);
            }
        });

        savePopup.show();


    }

    /**
     * Checks name, phone and address in that order and stops at the first empty one, so at most
     * one error is shown per tap. House and apartment may be left blank.
     */
    public boolean validateBlank(EditText address_title, EditText new_address_phone, EditText new_address_address) {

        if (address_title.getText().toString().equalsIgnoreCase("")) {
            address_title.setError("Please provide name!");
            return false;
        } else if (new_address_phone.getText().toString().equalsIgnoreCase("")) {
            new_address_phone.setError("Please provide phone number!");
            return false;
        } else if (new_address_address.getText().toString().equalsIgnoreCase("")) {
            new_address_address.setError("Please enter Address!");
            return false;
        }

        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled. An OK result carries the chosen address as Gson JSON
        // under the "address" extra.
        switch (requestCode) {
            case (0):
                if (resultCode == Activity.RESULT_OK) {
                    addressLL.setVisibility(View.VISIBLE);
                    // The new entry is appended without sorting and no row is selected, so the
                    // user has to pick an address row again.
                    selectedAddressPosition = -1;
                    String deliveryAddress = data.getExtras().getString("address");
                    DeliveryAddressPOJO mapAddress = gson.fromJson(deliveryAddress, DeliveryAddressPOJO.class);
                    if (mapAddress != null) {
                        presentAddress = mapAddress.getAddress();
                        // Concatenating with "" turns a null phone or flag into the text "null"
                        // instead of throwing.
                        customerNumber.setText("" + mapAddress.getPhone());
                        customerName.setText("" + mapAddress.getAddressFlag());
                        if (listItems == null) {
                            listItems = new ArrayList<>();
                        }
                        listItems.add(mapAddress);
                        addressAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Searches customers by mobile number. When the results hold any customers, it offers them as
     * dropdown suggestions on customerNumber through updateDropDown. Only mobileNumber is sent,
     * with no restaurant fields. Errors are shown only while the fragment still has an activity.
     */
    final void getAddressByPhone(String number) {
        Map<String, Object> objects = new HashMap<>();
        objects.put("mobileNumber", number);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.SEARCH_BY_MOBILE, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<Customer> customers = new ArrayList<>();
                            if (response.optString("status").equalsIgnoreCase("1")) {
                                JSONArray array = response.optJSONArray("results");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element is turned back into text and parsed by
                                    // Gson into a Customer.
                                    customers.add(gson.fromJson(array.get(i).toString(), Customer.class));
                                }
                                if (customers.size() > 0) {
                                    updateDropDown(customers);
                                } else if (customerNumber.getText().length() > 9) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Installs a dropdown adapter whose selected hook copies the customer's number and name into
     * the fields and moves both cursors to the end. When tableName is DEL, it also fetches that
     * number's saved addresses. The adapter then clears itself and nulls the field, so the next
     * search builds a fresh one.
     */
    private void updateDropDown(List<Customer> customers) {
        searchAdapter = new SearchCustomerAdapter(getActivity(), R.layout.search_row, customers) {
            @Override
            public void selected(Customer selectedCust) {
                customerNumber.setText("" + selectedCust.getMobileNumber());
                customerNumber.dismissDropDown();
                customerNumber.setSelection(customerNumber.getText().length());
                customerName.setText(selectedCust.getUserName());
                customerName.setSelection(customerName.getText().length());
                if (tableName.equalsIgnoreCase("DEL")) {
                    getAddress(customerNumber.getText().toString());
                }
                searchAdapter.clear();
                searchAdapter = null;
            }
        };
        customerNumber.setAdapter(searchAdapter);
    }

    /**
     * Fetches the saved addresses for a phone number. A SUCCESS statusDesc with a non-empty
     * listAddress rebuilds listItems from the parsed addresses, clears the selection and shows the
     * address area. Anything else shows a toast that no address was found.
     */
    private void getAddress(String phone) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("mobileNumber", phone);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.CUSTOMER_ADDRESS, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        // Both conditions must hold; && stops before listAddress is read when
                        // statusDesc is not SUCCESS.
                        if ((response.optString("statusDesc").equalsIgnoreCase("SUCCESS")) && (response.optJSONArray("listAddress").length() > 0)) {
                            addressLL.setVisibility(View.VISIBLE);
                            addressPojo = new ArrayList<>();
                            addressPojo = CommonUtil.parseAddress(response);
                            listItems.clear();
                            selectedAddressPosition = -1;
                            for (int i = 0; i < addressPojo.size(); i++) {
                                // Keeps only entries whose tag is present, is not the text "null"
                                // and is not "0"; tags Home, 0 and null leave just Home. Each kept
                                // entry is copied field by field, and the list is re-sorted by
                                // address after every add, so it ends in ascending order.
                                if (addressPojo.get(i).getAddressFlag() != null && !addressPojo.get(i).getAddressFlag().equalsIgnoreCase("null")) {
                                    if (!addressPojo.get(i).getAddressFlag().equalsIgnoreCase("0")) {
                                        DeliveryAddressPOJO listItem = new DeliveryAddressPOJO();
                                        listItem.setAddress("" + addressPojo.get(i).getAddress());
                                        listItem.setAddressFlag("" + addressPojo.get(i).getAddressFlag());
                                        listItem.setLandMark("" + addressPojo.get(i).getLandMark());
                                        listItem.setLine2("" + addressPojo.get(i).getLine2());
                                        listItem.setLatitude(addressPojo.get(i).getLatitude());
                                        listItem.setLongitude(addressPojo.get(i).getLongitude());
                                        listItem.setAddressId(addressPojo.get(i).getAddressId());
                                        listItem.setVerifiedAddress(addressPojo.get(i).isVerifiedAddress());
                                        listItems.add(listItem);
                                        Collections.sort(listItems, StringAscComparator);
                                        addressAdapter.notifyDataSetChanged();
                                    }
                                }
                                addressAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Address found with this Number", Toast.LENGTH_SHORT).show();
                            cShowProgress.hideProgress();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Loads all receipts for the order. Status 1 parses a Cart into the list through updateView,
     * then caches promoCode, promoCodeType and the vendor list. Any other status shows the empty
     * text and the server message. errorCode ERROR_222 closes the screen through reloadFragments
     * or, without a host listener, reopens TablesHome with CLEAR_TOP. The swipe spinner and
     * progress are stopped in both the response and error callbacks.
     */
    private void getREceipts() {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("tableId", tableId);
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.RECEIPTS, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            Cart cart = Cart.parseReceipts(response);
                            updateView(cart);
                            // optString yields "" when no promoCode key is present, which the
                            // discount dialog treats as no code applied.
                            promoCode = response.optString("promoCode");
                            promoCodeType = response.optBoolean("promoCodeType");
                            try {
                                // getJSONArray throws when paymentVendors is missing. That leaves
                                // otherVendorsList as it was from any earlier load, while the
                                // receipts are already on screen.
                                JSONArray otherVendor = response.getJSONArray("paymentVendors");
                                otherVendorsList = new ArrayList<>();
                                // "Settle In" goes first as the no-vendor choice; closeReceipt
                                // sends it as an empty settleIn.
                                otherVendorsList.add("Settle In");
                                for (int j = 0; j < otherVendor.length(); j++) {
                                    otherVendorsList.add(otherVendor.getString(j));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            if (response.optString("errorCode").equalsIgnoreCase("ERROR_222")) {
                                if (reloadFragments != null) {
                                    reloadFragments.finishActivity();
                                } else {
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }

                        cShowProgress.hideProgress();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Settles receipt rcNo with the customer's phone, name and payment type. For deliveryType self
     * or ixrolix, it also sends the address at selectedAddressPosition as deliveryAddress, with
     * voidIxrolix true for self and false for ixrolix. Other delivery types send neither key.
     */
    final void closeReceipt(String rcNo, String phone, String name, String type, String settleDeliveryType) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("tableId", tableId);
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("receiptNumber", rcNo);
        objects.put("customerPhone", phone);
        objects.put("customerName", name);
        objects.put("paymenttype", type);
        // The comparison ignores case: vendorName "Settle In" sends settleIn "", while "A" sends
        // "A".
        if (!vendorName.equalsIgnoreCase("Settle In")) {
            objects.put("settleIn", vendorName);
        } else {
            objects.put("settleIn", "");
        }
        if (deliveryType.equalsIgnoreCase("self") || deliveryType.equalsIgnoreCase("ixrolix")) {
            if (deliveryType.equalsIgnoreCase("self")) {
                objects.put("voidIxrolix", true);
            } else {
                objects.put("voidIxrolix", false);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("addressTag", listItems.get(selectedAddressPosition).getAddressFlag());
                jsonObject.put("landMark", listItems.get(selectedAddressPosition).getLandMark());
                jsonObject.put("address1", listItems.get(selectedAddressPosition).getAddress());
                // A null second line is sent as "". The other fields go as stored, including any
                // "null" text produced when the address was copied.
                if (listItems.get(selectedAddressPosition).getLine2() != null) {
                    jsonObject.put("address2", listItems.get(selectedAddressPosition).getLine2());
                } else {
                    jsonObject.put("address2", "");
                }
                jsonObject.put("latitude", listItems.get(selectedAddressPosition).getLatitude());
                jsonObject.put("longitude", listItems.get(selectedAddressPosition).getLongitude());
                jsonObject.put("addressId", listItems.get(selectedAddressPosition).getAddressId());
                jsonObject.put("addressVerified", listItems.get(selectedAddressPosition).isVerifiedAddress());
                objects.put("deliveryAddress", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.CLOSE_RECEIPT, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        // The server message is shown on every response, and failures show it a
                        // second time below.
                        Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        // On success the details dialog is closed. If orderStatus is Closed or
                        // Hold, or responseObject reads Order Placed, the screen closes; otherwise
                        // receipts reload to show the updated state.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            details.dismiss();
                            if (response.optString("orderStatus").equalsIgnoreCase("Closed") || response.optString("orderStatus").equalsIgnoreCase("Hold") || response.optString("responseObject").equalsIgnoreCase("Order Placed")) {
                                if (reloadFragments != null) {
                                    reloadFragments.finishActivity();
                                } else {
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            } else {
                                getREceipts();
                            }
                        } else {
                            cShowProgress.hideProgress();
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            // ERROR_222 closes the screen the same way getREceipts does.
                            if (response.optString("errorCode").equalsIgnoreCase("ERROR_222")) {
                                if (reloadFragments != null) {
                                    reloadFragments.finishActivity();
                                } else {
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    getActivity().finish();
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Saves a new customer address as a DEL order with voidIxrolix true. The keys follow the
     * parameters: flag becomes both customerName and addressTag, flat becomes address1, area
     * becomes address2 ("" when blank), and landmark becomes landMark. On SUCCESS with addresses,
     * it refreshes the customer fields, closes the popup and rebuilds listItems the same way
     * getAddress does.
     */
    public void addAddress(final EditText flag, final EditText phone, final EditText flat, EditText area, final EditText landmark, Dialog savePopup) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("customerPhone", phone.getText().toString());
        objects.put("customerName", flag.getText().toString());
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("orderType", "DEL");
        objects.put("voidIxrolix", true);
        try {
            JSONObject object = new JSONObject();
            object.put("addressTag", flag.getText().toString());
            object.put("landMark", landmark.getText().toString());
            object.put("address1", "" + flat.getText().toString());
            if (area.getText().length() > 0) {
                object.put("address2", "" + area.getText().toString());
            } else {
                object.put("address2", "");
            }
            // The address object is nested under the key held in Constants.NEW_ADDRESS.
            objects.put(Constants.NEW_ADDRESS, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.ADD_ADDRESS, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        try {
                            {
                                // When statusDesc is SUCCESS but listAddress is absent,
                                // getJSONArray throws JSONException. The catch skips the rebuild,
                                // and control still reaches the status 0 check below.
                                if ((response.optString("statusDesc").equalsIgnoreCase("SUCCESS")) && (response.getJSONArray("listAddress").length() > 0)) {

                                    // The customer fields are refreshed from the phone and name
                                    // the server sends back.
                                    customerNumber.setText(response.optString("customerPhone"));
                                    customerName.setText(response.optString("customerName"));

                                    addressPojo = new ArrayList<>();
                                    addressPojo = CommonUtil.parseAddress(response);
                                    savePopup.dismiss();
                                    listItems.clear();
                                    for (int i = 0; i < addressPojo.size(); i++) {
                                        if (addressPojo.get(i).getAddressFlag() != null && !addressPojo.get(i).getAddressFlag().equalsIgnoreCase("null")) {
                                            if (!addressPojo.get(i).getAddressFlag().equalsIgnoreCase("0")) {
                                                DeliveryAddressPOJO listItem = new DeliveryAddressPOJO();
                                                listItem.setAddress("" + addressPojo.get(i).getAddress());
                                                listItem.setAddressFlag("" + addressPojo.get(i).getAddressFlag());
                                                listItem.setLandMark("" + addressPojo.get(i).getLandMark());
                                                listItem.setLine2("" + addressPojo.get(i).getLine2());
                                                listItem.setLatitude(addressPojo.get(i).getLatitude());
                                                listItem.setLongitude(addressPojo.get(i).getLongitude());
                                                listItem.setAddressId(addressPojo.get(i).getAddressId());
                                                listItem.setVerifiedAddress(addressPojo.get(i).isVerifiedAddress());
                                                listItems.add(listItem);
                                                Collections.sort(listItems, StringAscComparator);
                                                addressAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        addressAdapter.notifyDataSetChanged();
                                    }
                                    addressLL.setVisibility(View.VISIBLE);
                                    // The selection is cleared after the rebuild, so an index from
                                    // the old list is not reused.
                                    selectedAddressPosition = -1;
                                } else {
                                    Toast.makeText(getActivity(), "No Address saved", Toast.LENGTH_SHORT).show();
                                    cShowProgress.hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This check runs after the block above, so a status 0 answer whose
                        // statusDesc is not SUCCESS shows both "No Address saved" and the server
                        // message.
                        if (response.optString("status").equalsIgnoreCase("0")) {
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            cShowProgress.hideProgress();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Asks the server to print receipt rcNo, with reprint sent empty. When the restaurant's
     * printer type is LP, each entry in the answer's localReceipts is also sent to each of its
     * receiptPrinters. Other printer types get only the toast. ERROR_222 closes the screen the
     * same way getREceipts does.
     */
    final void printReceipt(String rcNo) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> objects = new HashMap<>();
        objects.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        objects.put("username", Preference.getRestaurant(getActivity()).getUsername());
        objects.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        objects.put("tableId", tableId);
        objects.put("orderType", dineType);
        objects.put("orderId", orderId);
        objects.put("receiptNumber", rcNo);
        objects.put("reprint", "");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.PRINT_RECEIPT, new JSONObject(objects),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            if (Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP")) {
                                JSONArray jsonArray = response.optJSONArray("localReceipts");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        JSONArray jsonPrint = jsonObject.optJSONArray("receiptPrinters");
                                        if (jsonPrint != null) {
                                            if (jsonPrint.length() > 0) {
                                                for (int j = 0; j < jsonPrint.length(); j++) {
                                                    // Routing per printer: a USB printer with non-empty
                                                    // printdata is posted to printerUrl through
                                                    // printUsb; otherwise any printer with a port gets a
                                                    // socket job through PrintTask. For example, one
                                                    // receipt with a USB printer and a networked printer
                                                    // gives one HTTP post and one socket job. A USB
                                                    // printer with empty printdata falls through to the
                                                    // port test.
                                                    if (jsonPrint.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && jsonObject.optString("printdata").length() > 0) {
                                                        printUsb(response.optString("printerUrl"), jsonObject, jsonPrint.optJSONObject(j));
                                                    } else if (jsonPrint.optJSONObject(j).optString("port").length() > 0) {
                                                        // optInt gives 0 when copies is missing, which
                                                        // PrintTask treats as nothing to send.
                                                        Printer printer = new Printer(jsonPrint.optJSONObject(j).optString("port"), jsonPrint.optJSONObject(j).optString("ipAddress"), jsonObject.optString("printdata"), jsonPrint.optJSONObject(j).optInt("copies"));
                                                        new PrintTask().execute(printer);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            cShowProgress.hideProgress();
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            if (response.optString("errorCode").equalsIgnoreCase("ERROR_222")) {
                                if (reloadFragments != null) {
                                    reloadFragments.finishActivity();
                                } else {
                                    Intent intent = new Intent(getActivity(), TablesHome.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }

                        cShowProgress.hideProgress();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Posts one slip to the print endpoint at url with the body {slips:[{id, number, printdata,
     * printers:{...}}]}. id and number come from kotId and reciptNumber, and each printer field is
     * copied as a string. The result is only shown as a toast. This request uses a fixed 10000 ms
     * timeout with no retries instead of Constants.TIME_OUT.
     */
    public void printUsb(String url, JSONObject slips, JSONObject localPrinters) {
        Map<String, Object> objects = new HashMap<>();
        JSONArray slipArray = new JSONArray();
        try {
            JSONObject slip = new JSONObject();
            slip.put("id", slips.optString("kotId"));
            slip.put("number", slips.optString("reciptNumber"));
            slip.put("printdata", slips.optString("printdata"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("printerId", localPrinters.optString("printerId"));
            jsonObject.put("copies", localPrinters.optString("copies"));
            jsonObject.put("name", localPrinters.optString("name"));
            jsonObject.put("make", localPrinters.optString("make"));
            jsonObject.put("model", localPrinters.optString("model"));
            jsonObject.put("connType", localPrinters.optString("connType"));
            jsonObject.put("ipAddress", localPrinters.optString("ipAddress"));
            jsonObject.put("port", localPrinters.optString("port"));
            jsonObject.put("blueToothId", localPrinters.optString("blueToothId"));
            jsonObject.put("wifi_sid", localPrinters.optString("wifi_sid"));
            jsonObject.put("macAddress", localPrinters.optString("macAddress"));
            jsonObject.put("paperWidth", localPrinters.optString("paperWidth"));
            jsonObject.put("usbId", localPrinters.optString("usbId"));


            slip.put("printers", jsonObject);
            slipArray.put(slip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        objects.put("slips", slipArray);

        HttpsTrustManager.allowAllSSL();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(objects), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(getActivity(), "Printed Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Failed to print!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Finds each addressPojo entry whose tag equals the clicked string and shows a toast with its
     * street, city and country, one per match. Entries with a null tag are skipped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String item = (String) adapterView.getItemAtPosition(position);
        for (int i = 0; i < addressPojo.size(); i++) {
            if (addressPojo.get(i).getAddressFlag() != null) {
                if (addressPojo.get(i).getAddressFlag().equals(item)) {
                    Toast.makeText(getActivity(), addressPojo.get(i).getStreet() + "," + addressPojo.get(i).getCity() + "," + addressPojo.get(i).getCountry(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * List adapter over delivery addresses. It keeps the list object passed in, not a copy, so
     * changes made to that list appear after notifyDataSetChanged.
     */
    public class AddressAdapter extends BaseAdapter {

        LayoutInflater inflaterLocal = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<DeliveryAddressPOJO> address = new ArrayList<>();

        public AddressAdapter(List<DeliveryAddressPOJO> address) {
            this.address = address;
        }

        @Override
        public int getCount() {
            return address.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position in getView. getItem and getItemId return fixed values, so
            // callers get no item or id back from this adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeliveryAddressPOJO addressItem = address.get(position);
            // A recycled row view is reused; a new row is inflated only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_list_row, parent, false);
            }

            final TextView txtView = convertView.findViewById(R.id.label);
            String fullData = addressItem.getFullData();


            // Verified addresses are drawn in green and others in black; the text is the same
            // getFullData string in both cases.
            if (addressItem.isVerifiedAddress()) {
                txtView.setTextColor(getResources().getColor(R.color.green));
                txtView.setText("" + fullData);
            } else {
                txtView.setTextColor(getResources().getColor(R.color.black));
                txtView.setText("" + fullData);
            }

            return convertView;
        }
    }

    /**
     * Sends print data to a network printer off the main thread through EscPos, passing the ip,
     * the port parsed as an integer, 10000 and the data. For example, copies 3 sends the same data
     * three times, while copies 0 or below sends nothing. The result is always null.
     */
    private class PrintTask extends AsyncTask<Printer, String, String> {
        @Override
        protected String doInBackground(Printer... params) {
            String port = params[0].getPort();
            String ip = params[0].getIp();
            String data = params[0].getPrintData();
            int copies = params[0].getCopies();
            if (copies == 1) {
                EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
            } else if (copies > 1) {
                for (int k = 0; k < copies; k++) {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
                }
            }
            return null;
        }
    }

    /**
     * Shows an untitled progress dialog with a transparent background that cannot be cancelled by
     * back or outside touch. It dismisses itself after 700 ms through a Handler on the calling
     * thread's looper. The field is cleared afterwards, and an IllegalStateException from dismiss
     * is ignored.
     */
    public void showProgressDialog(Context mContext) {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        final int MILLISECONDS = 700;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                } catch (IllegalStateException ex) {
                }
            }
        }, MILLISECONDS);
    }
}
