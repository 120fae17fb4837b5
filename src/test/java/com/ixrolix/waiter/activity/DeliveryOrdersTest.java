/*
 * Drives the delivery orders screen under Robolectric. Each test logs in as a seeded user, opens
 * the screen from the home screen's delivery button through open, and finds order rows by the id
 * text they show through row. The tests check row status and blank-field text, the item summary,
 * kitchen slips read back through printed, confirming a microsite order, cancelling with a reason,
 * back navigation, and the refusals the steward login gets. Rows are looked up again after each
 * action because the list can rebind or drop them.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs I1-I6: the incoming delivery and microsite orders. Seeded orders 5002-5004 and 5301-5305. */
public class DeliveryOrdersTest extends WaiterTestBase {

    /** Delivery Orders, opened from the home screen's button as the app does. */
    static DeliveryMenuItemInfo open(String user) {
        // The password is built as the user name plus "123"; for example, "steward" logs in with
        // "steward123".
        TablesHome home = login(user, user + "123");
        home.findViewById(R.id.ixrolixDelivery).performClick();
        // next hands back the activity that the click started. The order list can only be read
        // once its adapter is set, so open waits for that before returning.
        DeliveryMenuItemInfo delivery = next(DeliveryMenuItemInfo.class);
        RecyclerView orders = delivery.findViewById(R.id.delivery_menu_item_orderFirstList);
        waitFor(() -> orders.getAdapter() != null);
        return delivery;
    }

    /** The row of an order (by the id it shows), or null when it is not listed. */
    static View row(DeliveryMenuItemInfo delivery, String orderId) {
        RecyclerView orders = delivery.findViewById(R.id.delivery_menu_item_orderFirstList);
        // Counts adapter items but reads rows through child, which may give null for a position.
        // Such positions are skipped, and an order whose row is never found makes the method
        // return null, as for an absent order.
        for (int i = 0; i < orders.getAdapter().getItemCount(); i++) {
            View row = child(orders, i);
            if (row != null && text(row, R.id.txtOrder).equals(orderId)) {
                return row;
            }
        }
        return null;
    }


    @Test
    public void listShowsPendingOrdersWithStatusAndBlanksFilledIn() {
        DeliveryMenuItemInfo delivery = open("captain");

        // Both DEL and MSDEL ids are listed with their own status text, while TAW-0001 further
        // down must not be, so row returns null for it.
        assertEquals("Placed", text(row(delivery, "DEL-0001"), R.id.txtStatus));
        assertEquals("Pending", text(row(delivery, "MSDEL-0001"), R.id.txtStatus));
        View partial = row(delivery, "DEL-0002");
        assertEquals("Partially Accepted", text(partial, R.id.txtStatus));
        // DEL-0002 has no customer or phone, and the list shows "N/A" and "No Number" in their
        // place.
        assertEquals("N/A", text(partial, R.id.txtCustomer));
        assertEquals("No Number", text(partial, R.id.txtPhone));
        assertNull(row(delivery, "TAW-0001"));
    }

