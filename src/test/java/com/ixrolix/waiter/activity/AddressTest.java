package com.ixrolix.waiter.activity;

import static com.ixrolix.waiter.activity.ReceiptsTest.cardAction;
import static com.ixrolix.waiter.activity.ReceiptsTest.cards;
import static com.ixrolix.waiter.activity.ReceiptsTest.cart;
import static com.ixrolix.waiter.activity.ReceiptsTest.check;
import static com.ixrolix.waiter.activity.ReceiptsTest.pickCustomer;
import static com.ixrolix.waiter.activity.ReceiptsTest.waitForToastWith;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.MapRenderer;

/** Jobs G1-G3: a delivery customer's addresses, on the map, by form and as saved. */
public class AddressTest extends WaiterTestBase {

    /**
     * Reads a laid-out child by its index among the list's children, not by adapter position, so
     * it sees only rows the ListView has already drawn; callers wait for the child count first.
     */
    static String row(ListView addresses, int position) {
        return text(addresses.getChildAt(position), R.id.label);
    }

    @Test
    public void unmappedAddressIsPlacedOnTheMapAndThenSettles() {
        ShoppingCartActivity cart = cart("captain", "5910", "DEL", "DEL", "DEL", "Ixrolix");
        Dialog settle = cardAction(cards(cart), R.id.settle);
        check(settle, R.id.rbtnCash);
        // Looking up the customer by phone fills the dialog's address list, and the first row is
        // then picked as the delivery address.
        ListView addresses = pickCustomer(settle, "9700000004");
        addresses.performItemClick(addresses.getChildAt(0), 0, 0);
        settle.findViewById(R.id.settleDelivery).performClick();
        // Confirming the prompt makes the app start the map screen for the chosen address, which
        // the test builds and runs itself with next.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        CustomerAddressMapActivity map = next(CustomerAddressMapActivity.class);
        // The map screen's first permission request is for fine location; it is only checked here,
        // not granted.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        // The first zone, sub-zone and area are chosen, and the map is asked for at the area.
        waitFor(() -> map.findViewById(R.id.frameLL).isShown());
        assertEquals("Brigade Road", text(((Spinner) map.findViewById(R.id.area_spinner)).getSelectedView(), R.id.tableName));
        map.onMapReady(new MapRenderer().map);
        map.findViewById(R.id.location_text_view).performClick();
        AutoCompleteTextView search = map.findViewById(R.id.address);
        type(search, "Koramangala");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        // The drop-down is opened explicitly and its list is read through the private mPopup
        // field, so the first suggestion can be clicked as a user would.
        search.showDropDown();
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // The marker gets its click listener only once the picked place has been resolved, so the
        // click waits for it.
        waitFor(() -> map.findViewById(R.id.locationMarker).hasOnClickListeners());
        map.findViewById(R.id.locationMarker).performClick();

        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("Koramangala 5th Block, Bengaluru, Karnataka, India", text(save, R.id.complete_address));
        assertEquals("9, Lavelle Mansions / Lavelle Road", text(save, R.id.in_house_num) + " / " + text(save, R.id.input_line2));
        save.findViewById(R.id.btn_save_select).performClick();
        // Saving finishes the map screen. Because each screen here is built by hand, its result is
        // passed back to the cart activity explicitly, and only then does the dialog's list grow
        // to two rows.
        waitFor(map::isFinishing);
        shadowOf(cart).receiveResult(map.getIntent(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        waitFor(() -> addresses.getChildCount() == 2);
        assertEquals("Farah Khan, 9, Lavelle Mansions, Lavelle Road, Koramangala 5th Block, Bengaluru, Karnataka, India",
                row(addresses, 1));

        // The new address, now the second row, is chosen, and settling by cash places the order
        // and returns to the tables screen.
        addresses.performItemClick(addresses.getChildAt(1), 1, 0);
        settle.findViewById(R.id.settleDelivery).performClick();
        waitForToastWith("settled by Cash; order DEL-0960 is Order Placed");
        next(TablesHome.class);
    }

    @Test
    public void addressSavedByFormJoinsTheCustomersListedAddresses() {
        Dialog settle = cardAction(cards(cart("captain", "5909", "DEL", "DEL", "DEL", "Self")), R.id.settle);
        ListView addresses = pickCustomer(settle, "9700000006");
        settle.findViewById(R.id.newAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The form opens filled with the looked-up customer's name and phone. Saving it puts the
        // typed address at the top of the list, ahead of the one already there, for two in all.
        assertEquals("Imran Ali 9700000006", text(form, R.id.name) + " " + text(form, R.id.input_phone_number));
        type(form.findViewById(R.id.in_house_num), "3, Rose Villa");
        type(form.findViewById(R.id.complete_address), "Off Residency Road");
        form.findViewById(R.id.btn_save_select).performClick();

        waitFor(() -> !form.isShowing());
        assertEquals("Imran Ali, 3, Rose Villa, Off Residency Road", row(addresses, 0));
        assertEquals(2, addresses.getAdapter().getCount());
    }

    @Test
    public void customersSavedAddressesAreListedWithTheMappedOnesInGreen() {
        Dialog settle = cardAction(cards(cart("captain", "5909", "DEL", "DEL", "DEL", "Self")), R.id.settle);
        ListView addresses = pickCustomer(settle, "9700000001");

        assertEquals("Nisha Verma", text(settle, R.id.customerName));
        // Both saved addresses are laid out, Work first and then Home. Home's label is drawn in
        // R.color.green, and Work's colour is not checked.
        assertEquals(2, addresses.getChildCount());
        assertEquals("Work, 2nd Floor, Cauvery Block, Opposite the bus stop", row(addresses, 0));
        assertEquals("Home, 7, Palm Grove, Richmond Road, Near Richmond Circle", row(addresses, 1));
        TextView home = addresses.getChildAt(1).findViewById(R.id.label);
        assertEquals(settle.getContext().getResources().getColor(R.color.green), home.getCurrentTextColor());

        // Looking up another customer in the same order lists only that customer's addresses.
        pickCustomer(settle, "9876543210");
        // The same ListView is reused for the second lookup, so the wait reads the adapter's first
        // row directly until it names the other customer's Lake View address, then checks that
        // there are two rows in all.
        waitFor(() -> addresses.getAdapter().getCount() > 0
                && text(addresses.getAdapter().getView(0, null, addresses), R.id.label).contains("Lake View"));
        assertEquals(2, addresses.getAdapter().getCount());
    }
}
