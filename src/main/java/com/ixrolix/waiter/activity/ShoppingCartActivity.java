/*
 * Hosts a three-page cart screen for one table or order. The Cart, kot and Receipts pages share
 * the six order values read from the launching intent, and the optional "type" extra picks the
 * page that opens first. Cart rows call addToCart to change quantities in the app-wide local cart,
 * which is nested by table, outlet and category. When a table's last item is gone, the activity
 * either asks the server to clear the order or simply reopens itself. reload restarts this same
 * activity with the stored values and a new display id, and finishActivity returns to TablesHome.
 */
package com.ixrolix.waiter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
import com.ixrolix.waiter.adapter.ShoppingCartChildAdapter;
import com.ixrolix.waiter.adapter.ShoppingCartRootAdapter;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.ReloadFragments;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements ShoppingCartChildAdapter.ItemClick, ReloadFragments {
    private Toolbar toolbar;
    private ShowProgress cShowProgress;
    private ViewPager viewPager;
    private ViewPagerAdapter vAdapter;
    private TabLayout tabLayout;
    /**
     * Order context from the launching intent. onCreate overwrites these empty defaults with
     * whatever the extras hold, which is null for any missing key.
     */
    private String tableId = "", orderId = "", tableName = "", dineType = "", deliveryType = "", displayId = "";
    /**
     * True only when, at creation, the shared local cart holds a non-empty entry for this table.
     */
    private boolean isData = false;
    /**
     * Index of the tab to select first: 0 Cart, 1 kot, 2 Receipts, in the order setupViewPager
     * adds the pages. It stays 0 when the extra is absent.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart_activity);
        cShowProgress = ShowProgress.getInstance();

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 2 keeps all of them created and alive, so switching tabs
        // does not rebuild a page.
        viewPager.setOffscreenPageLimit(2);

        // getExtras() returns null for an intent with no extras, so the launcher must always pass
        // these values.
        Bundle bundle = getIntent().getExtras();
        tableId = bundle.getString("tableId");
        orderId = bundle.getString("orderId");
        tableName = bundle.getString("tableName");
        dineType = bundle.getString("dineType");
        deliveryType = bundle.getString("deliveryType");
        displayId = bundle.getString("displayId");
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (AppController.getInstance().getLocalCart().containsKey(tableId)) {
            if (AppController.getInstance().getLocalCart().get(tableId).size() > 0)
                isData = true;
        }

        toolBar();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void toolBar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        TextView tv = toolbar.findViewById(R.id.toolbar_title);


        // The title depends on tableName: "TAW" gives "TakeAway (displayId)", "DEL" gives
        // "Delivery (displayId)", any other non-empty name gives "Table Name : name", and an empty
        // name leaves the layout's own text.
        if (tableName.equalsIgnoreCase("TAW")) {
            tv.setText("TakeAway (" + displayId + ")");
        } else if(tableName.equalsIgnoreCase("DEL")) {
            tv.setText("Delivery (" + displayId + ")");
        }
        else
        {
          if(!tableName.equalsIgnoreCase(""))
            tv.setText("Table Name : "+tableName);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key, the toolbar arrow and the home item all just finish this screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //Back method
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupViewPager() {
        // The order in which pages are added sets the tab indexes that type and reload rely on.
        vAdapter = new ViewPagerAdapter(getFragmentManager());
        ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
        vAdapter.addFragment(shoppingCartFragment.newInstance(tableId, orderId, tableName, dineType, deliveryType, displayId), "Cart");
        KotFragment kotFragment = new KotFragment();
        vAdapter.addFragment(kotFragment.newInstance(tableId, orderId, tableName, dineType, deliveryType, displayId), "kot");
        ReceiptsFragment receiptsFragment = new ReceiptsFragment();
        vAdapter.addFragment(receiptsFragment.newInstance(tableId, orderId, tableName, dineType, deliveryType, displayId), "Receipts");
        viewPager.setAdapter(vAdapter);
        // Selects the starting tab. type must be 0, 1 or 2, since getTabAt returns null for any
        // other index.
        tabLayout.getTabAt(type).select();
    }

    @Override
    public void reload(int type, String displayIdTemp) {
        // Rebuilds the screen and all three pages. A fresh intent carries the stored values, the
        // requested tab and displayIdTemp in place of displayId, and then this instance finishes.
        Intent intent = new Intent(ShoppingCartActivity.this, ShoppingCartActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tableId", tableId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("tableName", tableName);
        intent.putExtra("dineType", dineType);
        intent.putExtra("deliveryType", deliveryType);
        intent.putExtra("displayId", displayIdTemp);
        startActivity(intent);
        finish();
    }

    @Override
    public void finishActivity() {
        // Opens TablesHome and closes this screen.
        startActivity(new Intent(ShoppingCartActivity.this, TablesHome.class));
        finish();
    }

    //Add to cart button add
    @Override
    public void addToCart(com.ixrolix.waiter.model.MenuItem menuItem, int quantity, String outletName, String tablId, ShoppingCartRootAdapter shoppingCartRootAdapter, int groupPosition) {
        // quantity is a delta, so a negative value decrements. The cart is nested as table, then
        // outlet, then category, then items. Only an item already present changes; an unknown
        // table, outlet, category or item is ignored.
        Map<String, Map<String, Map<String, Category>>> localCart = AppController.getInstance().getLocalCart();
        if (localCart.containsKey(tablId)) {
            Map<String, Map<String, Category>> tableCart = localCart.get(tablId);
            if (tableCart.containsKey(outletName)) {
                Map<String, Category> categoryItem = tableCart.get(outletName);
                if (categoryItem.containsKey(menuItem.getCategoryId())) {
                    List<com.ixrolix.waiter.model.MenuItem> menuItems = categoryItem.get(menuItem.getCategoryId()).getMenuItemList();
                    for (com.ixrolix.waiter.model.MenuItem menuItem1 : menuItems) {
                        if (menuItem.equals(menuItem1)) {
                            // Quantities are stored as strings, so the sum is parsed and written
                            // back. For example, "2" with quantity -1 becomes "1".
                            menuItem1.setQuantity(String.valueOf((Integer.parseInt(menuItem1.getQuantity()) + quantity)));
                            if (Integer.parseInt(menuItem1.getQuantity()) == 0) {
                                // Only when the count reaches exactly 0 is the item removed. Each
                                // level above it that is left empty is then removed in turn:
                                // category, outlet and finally the table.
                                menuItems.remove(menuItem1);
                                if (menuItems.size() <= 0)
                                    categoryItem.remove(menuItem.getCategoryId());
                                if (categoryItem.size() <= 0)
                                    tableCart.remove(outletName);
                                if (tableCart.size() <= 0) {
                                    localCart.remove(tablId);
                                    int cPosition = viewPager.getCurrentItem();
                                    // The cast requires the current page to be the
                                    // ShoppingCartFragment at page 0; its unbilledItems flag
                                    // decides which path runs.
                                    if (((ShoppingCartFragment) vAdapter.getItem(cPosition)).unbilledItems) {

                                        // Once the local cart is empty, the server is asked to
                                        // clear the order too, but only when the Cart page has
                                        // unbilled items; the screen reopens once it answers.
                                        clearItems();
                                    } else {
                                        // Otherwise no request is made, and the screen reopens on
                                        // the Cart tab with the current displayId.
                                        reload(0, displayId);
                                    }
                                }
                            }
                            // The cart list is redrawn whether the item's count changed or the
                            // item was removed.
                            shoppingCartRootAdapter.notifyDataSetChanged();
                            // The break ends the loop right after the change, so removing
                            // menuItem1 from the list being walked never advances that iterator
                            // again.
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Posts CLEAR_CART for this order and table. The server's errorMessage is shown as a toast
     * even on success. The progress dialog is hidden on both outcomes, and the screen then
     * reopens on the Cart tab.
     */
    public void clearItems() {

        cShowProgress.showProgress(ShoppingCartActivity.this);

        // The request body holds user and restaurant details from the saved restaurant preference,
        // plus this screen's order id, order type (taken from dineType) and table id.
        Map<String, Object> mapOfString = new HashMap<>();
        mapOfString.put("userid", Preference.getRestaurant(ShoppingCartActivity.this).getUserId());
        mapOfString.put("username", Preference.getRestaurant(ShoppingCartActivity.this).getUsername());
        mapOfString.put("restId", Preference.getRestaurant(ShoppingCartActivity.this).getRestId());
        mapOfString.put("orderId", orderId);
        mapOfString.put("orderType", dineType);
        mapOfString.put("tableId", tableId);
        mapOfString.put("designation", Preference.getRestaurant(ShoppingCartActivity.this).getDesignation());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.CLEAR_CART, new JSONObject(mapOfString),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        cShowProgress.hideProgress();
                        Toast.makeText(ShoppingCartActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        reload(0, displayId);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                cShowProgress.hideProgress();
                Toast.makeText(ShoppingCartActivity.this, VolleyErrorHelper.getMessage(error, ShoppingCartActivity.this), Toast.LENGTH_SHORT).show();
                reload(0, displayId);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from BuildParams each time the request asks for them.
                return new BuildParams(ShoppingCartActivity.this).getHeaders();
            }
        };
        // With zero retries the request is sent once. A timeout after Constants.TIME_OUT goes to
        // the error path, which also reloads.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the tag "createKot".
        AppController.getInstance().addToRequestQueue(jsObjRequest, "createKot");


    }
}
