/*
 * Drives the cart activity, opened directly on a fixed order and table, through its receipt cards.
 * Each test builds the cart with cart(), reads the card list through cards(), and acts on the
 * first card through cardAction(), which returns the dialog the click opened. Bill changes arrive
 * asynchronously. Tests therefore capture the adapter before acting, and waitForNewCards() holds
 * until a different adapter with laid-out rows has replaced it. Assertions read totals and tax
 * rows as text and check the latest toast, so the order of captures, clicks and waits matters.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.model.Customer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Jobs F1-F6: an order's receipts, print, discount, promo code, delivery charges, settle. */
public class ReceiptsTest extends WaiterTestBase {

    /** Logs in and opens the cart on its Receipts tab, as the KOT tab's checkout does. */
    static ShoppingCartActivity cart(String user, String orderId, String tableId, String tableName, String orderType,
                                     String deliveryType) {
        // Every account here logs in with its name followed by 123, so only accounts set up that
        // way can be passed.
        login(user, user + "123");
        // The extras name the order, the table and the order's dine and delivery types. The
        // delivery type is empty for dine-in and takeaway orders and "Self" for the delivery tests
        // below; displayId is left empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)
                .putExtra("type", 2).putExtra("tableId", tableId).putExtra("orderId", orderId)
                .putExtra("tableName", tableName).putExtra("dineType", orderType)
                .putExtra("deliveryType", deliveryType).putExtra("displayId", "");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the caller looks them up.
        return Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
    }

    /** The receipt cards, once they have come. */
    static RecyclerView cards(ShoppingCartActivity cart) {
        // The cards sit on a page of the cart's view pager, not directly in the activity layout.
        return page(cart.findViewById(R.id.viewpager), R.id.order_items);
    }

    /** The order total under the cards. */
    static String total(RecyclerView cards) {
        // The total is read from the second child of the list's parent, so this breaks if that
        // layout reorders its children.
        return text(((ViewGroup) cards.getParent()).getChildAt(1), R.id.total);
    }

