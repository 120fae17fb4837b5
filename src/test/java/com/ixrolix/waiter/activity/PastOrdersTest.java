/*
 * Tests the past orders screen reached from the home screen's myOrders button. Its helpers are
 * used in order: pastOrders logs in and waits through listed for the first list; show switches a
 * state or the mine/all filter and waits for the new reply; row finds an order by its display id.
 * On top of these, tests filter by state, open an order's KOT and receipt tabs, reprint and settle
 * receipts, re-open an order in the cart, cancel with a reason, check the cancel permission and
 * close self deliveries. Print checks compare only the printed() text added after a recorded
 * length, so earlier output cannot match.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.util.ShowProgress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Jobs H1-H5: past orders by state, an order's KOTs and receipts, re-open, cancel, close a self delivery. */
public class PastOrdersTest extends WaiterTestBase {

    /** Logs in and opens past orders from the FAB, on the "Current" orders of the user. */
    static PastOrdersActivity pastOrders(String user) {
        // The password is the user name followed by "123", so "captain" logs in with "captain123".
        TablesHome home = login(user, user + "123");
        home.findViewById(R.id.myOrders).performClick();
        return listed(next(PastOrdersActivity.class));
    }

    /** The screen once its first list has come. */
    static PastOrdersActivity listed(PastOrdersActivity past) {
        // Rows cannot be looked up until the first reply has set an adapter on the list.
        waitFor(() -> ((RecyclerView) past.findViewById(R.id.order_items)).getAdapter() != null);
        return past;
    }

