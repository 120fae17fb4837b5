/*
 * Shows the restaurant's floors as swipeable tabs of tables and starts dine-in, take-away and
 * delivery orders through JSON POST requests sent with Volley. onResume calls getTables, and its
 * response rebuilds the pager with one page per floor. A tapped table reaches itemClick, which
 * either opens the guest-details dialog that ends in openTable or goes straight to getDineInType;
 * openTable itself falls back to getDineInType when the server replies with ERROR_210. A scanned
 * QR code, reached through the camera permission check, opens the table whose id is the code's
 * first ';'-separated field. Each request sends headers from BuildParams, allows zero retries and
 * is queued under tag1, and the open-table dialog keeps its search box, name views and spinner
 * choices in fields that the phone lookup and dropdown callbacks read later.
 */
package com.ixrolix.waiter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.LoginActivity;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.SearchCustomerAdapter;
import com.ixrolix.waiter.adapter.TableViewAdapter;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.barcode.SmallCaptureActivity;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Customer;
import com.ixrolix.waiter.model.Floor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the floor pager, the activity receives drawer item clicks and table taps, the
 * latter through TableViewAdapter.ItemClick from the pages built in setupViewPager.
 */
public class TablesHome extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, TableViewAdapter.ItemClick {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Shared progress indicator from ShowProgress.getInstance(). Most requests show it before
     * queueing and hide it in both the success and error listeners, so a path that skips
     * hideProgress leaves it on screen.
     */
    private ShowProgress cShowProgress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last credited-to entry reported by the credited spinner. It starts as an empty string and
     * keeps its value across dialogs, so a later dialog whose spinner has no adapter sends the
     * previous choice.
     */
    String creditedTo = "";
    private SearchCustomerAdapter searchAdapter;
    /**
     * The next three views are reassigned every time openTableAlert runs. The phone-lookup and
     * dropdown callbacks always act on the views of the most recently opened dialog.
     */
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    private LinearLayout customerNameLayout;
    private AppCompatEditText customerName;
    /**
     * Spinner adapters are rebuilt in each openTableAlert, and only when the stored list is
     * non-null and non-empty.
     */
    private ArrayAdapter<String> personalAdapter;
    private ArrayAdapter<String> companyAdapter;
    private ArrayAdapter<String> creditedToAdapter;
    /**
     * Unlike creditedTo, these start as null and stay null until their spinner reports a
     * selection. They also carry over between dialogs.
     */
    String personalNameDept;
    String companyName;
    /**
     * Clickable view that starts the camera permission check and, once permission is granted, the
     * QR scan.
     */
    LinearLayout torran;
    /**
     * False from onResume and true after onDestroy. setupViewPager checks it so that a getTables
     * response arriving after the activity is destroyed does not install a new pager adapter.
     */
    boolean hasStop;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tables_home);
        // The progress helper is a singleton, so a progress view shown by one request can be
        // hidden by another request's listener.
        cShowProgress = ShowProgress.getInstance();
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        torran = findViewById(R.id.torran);
        torran.setVisibility(View.VISIBLE);
        // Tab and pager are linked in both directions: the tab listener moves the pager and the
        // page listener selects the tab. MyOnTabSelectedListener's position check stops the two
        // from calling each other endlessly.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TablesHome.MyOnTabSelectedListener());
        viewPager.addOnPageChangeListener(new TablesHome.MyPageScrollListener(tabLayout));
        // Must run before the drawer toggle is built, because toolBar() assigns the toolbar field
        // that the toggle constructor receives; without it the toggle would get null.
        toolBar();

        // The drawer toggle syncs the hamburger icon with the drawer's open state; syncState draws
        // the icon for the current state right after setup.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The drawer header is inflated in code, so the user name view is looked up inside the
        // returned header view rather than in the activity layout.
        NavigationView navigationView = findViewById(R.id.nav_view);
        View hView =  navigationView.inflateHeaderView(R.layout.nav_header_tables_home);
        TextView  userName =  hView.findViewById(R.id.userName);
        // Falls back to "N/A" when no restaurant session is stored or it has no user name.
        if(Preference.getRestaurant(this)!=null && Preference.getRestaurant(this).getUsername()!=null){
            userName.setText(Preference.getRestaurant(this).getUsername());
        }else{
            userName.setText("N/A");
        }
        navigationView.setNavigationItemSelectedListener(this);
        // A tap here does not scan directly; checkPermission opens the scanner at once only when
        // camera permission is already granted.
        torran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. Only a second back press, with the drawer shut, leaves
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tables_home, menu);
        return true;
    }

    /**
     * Handles the refresh action only. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh reloads the floors only when the session holds the VIEWDINE key. With no stored
        // session nothing happens, but the item still counts as handled.
        if (id == R.id.refresh) {
            if(Preference.getRestaurant(this)!=null){
                if(Preference.getRestaurant(this).getPermissions().containsKey("VIEWDINE")){
                    getTables();
                }else{
                    Toast.makeText(this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch ends by closing the drawer. Branches that need a session do nothing, apart from
     * closing the drawer, when Preference returns no restaurant.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Opens past orders on top of this screen; this activity is not finished.
        if (id == R.id.myorders) {
            startActivity(new Intent(TablesHome.this , PastOrdersActivity.class));
        } else if (id == R.id.reload) {

        } else if (id == R.id.logout) {
            // Logout runs only after the user confirms. The dismiss button just closes the dialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure, Do you want to logout???");
            builder.setPositiveButton("Yes, right now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();

                }
            });
            builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final Dialog dialog = builder.create();
            dialog.show();
        } else if (id == R.id.takeAway) {
            // The take-away order is created only after confirmation and only when the session
            // holds both VIEWTAKEAWAY and TAWCROD.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure, Do you want to create new order???");
            builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Any exception thrown while checking permissions or creating the order is
                        // caught and ignored, so the dialog just closes.
                        if(Preference.getRestaurant(TablesHome.this)!=null){
                            if(Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("VIEWTAKEAWAY") &&  Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("TAWCROD")){
                                createNewOrder("take" , "");
                            }else{
                                Toast.makeText(TablesHome.this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final Dialog dialog = builder.create();
            dialog.show();

        }else if(id == R.id.delivery){
            // Delivery needs VIEWDELIVERY to show the mode picker at all, and the Done button
            // checks for DELCROD as well before creating the order.
            if(Preference.getRestaurant(this)!=null){
                if(Preference.getRestaurant(this).getPermissions().containsKey("VIEWDELIVERY")){
                    // Custom dialog with two radio buttons for the delivery mode and a Done
                    // button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View modal=getLayoutInflater().inflate(R.layout.takeorderdialog, null);
                    RadioButton ixrolixRadio = modal.findViewById(R.id.ixrolix_delivery_rb);
                    RadioButton selfRadio = modal.findViewById(R.id.self_rb);
                    Button btn_done = modal.findViewById(R.id.btnDone);
                    builder.setView(modal);
                    AlertDialog alertDialog = builder.create();
                    // Holds the activity in a local so the lambda below can use it as a Context
                    // and call createNewOrder.
                    TablesHome home = this;
                    btn_done.setOnClickListener(v -> {
                        String deliveryType = "";
                        // Exactly one mode must be checked. With neither checked, a toast appears
                        // and the dialog stays open; otherwise the first button gives one delivery
                        // type and the self button gives "Self".
                        if(ixrolixRadio.isChecked() || selfRadio.isChecked()){
                            if(ixrolixRadio.isChecked()) {
                                deliveryType = "Ixrolix";
                            }
                            else if(selfRadio.isChecked()) {
                                deliveryType = "Self";
                            }
                        }else{
                            Toast.makeText(home, "Please Select one of the Modes!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Permissions are checked again at Done time. The dialog is dismissed only
                        // when both keys are present, and only then is the order created.
                        if(Preference.getRestaurant(home).getPermissions().containsKey("VIEWDELIVERY") && Preference.getRestaurant(home).getPermissions().containsKey("DELCROD")){
                            alertDialog.dismiss();
                            home.createNewOrder("del", deliveryType);
                        }else{
                            Toast.makeText(home, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialog.show();

                    // The dialog window shrinks to its content. setLayout is called after show(),
                    // once the window exists.
                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertDialog.setCanceledOnTouchOutside(true);
                }else{
                    Toast.makeText(this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(id == R.id.dineIn){
            if(Preference.getRestaurant(this)!=null){
                if(Preference.getRestaurant(this).getPermissions().containsKey("VIEWDINE")){
                    // Starts a fresh copy of this activity and finishes the current one, so the
                    // new instance reloads the floors in its own onResume.
                    startActivity(new Intent(TablesHome.this , TablesHome.class));
                    finish();
                }else{
                    Toast.makeText(this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(id == R.id.deliveryOrders){
            // Switches to the delivery orders screen and finishes this one, so back does not
            // return here.
            startActivity(new Intent(TablesHome.this , DeliveryMenuItemInfo.class));
            finish();
        }
        // Closes the drawer for every item, including those that only opened a dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Floors are reloaded on every resume, so returning from an order screen shows the current
     * table states without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that responses arriving while the activity is alive may rebuild the
        // pager.
        hasStop = false;
        // With no stored session no request is sent and nothing is shown.
        if(Preference.getRestaurant(this)!=null){
            if(Preference.getRestaurant(this).getPermissions().containsKey("VIEWDINE")){
                getTables();
            }else{
                Toast.makeText(this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Marks the activity as gone so that late getTables responses skip the pager update.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hasStop = true;
    }

    /**
     * Installs the toolbar as the action bar, hides the default title, and writes the tables label
     * into the toolbar's own title view.
     */
    public void toolBar() {
        toolbar =  findViewById(R.id.toolbar);
        // The navigation icon is wired to finish this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getSupportActionBar() is non-null only after this call, so the three display settings
        // below must follow it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle =  toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.tables));
    }

    /**
     * Builds a new ViewPagerAdapter from scratch on each successful getTables response, replacing
     * any earlier pages; nothing happens once onDestroy has run.
     */
    private void setupViewPager(List<Floor> floors) {
        if(!hasStop){
            // Setting the limit to the floor count keeps every floor page alive while swiping.
            // With zero floors, the value is below 1, which ViewPager raises to its default.
            viewPager.setOffscreenPageLimit(floors.size());
            // The pages are built with the framework fragment manager, not the support one.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
            for(Floor floor : floors){
                // One page per floor, in the order parseFloors returns them, with the floor name
                // as the tab title and that floor's tables passed through newInstance.
                adapter.addFragment(new TablesActivity().newInstance(floor.getTableList()), floor.getFloorName());
            }
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Selects the tab that matches a page the user swiped to, keeping the tab strip in step with
     * the pager.
     */
    private class MyPageScrollListener implements ViewPager.OnPageChangeListener {

        private TabLayout mTabLayout;

        public MyPageScrollListener(TabLayout mTabLayout) {
            this.mTabLayout = mTabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // getTabAt can return null for a position with no tab; any exception here is ignored
            // so that a swipe does not crash the screen.
            try {
                if (mTabLayout != null) {
                    mTabLayout.getTabAt(position).select();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Moves the pager to the tapped tab, with a smooth scroll.
     */
    private class MyOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            int position = tab.getPosition();
            // The check prevents a loop: a swipe selects the tab, which calls back here, and since
            // the pager is already at that position it is not moved again.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Requests the restaurant's floors and tables. It needs a stored session, and every caller
     * checks Preference for one before calling.
     */
    private void getTables() {
        cShowProgress.showProgress(this);
        // Body carries the restaurant id, user name and user id from the stored session.
        final Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("restId",  Preference.getRestaurant(TablesHome.this).getRestId());
        jsonBodyRequestParamsList.put("username", Preference.getRestaurant(TablesHome.this).getUsername());
        jsonBodyRequestParamsList.put("userid", Preference.getRestaurant(TablesHome.this).getUserId());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.BASE_URL + "restaurant/getRestaurantDine",
                new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject dines) {
                // optString returns "" for a missing status, so a response without a status counts
                // as a failure and shows its errorMessage, which may itself be empty.
                if (dines.optString("status").equalsIgnoreCase("1")) {
                    // Floor.parseFloors turns the whole response into the floor list handed to
                    // setupViewPager.
                    List<Floor> floors = Floor.parseFloors(dines);
                    setupViewPager(floors);
                } else {
                    Toast.makeText(TablesHome.this, dines.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                cShowProgress.hideProgress();
            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        // Timeout comes from Constants.TIME_OUT and the retry count is 0, so a timed-out POST
        // fails straight to the error listener instead of being sent again. The later requests use
        // the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request in this screen shares the tag1 tag in the AppController queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Opens a dine-in order on a table and moves to the menu screen. The parameters arrive either
     * from the open-table dialog or, for a QR scan, as empty strings with the name "Table".
     */
    private void openTable(final String tableId, final String companyName, final String personalDept, final String creditedTo, final boolean isNonChargable,
                          final String customerName, final String guests,final String waiterName,final String mobileNumber,final String vehicleNum,final String tableName) {
        cShowProgress.showProgress(this);
        final Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("restId", Preference.getRestaurant(TablesHome.this).getRestId());
        jsonBodyRequestParamsList.put("username", Preference.getRestaurant(TablesHome.this).getUsername());
        jsonBodyRequestParamsList.put("userid", Preference.getRestaurant(TablesHome.this).getUserId());
        jsonBodyRequestParamsList.put("tableId", tableId);
        jsonBodyRequestParamsList.put("customerName", customerName);
        jsonBodyRequestParamsList.put("mobileNumber", mobileNumber);
        // Dine-in type comes from OptionTypes.DIN, while the intent below carries the literal
        // "DIN".
        jsonBodyRequestParamsList.put("orderType", OptionTypes.DIN.getType());
        jsonBodyRequestParamsList.put("nonchargableToWhom", creditedTo);
        jsonBodyRequestParamsList.put("nonchargableCompany", companyName);
        jsonBodyRequestParamsList.put("nonchargableDepartment", personalDept);
        jsonBodyRequestParamsList.put("isNonChargable", isNonChargable);
        jsonBodyRequestParamsList.put("waiterName", waiterName);
        // The same customer name is sent under both customerName and nonchargableName.
        jsonBodyRequestParamsList.put("nonchargableName", customerName);
        jsonBodyRequestParamsList.put("vehicleNum", vehicleNum);
        jsonBodyRequestParamsList.put("guests", guests);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.OPEN_TABLE,
                new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // On success the order id is read as a string from responseObject and passed to
                // MenuItemsHomeActivity along with the table id and name.
                if (response.optString("status").equalsIgnoreCase("1")) {
                    Intent intent = new Intent(TablesHome.this, MenuItemsHomeActivity.class);
                    intent.putExtra("tableId", tableId);
                    intent.putExtra("tableName", tableName);
                    intent.putExtra("orderType", "DIN");
                    // Here responseObject is read as a plain string, while createNewOrder reads an
                    // object with an orderId field under the same key.
                    intent.putExtra("orderId", response.optString("responseObject"));
                    intent.putExtra("deliveryType", "");
                    startActivity(intent);
                } else if (response.optString("status").equalsIgnoreCase("0") && response.optString("errorCode").equalsIgnoreCase("ERROR_210")){
                    getDineInType(tableId, tableName);
                }else {
                    Toast.makeText(TablesHome.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                cShowProgress.hideProgress();
            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");

    }

    /**
     * Asks the server for the order already attached to a table and chooses the next screen from
     * the two flags in the reply.
     */
    private void getDineInType(final String tableId,final String tableName) {
        cShowProgress.showProgress(this);
        final Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("restId", Preference.getRestaurant(TablesHome.this).getRestId());
        jsonBodyRequestParamsList.put("userid", Preference.getRestaurant(TablesHome.this).getUserId());
        jsonBodyRequestParamsList.put("tableId", tableId);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.RE_OPEN_TABLE,
                new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // On status "1": receiptGenerated true and cancelTableInd false goes to the
                // shopping cart. Any other combination, including missing flags (read as false),
                // shows the continue-or-cancel dialog. For example, receiptGenerated true with
                // cancelTableInd true still reaches the dialog.
                if (response.optString("status").equalsIgnoreCase("1")) {
                    // The server's order type is read from the lowercase key "ordertype" and
                    // passed on as dineType or orderType.
                    if(response.optBoolean("receiptGenerated") && !response.optBoolean("cancelTableInd")){
                        Intent intent = new Intent(TablesHome.this, ShoppingCartActivity.class);
                        intent.putExtra("tableId", tableId);
                        intent.putExtra("tableName", tableName);
                        intent.putExtra("dineType", response.optString("ordertype"));
                        intent.putExtra("orderId", response.optString("orderId"));
                        intent.putExtra("deliveryType", "");
                        intent.putExtra("displayId", "");
                        startActivity(intent);
                    }else{
                        // Continue reopens the menu screen for the existing order. Cancel calls
                        // cancelTable with the order type and id from this same response.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TablesHome.this);
                        builder.setMessage("Do you want to cancel or continue?")
                                .setCancelable(true)
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(TablesHome.this, MenuItemsHomeActivity.class);
                                        intent.putExtra("tableId", tableId);
                                        intent.putExtra("tableName", tableName);
                                        intent.putExtra("orderId", response.optString("orderId"));
                                        intent.putExtra("orderType", response.optString("ordertype"));
                                        intent.putExtra("deliveryType", "");
                                        intent.putExtra("displayId", "");
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The captured response is still available when the button
                                        // is pressed, so the cancel uses this reply's values.
                                        cancelTable(response.optString("ordertype"), response.optString("orderId"), tableId);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Toast.makeText(TablesHome.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                cShowProgress.hideProgress();
            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");

    }

    /**
     * Cancels the order on a table and, on success, reloads the floors so the table's new state
     * shows.
     */
    public void cancelTable(String orderType, String orderId, final String tableId) {
        cShowProgress.showProgress(this);
        final Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("orderType", orderType);
        jsonBodyRequestParamsList.put("orderId", orderId);
        jsonBodyRequestParamsList.put("restId", Preference.getRestaurant(TablesHome.this).getRestId());
        jsonBodyRequestParamsList.put("userid", Preference.getRestaurant(TablesHome.this).getUserId());
        jsonBodyRequestParamsList.put("tableId", tableId);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.CANCEL_TABLE,
                new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // Progress is hidden first, before getTables may show it again.
                cShowProgress.hideProgress();
                // With no stored session neither the reload nor the error toast happens.
                if(Preference.getRestaurant(TablesHome.this)!=null){
                    if (response.optString("status").equalsIgnoreCase("1")) {
                        if(Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("VIEWDINE")){
                            getTables();
                        }else{
                            Toast.makeText(TablesHome.this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TablesHome.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");

    }

    /**
     * Called from the table list. A session without WOPENTBL gets a toast, and a missing session
     * gets nothing.
     */
    @Override
    public void itemClick(String tableId, String tableCapacity, boolean showDetails, String tableType, String tableName) {
        if(Preference.getRestaurant(TablesHome.this)!=null){
            if(Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("WOPENTBL")){
                // showDetails chooses between the guest-details dialog for a new opening and the
                // existing-order check in getDineInType.
                if(showDetails){
                    openTableAlert(tableId, tableCapacity, tableType, tableName);
                }else{
                    getDineInType(tableId, tableName);
                }
            }else{
                Toast.makeText(TablesHome.this, "You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Handles the scanner result. Results from other requests yield a null IntentResult and go
     * only to the superclass.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult recognises only the scanner's own request code. For a cancelled scan
        // it returns a result whose contents are null.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(TablesHome.this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                //if qr contains data
                Toast.makeText(mContext, "Scanned", Toast.LENGTH_SHORT).show();
                // The limit -1 keeps trailing empty fields. Only field 0 is used as the table id:
                // contents "T12;x" give "T12", and contents with no ';' are used whole.
                final String[] split = result.getContents().split(";", -1);
                // Scanning needs WOPENTBL just like tapping a table. A scan opens the table with
                // every guest field empty.
                if(Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("WOPENTBL")){
                    openTable(split[0], "", "", "", false, "", "","","","","Table");
                }else{
                    Toast.makeText(TablesHome.this, "You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // For request code 1000 the scanner is started again after the result above has been
        // handled.
        if (requestCode == 1000) {
            openScan();
        }
    }

    /**
     * Starts the barcode scan in SmallCaptureActivity with orientation unlocked; the result comes
     * back through onActivityResult.
     */
    private void openScan(){
        IntentIntegrator integrator = new IntentIntegrator(TablesHome.this);
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(SmallCaptureActivity.class);
        integrator.initiateScan();
    }

    /**
     * Opens the scanner straight away when camera permission is already granted; otherwise it
     * requests permission and the scan starts from onRequestPermissionsResult.
     */
    private void checkPermission() {

        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        // The request is asynchronous; the grant or denial arrives in onRequestPermissionsResult
        // with code 3.
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE_CAMERA);
            }
        } else {
            openScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScan();
                } else {
                    //code for deny
                    Toast.makeText(TablesHome.this, "Permission denied...", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }

    /**
     * Full-screen dialog that gathers guest details before openTable. It reassigns the shared view
     * fields, so only the latest dialog's views are reached by the lookup callbacks.
     */
    private void openTableAlert(final String tableId, final String tableCapacity, String tableType, final String tableName) {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display = getWindowManager().getDefaultDisplay();
        dialog.setContentView(R.layout.open_table_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final LinearLayout nonChargableLayout = dialog.findViewById(R.id.nonChargableLayout);
        final LinearLayout companyLayout = dialog.findViewById(R.id.companyLayout);
        final LinearLayout personalLayout = dialog.findViewById(R.id.personalLayout);
        final LinearLayout vehicleNameLayout = dialog.findViewById(R.id.vehicleNameLayout);
        // The vehicle number row appears only when the table type is "Car", in any letter case;
        // for other types vehicleNo still exists and sends its text, which is empty unless typed.
        if(tableType.equalsIgnoreCase("Car")){
            vehicleNameLayout.setVisibility(View.VISIBLE);
        }else {
            vehicleNameLayout.setVisibility(View.GONE);
        }
         // Stored in fields, not locals, because getAddressByPhone and the dropdown adapter change
         // these views after their network replies.
         customerNameLayout = dialog.findViewById(R.id.customerNameLayout);
        final AppCompatCheckBox chargable = dialog.findViewById(R.id.chargable);
        customerName = dialog.findViewById(R.id.customerName);
        final EditText capacity = dialog.findViewById(R.id.capacity);
        final AppCompatEditText waiterName = dialog.findViewById(R.id.waiterName);
        final AppCompatEditText vehicleNo = dialog.findViewById(R.id.vehicleNo);
        // Waiter name is prefilled with the session user name but stays editable, and the edited
        // text is what gets sent.
        waiterName.setText(Preference.getRestaurant(this).getUsername());
        // Checking the box shows the non-chargeable section and sends isNonChargable true. Without
        // WOPENNCTBL, a toast appears and the box is unchecked again.
        chargable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(Preference.getRestaurant(TablesHome.this).getPermissions().containsKey("WOPENNCTBL")){
                    if (chargable.isChecked()) {
                        nonChargableLayout.setVisibility(View.VISIBLE);
                    } else {
                        nonChargableLayout.setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(TablesHome.this, "You Don't have permission to these Operations, Contact Admin", Toast.LENGTH_SHORT).show();
                    chargable.setChecked(false);
                }
            }
        });
        RadioGroup radioTypeGroup = dialog.findViewById(R.id.group);
        int radioTypeId = radioTypeGroup.getCheckedRadioButtonId();
        RadioButton radioTypeButton = radioTypeGroup.findViewById(radioTypeId);
        // A radio button whose text is "Company" shows the company section; any other button shows
        // the personal section.
        radioTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                RadioButton radioTypeButton = radioGroup.findViewById(radioId);
                if (radioTypeButton.isChecked()) {
                    if (radioTypeButton.getText().toString().equalsIgnoreCase("Company")) {
                        companyLayout.setVisibility(View.VISIBLE);
                        personalLayout.setVisibility(View.GONE);
                    } else {
                        companyLayout.setVisibility(View.GONE);
                        personalLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
        });


        // The search box takes a mobile number. Typing drives server lookups, and matches appear
        // as a dropdown.
        autoCompleteTextView = dialog.findViewById(R.id.search);
        // Dropdown suggestions appear only once at least 6 characters are typed.
        autoCompleteTextView.setThreshold(6);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = autoCompleteTextView.getText().toString().trim();
                // Lookups fire for trimmed lengths 7 to 10, and the name row is hidden below 10.
                // Typing a 10-digit number sends four requests, at lengths 7, 8, 9 and 10, and
                // their replies can each update the dropdown.
                if (text.length() > 6 && text.length() <= 10) {
                    if(text.length()!=10){
                        customerNameLayout.setVisibility(View.GONE);
                    }

                    getAddressByPhone(autoCompleteTextView.getText().toString().trim());
                }
            }
        });

        // Each spinner gets an adapter only when its stored list is non-empty; an empty spinner
        // leaves its field with the previous value.
        AppCompatSpinner companySpinner = dialog.findViewById(R.id.companySpinner);
        AppCompatSpinner creditedSpinner = dialog.findViewById(R.id.creditedSpinner);
        AppCompatSpinner personalSpinner = dialog.findViewById(R.id.personalSpinner);


        // The lists come from the stored restaurant session, so an update there shows up the next
        // time the dialog opens.
        if(Preference.getRestaurant(this).getPersonalDepts()!=null &&  Preference.getRestaurant(this).getPersonalDepts().size()>0){
            personalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Preference.getRestaurant(this).getPersonalDepts());
            personalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            personalSpinner.setAdapter(personalAdapter);
        }

        if(Preference.getRestaurant(this).getCompanyNames()!=null &&  Preference.getRestaurant(this).getCompanyNames().size()>0){
            companyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Preference.getRestaurant(this).getCompanyNames());
            companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(companyAdapter);
        }

        if(Preference.getRestaurant(this).getCreditedTo()!=null &&  Preference.getRestaurant(this).getCreditedTo().size()>0){
            creditedToAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Preference.getRestaurant(this).getCreditedTo());
            creditedToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            creditedSpinner.setAdapter(creditedToAdapter);
        }


        // Each spinner copies its selection into a field. openTable reads those fields when the
        // open button is pressed, not at selection time.
        personalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                personalNameDept = parent.getItemAtPosition(position).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        creditedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                creditedTo = parent.getItemAtPosition(position).toString();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Cancel just closes the dialog without contacting the server.
        final Button cancelButton = dialog.findViewById(R.id.cancelTable);
        Button openButton = dialog.findViewById(R.id.openTable);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent. The dialog's views keep
                // their text, so the values below are still readable.
                dialog.dismiss();

                // Company, department and credited-to values are sent whatever the checkbox and
                // radio state; guests is the raw text of the counter field, and the mobile number
                // is the search box text.
                openTable(tableId, companyName, personalNameDept, creditedTo, chargable.isChecked(),
                        customerName.getText().toString(), capacity.getText().toString(), waiterName.getText().toString(),
                        autoCompleteTextView.getText().toString() , vehicleNo.getText().toString(),tableName);
            }
        });

        ImageButton minusButton = dialog.findViewById(R.id.minus);
        ImageButton plusButton = dialog.findViewById(R.id.plus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests stay between 1 and tableCapacity; with capacity 4, minus stops at 1 and
                // plus stops at 4 with a toast. A field that holds no number goes back to 1.
                try {
                    if(Integer.parseInt(capacity.getText().toString()) > 1) {
                        capacity.setText("" + (Integer.parseInt(capacity.getText().toString()) - 1));
                    }
                } catch (NumberFormatException e) {
                    capacity.setText("1");
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The upper bound is the table's capacity. If tableCapacity itself is not a
                    // number, the same catch resets guests to 1.
                    if(Integer.parseInt(capacity.getText().toString()) < Integer.parseInt(tableCapacity)) {
                        capacity.setText("" + (Integer.parseInt(capacity.getText().toString()) + 1));
                    }else{
                        Toast.makeText(TablesHome.this, "Table capacity exceeded", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    capacity.setText("1");
                }
            }
        });
        dialog.show();

    }

    private void enableSubmitIfReady() {
        boolean isReady = autoCompleteTextView.getText().toString().length() == 10;
        if (isReady) {
            customerName.setVisibility(View.VISIBLE);
            customerNameLayout.setVisibility(View.VISIBLE);
        } else {
            customerName.setVisibility(View.INVISIBLE);
            customerName.setText("");
        }
    }

    /**
     * Looks up customers by mobile number, with no progress indicator. It fills the dropdown with
     * matches, or shows an empty name field for a new customer when a full 10-character number
     * finds none.
     */
    private void getAddressByPhone(String phone){
        final Gson gson = new Gson();
        Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("mobileNumber", phone);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.SEARCH_BY_MOBILE, new JSONObject(jsonBodyRequestParamsList),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // Replies with any other status are ignored and leave the views
                            // unchanged.
                            if(response.optString("status").equalsIgnoreCase("1")){
                                // to parse the JSONArray using a JSONArray instance
                                final JSONArray listCustomers = response.optJSONArray("results");
                                List<Customer> customers = new ArrayList<>();
                                for (int i = 0; i < listCustomers.length(); i++) {
                                    customers.add(gson.fromJson(listCustomers.get(i).toString(), Customer.class));
                                }
                                // Matches replace the dropdown adapter. With no matches, a
                                // 10-character number opens a blank name field for a new customer,
                                // and a shorter one hides it.
                                if(customers.size()>0){
                                    // add the data to the DropDown
                                    updateDropDown(customers);
                                }else{
                                    if(autoCompleteTextView.getText().length()==10){
                                        customerNameLayout.setVisibility(View.VISIBLE);
                                        customerName.setText("");
                                    }else{
                                        customerNameLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Lookup errors are only toasted. Since one lookup goes out per keystroke, a
                // network problem can produce several toasts.
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();

            }

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");


    }

    /**
     * Logs the user out on the server. Only a status "1" reply clears the local session; any other
     * reply leaves the user logged in and shows the error.
     */
    private void logout(){
        Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("userid",Preference.getRestaurant(TablesHome.this).getUserId()) ; //userId
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.BASE_URL + "user/logout", new JSONObject(jsonBodyRequestParamsList),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // Success clears the stored preferences and the cached menu files, then
                        // opens the login screen.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            Preference.clearPrefs(TablesHome.this);
                            removeFile();
                            Intent iLogout = new Intent(TablesHome.this, LoginActivity.class);
                            // CLEAR_TOP closes activities above an existing login screen, and
                            // finish() removes this one.
                            iLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(iLogout);
                            finish();

                        } else {
                            Toast.makeText(TablesHome.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();

            }

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");

    }

    /**
     * Deletes the three cached menu files from internal storage. A missing file is not an error;
     * only an IOException from resolving a canonical path shows the toast.
     */
    @Override
    public void removeFile() {
        final String path = getFilesDir().getAbsolutePath();
        final File tmpFileDIN = new File(path, "menusDin.tmp");
        final File tmpFileDel = new File(path, "menusDel.tmp");
        final File tmpFileTaw = new File(path, "menusTaw.tmp");
        // The boolean results of delete() are ignored, so a file that cannot be deleted is skipped
        // silently.
        try {
            tmpFileDIN.getCanonicalFile().delete();
            tmpFileDel.getCanonicalFile().delete();
            tmpFileTaw.getCanonicalFile().delete();
        } catch (IOException e) {
            Toast.makeText(TablesHome.this, "No Local Data Found", Toast.LENGTH_SHORT).show();
        }
    }

    // this function is used for update the drop down list
    private void updateDropDown(List<Customer> customers) {
        // Create the adapter and set it to the autoCompleteTextView widget
        searchAdapter = new SearchCustomerAdapter(TablesHome.this, R.layout.search_row, customers) {

            // Runs when a suggestion is picked: fills the number and customer name, puts both
            // cursors at the end, then empties and drops the adapter.
            @Override
            public void selected(Customer item) {
                customerNameLayout.setVisibility(View.VISIBLE);
                // Setting the text fires the search box's TextWatcher, so a picked number of 7 to
                // 10 characters sends one more lookup.
                autoCompleteTextView.setText("" + item.getMobileNumber());
                autoCompleteTextView.dismissDropDown();
                autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
                customerName.setText(item.getUserName());
                customerName.setSelection(customerName.getText().length());
                // Clearing and nulling here means the next lookup reply builds a fresh adapter in
                // updateDropDown.
                searchAdapter.clear();
                searchAdapter = null;
            }
        };
        // A new adapter is set on every reply that has matches, replacing the previous suggestion
        // list.
        autoCompleteTextView.setAdapter(searchAdapter);
    }

    /**
     * Creates a take-away or delivery order for the session's restaurant; on success it opens the
     * menu screen for the new order and finishes this one.
     */
    @Override
    public void createNewOrder(final String from, String deliveryType) {
        cShowProgress.showProgress(this);
        final Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("restId", Preference.getRestaurant(TablesHome.this).getRestId());
        jsonBodyRequestParamsList.put("username", Preference.getRestaurant(TablesHome.this).getUsername());
        jsonBodyRequestParamsList.put("userid", Preference.getRestaurant(TablesHome.this).getUserId());
        // The app field is a fixed value sent with every new order from this screen.
        jsonBodyRequestParamsList.put("app", "mobwaiter");
        // Any value of from other than "take" gives order type DEL. voidIxrolix is added only when
        // from is "del": true for delivery type "self" in any case, false otherwise.
        if (from.equalsIgnoreCase("take")) {
            jsonBodyRequestParamsList.put("orderType", "TAW"); //orderType
        } else {
            jsonBodyRequestParamsList.put("orderType", "DEL");
        }
        if(from.equalsIgnoreCase("del")){
            if(deliveryType.equalsIgnoreCase("self")){
                jsonBodyRequestParamsList.put("voidIxrolix", true);
            }else{
                jsonBodyRequestParamsList.put("voidIxrolix", false);
            }
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.NEW_ORDER,
                new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // Progress is hidden before the status check, so it closes on both success and
                // failure replies.
                cShowProgress.hideProgress();
                if (response.optString("status").equalsIgnoreCase("1")) {
                    // The shared local cart held by AppController is emptied before the new
                    // order's menu opens.
                    AppController.getInstance().getLocalCart().clear();
                    Toast.makeText(TablesHome.this, "New order created successfully, Go ahead and add items to this order!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TablesHome.this, MenuItemsHomeActivity.class);
                    // Table id, order type and table name all carry the same "TAW" or "DEL" value;
                    // only delivery passes the chosen delivery type.
                    if (from.equalsIgnoreCase("take")) {
                        intent.putExtra("tableId", "TAW");
                        intent.putExtra("orderType", "TAW");
                        intent.putExtra("tableName", "TAW");
                        intent.putExtra("deliveryType", "");
                    } else {
                        intent.putExtra("tableId", "DEL");
                        intent.putExtra("orderType", "DEL");
                        intent.putExtra("tableName", "DEL");
                        intent.putExtra("deliveryType", deliveryType);
                    }
                    // For a new order, responseObject is an object holding both the order id and
                    // the customer-facing display id.
                    intent.putExtra("orderId", response.optJSONObject("responseObject").optString("orderId"));
                    intent.putExtra("displayId",  response.optJSONObject("responseObject").optString("customerOrderId"));
                    startActivity(intent);
                    // This screen is finished, so back from the menu does not return to the
                    // floors.
                    finish();
                } else {
                    Toast.makeText(TablesHome.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(TablesHome.this, VolleyErrorHelper.getMessage(error, TablesHome.this), Toast.LENGTH_SHORT).show();

            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");

    }
}