    /** Each tax row of the first card as "name value". */
    static String taxes(RecyclerView cards) {
        // Only the first card's tax list is read, so other receipts' taxes go unchecked; a card
        // with no tax rows gives an empty string.
        RecyclerView taxes = cards.getChildAt(0).findViewById(R.id.billing);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < taxes.getChildCount(); i++) {
            // Each row ends with a semicolon, so two taxes read as "CGST 2.5% 4.50;SGST 2.5%
            // 4.50;" and expected strings must include the trailing separator.
            rows.append(text(taxes.getChildAt(i), R.id.key)).append(' ').append(text(taxes.getChildAt(i), R.id.value)).append(';');
        }
        return rows.toString();
    }

    /**
     * Sets the button checked directly rather than clicking it; the cast fails if the id is not a
     * RadioButton.
     */
    static void check(Dialog dialog, int radioButton) {
        ((RadioButton) dialog.findViewById(radioButton)).setChecked(true);
    }

    /** Clicks an action of the first receipt card and returns the dialog it opens. */
    static Dialog cardAction(RecyclerView cards, int action) {
        // Only the first card is used, so every action here applies to the first receipt.
        cards.getChildAt(0).findViewById(action).performClick();
        // This is the dialog the click opened only if the click shows it straight away.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the cards are shown again from a reply newer than the shown ones. */
    static void waitForNewCards(RecyclerView cards, RecyclerView.Adapter<?> shown) {
        // Comparing adapters by identity tells a refreshed list from the old one. The caller must
        // capture the adapter before clicking, or the condition may already hold or never hold.
        waitFor(() -> cards.getAdapter() != shown && cards.getChildCount() > 0);
    }

    /** Waits for a toast that contains the text. */
    static void waitForToastWith(String text) {
        // The null check comes first because no toast may have been shown yet; contains() lets the
        // expected text sit inside a longer message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().toString().contains(text));
    }

    /** Types a customer's number in the settle dialog, picks the customer the search offers and waits for the addresses. */
    static ListView pickCustomer(Dialog settle, String phone) {
        AutoCompleteTextView number = settle.findViewById(R.id.customerNumber);
        type(number, phone);
        // The earlier look-up's suggestions may show until this number's come.
        waitFor(() -> number.getAdapter() != null && number.getAdapter().getCount() > 0
                && phone.equals(((Customer) number.getAdapter().getItem(0)).getMobileNumber()));
        // The first suggestion's view is built and clicked directly, so the popup need not be
        // showing; the wait above ensures item 0 is this number's customer.
        number.getAdapter().getView(0, null, null).performClick();
        ListView addresses = settle.findViewById(R.id.listviewAddress);
        // Picking the customer starts an address look-up, and the list stays empty until its reply
        // lays out rows.
        waitFor(() -> addresses.getChildCount() > 0);
        return addresses;
    }

    @Test
    public void customerSuggestionsNarrowAndWidenAgainAsTheNumberChanges() {
        // A delivery order is used only to reach a settle dialog with the customer-number search.
        Dialog settle = cardAction(cards(cart("captain", "5909", "DEL", "DEL", "DEL", "Self")), R.id.settle);
        AutoCompleteTextView number = settle.findViewById(R.id.customerNumber);
        // An eight-digit prefix matches several customers, so the wait needs more than one
        // suggestion before the count is taken as the full set.
        type(number, "97000000");
        waitFor(() -> number.getAdapter() != null && number.getAdapter().getCount() > 1);
        int all = number.getAdapter().getCount();
        // Filtering the adapter directly narrows and widens the list without retyping the field.
        Filter filter = ((Filterable) number.getAdapter()).getFilter();

        // A full ten-digit number leaves a single suggestion.
        filter.filter("9700000001");
        waitFor(() -> number.getAdapter().getCount() == 1);
        // A nine-digit prefix must show as many suggestions as the eight-digit one did, so the
        // filter widens again from its narrowed result.
        filter.filter("970000000");
        waitFor(() -> number.getAdapter().getCount() == all);
    }

    @Test
    public void showsOneCardPerOutletReceiptWithItsItemsAndTaxesAndTheOrderTotal() {
        // An empty delivery type goes with the dine-in order type here.
        RecyclerView cards = cards(cart("court", "5912", "FC9", "Court 9", "DIN", ""));

        // getItemCount counts every receipt, while getChildAt below sees only laid-out rows.
        assertEquals(2, cards.getAdapter().getItemCount());
        View noodles = cards.getChildAt(0);
        assertTrue(text(noodles, R.id.restName).startsWith("Receipt# "));
        View item = ((RecyclerView) noodles.findViewById(R.id.itemsRecycleView)).getChildAt(0);
        // Name, price, quantity and options are joined with spaces, so one assertion covers all
        // four fields of the item row.
        assertEquals("Hakka Noodles 180.00 1 Wok Express", text(item, R.id.itemName) + " " + text(item, R.id.total)
                + " " + text(item, R.id.qty) + " " + text(item, R.id.optionsString));
        // Each tax is 2.5% of the noodles' 180.00, giving 4.50. These are the first card's taxes,
        // while the total below is the whole order's, across both receipts.
        assertEquals("CGST 2.5% 4.50;SGST 2.5% 4.50;", taxes(cards));
        assertEquals("283.50", total(cards));
    }

    @Test
    public void printSendsTheReceiptToTheReceiptPrinters() {
        // The receipt printers write to a file named by a system property; only bytes appended
        // after its current length count as this test's output.
        Path printer = Path.of(System.getProperty("waiter.printer.file"));
        long before = printer.toFile().length();
        RecyclerView cards = cards(cart("captain", "5902", "P2", "P2", "DIN", ""));

        cards.getChildAt(0).findViewById(R.id.print).performClick();

        waitForToast("Printed Successfully");
        waitFor(() -> {
            try {
                // Reading the file again on each poll lets the wait pass once both printers have
                // written. Cutting at the old length skips anything printed earlier.
                String printed = Files.readString(printer).substring((int) before);
                return printed.contains("LAN printer") && printed.contains("USB printer Counter")
                        && printed.contains("Order DIN-0952") && printed.contains("2 x Dal Makhani");
            } catch (IOException e) {
                // A read failure becomes an assertion error, since the lambda cannot throw a
                // checked exception.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void percentDiscountChangesTheBillAndOverHundredPercentIsRefused() {
        RecyclerView cards = cards(cart("captain", "5903", "P3", "P3", "DIN", ""));
        // Worked: 310.00 of items plus 2.5% CGST and 2.5% SGST (7.75 each) gives 325.50.
        assertEquals("325.50", total(cards));
        Dialog discount = cardAction(cards, R.id.provideDiscount);

        // 150 percent is refused at once, so the toast can be read without waiting.
        type(discount.findViewById(R.id.discountValue), "150");
        discount.findViewById(R.id.applyDiscount).performClick();
        assertEquals("Please enter valid discount!", ShadowToast.getTextOfLatestToast());

        type(discount.findViewById(R.id.discountValue), "20");
        // The adapter is captured before the click so waitForNewCards can tell the discounted
        // cards from these.
        RecyclerView.Adapter<?> shown = cards.getAdapter();
        discount.findViewById(R.id.applyDiscount).performClick();
        waitForNewCards(cards, shown);
        // 20% off 310.00 leaves 248.00. Each 2.5% tax is then 6.20, and 248.00 + 12.40 = 260.40,
        // so taxes are worked out after the discount.
        assertEquals("CGST 2.5% 6.20;SGST 2.5% 6.20;", taxes(cards));
        assertEquals("260.40", total(cards));
    }

    @Test
    public void promoCodeLowersTheBillUntilItIsRemoved() {
        RecyclerView cards = cards(cart("captain", "5904", "P4", "P4", "DIN", ""));
        Dialog discount = cardAction(cards, R.id.provideDiscount);
        // The same value field takes a code once the promo-code button is checked; the code is
        // typed in lower case and the toast shows it in upper case.
        check(discount, R.id.rbtnPromoCode);
        type(discount.findViewById(R.id.discountValue), "welcome10");
        RecyclerView.Adapter<?> shown = cards.getAdapter();
        discount.findViewById(R.id.applyDiscount).performClick();
        waitForNewCards(cards, shown);
        assertEquals("Promo code WELCOME10 applied", ShadowToast.getTextOfLatestToast());
        // WELCOME10 takes 10% off 440.00, leaving 396.00; 2.5% of that is 9.90, and 396.00 + 19.80
        // = 415.80.
        assertEquals("CGST 2.5% 9.90;SGST 2.5% 9.90;", taxes(cards));
        assertEquals("415.80", total(cards));

        // With a code applied, the discount dialog shows that code and labels the apply button
        // Remove, so the same button takes the code off.
        Dialog remove = cardAction(cards, R.id.provideDiscount);
        assertEquals("WELCOME10 Remove", text(remove, R.id.discountValue) + " " + text(remove, R.id.applyDiscount));
        RecyclerView.Adapter<?> promoted = cards.getAdapter();
        remove.findViewById(R.id.applyDiscount).performClick();
        waitForNewCards(cards, promoted);
        assertEquals("PromoCode removed successfully!", ShadowToast.getTextOfLatestToast());
        // Without the code the bill is again 440.00 plus 22.00 of tax, 462.00.
        assertEquals("462.00", total(cards));
    }

    @Test
    public void deliveryChargesAreAddedToADeliveryBill() {
        RecyclerView cards = cards(cart("captain", "5907", "DEL", "DEL", "DEL", "Self"));
        assertEquals("367.50", total(cards));
        Dialog charges = cardAction(cards, R.id.provideDeliveryCharges);
        type(charges.findViewById(R.id.discountValue), "40");
        RecyclerView.Adapter<?> shown = cards.getAdapter();
        charges.findViewById(R.id.applyDiscount).performClick();
        waitForNewCards(cards, shown);
        // The 40 delivery charge is added to 367.50 with no tax on it, giving 407.50.
        assertEquals("407.50", total(cards));
    }

    @Test
    public void settlingTheLastReceiptByCardThroughAVendorClosesTheTable() {
        RecyclerView cards = cards(cart("captain", "5905", "P5", "P5", "DIN", ""));
        Dialog settle = cardAction(cards, R.id.settle);
        // Paying by credit card brings the vendor spinner into use.
        check(settle, R.id.rbtnCreditCard);
        // The spinner reports its first selection on layout; the vendor is taken from the next one.
        waitFor(() -> true);
        ((Spinner) settle.findViewById(R.id.otherSpinner)).setSelection(1);
        // Letting pending layout run delivers the selection of item 1 before the close button is
        // clicked.
        waitFor(() -> true);
        settle.findViewById(R.id.btnCloseTable_dine).performClick();

        // The toast names payment mode, vendor, order number and status. This is the order's last
        // receipt, so the order closes and the app returns to the tables.
        waitForToastWith("settled by Credit Card via Paytm; order DIN-0955 is Closed");
        next(TablesHome.class);
    }

    @Test
    public void takeawaySettlesOnlyWithATenDigitPhone() {
        RecyclerView cards = cards(cart("captain", "5906", "TAW", "TAW", "TAW", ""));
        Dialog settle = cardAction(cards, R.id.settle);
        check(settle, R.id.rbtnCash);
        // Five digits are refused at once with a toast; only a ten-digit number lets the takeaway
        // settle.
        type(settle.findViewById(R.id.customerNumber), "98765");
        settle.findViewById(R.id.btnCloseTable_dine).performClick();
        assertEquals("Please provide mobile number!!", ShadowToast.getTextOfLatestToast());

        type(settle.findViewById(R.id.customerNumber), "9700000005");
        settle.findViewById(R.id.btnCloseTable_dine).performClick();
        waitForToastWith("settled by Cash; order TAW-0956 is Closed");
        next(TablesHome.class);
    }

    @Test
    public void selfDeliverySettlesOnlyWithAPickedAddress() {
        RecyclerView cards = cards(cart("captain", "5908", "DEL", "DEL", "DEL", "Self"));
        Dialog settle = cardAction(cards, R.id.settle);
        assertEquals(View.GONE, settle.findViewById(R.id.rbtnHold).getVisibility());
        check(settle, R.id.rbtnCash);
        // Delivery orders settle through settleDelivery rather than the dine-in close button, and
        // with no customer or address this is refused.
        settle.findViewById(R.id.settleDelivery).performClick();
        assertEquals("Please provide mobile number, also select the address from the list!!", ShadowToast.getTextOfLatestToast());

        ListView addresses = pickCustomer(settle, "9700000001");
        // Picks the customer's second address; performItemClick takes the row view, its position
        // and an id.
        addresses.performItemClick(addresses.getChildAt(1), 1, 0);
        settle.findViewById(R.id.settleDelivery).performClick();
        // A settled delivery order becomes Order Placed rather than Closed, yet the app still
        // returns to the tables.
        waitForToastWith("settled by Cash; order DEL-0958 is Order Placed");
        next(TablesHome.class);
    }
}
