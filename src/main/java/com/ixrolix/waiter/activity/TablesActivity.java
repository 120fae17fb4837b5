/*
 * Shows the tables passed in through the fragment arguments as a grid. The list travels as a
 * Serializable in the Bundle and is read back in onCreate. It is handed to a TableViewAdapter only
 * once the view exists and the fragment is both started and visible. As OnStartDragListener, the
 * fragment also starts row drags, and it restarts TablesHome when asked to reload tables.
 */
package com.ixrolix.waiter.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.TableViewAdapter;
import com.ixrolix.waiter.common.DividerItemDecoration;
import com.ixrolix.waiter.interfaces.OnStartDragListener;
import com.ixrolix.waiter.model.Table;

import java.io.Serializable;
import java.util.List;

/**
 * A Fragment that shows tables in a 4-column grid. The adapter is attached once per view, and only
 * after the fragment is both started and visible.
 */
public class TablesActivity extends Fragment implements OnStartDragListener {

    private RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private List<Table> tables;
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    boolean isDataLoaded = false;


    /**
     * Can be called on any instance to build a new fragment. The list must be a List
     * implementation that is also Serializable, or the cast throws ClassCastException.
     */
    public TablesActivity newInstance(List<Table> tables) {
        TablesActivity frag = new TablesActivity();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tables", (Serializable) tables);
        frag.setArguments(bundle);
        return frag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list stored by newInstance. A fragment created without those arguments
        // gets null from getArguments() and fails here.
        tables = (List<Table>) getArguments().getSerializable("tables");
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
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // A fixed size lets the grid skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));


    }


    /**
     * Visibility may arrive before or after onStart. Both this method and setUserVisibleHint
     * check, so whichever comes second loads the grid, and isDataLoaded stops a second load.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted && !isDataLoaded) {
            updateView();
            isDataLoaded = true;

        }

    }

    private void updateView() {

        // Each call sets a new adapter that replaces any earlier one; isDataLoaded limits this to
        // one call per view.
        recyclerView.setAdapter(new TableViewAdapter(getActivity(), tables));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !isDataLoaded) {
            updateView();
            isDataLoaded = true;
        }

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            // A drag needs both a view holder and a touch helper. Without either, the user sees a
            // toast and nothing moves.
            if (viewHolder == null || mItemTouchHelper == null) {
                Toast.makeText(getActivity(), "Cannot Drag at this moment!", Toast.LENGTH_SHORT).show();
                return;
            }
            mItemTouchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            // Any failure while starting the drag is printed and then ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void reloadTables() {
        // Restarts TablesHome and finishes the hosting activity, so the tables screen is built
        // again.
        startActivity(new Intent(getActivity(), TablesHome.class));
        getActivity().finish();
    }

    @Override
    public void onTableDialogOpen(Table mTable) {
    }

    @Override
    public void onTableReOpen(String tableId, String currentStatus) {


    }


}
