/*
 * Covers the KOT screens of ShoppingCartActivity, opened directly by open with the extras the app
 * passes, on the cart, KOT or receipts tab. Actions run through view clicks, the reason dialog
 * through chooseReason and confirmation prompts through alert. Results are checked on the KOT
 * cards after they rebind, and on slips read from printed output, which waitForSlip splits per
 * slip and filters by printer name and lines. Tables K1 to K6 give the tests separate orders: one
 * with a cart, KOTs to view, edit, cancel or confirm, and one past the time limit.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.printer.EscPos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/** Jobs E1, E3-E8: send, view, edit, cancel, reprint and confirm KOTs, and check out. Tables K1-K6 are seeded for them. */
public class KotTest extends WaiterTestBase {

    @Test
    public void sendKotPrintsOnLanAndUsbPrintersEmptiesTheCartAndShowsTheKotTab() {
        login("captain", "captain123");
        // waitForSlip only reads output after this length, so earlier slips cannot match.
        int printedBefore = printed().length();
        MenuItem item = new MenuItem();
        item.setMenuid("M203");
        item.setMenuname("Dal Makhani");
        item.setCategoryId("C2");
        item.setPrice("220.00");
        item.setQuantity("2");
        item.setAddOnsprice("0.00");
        item.setSelectedOptions(new TreeMap<>());
        item.setSelectedSingleSelected(new TreeMap<>());
        Category category = new Category("C2", "Main Course");
        category.setMenuItemList(new ArrayList<>(Collections.singletonList(item)));
        Map<String, Category> categories = new HashMap<>();
        categories.put("C2", category);
        Map<String, Map<String, Category>> outlets = new HashMap<>();
        outlets.put("Spice Garden", categories);
        // The local cart is nested by table id, then outlet name, then category id. This places
        // two Dal Makhani under table K1 before the cart screen opens.
        AppController.getInstance().getLocalCart().put("K1", outlets);

        ShoppingCartActivity cart = open("K1", "5201", "DIN", 0);
        page(cart.findViewById(R.id.viewpager), R.id.order_items);
        // createKOT sits in the view of the fragment now shown, reached through pageView once the
        // items page is selected.
        pageView(cart).findViewById(R.id.createKOT).performClick();

        ShoppingCartActivity kotTab = next(ShoppingCartActivity.class);
        // Sending starts a new cart screen on tab 1 (KOTs) with the order's display id, and table
        // K1's entry leaves the local cart.
        assertEquals(1, kotTab.getIntent().getIntExtra("type", 0));
        assertEquals("DIN-0201", kotTab.getIntent().getStringExtra("displayId"));
        assertFalse(AppController.getInstance().getLocalCart().containsKey("K1"));
        View card = page(kotTab.findViewById(R.id.viewpager), R.id.order_items).getChildAt(0);
        assertEquals("Kot# 1", text(card, R.id.restName));
        // The kitchen printer is on the LAN (TCP); the table's bar printer is on USB (the print server).
        waitForSlip(printedBefore, "LAN printer", "KOT #1", "Order DIN-0201", "2 x Dal Makhani");
        waitForSlip(printedBefore, "USB printer Lounge Bar", "KOT #1", "Order DIN-0201", "2 x Dal Makhani");
        // Reaching the print server leaves the process's host name checks in place.
        SSLSession noCertificates = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> {
                    throw new SSLPeerUnverifiedException("no certificates");
                });
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("printer.example", noCertificates));
    }

    @Test
    public void aLanPrinterThatCannotBeReachedShowsThePrintFailed() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port. The socket closes at the end of the try block, so
        // nothing listens there when sendData connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // An empty payload is enough because the connection itself fails, and that failure must
        // surface as the toast.
        EscPos.sendData("127.0.0.1", closedPort, 10000, "");
        waitForToast("Failed to print!");
    }

    @Test
    public void kotTabShowsEachKotWithItsItems() {
        login("captain", "captain123");
        View card = kots(open("K2", "5202", "DIN", 1)).getChildAt(0);

        assertEquals("Kot# 1", text(card, R.id.restName));
        // On this DIN order the confirm button of a KOT card is hidden; the LA-DN order in
        // confirmingKotSendsItToTheKitchen shows it.
        assertEquals(View.GONE, card.findViewById(R.id.confirm).getVisibility());
        RecyclerView items = card.findViewById(R.id.itemsRecycleView);
        assertEquals(2, items.getAdapter().getItemCount());
        View naan = items.getChildAt(1);
        assertEquals("Butter Naan", text(naan, R.id.itemName));
        assertEquals("3", text(naan, R.id.qty));
        assertEquals("135.00", text(naan, R.id.total));
        assertEquals("Extra butter", text(naan, R.id.specialIns));
    }

    @Test
    public void aKotRowBoundAgainLeavesEditMode() {
        login("captain", "captain123");
        RecyclerView kots = kots(open("K2", "5202", "DIN", 1));
        View card = kots.getChildAt(0);
        card.findViewById(R.id.edit_info).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.save_info).getVisibility());

        // Binding the same holder again, as recycling does, must reset the card out of edit mode:
        // Save hidden and Edit shown.
        kots.getAdapter().onBindViewHolder(kots.getChildViewHolder(card), 0);

        assertEquals(View.GONE, card.findViewById(R.id.save_info).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.edit_info).getVisibility());
    }

    @Test
    public void editingKotReducesItWithAReasonAndPrintsTheCancelledPart() {
        login("captain", "captain123");
        int printedBefore = printed().length();
        RecyclerView kots = kots(open("K3", "5203", "DIN", 1));

        // Save opens the reason dialog; reason 0 is recorded as Customer Demanded, as the slip
        // checked below shows.
        reduceFirstItem(kots);
        chooseReason(0);

        waitForToast("KOT #1 updated");
        // One minus leaves the first item at 2, so it held 3, and the printed cancelled part is "1
        // x Dal Makhani". The card is read again because the update rebinds it.
        waitFor(() -> "2".equals(text(((RecyclerView) kots.getChildAt(0).findViewById(R.id.itemsRecycleView)).getChildAt(0), R.id.qty)));
        waitForSlip(printedBefore, "LAN printer", "CANCELLED KOT #1", "1 x Dal Makhani", "Reason: Customer Demanded");
    }

    @Test
    public void cancellingKotRemovesItAndPrintsItCancelled() {
        login("captain", "captain123");
        int printedBefore = printed().length();
        RecyclerView kots = kots(open("K4", "5204", "DIN", 1));

        kots.getChildAt(0).findViewById(R.id.cancel_info).performClick();
        // Reason 1 prints as "Food is not Available".
        chooseReason(1);

        // After KOT #1 is removed, one card remains, labelled "Kot# 2".
        waitFor(() -> kots.getAdapter().getItemCount() == 1 && kots.getChildAt(0) != null
                && "Kot# 2".equals(text(kots.getChildAt(0), R.id.restName)));
        waitForSlip(printedBefore, "LAN printer", "CANCELLED KOT #1", "1 x Hara Bhara Kebab", "Reason: Food is not Available");
    }

    @Test
    public void changesPastTheTimeLimitAskToConfirmAndGoThroughWhenForced() {
        login("steward", "steward123");
        RecyclerView kots = kots(open("K6", "5206", "DIN", 1));

        // The limit shown for this login is 0 min, so after the reason every change asks for
        // confirmation. Here the second card is cancelled.
        kots.getChildAt(1).findViewById(R.id.cancel_info).performClick();
        chooseReason(0);
        AlertDialog confirmCancel = alert();
        assertTrue(shadowOf(confirmCancel).getMessage().toString().endsWith("the limit is 0 min. Cancel it anyway?"));
        confirmCancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the forced cancel one KOT remains, and the update below is made on it.
        waitFor(() -> kots.getAdapter().getItemCount() == 1);

        reduceFirstItem(kots);
        chooseReason(0);
        AlertDialog confirmUpdate = alert();
        assertTrue(shadowOf(confirmUpdate).getMessage().toString().endsWith("the limit is 0 min. Update it anyway?"));
        confirmUpdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("KOT #1 updated");
        // After the forced update is saved, the first item's quantity is 1.
        waitFor(() -> "1".equals(text(((RecyclerView) kots.getChildAt(0).findViewById(R.id.itemsRecycleView)).getChildAt(0), R.id.qty)));
    }

    @Test
    public void reprintSendsTheKotToThePrinterAgain() {
        login("captain", "captain123");
        int printedBefore = printed().length();
        RecyclerView kots = kots(open("K2", "5202", "DIN", 1));

        kots.getChildAt(0).findViewById(R.id.reprintImg).performClick();

        // A reprint repeats every line, with the special instruction on its own line starting with
        // an asterisk.
        waitForSlip(printedBefore, "LAN printer", "KOT (REPRINT) #1", "2 x Dal Makhani", "3 x Butter Naan", "* Extra butter");
    }

    @Test
    public void confirmingKotSendsItToTheKitchen() {
        login("captain", "captain123");
        int printedBefore = printed().length();
        // K5 holds an LA-DN order, whose KOT cards show a confirm button.
        RecyclerView kots = kots(open("K5", "5205", "LA-DN", 1));
        View confirm = kots.getChildAt(0).findViewById(R.id.confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();

        // Confirming hides the button on the rebound card and prints a normal, non-reprint KOT #1
        // slip.
        waitFor(() -> kots.getChildAt(0) != null && kots.getChildAt(0).findViewById(R.id.confirm).getVisibility() == View.GONE);
        waitForSlip(printedBefore, "LAN printer", "KOT #1", "Order LA-DN-0205", "1 x Chicken Tikka");
    }

    @Test
    public void checkoutOpensReceiptsButNotWhileEditsAreUnsaved() {
        login("captain", "captain123");
        ShoppingCartActivity edited = open("K2", "5202", "DIN", 1);
        // reduceFirstItem presses Save, but no reason is chosen, so the reason dialog stays open
        // and the edit is still unsaved at checkout.
        reduceFirstItem(kots(edited));
        pageView(edited).findViewById(R.id.checkout).performClick();
        waitForToast("Please update kot before checkout");
        // peekNextStartedActivity leaves the started-activity queue as it is; nothing may have
        // been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A fresh screen on the same order, with no edit pending, checks out normally.
        ShoppingCartActivity cart = open("K2", "5202", "DIN", 1);
        kots(cart);
        pageView(cart).findViewById(R.id.checkout).performClick();

        ShoppingCartActivity receipts = next(ShoppingCartActivity.class);
        // Checkout starts another cart screen on the receipts tab, position 2, for order 5202.
        assertEquals(2, ((TabLayout) receipts.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("5202", receipts.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void orderNoLongerValidLeavesForTheTables() {
        login("captain", "captain123");
        // Order 5005 is treated as no longer valid: the screen finishes itself and starts the
        // tables screen.
        ShoppingCartActivity cart = open("T2", "5005", "DIN", 1);

        next(TablesHome.class);
        assertTrue(cart.isFinishing());
    }

    /** The cart screen of an order as the app opens it, on tab 0 (Cart), 1 (kot) or 2 (Receipts). */
    private static ShoppingCartActivity open(String tableId, String orderId, String orderType, int tab) {
        // tableName repeats the table id, and deliveryType and displayId are empty. The "type"
        // extra chooses the tab that opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)
                .putExtra("type", tab).putExtra("tableId", tableId).putExtra("orderId", orderId)
                .putExtra("tableName", tableId).putExtra("dineType", orderType)
                .putExtra("deliveryType", "").putExtra("displayId", "");
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tab content can be read at once.
        return Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
    }

    private static RecyclerView kots(ShoppingCartActivity cart) {
        // The KOT cards live in the list with id order_items on the pager's current page.
        return page(cart.findViewById(R.id.viewpager), R.id.order_items);
    }

    private static View pageView(ShoppingCartActivity cart) {
        ViewPager pager = cart.findViewById(R.id.viewpager);
        // ViewPagerAdapter.getItem returns the fragment for a position; its view is the page now
        // shown.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Edit on the first KOT, minus on its first item, Save. */
    private static void reduceFirstItem(RecyclerView kots) {
        kots.getChildAt(0).findViewById(R.id.edit_info).performClick();
        waitFor(() -> true);
        ((RecyclerView) kots.getChildAt(0).findViewById(R.id.itemsRecycleView)).getChildAt(0).findViewById(R.id.minus).performClick();
        waitFor(() -> true);
        kots.getChildAt(0).findViewById(R.id.save_info).performClick();
    }

    /** Picks a reason in the reason dialog and presses OK. */
    private static void chooseReason(int reason) {
        AlertDialog dialog = alert();
        // Selects the list row at the index. In these tests 0 prints as "Customer Demanded" and 1
        // as "Food is not Available".
        shadowOf(dialog.getListView()).performItemClick(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the dialog is dismissed keeps the next alert() call from returning this
        // same dialog.
        waitFor(() -> !dialog.isShowing());
    }

    /** The alert dialog showing now, once there is one (progress dialogs may show after it). */
    private static AlertDialog alert() {
        waitFor(() -> showingAlert() != null);
        return showingAlert();
    }

    private static AlertDialog showingAlert() {
        // getShownDialogs also keeps dialogs shown earlier, so only those still showing count. The
        // first one found in shown order is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits until a slip printed since the given file length on the named printer holds every line. */
    private static void waitForSlip(int printedBefore, String printer, String... lines) {
        // The regex splits the new output just before each line that starts with a run of '='
        // followed by a space. The lookahead keeps that header line in its own piece, so each
        // piece is one slip, and a match needs the printer name and every line in the same slip.
        waitFor(() -> Arrays.stream(printed().substring(printedBefore).split("(?m)^(?===== )"))
                .anyMatch(slip -> slip.contains(printer) && Arrays.stream(lines).allMatch(slip::contains)));
    }
}