    /** Clicks a state radio or the mine/all button and waits for the list that comes back. */
    static void show(PastOrdersActivity past, int control) {
        RecyclerView list = past.findViewById(R.id.order_items);
        // The old adapter is kept so the wait can tell a fresh reply, which comes with a different
        // adapter instance, from the list left by the last filter.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Toasts are cleared first so that an earlier "No data found" cannot end the wait at once.
        // When nothing matches, the toast is what ends it, since the adapter may stay the same.
        ShadowToast.reset();
        past.findViewById(control).performClick();
        waitFor(() -> list.getAdapter() != before || "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row of the order with the given display id, scrolled into view; null when not listed. */
    static View row(PastOrdersActivity past, String orderId) {
        RecyclerView list = past.findViewById(R.id.order_items);
        // The loop runs over the adapter's item count rather than the visible children, and child
        // fetches each position. A null row is skipped, and the first row whose display id matches
        // is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = child(list, i);
            // contentEquals compares the CharSequence from text without converting it to a String
            // first.
            if (row != null && orderId.contentEquals(text(row, R.id.orderId))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsOrdersByStateMineOrAll() {
        PastOrdersActivity past = pastOrders("captain");
        View running = row(past, "TAW-0902");
        // The table name of a takeaway keeps its trailing space.
        assertEquals("TakeAway ", text(running, R.id.tableName).toString());
        assertEquals("Status: Ordering", text(running, R.id.status).toString());
        assertEquals(View.VISIBLE, running.findViewById(R.id.openOrdering).getVisibility());

        // TAW-0001 is absent from the cancelled orders of the captain's own list and shows only
        // once all orders are listed.
        show(past, R.id.cancel);
        assertNull(row(past, "TAW-0001"));
        show(past, R.id.allOrders);
        assertEquals("Customer left", text(row(past, "TAW-0001"), R.id.reasonText).toString());
        assertEquals(View.VISIBLE, past.findViewById(R.id.ordes).getVisibility());
        // Two quick taps: each tap's progress indicator goes away.
        row(past, "TAW-0001").findViewById(R.id.openView).performClick();
        // The first tap's dialog is kept so the test can check it after the second tap.
        Dialog first = ShadowDialog.getLatestDialog();
        row(past, "TAW-0001").findViewById(R.id.openView).performClick();
        // Idling the main looper for a second runs the tasks it has queued, including the delay
        // before a dialog goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap's dialog must not be left showing once the second tap has opened its own.
        assertFalse(first.isShowing());

        show(past, R.id.closed);
        View closed = row(past, "DIN-0001");
        // A closed order shows how it was settled and hides its cancel button.
        assertEquals("Settled In: Cash", text(closed, R.id.settleIn).toString());
        assertEquals(View.GONE, closed.findViewById(R.id.cancelOrder).getVisibility());
    }

    @Test
    public void viewShowsKotsAndReceiptsAndReprintsAReceipt() {
        PastOrdersActivity past = pastOrders("captain");
        show(past, R.id.closed);
        row(past, "DIN-0001").findViewById(R.id.openView).performClick();
        PastOrdersViewActivity view = next(PastOrdersViewActivity.class);
        // The title joins the display id with the table name in brackets, e.g. "DIN-0001 (T2)".
        assertEquals("DIN-0001 (T2)", text(view.findViewById(R.id.toolbar), R.id.toolbar_title).toString());

        ViewPager pager = view.findViewById(R.id.viewpager);
        // page gives the list on the pager's current page, here the KOTs, where restName holds the
        // KOT number "1".
        RecyclerView kots = page(pager, R.id.order_items);
        assertEquals("1", text(kots.getChildAt(0), R.id.restName).toString());
        assertEquals("Dal Makhani", text(kots.getChildAt(0), R.id.itemName).toString());

        ((TabLayout) view.findViewById(R.id.tabs)).getTabAt(1).select();
        // After tab 1 is selected, the same lookup gives the receipts list.
        View receipt = page(pager, R.id.order_items).getChildAt(0);
        // Stripping the "Receipt# " label leaves the bare number, which the printed slip must
        // contain.
        String number = text(receipt, R.id.restName).toString().replace("Receipt# ", "");
        // The receipt of a closed order has its settle button hidden.
        assertEquals(View.GONE, receipt.findViewById(R.id.settle).getVisibility());
        // The printed length is taken before the click so only this reprint's output is checked.
        int printedBefore = printed().length();
        receipt.findViewById(R.id.print).performClick();
        waitForToast("Printed Successfully");
        String slip = printed().substring(printedBefore);
        assertTrue(slip.contains("USB printer Counter") && slip.contains(number));
    }

    @Test
    public void leavingBeforeTheReprintReplyComes() {
        PastOrdersActivity past = pastOrders("captain");
        show(past, R.id.closed);
        row(past, "DIN-0001").findViewById(R.id.openView).performClick();
        // A second controller is built from the Intent that was started, so the test can drive
        // this screen's lifecycle itself; setup runs it through to resumed.
        ActivityController<PastOrdersViewActivity> view = Robolectric.buildActivity(PastOrdersViewActivity.class,
                started(PastOrdersViewActivity.class)).setup();
        ViewPager pager = view.get().findViewById(R.id.viewpager);
        // The KOT page is looked up first so the pager is laid out before switching to the
        // receipts tab.
        page(pager, R.id.order_items);
        ((TabLayout) view.get().findViewById(R.id.tabs)).getTabAt(1).select();
        page(pager, R.id.order_items).getChildAt(0).findViewById(R.id.print).performClick();

        // The screen is torn down while the reprint reply is still to come.
        view.pause().stop().destroy();
        // The shared progress indicator must end up with no dialog even though its screen was
        // destroyed.
        waitFor(() -> ShowProgress.getInstance().mDialog == null);
    }

    @Test
    public void aCancelSlipForTwoUsbPrintersReachesBoth() throws Exception {
        PastOrdersActivity past = pastOrders("captain");
        // printdata carries the slip text as Base64 of its UTF-8 bytes.
        String printdata = Base64.getEncoder().encodeToString("CANCELLED KOT #77".getBytes(StandardCharsets.UTF_8));
        // printerUrl is the /print path resolved against the server address in the waiter.server
        // system property. The reply lists two USB KOT printers with empty ports and no receipt
        // printers.
        JSONObject reply = new JSONObject().put("printerUrl", URI.create(System.getProperty("waiter.server")).resolve("/print").toString())
                .put("cancelKot", new JSONArray().put(new JSONObject().put("kotId", "K77").put("kotNumber", "77")
                        .put("printdata", printdata).put("receiptPrinters", new JSONArray()).put("kotPrinters", new JSONArray()
                                .put(new JSONObject().put("name", "Counter").put("connType", "USB").put("port", ""))
                                .put(new JSONObject().put("name", "Lounge Bar").put("connType", "USB").put("port", "")))));
        int printedBefore = printed().length();

        // The cancel printing is called directly with the built reply, with no cancel request
        // made.
        past.printFunctionOnCancel(reply);

        // The test waits for output naming the Lounge Bar printer, then checks that the Counter
        // printer's output is there too.
        waitFor(() -> printed().substring(printedBefore).contains("USB printer Lounge Bar"));
        assertTrue(printed().substring(printedBefore).contains("USB printer Counter"));
    }

    @Test
    public void settlesAHeldReceipt() {
        PastOrdersActivity past = pastOrders("captain");
        // The held receipt belongs to an order listed under the pending state.
        show(past, R.id.pending);
        row(past, "TAW-0903").findViewById(R.id.openView).performClick();
        PastOrdersViewActivity view = next(PastOrdersViewActivity.class);
        ((TabLayout) view.findViewById(R.id.tabs)).getTabAt(1).select();
        View receipt = page(view.findViewById(R.id.viewpager), R.id.order_items).getChildAt(0);

        receipt.findViewById(R.id.settle).performClick();
        Dialog settle = dialog();
        // The settle dialog comes filled with the order's customer number.
        assertEquals("9800000004", ((TextView) settle.findViewById(R.id.customerNumber)).getText().toString());
        settle.findViewById(R.id.rbtnCash).performClick();
        // This button submits the settlement once the cash radio is chosen.
        settle.findViewById(R.id.btnCloseTable_dine).performClick();

        waitFor(() -> !settle.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("settled by Cash; order TAW-0903 is Closed"));
        // The same receipt row hides its settle button once the order is settled.
        assertEquals(View.GONE, receipt.findViewById(R.id.settle).getVisibility());
    }

    @Test
    public void reopensARunningOrderInTheCart() {
        PastOrdersActivity past = pastOrders("captain");
        // Only running orders show the openOrdering button, as the first test checks for TAW-0902.
        row(past, "TAW-0902").findViewById(R.id.openOrdering).performClick();

        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        // The cart gets the internal order id "5102", not the display id TAW-0902, and "TAW" as
        // its table name.
        assertEquals("5102", cart.getIntent().getStringExtra("orderId"));
        assertEquals("TAW", cart.getIntent().getStringExtra("tableName"));
        assertTrue(past.isFinishing());
    }

    @Test
    public void cancelsAnOrderWithAReasonAndNotes() {
        PastOrdersActivity past = pastOrders("captain");
        row(past, "TAW-0901").findViewById(R.id.cancelOrder).performClick();
        Dialog form = dialog();
        // The reason radios are children of the first child of rgExceptions. Index 3 is the
        // "Others" option, as the reason text checked at the end shows.
        ViewGroup reasons = (ViewGroup) ((ViewGroup) form.findViewById(R.id.rgExceptions)).getChildAt(0);
        // Submitting with no reason chosen is refused with a toast and keeps the form open.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select one of the above options", ShadowToast.getTextOfLatestToast());
        reasons.getChildAt(3).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        // The "Others" option also needs notes before the form is accepted.
        assertEquals("Please provide notes when you select others option!", ShadowToast.getTextOfLatestToast());
        type(form.findViewById(R.id.cancelReason), "Paid elsewhere");
        form.findViewById(R.id.btnSubmit).performClick();

        // After a cancel, a new past orders screen is started and its first list awaited.
        PastOrdersActivity again = listed(next(PastOrdersActivity.class));
        // The cancelled order has left the current list and shows under the cancelled state, with
        // its reason as the option label then the notes.
        assertNull(row(again, "TAW-0901"));
        show(again, R.id.cancel);
        assertEquals("Others: Paid elsewhere", text(row(again, "TAW-0901"), R.id.reasonText).toString());
    }

    @Test
    public void cancelNeedsThePermissionOfTheOrderType() {
        // The steward logs in with "steward123".
        PastOrdersActivity past = pastOrders("steward");
        // All orders must be listed for the steward to see the captain's takeaway TAW-0902.
        show(past, R.id.allOrders);
        row(past, "TAW-0902").findViewById(R.id.cancelOrder).performClick();
        // The tap is refused with this toast and no cancel form opens.
        assertEquals("You are not permitted to perform this operation!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesASelfDeliveredOrderAndAMicrositeOneConfirmedAsSelf() {
        // The delivery screen and its row lookup come from DeliveryOrdersTest.
        DeliveryMenuItemInfo delivery = DeliveryOrdersTest.open("captain");
        DeliveryOrdersTest.row(delivery, "MSDEL-0305").findViewById(R.id.confirmOrder).performClick();
        // Confirming the microsite order first asks for a yes, then for the delivery mode.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog mode = dialog();
        mode.findViewById(R.id.rbSelf).performClick();
        mode.findViewById(R.id.btnDone).performClick();
        // The row's status changes to "Placed" only after the confirmation has been handled.
        waitFor(() -> text(DeliveryOrdersTest.row(delivery, "MSDEL-0305"), R.id.txtStatus).equals("Placed"));
        delivery.onBackPressed();
        // Back from the delivery screen returns to the home screen, and its myOrders button
        // reopens past orders.
        next(TablesHome.class).findViewById(R.id.myOrders).performClick();
        PastOrdersActivity past = listed(next(PastOrdersActivity.class));

        show(past, R.id.pending);
        show(past, R.id.allOrders);
        // A delivery row's table name gives the order's kind with its delivery mode in brackets,
        // e.g. "Delivery [Self]".
        assertEquals("Delivery [Self]", text(row(past, "DEL-0901"), R.id.tableName).toString());
        View microsite = row(past, "MSDEL-0305");
        assertEquals("Microsite [Self]", text(microsite, R.id.tableName).toString());
        // Closing a self delivery starts the past orders screen again, so the result is read on
        // the new screen.
        microsite.findViewById(R.id.closeSelf).performClick();

        PastOrdersActivity again = listed(next(PastOrdersActivity.class));
        show(again, R.id.closed);
        show(again, R.id.allOrders);
        // The microsite order now shows as Closed among all users' closed orders.
        assertEquals("Status: Closed", text(row(again, "MSDEL-0305"), R.id.status).toString());
    }
}
