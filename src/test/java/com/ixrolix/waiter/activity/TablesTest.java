/*
 * Exercises the tables screen on the Garden floor. table() waits for the Garden tab, selects it
 * and finds a row by name. scan() returns a code as if the barcode scanner had read it. Each test
 * then checks the dialog, the toasts or the activity that was started. Table states arrive
 * asynchronously, so a test expecting a changed row captures the pager adapter, waits for a new
 * one and only then looks the row up again.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.util.ShowProgress;
import com.ixrolix.waiter.barcode.SmallCaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs B2-B5 on the seeded Garden floor: G1 (car bay, 2 seats) and G2 (2 seats) free, G3 open,
 * G4 open with a receipt, G5 open (cancelled here), G6 free (opened by scan).
 */
public class TablesTest extends WaiterTestBase {

    @Test
    public void openingAFreeTableWithAFoundCustomerGoesToTheMenuForTheNewOrder() {
        TablesHome home = login("captain", "captain123");
        table(home, "G1").performClick();
        Dialog form = dialog();
        AutoCompleteTextView search = form.findViewById(R.id.search);
        // A partial number brings up customer suggestions; clicking the first fills in the full
        // number and the customer's name.
        type(search, "9876500");
        waitFor(() -> search.getAdapter() != null);
        search.getAdapter().getView(0, null, (ViewGroup) search.getParent()).performClick();
        assertEquals("9876500011", search.getText().toString());
        assertEquals("Vikram Shah", ((TextView) form.findViewById(R.id.customerName)).getText().toString());
        // Adding a guest on G1 shows the vehicle fields, which stay hidden for G2 in the next
        // test.
        form.findViewById(R.id.plus).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.vehicleNameLayout).getVisibility());
        type(form.findViewById(R.id.vehicleNo), "KA01AB1234");
        type(form.findViewById(R.id.waiterName), "Ravi");
        // The captain may mark the order non-chargeable; the group's second child is the Personal
        // reason, and its spinner's second option is picked.
        form.findViewById(R.id.chargable).performClick();
        ((ViewGroup) form.findViewById(R.id.group)).getChildAt(1).performClick(); // Personal
        ((Spinner) form.findViewById(R.id.personalSpinner)).setSelection(1);
        waitFor(() -> true); // spinners report their selection when laid out
        form.findViewById(R.id.openTable).performClick();

        // The new order's id is not known in advance, so only its presence is checked.
        Intent menu = started(MenuItemsHomeActivity.class);
        assertEquals("G1", menu.getStringExtra("tableId"));
        assertEquals("DIN", menu.getStringExtra("orderType"));
        assertFalse(menu.getStringExtra("orderId").isEmpty());
        // The adapter is captured before refreshing so the wait can tell the reloaded tables from
        // the old ones.
        PagerAdapter tables = ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        shadowOf(home).clickMenuItem(R.id.refresh);
        waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != tables);
        View row = table(home, "G1");
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.waiterName)).getText().toString());
        // The drawable the background was made from shows the table's state: open here, free after
        // the cancel test below.
        assertEquals(R.drawable.table_open, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    @Test
    public void openTableFormKeepsGuestsWithinCapacityAndRefusesNonChargeableWithoutPermission() {
        TablesHome home = login("steward", "steward123");
        table(home, "G2").performClick();
        Dialog form = dialog();
        TextView guests = form.findViewById(R.id.capacity);
        // G2 seats 2 and the form starts at 1 guest, so the first plus reaches 2 and the second is
        // refused with a toast.
        form.findViewById(R.id.plus).performClick();
        form.findViewById(R.id.plus).performClick();
        assertEquals("Table capacity exceeded", ShadowToast.getTextOfLatestToast());
        assertEquals("2", guests.getText().toString());
        // With the field emptied, minus falls back to 1 rather than failing on an empty number.
        type(guests, "");
        form.findViewById(R.id.minus).performClick();
        assertEquals("1", guests.getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.vehicleNameLayout).getVisibility());

        // The steward lacks the non-chargeable permission, so the box stays unchecked and its
        // fields stay hidden.
        form.findViewById(R.id.chargable).performClick();
        assertEquals("You Don't have permission to these Operations, Contact Admin", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) form.findViewById(R.id.chargable)).isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.nonChargableLayout).getVisibility());
    }

    @Test
    public void aFloorWhoseViewIsMadeAgainShowsItsTables() {
        TablesHome home = login("captain", "captain123");
        // Called only to wait for the Garden tab and select it.
        table(home, "G1");
        ViewPager pager = home.findViewById(R.id.viewpager);
        Fragment floor = ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Detaching and reattaching the floor's fragment rebuilds its view, and the new list must
        // get an adapter again.
        home.getFragmentManager().beginTransaction().detach(floor).commitNow();
        home.getFragmentManager().beginTransaction().attach(floor).commitNow();

        assertNotNull(((RecyclerView) floor.getView().findViewById(R.id.tableNumbers)).getAdapter());
    }

    @Test
    public void aSecondProgressIndicatorClosesTheFirst() {
        TablesHome home = login("captain", "captain123");
        ShowProgress progress = ShowProgress.getInstance();
        // ShowProgress is one shared instance, and mDialog holds the dialog from the latest
        // showProgress call.
        progress.showProgress(home);
        Dialog first = progress.mDialog;
        progress.showProgress(home);
        // Hiding reaches only the second dialog, so the first must have been closed when the
        // second was shown.
        progress.hideProgress();

        assertFalse(first.isShowing());
    }

    @Test
    public void tappingAnOpenTableContinuesItsOrderOnTheMenu() {
        TablesHome home = login("captain", "captain123");
        // Tapping an open table asks about its order, and the positive button continues it.
        table(home, "G3").performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent menu = started(MenuItemsHomeActivity.class);
        assertEquals("6201", menu.getStringExtra("orderId"));
        assertEquals("DIN", menu.getStringExtra("orderType"));
        assertEquals("G3", menu.getStringExtra("tableName"));
    }

    @Test
    public void cancellingAnOpenTablesOrderFreesTheTable() {
        TablesHome home = login("captain", "captain123");
        table(home, "G5").performClick();
        PagerAdapter tables = ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        // The negative button cancels G5's order.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != tables);
        View row = table(home, "G5");
        assertEquals(R.drawable.table_free, shadowOf(row.getBackground()).getCreatedFromResId());
        // A freed table shows no waiter name.
        assertEquals("", ((TextView) row.findViewById(R.id.waiterName)).getText().toString());
    }

    @Test
    public void scanningAFreeTablesCodeOpensItOnTheMenu() {
        TablesHome home = login("captain", "captain123");
        // The code is the table id and the floor name, separated by a semicolon.
        Intent menu = scan(home, "G6;Garden");
        assertEquals("G6", menu.getStringExtra("tableId"));
        // A scanned table reaches the menu with the name Table rather than its id.
        assertEquals("Table", menu.getStringExtra("tableName"));
        assertFalse(menu.getStringExtra("orderId").isEmpty());
    }

    /** OPEN_TABLE answers ERROR_210 for a table already open; the app then resumes that order. */
    @Test
    public void scanningAnOpenTableWithAReceiptGoesToItsCart() {
        TablesHome home = login("captain", "captain123");
        Intent cart = scan(home, "G4;Garden");
        // G4 already has a receipt, so the app opens the cart rather than the menu.
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("6202", cart.getStringExtra("orderId"));
        assertEquals("DIN", cart.getStringExtra("dineType"));
    }

    @Test
    public void refusedCameraPermissionOpensNoScanner() {
        TablesHome home = login("captain", "captain123");
        home.findViewById(R.id.torran).performClick();
        // The scanner button asks for the camera with request code 3, and the shadow records that
        // request as a started permission activity.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The permission activity was already taken off the queue above, so after this denial no
        // further activity may have started.
        home.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Permission denied...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Scans a table's code: the camera is a device, so its reading comes back as the result. */
    private static Intent scan(TablesHome home, String contents) {
        // Granting the camera first lets the click start the scanner instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.torran).performClick();
        Intent scanner = started(SmallCaptureActivity.class);
        // receiveResult hands the scanner's reply to the activity as a finished capture, with the
        // code under the scan result extra.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, contents));
        // The table is opened asynchronously, so the next started activity is awaited before it is
        // taken.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row of a table on the Garden floor, after tapping that floor's tab. */
    private static View table(TablesHome home, String name) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The tabs come from the floors reply, so this polls until a Garden tab exists; selecting
        // it inside the poll brings up that floor's page.
        waitFor(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if ("Garden".contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).select();
                    return true;
                }
            }
            return false;
        });
        RecyclerView grid = page(home.findViewById(R.id.viewpager), R.id.tableNumbers);
        // Only laid-out rows are searched, so a table far down the grid would not be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tableName)).getText())) {
                return row;
            }
        }
        // fail throws, so the null return is never reached; it only completes the method.
        fail("no table " + name);
        return null;
    }
}
