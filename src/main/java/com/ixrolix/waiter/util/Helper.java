/*
 * Sets a ListView's height to fit all its rows by measuring each adapter view unconstrained and
 * adding the dividers between them.
 */
package com.ixrolix.waiter.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper {


    public static void setListViewHeight(ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {


            View listItem = adapter.getView(i, null, listView);

            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers sit only between rows: three 100px rows with 2px dividers give 300 + 2*2 = 304,
        // and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

        listView.setLayoutParams(params);

    }
}
