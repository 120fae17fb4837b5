/*
 * Loads a menu for one table order, shows its categories as swipeable tabbed pages, and lets the
 * waiter search items, switch outlets and add items to a local cart. onCreate reads the order
 * fields from the intent, then posts MyTask, which reads a serialized menu file chosen by
 * orderType; if that read yields nothing, getMenuItems fetches the menu by POST, caches it with
 * writeToFile and hands it to updateView. updateView either builds the pager from a plain category
 * list or fills restMenus with one category list per outlet and shows the first outlet; the fab
 * popup then switches between outlets. Item clicks from the pages and from search go through
 * addToCart, which opens OptionsDialogActivity for items with options or calls addtoCart.
 * addtoCart merges into the app-wide cart keyed by table, outlet name and category id, and
 * updateCount sums that cart into the toolbar badge.
 */
package com.ixrolix.waiter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.ixrolix.waiter.adapter.OutletsCustomAdapter;
import com.ixrolix.waiter.adapter.SearchAdapter;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.holder.RestaurantMenuFeed;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.model.Nutritions;
import com.ixrolix.waiter.model.Outlets;
import com.ixrolix.waiter.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The overridden addToCart, viewMore and removeFile are the entry points that category pages use
 * to reach this activity; they share the same cart and loading paths as search and the options
 * menu.
 */
public class MenuItemsHomeActivity extends BaseActivity implements RestaurantMenuFeed.ItemClick {

    private Toolbar toolbar;
    private TabLayout tabLayout; private ViewPager viewPager;
    private ImageView fab;
    /**
     * Outlet to category list, in the order the server listed them, which decides which outlet is
     * shown first. It is empty for a single-restaurant menu, and that emptiness is how search and
     * cart code choose between outlet names and the stored restaurant name.
     */
    private  LinkedHashMap<Outlets, List<Category>> restMenus = new LinkedHashMap<>();
    private ShowProgress cShowProgress;
    /**
     * badgeCount stays null until onCreateOptionsMenu inflates the cart action view, so callers
     * must check it before updateCount runs.
     */
    private TextView mTitle; private TextView badgeCount;
    /**
     * Screen position of the fab, recorded in onWindowFocusChanged; the fab click does nothing
     * until it has been set.
     */
    private Point p;
   private SearchView searchView;
    /**
     * A null adapter means the next search builds a fresh SearchAdapter and attaches it;
     * collapsing the search view resets it to null.
     */
    private SearchAdapter mAdapter;
    private static OutletsCustomAdapter adapter;
    private Toast mToast;
    private Menu menu;
    /**
     * Order fields read from the intent in onCreate and forwarded to the cart, back and home
     * screens. orderType also picks the cache file name and the orderType request parameter.
     */
    private String tableId="",orderId="",tableName="",orderType="",deliveryType="",displayId="",outletName="";
    /**
     * These extra keys are shared with TablesHome and ShoppingCartActivity; orderType goes out
     * under the key "dineType" rather than DESCRIBABLE_KEY_ORDERTYPE.
     */
    private static final String DESCRIBABLE_KEY_TABLE = "tableId";
    private static final String DESCRIBABLE_KEY_ORDERID = "orderId";
    private static final String DESCRIBABLE_KEY_TABLE_NAME = "tableName";
    private static final String DESCRIBABLE_KEY_ORDERTYPE = "orderType";
    private static final String DESCRIBABLE_KEY_DELIVERYTYPE = "deliveryType";
    private SearchView.SearchAutoComplete searchAutoComplete;
    private android.view.MenuItem searchMenuItem;
    private LinearLayoutManager linearLayoutManager;
    private TextView textCartItemCount;
    private FrameLayout pagerContainer;

