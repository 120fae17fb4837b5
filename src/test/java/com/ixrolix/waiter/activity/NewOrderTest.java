/*
 * Checks two ways the "captain" user starts a new order: a takeaway from the home screen's
 * navigation drawer, and a self delivery from the delivery button on the notifications screen.
 * Each test drives the screens through the base-class helpers, then reads the Intent that started
 * MenuItemsHomeActivity for the order type and ids, and checks that the screen it came from is
 * finishing.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;

import org.junit.Test;

/** Jobs C1, C2: takeaway and delivery orders, from the drawer and from the menu button. */
public class NewOrderTest extends WaiterTestBase {

    @Test
    public void takeawayFromTheDrawerOpensTheMenuForTheNewOrder() {
        TablesHome home = login("captain", "captain123");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.takeAway, 0);
        // The drawer item first shows a dialog, and the menu screen is started only after its
        // positive button is pressed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent menu = started(MenuItemsHomeActivity.class);
        assertEquals("TAW", menu.getStringExtra("tableId"));
        assertEquals("TAW", menu.getStringExtra("orderType"));
        // Only the form of the ids is fixed here: the order id must be digits only, and the
        // display id must start with the order type and a dash.
        assertTrue(menu.getStringExtra("orderId").matches("\\d+"));
        assertTrue(menu.getStringExtra("displayId").startsWith("TAW-"));
        assertTrue(home.isFinishing());
    }

    /** From any other screen the menu button's delivery goes through BaseActivity. */
    @Test
    public void selfDeliveryFromTheMenuButtonNeedsAModeAndOpensTheMenu() {
        login("captain", "captain123").findViewById(R.id.notifications).performClick();
        AlertActivity alerts = next(AlertActivity.class);
        alerts.findViewById(R.id.delivery).performClick();
        Dialog modes = dialog();
        // Done with no mode chosen must leave the dialog up and show a toast. Only after the self
        // radio is picked does Done close the dialog and start the menu.
        modes.findViewById(R.id.btnDone).performClick();
        waitForToast("Please Select one of the Modes!!");
        modes.findViewById(R.id.self_rb).performClick();
        modes.findViewById(R.id.btnDone).performClick();
        assertFalse(modes.isShowing());

        Intent menu = started(MenuItemsHomeActivity.class);
        assertEquals("DEL", menu.getStringExtra("orderType"));
        // "Self" is the delivery type carried over from the self_rb radio picked in the mode
        // dialog.
        assertEquals("Self", menu.getStringExtra("deliveryType"));
        assertTrue(menu.getStringExtra("displayId").startsWith("DEL-"));
        assertTrue(alerts.isFinishing());
    }
}
