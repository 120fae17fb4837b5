/*
 * Shows one past order in two swipeable tabs and can send receipts for it to printers. The order
 * object and its identifiers come from the launching intent in onCreate. The same order is handed
 * to two PastOrdersViewFragment pages, with type 1 for "Kot" and type 2 for "Receipts". Two
 * listeners keep the tab strip and the pager showing the same page. printReceipt posts the order
 * to the server. When the restaurant's printer type is "LP", each returned local receipt goes to
 * each of its printers, either through printUsb (a second POST to a printer URL) or through
 * PrintTask (data written to an IP and port in the background).
 */
package com.ixrolix.waiter.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Orders;
import com.ixrolix.waiter.model.Printer;
import com.ixrolix.waiter.printer.EscPos;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastOrdersViewActivity extends AppCompatActivity
{

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private ShowProgress cShowProgress;
    /**
     * These empty defaults do not survive onCreate: getStringExtra returns null for a missing
     * extra, so a missing "orderId" or "table" makes the toolbar title read "null (null)".
     */
    private String orderId="",tableName="",tableId="",orderType="";

    /**
     * getSerializableExtra returns null when "mylist" is absent, and the cast throws
     * ClassCastException if the extra is some other Serializable type. The fragments receive
     * whatever this holds.
     */
    private Orders order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.past_orders_view_activity);

        order = (Orders) getIntent().getSerializableExtra("mylist");
        orderId = getIntent().getStringExtra("orderId");
        tableName = getIntent().getStringExtra("table");
        tableId = getIntent().getStringExtra("table_Id");
        orderType = getIntent().getStringExtra("orderType");

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        // The tabs are built from the pager's adapter titles, so they appear once updateView sets
        // the adapter. The two listeners added next sync page and tab in both directions.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new MyOnTabSelectedListener());

        viewPager.addOnPageChangeListener(new MyPageScrollListener(tabLayout));

        toolBar();

        updateView();

    }

    @Override
    public void onBackPressed()
    {
        // Ends this screen without going through super, so the back key always closes it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {

            // The action-bar up arrow just closes the screen. The toolbar's own navigation
            // listener in toolBar instead opens TablesHome first.
            case android.R.id.home:

                finish();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    public void toolBar()
    {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts TablesHome before finishing this activity, so the user lands on the
                // tables list rather than on whatever screen opened this one.
                Intent i = new Intent(PastOrdersViewActivity.this, TablesHome.class);
                startActivity(i);
                finish();
            }
        });

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView text = toolbar.findViewById(R.id.toolbar_title);
        // Title format is "<orderId> (<tableName>)", e.g. order "A12" at table "T4" shows "A12
        // (T4)".
        text.setText(orderId+ " (" + tableName+ ")");
    }

    private void updateView()
    {
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        viewPager.setOffscreenPageLimit(2);
        // getFragmentManager is the framework manager (android.app), so ViewPagerAdapter and the
        // fragments must use framework fragments, not support ones.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        // Page order sets tab order: position 0 is "Kot" (type 1), position 1 is "Receipts" (type
        // 2).
        adapter.addFragment(new PastOrdersViewFragment().newInstance(order,1), "Kot");
        adapter.addFragment(new PastOrdersViewFragment().newInstance(order,2), "Receipts");
        viewPager.setAdapter(adapter);
    }

    private void printReceipt(String receiptNumber)
    {
        cShowProgress.showProgress(this);

        Map<String, String> params = new HashMap<>();
        // Restaurant id, username and user id come from the stored restaurant preference. Table,
        // order type and order id come from the intent extras read in onCreate.
        params.put("restId", Preference.getRestaurant(this).getRestId());
        params.put("username", Preference.getRestaurant(this).getUsername());
        params.put("userid", Preference.getRestaurant(this).getUserId());
        params.put("tableId", tableId);
        params.put("orderType", orderType);
        params.put("orderId", orderId);
        params.put("receiptNumber", receiptNumber);
        params.put("reprint", "");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, Constants.PRINT_RECEIPT, new JSONObject(params),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        cShowProgress.hideProgress();
                        Toast.makeText(PastOrdersViewActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        // Only a status of exactly "1" (case-insensitive compare) counts as
                        // success. The server's errorMessage is toasted either way.
                        if (response.optString("status").equalsIgnoreCase("1"))
                        {
                            // Local printing happens only for printer type "LP". For any other
                            // type, a successful response ends with the toast.
                            if(Preference.getRestaurant(PastOrdersViewActivity.this).getPrinterType().equalsIgnoreCase("LP"))
                            {
                                JSONArray localReceiptsArray = response.optJSONArray("localReceipts");
                                if (localReceiptsArray != null)
                                {
                                    for (int i = 0; i < localReceiptsArray.length(); i++)
                                    {
                                        JSONObject obj = localReceiptsArray.optJSONObject(i);
                                        JSONArray printersArray = obj.optJSONArray("kotPrinters");
                                        // Receipts without a "kotPrinters" array, or with an empty
                                        // one, are skipped. Each printer listed under one receipt
                                        // gets that receipt's single "printdata" string.
                                        if (printersArray != null && printersArray.length() > 0)
                                        {
                                            for (int j = 0; j < printersArray.length(); j++)
                                            {
                                                // Only USB printers with non-empty print data go to
                                                // the printer URL. Every other entry with a port is
                                                // sent straight to its IP and port; one without (a
                                                // USB one with empty data) is skipped.
                                                if (printersArray.optJSONObject(j).optString("connType").equalsIgnoreCase("USB") && obj.optString("printdata").length() > 0)
                                                {
                                                    printUsb(response.optString("printerUrl"), obj, printersArray.optJSONObject(j));
                                                } else if (printersArray.optJSONObject(j).optString("port").length() > 0)
                                                  {
                                                    // Printer takes port, IP, data and copies in that
                                                    // order, matching the getters PrintTask reads.
                                                    // optInt gives 0 when "copies" is missing, and
                                                    // PrintTask then sends nothing.
                                                    Printer p = new Printer(printersArray.optJSONObject(j).optString("port"), printersArray.optJSONObject(j).optString("ipAddress"), obj.optString("printdata"), printersArray.optJSONObject(j).optInt("copies"));
                                                    new PrintTask().execute(p);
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
                           Toast.makeText(PastOrdersViewActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();

                        }
                        // Runs after both branches, so the progress indicator is hidden whatever
                        // the status was.
                        cShowProgress.hideProgress();
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The Volley error is turned into readable text by VolleyErrorHelper before being
                // shown.
                Toast.makeText(PastOrdersViewActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersViewActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Every request carries the headers built by BuildParams for this activity.
                return new BuildParams(PastOrdersViewActivity.this).getHeaders();
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above allows zero retries, so a timed-out print request is not
        // sent a second time. Requests are tagged "tag1" in the shared queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Wraps one receipt and one printer into a body of the form {"slips":[{id, number, printdata,
     * printers:{...}}]} and posts it to the printerUrl returned by the server. Success is reported
     * only by toast.
     */
    public void printUsb(String printerUrl, JSONObject obj, JSONObject object)
    {
        Map<String, Object> params = new HashMap<>();
        JSONArray slipsArray = new JSONArray();
        try
        {
            JSONObject o = new JSONObject();
            o.put("id", obj.optString("kotId"));
            o.put("number", obj.optString("kotNumber"));
            o.put("printdata", obj.optString("printdata"));
            JSONObject j = new JSONObject();
            j.put("printerId", object.optString("printerId"));
            // Copies is sent as a string here, whereas PrintTask reads it as an int.
            j.put("copies", object.optString("copies"));
            j.put("name", object.optString("name"));
            j.put("make", object.optString("make"));
            j.put("model", object.optString("model"));
            j.put("connType", object.optString("connType"));
            j.put("ipAddress", object.optString("ipAddress"));
            j.put("port", object.optString("port"));
            j.put("blueToothId", object.optString("blueToothId"));
            j.put("wifi_sid", object.optString("wifi_sid"));
            j.put("macAddress", object.optString("macAddress"));
            j.put("paperWidth", object.optString("paperWidth"));
            j.put("usbId", object.optString("usbId"));
            // "printers" holds a single object, not an array, because each call handles one
            // printer.
            o.put("printers", j);
            slipsArray.put(o);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // If a put failed, the exception is only logged and "slips" may be an empty array, but the
        // request is still sent.
        params.put("slips", slipsArray);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, printerUrl, new JSONObject(params),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The printer endpoint uses the same "1" status convention as the server
                        // call.
                        if (response.optString("status").equalsIgnoreCase("1"))
                        {
                            Toast.makeText(PastOrdersViewActivity.this, "Printed Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(PastOrdersViewActivity.this, "Failed to print!", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(PastOrdersViewActivity.this, VolleyErrorHelper.getMessage(error, PastOrdersViewActivity.this), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return new BuildParams(PastOrdersViewActivity.this).getHeaders();
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    private class MyOnTabSelectedListener implements TabLayout.OnTabSelectedListener
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            int position = tab.getPosition();
            // Checking the current item first means a tab selected by MyPageScrollListener after a
            // swipe does not set the page again.
            if (viewPager.getCurrentItem() != position)
            {
                viewPager.setCurrentItem(position, true);
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    }

    private class MyPageScrollListener implements ViewPager.OnPageChangeListener
    {
        private TabLayout mTabLayout = null;

        public MyPageScrollListener(TabLayout tabLayout)
        {
            mTabLayout = tabLayout;
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            if (mTabLayout != null)
            {
                // Selecting the tab fires MyOnTabSelectedListener, which leaves the pager alone
                // because it is already on that position.
                mTabLayout.getTabAt(position).select();
            }
        }
    }

    private class PrintTask extends AsyncTask<Printer, String, String>
    {
        @Override
        protected String doInBackground(Printer... params)
        {
            String port = params[0].getPort();
            String ip = params[0].getIp();
            String data = params[0].getPrintData();
            int copies = params[0].getCopies();
            // Copies of 0 or less match neither branch, so nothing is printed. Otherwise the same
            // data is written once per copy, e.g. 3 copies means three separate sendData calls.
            if (copies == 1)
            {
                // Integer.parseInt throws NumberFormatException unless the port is plain decimal
                // digits. printReceipt only guarantees the port string is non-empty.
                EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
            } else if (copies > 1)
            {
                for (int i = 0; i < copies; i++)
                {
                    EscPos.sendData(ip, Integer.parseInt(port), 10000, data);
                }
            }
            // The result is unused and there is no onPostExecute, so the user gets no feedback
            // from this path.
            return null;
        }
    }
}