    /*******     search view query listener ********/

    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {


            // Returning false leaves the submit to the SearchView's default handling; the results
            // already come from onQueryTextChange.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Matching is a case-insensitive substring test on menu name and item code. For
            // example "pan" matches "Paneer Tikka", and an empty query matches every item because
            // any string contains "".
            String query = newText.toLowerCase();
            List<MenuItem> food = new ArrayList<MenuItem>();
            // With outlets loaded, every outlet's menu is searched; otherwise only the categories
            // currently in the pager are searched.
            if (restMenus.size() > 0) {
                for (Map.Entry<Outlets, List<Category>> entry : restMenus.entrySet()) {

                    for (Category category : entry.getValue()) {


                        // A category with subcategories is searched only through its
                        // subcategories' items, never its own item list. Matches are labelled with
                        // the parent category's id and name, so they go to the cart under the
                        // top-level category.
                        if (category.getSubCategory() != null && category.getSubCategory().size() > 0) {
                            for (Category subCategory : category.getSubCategory()) {
                                for (MenuItem menuItem : subCategory.getMenuItemList()) {
                                    if (menuItem.getMenuname().toLowerCase().contains(query) || menuItem.getItemCode().toLowerCase().contains(query)) {
                                        // These setters change the shared menu objects themselves;
                                        // the outlet name stored here is what the search adapter's
                                        // selected callbacks later use as the cart key.
                                        menuItem.setCategoryId(category.getCategoryId());
                                        menuItem.setCategoryName(category.getCategoryName());
                                        menuItem.setOutletName(entry.getKey().getRestName());
                                        food.add(menuItem);
                                    }
                                }
                            }
                        } else {
                            if (category.getMenuItemList() != null && category.getMenuItemList().size() > 0) {
                                for (MenuItem menuItem : category.getMenuItemList()) {
                                    if (menuItem.getMenuname().toLowerCase().contains(query) || menuItem.getItemCode().toLowerCase().contains(query)) {
                                        menuItem.setCategoryId(category.getCategoryId());
                                        menuItem.setCategoryName(category.getCategoryName());
                                        menuItem.setOutletName(entry.getKey().getRestName());
                                        food.add(menuItem);
                                    }
                                }
                            }
                        }

                    }

                }
            } else if (categories != null) {
                // categories is null until the menu has loaded.
                for (Category category : categories) {
                    // Single-restaurant path: items get no outlet name here, because selected()
                    // uses the stored restaurant name whenever restMenus is empty.
                    if (category.getSubCategory() != null && category.getSubCategory().size() > 0) {
                        for (Category subCategory : category.getSubCategory()) {
                            for (MenuItem menuItem : subCategory.getMenuItemList()) {
                                if (menuItem.getMenuname().toLowerCase().contains(query) || menuItem.getItemCode().toLowerCase().contains(query)) {
                                    menuItem.setCategoryId(category.getCategoryId());
                                    menuItem.setCategoryName(category.getCategoryName());
                                    food.add(menuItem);
                                }
                            }
                        }
                    } else {
                        if (category.getMenuItemList() != null && category.getMenuItemList().size() > 0) {
                            for (MenuItem menuItem : category.getMenuItemList()) {
                                if (menuItem.getMenuname().toLowerCase().contains(query) || menuItem.getItemCode().toLowerCase().contains(query)) {
                                    menuItem.setCategoryId(category.getCategoryId());
                                    menuItem.setCategoryName(category.getCategoryName());
                                    food.add(menuItem);
                                }
                            }
                        }
                    }

                }
            }
            // Results go to the autocomplete adapter, not to the pager pages.
            searchResults(food);
            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    /**
     * Categories most recently handed to setupViewPager, and the search source when there are no
     * outlets; null until the first menu load finishes.
     */
    private List<Category> categories;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_items_home_activity);
        // One shared progress instance; show and hide calls from loading, popup and request paths
        // must pair up on it.
        cShowProgress = ShowProgress.getInstance();