    @Test
    public void tappingAnOrderShowsItsItems() {
        DeliveryMenuItemInfo delivery = open("captain");

        // The summary item list gets its adapter only after a row is tapped, hence the wait before
        // reading it.
        row(delivery, "DEL-0001").performClick();
        RecyclerView items = delivery.findViewById(R.id.delivery_menu_item_summaryList);
        waitFor(() -> items.getAdapter() != null);

        assertEquals("DEL-0001", text(delivery.findViewById(R.id.summaryLL), R.id.txtOrderID));
        assertEquals(2, items.getAdapter().getItemCount());
        View pizza = child(items, 0);
        assertEquals("Margherita Pizza", text(pizza, R.id.txtItemName));
        assertEquals("1", text(pizza, R.id.txtQuantity));
        // The subtotal is the rupee sign plus the amount as a double string, "₹390.0", not two
        // decimals.
        assertEquals("₹390.0", text(pizza, R.id.txtSubtotal));
        assertEquals("Fresh Lime Soda", text(child(items, 1), R.id.txtItemName));
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.btnDeliveryOrder).getVisibility());
    }

    @Test
    public void printKotSendsTheKitchenSlipAndThenReprintsIt() {
        DeliveryMenuItemInfo delivery = open("captain");
        View order = row(delivery, "MSDEL-0301");
        TextView printKot = order.findViewById(R.id.printKot);
        // MSDEL-0301 has no kitchen slip yet, so its button reads PrintKot. After the first print
        // the button must be enabled again and read Re-PrintKot, and the confirm toggle must
        // appear.
        assertEquals("PrintKot", printKot.getText().toString());

        printKot.performClick();
        waitFor(() -> printKot.isEnabled() && printKot.getText().toString().equals("Re-PrintKot"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.toggleConfirmOrder).getVisibility());
        waitFor(() -> printed().contains("KOT #1\nOrder MSDEL-0301"));

        // A second press on the same button prints a slip marked REPRINT with the same KOT number,
        // 1.
        printKot.performClick();
        waitFor(() -> printed().contains("KOT (REPRINT) #1\nOrder MSDEL-0301"));
    }

    @Test
    public void printKotOnADeliveryOrderWithoutAKotSendsItsLines() {
        DeliveryMenuItemInfo delivery = open("captain");
        TextView printKot = row(delivery, "DEL-0001").findViewById(R.id.printKot);
        // DEL-0001 already shows Re-PrintKot, yet pressing it prints a plain KOT #1 slip listing
        // the order's lines, not a reprint.
        assertEquals("Re-PrintKot", printKot.getText().toString());

        // Only output after this length is searched, so slips from earlier steps cannot satisfy
        // the check.
        int before = printed().length();
        printKot.performClick();
        waitFor(() -> printed().substring(before).contains("KOT #1\nOrder DEL-0001"));
        assertTrue(printed().substring(before).contains("Margherita Pizza"));
    }

    @Test
    public void confirmingAMicrositeOrderAsSelfDeliveryPlacesIt() {
        DeliveryMenuItemInfo delivery = open("captain");

        // Confirm first asks a yes/no question and then opens a delivery mode dialog. rbSelf picks
        // self delivery and btnDone closes the dialog.
        row(delivery, "MSDEL-0302").findViewById(R.id.confirmOrder).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog mode = dialog();
        mode.findViewById(R.id.rbSelf).performClick();
        mode.findViewById(R.id.btnDone).performClick();

        // Once the order is placed, its checkbox stays ticked and is disabled, so the order cannot
        // be confirmed twice.
        waitFor(() -> text(row(delivery, "MSDEL-0302"), R.id.txtStatus).equals("Placed"));
        CheckBox confirmed = row(delivery, "MSDEL-0302").findViewById(R.id.confirmOrder);
        assertTrue(confirmed.isChecked());
        assertFalse(confirmed.isEnabled());
    }

    @Test
    public void cancellingWithAReasonStrikesTheOrderAndRefreshDropsIt() {
        DeliveryMenuItemInfo delivery = open("captain");
        row(delivery, "DEL-0303").performClick();
        child(delivery.findViewById(R.id.delivery_menu_item_summaryList), 0);

        // Cancel also asks first. Pressing Submit before picking a reason must be refused with a
        // toast and leave the form open.
        delivery.findViewById(R.id.btnDeliveryOrder).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog form = dialog();
        form.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please select one of the above options");
        // The reason radio button is found by id 0, so the form numbers its options from 0; this
        // picks the first one.
        form.findViewById(R.id.rgExceptions).findViewById(0).performClick();
        form.findViewById(R.id.btnSubmit).performClick();

        waitForToast("Order DEL-0303 cancelled");
        View order = row(delivery, "DEL-0303");
        // Until a refresh, the cancelled order stays listed with status Cancel and a strike line.
        // onRefresh reloads the list and the order disappears.
        assertEquals("Cancel", text(order, R.id.txtStatus));
        assertEquals(View.VISIBLE, order.findViewById(R.id.strike).getVisibility());
        delivery.onRefresh();
        waitFor(() -> row(delivery, "DEL-0303") == null);
    }

    @Test
    public void backGoesToTheTablesOnce() {
        DeliveryMenuItemInfo delivery = open("captain");

        // After the back press exactly one activity, TablesHome, must have started; the null from
        // getNextStartedActivity proves there was no second start.
        delivery.onBackPressed();

        next(TablesHome.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(delivery.isFinishing());
    }

    @Test
    public void withoutCancelAndConfirmPermissionsOrdersStayAsTheyAre() {
        // The steward login lacks both rights. Confirm and cancel each pass their yes/no question
        // and then end in a denial toast, with no further form.
        DeliveryMenuItemInfo delivery = open("steward");

        row(delivery, "MSDEL-0304").findViewById(R.id.confirmOrder).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Permission's Denied to Confirm this Order!");

        row(delivery, "MSDEL-0304").performClick();
        child(delivery.findViewById(R.id.delivery_menu_item_summaryList), 0);
        delivery.findViewById(R.id.btnDeliveryOrder).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("You doesn't have Permission to cancel this Order!!!!");
    }
}
