/*
 * Shows the contents of one menu category as a list. It uses a sub-category adapter when the
 * category has sub-categories and a plain item adapter otherwise. The category and outlet name
 * arrive in the fragment arguments and are read back in onCreate. Loading waits until the fragment
 * is both started and visible. Whichever of onStart and setUserVisibleHint finds both flags true
 * starts MyTask, which shows a progress indicator, posts updateView to the main thread and hides
 * the indicator when its background step returns.
 */
package com.ixrolix.waiter.activity;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.RestaurantMenuAdapter;
import com.ixrolix.waiter.adapter.RestaurantSubCategoryAdapter;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

import java.util.List;

public class MenuItemFeedFragment extends Fragment {
    private RecyclerView recyclerView;
    private Category category;
    private int mHeaderLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set in onStart and never cleared in this class, so after the first start a visibility change
     * alone can trigger loading.
     */
    private Boolean isStarted = false;
    /**
     * Holds the last value given to setUserVisibleHint. That hint can arrive before or after
     * onStart, which is why both callbacks test both flags.
     */
    private Boolean isVisible = false;
    /**
     * Set once loading starts, so a later onStart or visibility change on the same view does not
     * rebuild the adapter.
     */
    boolean isDataLoaded = false;
    private ShowProgress cShowProgress;

    /**
     * Passed unchanged to whichever adapter updateView builds.
     */
    public String outletName = "";

    public MenuItemFeedFragment() {

    }

    /**
     * Builds and returns a separate fragment rather than configuring this one. The keys
     * "categories" and "outletName" must match the ones onCreate reads back.
     */
    public MenuItemFeedFragment newInstance(Category category, String outletName) {
        MenuItemFeedFragment fragment = new MenuItemFeedFragment();

        Bundle args = new Bundle();
        args.putSerializable("categories", category);
        args.putString("outletName", outletName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call runs a new task, so the isDataLoaded checks in the callers are what keep loading
     * to once per view.
     */
    public void startASycnc() {
        MyTask cMyTask = new MyTask();
        cMyTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cShowProgress = ShowProgress.getInstance();
        // getArguments() is null for a fragment made without arguments, so this expects the
        // fragment to have come from newInstance.
        category = (Category) getArguments().getSerializable("categories");
        outletName = getArguments().getString("outletName");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tables_activity, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for a kept fragment loads its list again.
        isDataLoaded = false;

        recyclerView = view.findViewById(R.id.tableNumbers);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 100 off-screen row views built; updateView replaces this with the item count
        // when it shows menu items.
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // For example, if the hint true arrives while isStarted is still false, nothing loads
        // then; this check in onStart then loads once.
        if (isVisible && isStarted && !isDataLoaded) {
            startASycnc();
            isDataLoaded = true;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !isDataLoaded) {
            startASycnc();
            isDataLoaded = true;
        }
    }

    private void updateView() {
        // The adapters get a category holding only the id and name, not the sub-category or item
        // lists.
        Category mainCategory = new Category();
        mainCategory.setCategoryId(category.getCategoryId());
        mainCategory.setCategoryName(category.getCategoryName());
        // Sub-categories win: a category that has both sub-categories and menu items shows only
        // the sub-categories. The getActivity() check matters because this runs from a posted
        // runnable, after the fragment may have been detached.
        if (category.getSubCategory() != null && category.getSubCategory().size() > 0 && getActivity() != null) {
            final List<Category> subCategoryList = category.getSubCategory();
            RestaurantSubCategoryAdapter restaurantSubCategoryAdapter = new RestaurantSubCategoryAdapter(getActivity(), subCategoryList, mainCategory, outletName);
            restaurantSubCategoryAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                @Override
                @UiThread
                public void onParentExpanded(int position) {
                    Category category = subCategoryList.get(position);
                    String toastMsg = getResources().getString(R.string.expanded, category.getCategoryName());

                }

                @Override
                @UiThread
                public void onParentCollapsed(int position) {
                    Category category = subCategoryList.get(position);
                    String toastMsg = getResources().getString(R.string.collapsed, category.getCategoryName());

                }
            });
            recyclerView.setAdapter(restaurantSubCategoryAdapter);
        } else if (category.getMenuItemList() != null && category.getMenuItemList().size() > 0 && getActivity() != null) {
            final List<MenuItem> menuItemList = category.getMenuItemList();
            RestaurantMenuAdapter cAdapter = new RestaurantMenuAdapter(getActivity(), menuItemList, mainCategory, outletName);
            recyclerView.setAdapter(cAdapter);
            // Caches one view per item, so with 30 items all 30 rows stay built while scrolling.
            recyclerView.setItemViewCacheSize(category.getMenuItemList().size());

        } else {
            // Reached when both lists are null or empty; the toast is skipped if the fragment is
            // no longer attached.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "No items found", Toast.LENGTH_SHORT).show();
            }
        }


    }

    public class MyTask extends AsyncTask<Integer, Integer, String> {
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            cShowProgress.showProgress(getActivity());
        }

        @Override
        protected String doInBackground(Integer... params) {

            // The RecyclerView may only be touched on the main thread, so the adapter setup is
            // posted there; updateView itself checks that the fragment is still attached.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
            // Returns as soon as the runnable is posted, so onPostExecute's hideProgress is not
            // ordered against the posted updateView; the result string is not read.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            cShowProgress.hideProgress();

        }
    }

}
