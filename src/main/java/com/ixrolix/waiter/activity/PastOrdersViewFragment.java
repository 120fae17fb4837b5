/*
 * Shows one past order as a list, either its item groups or its receipts depending on the type
 * argument, and sends receipt actions to the server. The list is filled once the fragment is both
 * started and visible to the user, tracked by flags that onStart, setUserVisibleHint and
 * onViewCreated update. In receipt mode the adapter callbacks either reprint a receipt through
 * printReceipt or open a settle dialog. That reply may send print data to a USB print endpoint or
 * to network printers on a background task. In the dialog, typing a phone number looks up
 * customers, and the close button posts the payment mode through closeReceipt. Every server call
 * is a Volley JSON POST with headers from BuildParams, no retries and the queue tag "tag1".
 */
package com.ixrolix.waiter.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ixrolix.waiter.adapter.PastOrdersParentAdapter;
import com.ixrolix.waiter.adapter.ReceiptsRootAdapter;
import com.ixrolix.waiter.adapter.SearchCustomerAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Customer;
import com.ixrolix.waiter.model.Kot;
import com.ixrolix.waiter.model.Orders;
import com.ixrolix.waiter.model.Printer;
import com.ixrolix.waiter.printer.EscPos;
import com.ixrolix.waiter.util.HttpsTrustManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be built with arguments holding "order" and "type", as newInstance does,
 * because onCreate reads both from getArguments without a check.
 */
public class PastOrdersViewFragment extends Fragment {

    /**
     * Shared progress indicator from ShowProgress.getInstance; printReceipt and closeReceipt show
     * it before posting and hide it in their reply and error callbacks.
     */
    private ShowProgress cShowProgress;
    private Orders order;
    private RecyclerView recyclerView;
    private int type;
    /**
     * Set to true in onStart and never set back to false here, so after the first start only the
     * visibility hint and isDataLoaded decide whether the list loads.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    /**
     * Guards updateView so the list is built once per view; onViewCreated resets it so a recreated
     * view is filled again.
     */
    boolean isDataLoaded = false;
    /**
     * Payment mode chosen in the settle dialog, written by the radio listener and read by the
     * close button. It is a field, so it keeps the last checked mode across dialogs opened by this
     * fragment.
     */
    private String mode = "";
    private ReceiptsRootAdapter receiptsAdapter;
    /**
     * The settle dialog last shown; a successful closeReceipt reply dismisses it.
     */
    private AlertDialog details;
    /**
     * Both dialog fields are replaced each time a settle dialog opens, and the lookup and dropdown
     * code always works on the newest pair.
     */
    private EditText customerName;
    private AppCompatAutoCompleteTextView customerNumber;

    private SearchCustomerAdapter searchAdapter;