        viewPager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.tabs);
        fab = findViewById(R.id.fab);
        // Opens the outlet picker; the fab is only made visible once updateView has found outlets.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (p != null) {
                    showPopup(MenuItemsHomeActivity.this, p);
                }
            }
        });

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // The tab listener and the page listener keep tabs and pages in step in both directions;
        // each one checks before moving so they do not bounce off each other.
        tabLayout.setOnTabSelectedListener(new MyOnTabSelectedListener());
        viewPager.addOnPageChangeListener(new MyPageScrollListener(tabLayout));
        // toolBar must run before any menu load because updateView writes to mTitle, which toolBar
        // looks up.
        toolBar();

        /*************  Data from previous activity via intent *************/

        tableId = getIntent().getExtras().getString(DESCRIBABLE_KEY_TABLE);
        // The caller must pass orderType and the other fields; the cache, request and cart code
        // call string methods on them directly.
        orderId   = getIntent().getExtras().getString(DESCRIBABLE_KEY_ORDERID);
        orderType   = getIntent().getExtras().getString(DESCRIBABLE_KEY_ORDERTYPE);
        tableName   = getIntent().getExtras().getString(DESCRIBABLE_KEY_TABLE_NAME);
        deliveryType = getIntent().getExtras().getString(DESCRIBABLE_KEY_DELIVERYTYPE);
        // displayId is used here only to forward it to ShoppingCartActivity.
        displayId = getIntent().getExtras().getString("displayId");
        // The container is looked up here but not read again in this class.
        pagerContainer = findViewById(R.id.relative_layout1);

        // Posting to the main looper starts the cache read after onCreate has returned, still on
        // the main thread as AsyncTask.execute requires.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MyTask().execute();
            }
        });



    }


    @Override
    public boolean onCreateOptionsMenu(final Menu lmenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, lmenu);
        // Kept so clearFocus can collapse the search item later.
        menu = lmenu;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // No submit button, since results refresh while typing.
        searchView.setSubmitButtonEnabled(false);
        // Connects the per-keystroke search listener above.
        searchView.setOnQueryTextListener(listener);
        searchView.setQueryHint("Search...");
        searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        // Sets the width of the search field to 10 ems.
        searchAutoComplete.setEms(10);
        // consume the keyboard search action; results already update while typing
        searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the search action consumes it, so the keyboard's search key
                // does nothing more; other actions fall through.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        // While searching, the cart icon is hidden. On collapse mAdapter is cleared so the next
        // search builds a new adapter, and invalidateOptionsMenu rebuilds the menu by running this
        // method again, which shows the cart and refreshes the badge.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(android.view.MenuItem menuItem) {
                lmenu.findItem(R.id.shoppingCart).setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(android.view.MenuItem menuItem) {
                mAdapter = null;
                invalidateOptionsMenu();
                return true;
            }
        });
        // The cart item uses a custom layout holding a badge; the click listener sits on that
        // layout because the custom view receives the touches.
        android.view.MenuItem item = menu.findItem(R.id.shoppingCart);
        MenuItemCompat.setActionView(item, R.layout.actionbar_badge_layout);
        FrameLayout frameLayout = (FrameLayout) MenuItemCompat.getActionView(item);
        badgeCount = frameLayout.findViewById(R.id.cart_badge);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart with the same order fields, sending orderType as "dineType".
                Intent intent = new Intent(MenuItemsHomeActivity.this, ShoppingCartActivity.class);
                intent.putExtra(DESCRIBABLE_KEY_TABLE, tableId);
                intent.putExtra(DESCRIBABLE_KEY_ORDERID, orderId);
                intent.putExtra(DESCRIBABLE_KEY_TABLE_NAME, tableName);
                intent.putExtra("dineType", orderType);
                intent.putExtra(DESCRIBABLE_KEY_DELIVERYTYPE, deliveryType);
                intent.putExtra("displayId", displayId);
                startActivity(intent);
            }
        });

        // Called only after badgeCount is assigned above, since updateCount writes to it without a
        // null check.
        updateCount();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * Does not call super, so back goes to TablesHome with the order fields instead of simply
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(MenuItemsHomeActivity.this, TablesHome.class);
        i.putExtra(DESCRIBABLE_KEY_TABLE, tableId);
        i.putExtra(DESCRIBABLE_KEY_ORDERID, orderId);
        i.putExtra(DESCRIBABLE_KEY_TABLE_NAME, tableName);
        i.putExtra("dineType", orderType);
        i.putExtra(DESCRIBABLE_KEY_DELIVERYTYPE, deliveryType);
        startActivity(i);
    }
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {

            // The settings item deletes every cached menu file and reloads through removeFile.
            case R.id.action_settings:
                removeFile();
                return true;
            // The up arrow acts like back, starting TablesHome with the same extras.
            case android.R.id.home:
                Intent i = new Intent(MenuItemsHomeActivity.this, TablesHome.class);
                i.putExtra(DESCRIBABLE_KEY_TABLE, tableId);
                i.putExtra(DESCRIBABLE_KEY_ORDERID, orderId);
                i.putExtra(DESCRIBABLE_KEY_TABLE_NAME, tableName);
                i.putExtra("dineType", orderType);
                i.putExtra(DESCRIBABLE_KEY_DELIVERYTYPE, deliveryType);
                startActivity(i);
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Refreshes the badge after returning from the cart or options screens; on the first
        // resume the menu, and so the badge, may not exist yet.
        super.onResume();
        if (badgeCount != null) {
            updateCount();
        }
    }

    /**
     * Sums quantities over every outlet and category in this table's cart entry, parsing each
     * stored quantity string. For example, items with quantities "2" and "1" make the badge read
     * "3"; a table with no entry shows "0".
     */
    private void updateCount() {
        int itemCount = 0;
        if (AppController.getInstance().getLocalCart().containsKey(tableId)) {
            Map<String, Map<String, Category>> map = AppController.getInstance().getLocalCart().get(tableId);
            for (Map.Entry<String, Map<String, Category>> mapEntry : map.entrySet()) {
                for (Map.Entry<String, Category> categoryEntry : mapEntry.getValue().entrySet()) {
                    for (MenuItem item : categoryEntry.getValue().getMenuItemList()) {
                        itemCount = itemCount + Integer.parseInt(item.getQuantity());
                    }
                }
            }
        }
        badgeCount.setText("" + itemCount);
    }


    /**
     * Hides the keyboard and collapses the search item. That collapse also fires the expand
     * listener's collapse callback, which resets the adapter and rebuilds the options menu; menu
     * is always set when searchView is, since both come from onCreateOptionsMenu.
     */
    public void clearFocus() {

        if (searchView != null) {
            InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.setIconified(true);
            searchView.clearFocus();
            menu.findItem(R.id.action_search).collapseActionView();
        }
    }


    /**
     * The first call after a reset creates the adapter with this result list, without a toast even
     * if it is empty. Later calls hand non-empty results to addItem and, for an empty result,
     * cancel any earlier toast and show "No data found" while leaving the adapter unchanged.
     */
    public void searchResults(final List<MenuItem> result) {

        if (mAdapter == null) {
            // The anonymous adapter routes its item callbacks back into this activity's cart and
            // detail methods.
            mAdapter = new SearchAdapter(this, R.layout.restaurant_feed_item, result) {

                @Override
                public void selected(MenuItem item) {
                    clearFocus();
                    Category category = new Category();
                    category.setCategoryName(item.getCategoryName());
                    category.setCategoryId(item.getCategoryId());
                    // The stored restaurant name is the cart key for single-restaurant menus; with
                    // outlets it is replaced by the outlet name that the search loop wrote onto
                    // the item.
                    String name = Preference.getRestaurant(MenuItemsHomeActivity.this).getRestname();

                    if (restMenus.size() > 0)
                        name = item.getOutletName();
                    addToCart(item, category, name);
                }

                @Override
                public void selected(MenuItem item,String orderQTY) {
                    clearFocus();
                    Category category = new Category();
                    category.setCategoryName(item.getCategoryName());
                    category.setCategoryId(item.getCategoryId());
                    String name = Preference.getRestaurant(MenuItemsHomeActivity.this).getRestname();

                    if (restMenus.size() > 0)
                        name = item.getOutletName();
                    try {
                        MenuItem menuItem = item.clone();
                        addtoCart(menuItem, name, category,orderQTY);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void viewMoreOptions(String menuId) {
                    // Loads the item's details and shows them in a dialog.
                    getMenuDetails(menuId);
                }
            };

            // Attaching to the autocomplete field shows the results as its dropdown.
            searchAutoComplete.setAdapter(mAdapter);

        } else {
            if (result.size() > 0) {
                mAdapter.addItem(result);
            } else {
                if (mToast != null) mToast.cancel();
                mToast = Toast.makeText(this, "No data found", Toast.LENGTH_LONG);
                mToast.show();
            }

        }
    }

    /**
     * Records the fab's on-screen coordinates each time window focus changes, which happens after
     * layout, so the stored point reflects the laid-out fab.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int[] loc = new int[2];
        fab.getLocationOnScreen(loc);
        p = new Point();
        p.x = loc[0];
        p.y = loc[1];
    }

    public void toolBar() {

        // The navigation click returns to TablesHome without extras and finishes this activity.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuItemsHomeActivity.this, TablesHome.class);
                startActivity(intent);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden; mTitle, a TextView inside the toolbar layout, shows the
        // restaurant or outlet name instead.
        actionBar.setDisplayShowTitleEnabled(false);

        mTitle = (TextView) toolbar
                .findViewById(R.id.toolbar_title);
    }

    /**
     * Replaces the pager contents with one page per category and records them as the search
     * source. The offscreen limit equals the category count, so with 5 categories every page stays
     * alive while swiping; ViewPager raises any limit below 1 to 1.
     */
    private void setupViewPager(List<Category> categories, String outLetName) {

        // Hides the progress indicator that the cache task, the request or the outlet popup showed
        // before this call.
        cShowProgress.hideProgress();
        viewPager.setOffscreenPageLimit(categories.size());
        outletName = outLetName;
        // A new adapter per call drops the pages of the previously shown outlet.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        this.categories = categories;


        for (Category item : categories) {
            MenuItemFeedFragment fragment = new MenuItemFeedFragment();
            // Each page is built from its category and the outlet name, and is titled with the
            // category name for its tab.
            adapter.addFragment(fragment.newInstance(item, outLetName), item.getCategoryName());
        }

        viewPager.setAdapter(adapter);


    }


    /**
     * The parsed list holds either Category objects or Outlets objects. On the first Category the
     * whole list is treated as one restaurant's categories and the loop stops; Outlets are
     * collected into restMenus. For example, [OutletA, OutletB] fills two entries and shows
     * OutletA's categories.
     */
    private void updateView(List<?> result) {

        // Starts from an empty map so a reload after removeFile does not keep outlets from the
        // previous menu.
        restMenus = new LinkedHashMap<>();

        for (Object o : result) {
            if (o instanceof Category) {
                mTitle.setText(Preference.getRestaurant(MenuItemsHomeActivity.this).getRestname());
                setupViewPager((List<Category>) result, Preference.getRestaurant(MenuItemsHomeActivity.this).getRestname());
                break;
            } else if (o instanceof Outlets) {

                Outlets outlets = (Outlets) o;
                restMenus.put(outlets, outlets.getCategories());
            }
        }


        // Reached with entries only when the list held outlets; the fab is shown so the waiter can
        // pick another outlet.
        if (!restMenus.isEmpty() && restMenus.size() > 0) {
            fab.setVisibility(View.VISIBLE);
            Map.Entry<Outlets, List<Category>> entry = restMenus.entrySet().iterator().next();
            mTitle.setText(entry.getKey().getRestName());
            setupViewPager(entry.getValue(), entry.getKey().getRestName());
        }
    }


    /**
     * Requests the waiter menu for the saved restaurant and order type. A successful non-empty
     * reply is cached for the current orderType before being shown; an empty reply, a non-"1"
     * status or a network error hides the progress and shows a toast.
     */
    private void getMenuItems() {

        cShowProgress.showProgress(MenuItemsHomeActivity.this);

        Map<String, Object> params = new HashMap<>();
        // Without a saved restaurant the request body is an empty JSON object.
        if (Preference.getRestaurant(this) != null) {
            params.put("restId", Preference.getRestaurant(this).getRestId());
            params.put("username", Preference.getRestaurant(this).getUsername());
            params.put("userid", Preference.getRestaurant(this).getUserId());
            // An empty orderType is sent as "DIN".
            if(!orderType.equalsIgnoreCase(""))
                params.put("orderType", orderType);
            else
                params.put("orderType", "DIN");
            params.put("permitedRestaurants",Preference.getRestaurant(this).getPermittedRest());

        }


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                Constants.BASE_URL + "restaurant/getWaiterMenuItems", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a status of "1" counts as success; any other status shows the
                        // server's errorMessage.
                        if (response.optString("status").equalsIgnoreCase("1")) {

                            // The parser may return categories or outlets, and updateView handles
                            // both shapes.
                            List<?> result = Outlets.parseMenu(response);

                            if (result != null && result.size() > 0) {
                                // The cache is written before the view is built, so the next
                                // MyTask for this order type reads it instead of calling the
                                // server.
                                writeToFile(result);
                                updateView(result);

                            } else {
                                cShowProgress.hideProgress();
                                Toast.makeText(MenuItemsHomeActivity.this,
                                        "No data found", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            cShowProgress.hideProgress();
                            Toast.makeText(MenuItemsHomeActivity.this,
                                    response.optString("errorMessage"), Toast.LENGTH_SHORT).show();



                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MenuItemsHomeActivity.this,
                        VolleyErrorHelper.getMessage(error, MenuItemsHomeActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the headers built by BuildParams.
                BuildParams bParams = new BuildParams(getApplicationContext());
                return bParams.getHeaders();
            }
        };


        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "tag1", which this class shares with the details request.
        AppController.getInstance().addToRequestQueue(req,"tag1");
    }

    /**
     * Shows a focusable list of outlets near the bottom of the screen, sized to the screen width
     * divided by 1.6; a 1080-pixel-wide screen gives a 675-pixel popup. Picking an outlet swaps
     * the title and pager to that outlet's categories.
     */
    private void showPopup(Activity context, Point p) {


        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.outlets_popup, (ViewGroup) findViewById(R.id.popup));
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        double width = size.x;
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setContentView(popupView);
        popup.setFocusable(true);
        popup.setWidth((int) (width / 1.6));

        popup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 140);

        ListView listView = popupView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
           @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
            {
                clearFocus();
                // The progress shown here is hidden again by setupViewPager.
                cShowProgress.showProgress(MenuItemsHomeActivity.this);

                Outlets outlets = (Outlets) arg0.getItemAtPosition(position);
                mTitle.setText(outlets.getRestName());
                // The clicked row comes from restMenus' own keys, so the lookup finds the same
                // outlet's categories.
                setupViewPager(restMenus.get(outlets), outlets.getRestName());
                popup.dismiss();

            }


        });

        // Copies the keys in insertion order, so the list matches the order the server returned.
        List<Outlets> list = new ArrayList<Outlets>(restMenus.keySet());

        adapter = new OutletsCustomAdapter(new ArrayList<>(list), getApplicationContext());
        listView.setAdapter(adapter);

    }

    @Override
    public void addToCart(MenuItem menuItem, Category category, String name) {
        // Items with free text or custom options, other than open items, go to the options screen
        // with the table, category and outlet name; every other item is added directly with an
        // empty typed quantity.
        if ((menuItem.isFreeText() || menuItem.getOptionsCustomList().size() > 0) && !menuItem.isOpenItem()) {
            Intent intent = new Intent(MenuItemsHomeActivity.this, OptionsDialogActivity.class);
            intent.putExtra("menu", menuItem);
            intent.putExtra(DESCRIBABLE_KEY_TABLE, tableId);
            intent.putExtra("category", category);
            intent.putExtra("outletName", name);
            startActivity(intent);
        } else {
            addtoCart(menuItem, name, category,"");
        }
    }

    @Override
    public void viewMore(String menuId) {
        // Page-level "view more" uses the same details request as search.
        getMenuDetails(menuId);
    }

    /**
     * Serializes the parsed list into a private file per order type: DIN and LA-DN share
     * menusDin.tmp, DEL uses menusDel.tmp and TAW uses menusTaw.tmp. Any other order type is not
     * cached, and an IOException is only printed.
     */
    public void writeToFile(List<?> object) {
        FileOutputStream fos1; ObjectOutputStream oos;
        try {           // Writing to a temp file Tmp
            if(orderType.equalsIgnoreCase("DIN") || orderType.equalsIgnoreCase("LA-DN")) {
            FileOutputStream fos = openFileOutput("menusDin.tmp", MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // ObjectOutputStream needs every object in the list to be serializable.
            os.writeObject(object);
            os.close();
            fos.close();
            } else if(orderType.equalsIgnoreCase("DEL")){
                fos1 = openFileOutput("menusDel.tmp", MODE_PRIVATE);
                oos   = new ObjectOutputStream(fos1);
                oos.writeObject(object);
                oos.close();
                fos1.close();
            }else if(orderType.equalsIgnoreCase("TAW")){
                fos1 = openFileOutput("menusTaw.tmp", MODE_PRIVATE);
                oos   = new ObjectOutputStream(fos1);
                oos.writeObject(object);
                oos.close();
                fos1.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

   @Override
   public void removeFile(){
       String filePath = getFilesDir().getAbsolutePath();
       File file    = new File(filePath,"menusDin.tmp");
       File fileDel = new File(filePath,"menusDel.tmp");
       File fileTaw = new File(filePath,"menusTaw.tmp");

       try {
           File file1 = file.getCanonicalFile();
           boolean file1deleted = file1.delete();
           File file2 = fileDel.getCanonicalFile();
           boolean file2deleted =  file2.delete();
           File file3 = fileTaw.getCanonicalFile();
           boolean file3deleted =  file3.delete();

           if(file1deleted){
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   @Override
                   public void run() {
                       new MyTask().execute();
                   }
               });
           }
           if(file2deleted){
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   @Override
                   public void run() {
                       new MyTask().execute();
                   }
               });
           }
           if(file3deleted){
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   @Override
                   public void run() {
                       new MyTask().execute();
                   }
               });
           }

       } catch (IOException e) {

           // Only getCanonicalFile can throw here; a file that simply does not exist makes delete
           // return false without an exception.
           Toast.makeText(this,"No Local Data Found",Toast.LENGTH_SHORT).show();
       }

    }
    /**
     * Reads the same cache file as MyTask but on the calling thread, then shows the menu or falls
     * back to the server request.
     */
    public void loadMenu(){

        List<?>  result = null;

        try {
            if(orderType.equalsIgnoreCase("DIN") || orderType.equalsIgnoreCase("LA-DN")){
                FileInputStream fis = openFileInput("menusDin.tmp");
                ObjectInputStream is = new ObjectInputStream(fis);
                result = (ArrayList<?>) is.readObject();
                is.close();
                fis.close();
        } else if(orderType.equalsIgnoreCase("DEL")){
                FileInputStream fis = openFileInput("menusDel.tmp");
                ObjectInputStream is = new ObjectInputStream(fis);
                result = (ArrayList<?>) is.readObject();
                is.close();
                fis.close();
            } else if(orderType.equalsIgnoreCase("TAW")){
                FileInputStream fis = openFileInput("menusTaw.tmp");
                ObjectInputStream is = new ObjectInputStream(fis);
                result = (ArrayList<?>) is.readObject();
                is.close();
                fis.close();
            }

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (result != null ) {
            updateView(result);

        } else {
            getMenuItems();
        }




    }
    /**
     * Reads the cached menu off the main thread. A missing file, an unknown order type or a failed
     * read all leave the result null, and onPostExecute then requests the menu from the server.
     */
    class MyTask extends AsyncTask<Integer, Integer, List<?>> {

        protected List<?> doInBackground(Integer... params) {
            List<?>  result = null;

            try {
                if(orderType.equalsIgnoreCase("DIN") || orderType.equalsIgnoreCase("LA-DN")){
                    FileInputStream fis = openFileInput("menusDin.tmp");
                    ObjectInputStream is = new ObjectInputStream(fis);
                    result = (ArrayList<?>) is.readObject();
                    is.close();
                    fis.close();
                } else if(orderType.equalsIgnoreCase("DEL")){
                    FileInputStream fis = openFileInput("menusDel.tmp");
                    ObjectInputStream is = new ObjectInputStream(fis);
                    result = (ArrayList<?>) is.readObject();
                    is.close();
                    fis.close();
                } else if(orderType.equalsIgnoreCase("TAW")){
                    FileInputStream fis = openFileInput("menusTaw.tmp");
                    ObjectInputStream is = new ObjectInputStream(fis);
                    result = (ArrayList<?>) is.readObject();
                    is.close();
                    fis.close();
                }

            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onProgressUpdate(Integer... a) {

        }

        protected void onPostExecute(List<?> result) {
            // Progress is hidden before either branch; getMenuItems shows it again while its
            // request is pending.
            cShowProgress.hideProgress();
            if (result != null ) {
                updateView(result);

            } else {
                getMenuItems();
            }

        }

        protected void onPreExecute() {
            // Shows progress on the main thread before the background read starts.
            cShowProgress.showProgress(MenuItemsHomeActivity.this);
        }


    }
    /**
     * Adds one item to the app-wide cart, stored as table id to outlet name to category id to a
     * Category holding the items. Missing levels are created with this item alone; an existing
     * equal item with equal options has its quantity raised instead. The added item's options are
     * reset to empty maps first, so a match only occurs with cart items whose options are also
     * empty.
     */
    private void addtoCart(MenuItem menuItem, String restaurantName, Category category,String orderQTY) {
        // Open items keep their special instructions; all other items have them cleared.
        if (!menuItem.isOpenItem())
            menuItem.setSpecalIns("");
        menuItem.setSelectedOptions(new TreeMap<String, TreeMap<String, List<AddOns>>>());
        menuItem.setSelectedSingleSelected(new TreeMap<String, List<AddOns>>());
        menuItem.setAddOnsprice("0.00");
        // The price string is parsed and rounded before the item is stored; a non-numeric price
        // makes parseDouble throw.
        menuItem.setPrice(CommonUtil.getRoundedDouble(Double.parseDouble(menuItem.getPrice())));
        Map<String, Map<String, Map<String, Category>>> localCart = AppController.getInstance().getLocalCart();

        if (localCart.containsKey(tableId)) {
            Map<String, Map<String, Category>> value = localCart.get(tableId);
            if (value.containsKey(restaurantName)) {
                Map<String, Category> map = value.get(restaurantName);
                if (map.containsKey(category.getCategoryId())) {
                    boolean matches = false;
                    for (MenuItem item : map.get(category.getCategoryId()).getMenuItemList()) {
                        // A match needs MenuItem equality and equal option maps.
                        if (menuItem.equals(item) && listEqualsNoOrder(menuItem.getSelectedOptions(), item.getSelectedOptions()) && listEqualsOptions(menuItem.getSelectedSingleSelected(), item.getSelectedSingleSelected())) {
                            matches = true;
                            Integer count = 0;
                            /*******OpenItem Starts ********/
                            if(menuItem.isOpenItem()){
                                // Open items add the typed quantity, so an existing "2" with
                                // orderQTY "5" becomes "7"; other items add one, so "2" becomes
                                // "3".
                                count = Integer.parseInt(item.getQuantity())+ Integer.parseInt(orderQTY);
                            /*******OpenItem Ends ********/
                            }else {
                                count = Integer.parseInt(item.getQuantity()) + 1;
                            }item.setQuantity("" + count);
                            break;
                        } else {
                            matches = false;
                        }
                    }

                    // No equal item was found in this category, so the item is appended with its
                    // starting quantity.
                    if (!matches) {

                        if(menuItem.isOpenItem()){
                            menuItem.setQuantity(orderQTY);
                            /*******OpenItem Ends ********/
                        }else{
                            menuItem.setQuantity("1");
                        }

                        map.get(category.getCategoryId()).getMenuItemList().add(menuItem);
                    }
                } else {
                    if(menuItem.isOpenItem()){
                        menuItem.setQuantity(orderQTY);
                            /*******OpenItem Ends ********/
                    }else{
                        menuItem.setQuantity("1");
                    }
                    // The new category gets a fresh one-item list, so later cart additions do not
                    // touch the menu's own item list.
                    Category newCategory = new Category(category);
                    newCategory.setMenuItemList(new ArrayList<MenuItem>(Collections.singletonList(menuItem)));
                    map.put(category.getCategoryId(), newCategory);
                }
            } else {
                /*******OpenItem Starts ********/
            if(menuItem.isOpenItem()){
                menuItem.setQuantity(orderQTY);
                /*******OpenItem Ends ********/
            }else{
                menuItem.setQuantity("1");
            }
                Map<String, Category> categoryMap = new HashMap<>();
                Category newCategory = new Category(category);
                newCategory.setMenuItemList(new ArrayList<MenuItem>(Collections.singletonList(menuItem)));
                categoryMap.put(category.getCategoryId(), newCategory);
                // A table that already has cart entries gains a new outlet key here.
                value.put(restaurantName, categoryMap);
            }
        } else {
            /*******OpenItem Starts ********/
            if(menuItem.isOpenItem()){
                menuItem.setQuantity(orderQTY);
                /*******OpenItem Ends ********/
            }else{
                menuItem.setQuantity("1");
            }
            Map<String, Map<String, Category>> map = new HashMap<>();
            Map<String, Category> categoryMap = new HashMap<>();
            Category newCategory = new Category(category);
            newCategory.setMenuItemList(new ArrayList<MenuItem>(Collections.singletonList(menuItem)));
            categoryMap.put(category.getCategoryId(), newCategory);
            map.put(restaurantName, categoryMap);
            // First item for this table: all three map levels are created around it.
            localCart.put(tableId, map);

        }

        Toast.makeText(MenuItemsHomeActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();
        // The badge reflects the new total right away.
        updateCount();
    }

    /**
     * TreeMap equality compares keys and values, not insertion order; both arguments must be
     * non-null.
     */
    public <T> boolean listEqualsNoOrder(TreeMap<String, TreeMap<String, List<AddOns>>> list1, TreeMap<String, TreeMap<String, List<AddOns>>> list2) {
        return list1.equals(list2);
    }

    public <T> boolean listEqualsOptions(TreeMap<String, List<AddOns>> list1, TreeMap<String, List<AddOns>> list2) {
        return list1.equals(list2);
    }

    /**
     * Requests one item's details by menu id; success opens the details dialog, while a non-"1"
     * status or a network error shows a toast.
     */
    private void getMenuDetails(String menuId) {
        cShowProgress.showProgress(MenuItemsHomeActivity.this);

        Map<String, Object> params = new HashMap<>();
        params.put("username", Preference.getRestaurant(MenuItemsHomeActivity.this).getUsername());
        params.put("userid", Preference.getRestaurant(MenuItemsHomeActivity.this).getUserId());
        params.put("menuid", menuId);


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                Constants.BASE_URL + "restaurant/getMenuItemDetails", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Progress is hidden before either outcome is handled.
                        cShowProgress.hideProgress();


                        if (response.optString("status").equalsIgnoreCase("1")) {

                            itemDetailsAlert(response);


                        } else {
                            Toast.makeText(MenuItemsHomeActivity.this,
                                    response.optString("errorMessage"), Toast.LENGTH_SHORT).show();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MenuItemsHomeActivity.this,
                        VolleyErrorHelper.getMessage(error, MenuItemsHomeActivity.this), Toast.LENGTH_SHORT).show();
                cShowProgress.hideProgress();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                BuildParams bParams = new BuildParams(getApplicationContext());
                return bParams.getHeaders();
            }
        };


        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req, "tag1");
    }

    /**
     * Fills a full-screen dialog with the item's name, preparation method, description and
     * ingredients, replacing empty values with R.string.na, followed by a horizontal row of
     * nutrition cells.
     */
    private void itemDetailsAlert(JSONObject response) {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindowManager().getDefaultDisplay();

        dialog.setContentView(R.layout.custom_dinein_child_list_row);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout nutritionList = dialog.findViewById(R.id.nutritionList);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txtFoodDesc = dialog.findViewById(R.id.txtFoodDescription);
        TextView txtIngridents = dialog.findViewById(R.id.txtIngridents);

        TextView txtMethodOfPrep = dialog.findViewById(R.id.txtMethodOfPrep);
        String methodOfPrep = response.optJSONObject("responseObject").optString("methodofpreparation");
        if(methodOfPrep.equalsIgnoreCase(""))
            methodOfPrep = getString(R.string.na);


        txtMethodOfPrep.setText(Html.fromHtml("<medium>" +
                "<font color=#00b9d5>Method of preparation :</font></medium><medium>" +
                methodOfPrep + "</medium>"

        ));

        String description = response.optJSONObject("responseObject").optString("description");
        if(description.equalsIgnoreCase(""))
            description = getString(R.string.na);

        txtFoodDesc.setText(Html.fromHtml("<medium>" +
                "<font color=#00b9d5>Description :</font></medium><medium>" +
                description + "</medium>"

        ));

        String ingridents = response.optJSONObject("responseObject").optString("ingredient");
        if(ingridents.equalsIgnoreCase(""))
            ingridents = getString(R.string.na);

        txtIngridents.setText(Html.fromHtml("<medium>" +
                "<font color=#00b9d5>Ingredients :</font></medium><medium>" +
                ingridents + "</medium>"

        ));

        txt_title.setText(response.optJSONObject("responseObject").optString("menuname"));

        LinearLayout linTxt = new LinearLayout(this);
        linTxt.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        linTxt.setOrientation(LinearLayout.HORIZONTAL); // set the layout Horizontal
        // Each nutrition entry becomes a vertical cell: name, icon, then value.
        List<Nutritions> nutritions = Nutritions.parseNutri(response);
        for (int i = 0; i < nutritions.size(); i++) {
            Nutritions info = nutritions.get(i);
            LinearLayout llLayout = new LinearLayout(this);
            llLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));
            llLayout.setOrientation(LinearLayout.VERTICAL); //set the layout Vertical
            llLayout.setPadding(5, 5, 5, 5);
            llLayout.setGravity(Gravity.CENTER);

            TextView txtAbove = new TextView(this);    //create dynamic textView for the nutrient name
            txtAbove.setText(info.getName() + "");
            txtAbove.setGravity(Gravity.CENTER);
            txtAbove.setSingleLine(true);//keep the name on a single line
            txtAbove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            ImageView imageView = new ImageView(this);
            // The icon is found by the resource name "icon_" plus the lowercased nutrient name;
            // getIdentifier returns 0 when no such drawable exists, and the image is then left
            // empty.
            imageView.setImageResource(this.getResources().getIdentifier("icon_" + info.getName().toLowerCase(), "drawable", this.getPackageName()));
            TextView txtBelow = new TextView(this); //create dynamic textView for the nutrient value
            txtBelow.setGravity(Gravity.CENTER);
            txtBelow.setText(info.getStrValue() + "");
            txtBelow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            llLayout.addView(txtAbove);
            llLayout.addView(imageView);
            llLayout.addView(txtBelow);
            linTxt.addView(llLayout);
        }

        // All nutrition cells go into one horizontal row.
        nutritionList.addView(linTxt);

        Button dialogButton = dialog.findViewById(R.id.btn_close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Selects the tab matching a swiped page; any exception, such as a null tab for a position
     * with no tab, is ignored.
     */
    private class MyPageScrollListener implements ViewPager.OnPageChangeListener {

        private TabLayout mTabLayout;

        public MyPageScrollListener(TabLayout tabLayout) {
            mTabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                if (mTabLayout != null) {
                    TabLayout.Tab tab = mTabLayout.getTabAt(position);
                    // Selecting a tab that is already selected only fires onTabReselected, which
                    // does nothing, so this does not loop back into the pager.
                    tab.select();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the ViewPager in sync with the selected tab.
     */
    private class MyOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int pos = tab.getPosition();
            // The check stops a swipe from being echoed back into the pager: the page listener
            // selects the tab, this callback sees the pager already on that page, and nothing more
            // happens.
            if (viewPager.getCurrentItem() != pos) {
                viewPager.setCurrentItem(pos, true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