    /**
     * Sends one printer's data from a background thread, so the socket work does not run on the
     * main thread. A copies value of 1 sends once and 3 sends three times, while 0 or a negative
     * value sends nothing. It returns null and has no completion callback, so the outcome is never
     * reported to the user.
     */
    private class PrintTask extends AsyncTask<Printer, String, String> {
        protected String doInBackground(Printer... param) {
            String port = param[0].getPort();
            String ip = param[0].getIp();
            String printData = param[0].getPrintData();
            int cop = param[0].getCopies();
            if (cop == 1) {
                // The port arrives as text and must be a decimal integer, because Integer.parseInt
                // throws on anything else inside the background thread.
                EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);
            } else if (cop > 1) {
                for (int i = 0; i < cop; i++) {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, printData);

                }
            }
            return null;
        }
    }

    /**
     * Returns a new fragment rather than configuring this one. Orders must be Serializable because
     * it is stored with putSerializable.
     */
    public PastOrdersViewFragment newInstance(Orders order, int type) {
        PastOrdersViewFragment fragment = new PastOrdersViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cShowProgress = ShowProgress.getInstance();
        // Type 1 selects the item-group list in updateView; any other value selects the receipts
        // list.
        order = (Orders) getArguments().getSerializable("order");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pastorders_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for a kept fragment loads its list again.
        isDataLoaded = false;

        // The one list on this screen; updateView later gives it an adapter for the chosen mode.
        recyclerView = view.findViewById(R.id.order_items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Loading needs both started and visible, and whichever of onStart or setUserVisibleHint
        // comes second triggers it. For example, a page started off screen skips loading here and
        // loads when the hint later turns true.
        if (isVisible && isStarted && !isDataLoaded) {
            updateView();
            isDataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Mirror of the check in onStart; isDataLoaded stops a repeated visible hint from
        // rebuilding the list.
        if (isStarted && isVisible && !isDataLoaded) {
            updateView();
            isDataLoaded = true;
        }
    }

    /**
     * Type 1 shows the order's item groups, and an empty list gives a toast with no adapter set.
     * Any other type shows the receipts through an anonymous adapter whose callbacks send printing
     * and settling back into this fragment.
     */
    private void updateView() {
        if (type == 1) {
            // getKotList must not be null, because its size is read directly.
            if (order.getKotList().size() > 0) {
                PastOrdersParentAdapter adapter = new PastOrdersParentAdapter(getActivity(), order.getKotList());
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }

        } else {
            // The adapter receives the constant 2 and the order type. Its overridden callbacks are
            // the only way receipt rows reach the network methods below.
            receiptsAdapter = new ReceiptsRootAdapter(getActivity(), order.getReceipts(), 2, order.getOrderType()) {
                @Override
                public void onPrintClicked(String id) {
                    // Reprints the receipt with this id for the current order.
                    printReceipt(id);
                }

                @Override
                public void onSettleClick(final Kot kot) {
                     // A new dialog and view are built on every settle tap, and customerNumber and
                     // customerName are pointed at them.
                     final AlertDialog.Builder builder =
                                  new AlertDialog.Builder(getActivity());
                          LayoutInflater inflater =
                                  getActivity().getLayoutInflater();
                          View dialogView = inflater.inflate(R.layout.fragment_dinein_customer_details, null);
                          customerNumber = (AppCompatAutoCompleteTextView)dialogView. findViewById(R.id.customerNumber);
                    // The autocomplete dropdown starts filtering only after six characters are
                    // typed.
                    customerNumber.setThreshold(6);
                        customerNumber.addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    String num = customerNumber.getText().toString().trim();

                                    // A lookup starts for every change while the trimmed number is
                                    // 7 to 10 characters long. Typing ten digits sends four
                                    // requests, at 7, 8, 9 and 10 characters, and a prefilled
                                    // phone set below can trigger one too.
                                    if ((num.length() > 6) && (num.length() <= 10)) {
                                        getAddressByPhone(customerNumber.getText().toString().trim());
                                    }
                                }

                                public void afterTextChanged(Editable s) {
                                }
                            });
                        customerNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                        customerNumber.requestFocus();
                        customerName = (EditText)dialogView. findViewById(R.id.customerName);
                                     // Prefills name and phone from the receipt when present, and
                                     // puts the cursor at the end of each.
                                     if (kot.getCustomerName() != null) {
                                             customerName.setText(kot.getCustomerName());
                                         }
                                      customerName.setSelection(customerName.getText().toString().length());
                                     if (kot.getCustomerPhone() != null) {
                                             customerNumber.setText(kot.getCustomerPhone());
                                         }
                                      customerNumber.setSelection(customerNumber.getText().toString().length());
                                      RadioGroup rgPayMode = (RadioGroup)dialogView. findViewById(R.id.rgPaymentMode);
                                      // Maps each of the four radio ids to the mode text sent to
                                      // the server; any other id leaves mode unchanged.
                                      rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                 if(checkedId == R.id.rbtnCash) {
                                                     mode = "Cash";
                                                 }
                                                 if(checkedId == R.id.rbtnCreditCard) {
                                                     mode = "Credit Card";
                                                 }
                                                 if(checkedId == R.id.rbtnFoodCoupon) {
                                                     mode = "Food Coupon";
                                                 }
                                                 if(checkedId == R.id.rbtnHold) {
                                                     mode = "Hold";
                                                 }
                                             }
                                         });
                                      final RadioButton rbtnCash = (RadioButton)dialogView. findViewById(R.id.rbtnCash);
                                      final RadioButton rbtnHold = (RadioButton)dialogView. findViewById(R.id.rbtnHold);
                                    // getReceiptStatus must not be null. A status of "Hold" in any
                                    // letter case checks Hold, and otherwise only Hold is
                                    // unchecked while the other buttons are left alone.
                                    if (kot.getReceiptStatus().equalsIgnoreCase("Hold")) {
                                             rbtnHold.setChecked(true);
                                         }else {
                                                 rbtnHold.setChecked(false);
                                             }
                                      final RadioButton rbtnCreditCard = (RadioButton)dialogView. findViewById(R.id.rbtnCreditCard);
                                      final RadioButton rbtnFoodCoupon = (RadioButton)dialogView. findViewById(R.id.rbtnFoodCoupon);
                Button closeBtn = (Button)dialogView. findViewById(R.id.btnCloseTable_dine);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Checks the buttons themselves rather than mode, so nothing is sent until
                        // one of the four options is checked.
                        if (!rbtnCash.isChecked() && !rbtnCreditCard.isChecked() && !rbtnFoodCoupon.isChecked()
                                                                 && !rbtnHold.isChecked()) {
                                                           Toast.makeText(getActivity(), "Please Select one of Payment options!", Toast.LENGTH_SHORT).show();


                                                         } else {

                            // Sends the field text untrimmed. The dialog stays open until a
                            // successful reply dismisses it.
                            closeReceipt(kot, customerNumber.getText().toString(), customerName.getText().toString(), mode);

                                                         }
                    }
                });
                                 builder.setView(dialogView);
                                 details = builder.create();
                                details.show();
                                             // Sizes the dialog window to its content. Tapping
                                             // outside cancels it without calling closeReceipt.
                                             details.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                             details.setCanceledOnTouchOutside(true);                }

                @Override
                public void onDiscountClicked(Kot kot) {
                    Toast.makeText(getActivity(), "Toast in past orders, cannot perform this operation now", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDeliveryChargesApplied(Kot kot) {
                    Toast.makeText(getActivity(), "Order is Already sent to Delivery, cannot perform this operation now", Toast.LENGTH_SHORT).show();
                }
            };
            recyclerView.setAdapter(receiptsAdapter);
        }
    }

    /**
     * Posts a reprint request for one receipt, built from the restaurant, user and order ids plus
     * the receipt number. The "reprint" flag is sent as the string "true".
     */
    private void printReceipt(final String receiptId) {
        cShowProgress.showProgress(getActivity());

        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        params.put("username", Preference.getRestaurant(getActivity()).getUsername());
        params.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        params.put("tableId", order.getTableId());
        params.put("orderType", order.getOrderType());
        params.put("orderId", order.getOrderId());
        params.put("receiptNumber", receiptId);
        params.put("reprint", "true");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constants.PRINT_RECEIPT,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        // The user may have left the screen before the reply came.
                        if (getActivity() == null) {
                            return;
                        }
                        // The server's message is shown whatever the status, and on failure it is
                        // shown twice, once here and once in the else branch below.
                        Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        // A status of "1" means success. Local printing is attempted only when the
                        // saved printer type equals "LP", ignoring case; otherwise the message is
                        // all that happens.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            if (Preference.getRestaurant(getActivity()).getPrinterType().equalsIgnoreCase("LP")) {
                                JSONArray localReceipts = response.optJSONArray("localReceipts");
                                if (localReceipts != null) {
                                    // Each local receipt is matched against each of its printers.
                                    // A USB printer with non-empty print data goes to printUsb at
                                    // the reply's printerUrl. Any other printer with a port gets a
                                    // socket print task, and a printer with neither is skipped.
                                    for (int i = 0; i < localReceipts.length(); i++) {
                                        JSONObject jsonObject = localReceipts.optJSONObject(i);
                                        JSONArray receiptPrinters = jsonObject.optJSONArray("receiptPrinters");
                                        if (receiptPrinters != null && receiptPrinters.length() > 0) {
                                            for (int j = 0; j < receiptPrinters.length(); j++) {
                                                // A USB printer whose print data is empty does not
                                                // stop here, so it still falls through to the port
                                                // check below.
                                                if (receiptPrinters.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && (jsonObject.optString("printdata").length() > 0)) {

                                                    printUsb(response.optString("printerUrl"), jsonObject, receiptPrinters.optJSONObject(j));
                                                } else if (receiptPrinters.optJSONObject(j).optString("port").length() > 0) {
                                                    // optInt returns 0 when "copies" is missing, and
                                                    // PrintTask then sends nothing.
                                                    Printer printer = new Printer(receiptPrinters.optJSONObject(j).optString("port"),
                                                            receiptPrinters.optJSONObject(j).optString("ipAddress"),
                                                            jsonObject.optString("printdata"), receiptPrinters.optJSONObject(j).optInt("copies"));
                                                    // Each printer gets its own task. With execute(),
                                                    // AsyncTask runs them one after another on its
                                                    // serial executor.
                                                    new PrintTask().execute(printer);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        } else {
                            cShowProgress.hideProgress();
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        cShowProgress.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error toast is skipped when the fragment is no longer attached, but the
                // progress indicator is still hidden.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                }
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request here takes its headers from BuildParams for the current activity.
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        // Volley waits Constants.TIME_OUT milliseconds with zero retries, so a request that times
        // out is reported once and not sent again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "tag1");
    }

    /**
     * Wraps one receipt and one printer into a payload with a "slips" array holding a single slip.
     * The slip's "printers" entry is one object, not an array. Printer fields are copied as
     * strings, so "copies" is sent as text, and missing fields become empty strings through
     * optString.
     */
    public void printUsb(String url, JSONObject jsonObject, JSONObject receiptPrinters) {
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject slip = new JSONObject();
            // The slip id comes from "kotId" and the number from "reciptNumber" in the receipt
            // object.
            slip.put("id", jsonObject.optString("kotId"));
            slip.put("number", jsonObject.optString("reciptNumber"));
            slip.put("printdata", jsonObject.optString("printdata"));
            JSONObject printer = new JSONObject();
            printer.put("printerId", receiptPrinters.optString("printerId"));
            printer.put("copies", receiptPrinters.optString("copies"));
            printer.put("name", receiptPrinters.optString("name"));
            printer.put("make", receiptPrinters.optString("make"));
            printer.put("model", receiptPrinters.optString("model"));
            printer.put("connType", receiptPrinters.optString("connType"));
            printer.put("ipAddress", receiptPrinters.optString("ipAddress"));
            printer.put("port", receiptPrinters.optString("port"));
            printer.put("blueToothId", receiptPrinters.optString("blueToothId"));
            printer.put("wifi_sid", receiptPrinters.optString("wifi_sid"));
            printer.put("macAddress", receiptPrinters.optString("macAddress"));
            printer.put("paperWidth", receiptPrinters.optString("paperWidth"));
            printer.put("usbId", receiptPrinters.optString("usbId"));
            slip.put("printers", printer);
            jsonArray.put(slip);
        } catch (JSONException e) {
            // If building the slip fails before it is added, the request still goes out with an
            // empty slips array.
            e.printStackTrace();
        }

        params.put("slips", jsonArray);

        HttpsTrustManager.allowAllSSL();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A status of "1" shows success and anything else shows failure. No
                        // progress indicator is shown or hidden on this path.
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
        // A fixed 10000 ms Volley timeout with zero retries, unlike the other requests here, which
        // use Constants.TIME_OUT.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "tag1");
    }


    /**
     * Settles one receipt, sent as its kot number, with the customer's phone, name and the chosen
     * payment type. On success the list is updated in place without reloading.
     */
    private void closeReceipt(final Kot kot, String customerPhone, String customerName, String ptype) {
        cShowProgress.showProgress(getActivity());
        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(getActivity()).getRestId());
        params.put("username", Preference.getRestaurant(getActivity()).getUsername());
        params.put("userid", Preference.getRestaurant(getActivity()).getUserId());
        params.put("tableId", order.getTableId());
        params.put("orderType", order.getOrderType());
        params.put("orderId", order.getOrderId());
        params.put("receiptNumber", kot.getKotNumber());
        params.put("customerPhone", customerPhone);
        params.put("customerName", customerName);
        params.put("paymenttype", ptype);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constants.CLOSE_RECEIPT,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cShowProgress.hideProgress();
                        Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        // On success the dialog closes, the receipt is marked "Closed" locally,
                        // and the adapter redraws so the row shows the new status.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            details.dismiss();
                            kot.setReceiptStatus("Closed");
                            receiptsAdapter.notifyDataSetChanged();
                        } else {
                            cShowProgress.hideProgress();
                            Toast.makeText(getActivity(), response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                            // For the error code "ERROR_222" the host activity is finished; any
                            // other failure leaves the dialog open so the user can try again.
                            if (response.optString("errorCode").equalsIgnoreCase("ERROR_222")) {
                                getActivity().finish();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show a message from VolleyErrorHelper and hide the
                // progress indicator; the dialog stays open.
                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getActivity()).getHeaders();
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "tag1");

    }

    /**
     * Looks up customers by phone number with no progress indicator. Each call is independent, and
     * the last successful reply to arrive decides the dropdown contents.
     */
    private void getAddressByPhone(final String mobileNumber) {

               final Gson gson = new Gson();
               Map<String, String> params = new HashMap<>();
               params.put("mobileNumber", mobileNumber);

               JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                       Request.Method.POST,
                       Constants.SEARCH_BY_MOBILE,
                       new JSONObject(params),
                       new Response.Listener<JSONObject>() {
                           @Override
                           public void onResponse(JSONObject response) {

                                   try {
                                   // With status "1", each entry of "results" is parsed with Gson
                                   // into a Customer. A non-empty list replaces the dropdown, and
                                   // an empty list changes nothing.
                                   if (response.optString("status").equalsIgnoreCase("1")) {
                                       JSONArray jsonArray = response.optJSONArray("results");
                                       List<Customer> customers = new ArrayList<Customer>();
                                       for (int i = 0; i < jsonArray.length(); i++) {
                                           customers.add(gson.fromJson(jsonArray.get(i).toString(), Customer.class));
                                       }
                                       if (customers.size()>0) {
                                           updateDropDown(customers);
                                       } else {
                                           if (customerNumber.getText().length() > 6) {
                                           }
                                       }
                                   }}catch (JSONException e) {
                               // A JSON read failure is only logged, and the dropdown is left as
                               // it was.
                               e.printStackTrace();
                               }
                               }
                       }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       // Lookup failures show a toast but leave the typed number and the dropdown
                       // untouched.
                       Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT).show();

                   }
               }) {
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                       return new BuildParams(getActivity()).getHeaders();
                   }
               };
               jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
               // Adding request to request queue
               AppController.getInstance().addToRequestQueue(jsObjRequest,"tag1");

           }

    /**
     * Builds a fresh adapter for each lookup result. Choosing a customer fills both fields, puts
     * the cursors at the end, and clears and drops the adapter.
     */
    private void updateDropDown(List<Customer> customers) {
                  searchAdapter = new SearchCustomerAdapter(getActivity(), R.layout.search_row, customers) {
                      @Override
                      public void selected(Customer customer) {
                          // The mobile number is turned into text by string concatenation. This
                          // setText fires the TextWatcher again, so picking a number 7 to 10
                          // characters long starts another lookup.
                          customerNumber.setText(customer.getMobileNumber()+"");
                          customerNumber.dismissDropDown();
                          customerNumber.setSelection(customerNumber.getText().length());
                          customerName.setText(customer.getUserName());
                          customerName.setSelection(customerName.getText().length());
                          searchAdapter.clear();
                          searchAdapter = null;
                      }
                  };
              // Attaching the adapter lets the field show matches once at least six characters are
              // present, as set by the threshold.
              customerNumber.setAdapter(searchAdapter);
          }
}
