package com.ixrolix.waiter.activity;

import static com.ixrolix.waiter.activity.MenuTest.add;
import static com.ixrolix.waiter.activity.MenuTest.menu;
import static com.ixrolix.waiter.activity.MenuTest.row;
import static com.ixrolix.waiter.activity.MenuTest.switchOutlet;
import static com.ixrolix.waiter.activity.MenuTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs D9-D11: open the cart, change and remove its lines, load an LA-DN order's unbilled items.
 * Orders 6701 (M1), 6702 (M2, LA-DN, emptied here), 6703 (M3, LA-DN, sent as a KOT here) and 6704
 * (Court 3, two outlets) are seeded for them; 5001 (T3, LA-DN) is only read.
 */
@Config(qualifiers = "h1600dp")
public class CartTest extends WaiterTestBase {

    @Test
    public void cartBadgeOpensTheCartWithTheAddedLines() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        RecyclerView mains = tab(menu, 1);
        add(mains, "Dal Makhani");
        // Adding the dish twice gives one line with quantity 2, not two lines.
        add(mains, "Dal Makhani");

        ((View) menu.findViewById(R.id.cart_badge).getParent()).performClick();

        // Clicking the badge's parent makes the app start the cart, which opens on a Spice Garden
        // outlet row holding the line. The total of 440.00 covers both portions, and no options
        // were chosen.
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        assertEquals("Table Name : M1", text(cart, R.id.toolbar_title));
        View outlet = row(lines(cart), R.id.restName, "Spice Garden");
        View dal = row(outlet.findViewById(R.id.itemsRecycleView), R.id.itemName, "Dal Makhani");
        assertEquals("2", text(dal, R.id.qty));
        assertEquals("440.00", text(dal, R.id.total));
        assertEquals("Options: Not Available", text(dal, R.id.optionsString));
    }

    @Test
    public void plusAndMinusChangeLinesAndTheEmptiedCartShowsEmpty() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        RecyclerView mains = tab(menu, 1);
        add(mains, "Dal Makhani");
        add(mains, "Butter Naan");
        // The cart screen is built directly here rather than reached through the badge.
        RecyclerView items = items(open("M1", "6701", "DIN"), "Spice Garden");

        // Plus takes Butter Naan from 1 to 2, so its total becomes 90.00 once the adapter updates.
        click(items, "Butter Naan", R.id.plus);
        waitFor(() -> "90.00".equals(text(row(items, R.id.itemName, "Butter Naan"), R.id.total)));
        // Minus on a line of quantity 1 removes it: Dal Makhani goes, leaving one line.
        click(items, "Dal Makhani", R.id.minus);
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        // Two minuses take Butter Naan from 2 to 1 to 0, which empties the cart. The app then
        // starts the cart screen again, showing its empty text, and the table's key is gone from
        // the local cart.
        click(items, "Butter Naan", R.id.minus);
        click(items, "Butter Naan", R.id.minus);

        ShoppingCartActivity emptied = next(ShoppingCartActivity.class);
        View cartPage = page(emptied);
        waitFor(() -> cartPage.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertFalse(AppController.getInstance().getLocalCart().containsKey("M1"));
    }

    @Test
    public void emptyingACartOfUnbilledItemsClearsThemOnTheServer() {
        login("captain", "captain123");
        RecyclerView items = items(open("M2", "6702", "LA-DN"), "Spice Garden");
        assertEquals("Options: Mixed", text(row(items, R.id.itemName, "Fresh Lime Soda"), R.id.optionsString));

        click(items, "Fresh Lime Soda", R.id.minus);
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        // This minus is clicked without click's idle, so the check below sees the state before the
        // server's reply is delivered on the main looper.
        row(items, R.id.itemName, "Dal Makhani").findViewById(R.id.minus).performClick();
        // The screen opens again only once the server has answered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Only after the reply, shown as the Cart cleared toast, does the cart screen start again,
        // empty.
        waitForToast("Cart cleared");
        View cartPage = page(next(ShoppingCartActivity.class));
        waitFor(() -> cartPage.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cartOfAnLaDnOrderShowsItsUnbilledItems() {
        login("captain", "captain123");
        // An LA-DN order's cart is filled from the server's unbilled items, with options, add-on
        // price, quantity and special instructions as stored there.
        RecyclerView items = items(open("T3", "5001", "LA-DN"), "Spice Garden");

        View paneer = row(items, R.id.itemName, "Paneer Tikka");
        assertEquals("Options: Full, Medium, Cheese Dip x1", text(paneer, R.id.optionsString));
        assertEquals("30.00", text(paneer, R.id.addOnsPrice));
        View chai = row(items, R.id.itemName, "Masala Chai");
        assertEquals("2", text(chai, R.id.qty));
        assertEquals("Less sugar", text(chai, R.id.specialIns));
    }

    @Test
    public void unbilledItemsSentAsKotKeepTheirSpicyAndCookingChoices() {
        login("captain", "captain123");
        ShoppingCartActivity cart = open("M3", "6703", "LA-DN");
        items(cart, "Spice Garden");

        // Sending the KOT makes the app start the cart screen again. The first outlet row of its
        // current tab lists the sent lines, with their spicy and cooking choices in the options
        // string.
        page(cart).findViewById(R.id.createKOT).performClick();

        ShoppingCartActivity kotTab = next(ShoppingCartActivity.class);
        RecyclerView kotItems = lines(kotTab).getChildAt(0).findViewById(R.id.itemsRecycleView);
        assertEquals("Options: Hot", text(row(kotItems, R.id.itemName, "Chicken Tikka"), R.id.optionsString));
        assertEquals("Options: Well Done, Fries x1", text(row(kotItems, R.id.itemName, "Grilled Steak"), R.id.optionsString));
    }

    @Test
    public void cartOfTwoOutletsShowsAndChangesEachOutletsLines() {
        // This login's table spans two outlets, and switchOutlet moves the menu to the second
        // outlet before its item is added.
        login("court", "court123");
        MenuItemsHomeActivity menu = menu("FC3", "6704", "DIN");
        add(tab(menu, 0), "Veg Manchurian");
        switchOutlet(menu, "Dosa Corner");
        add(tab(menu, 0), "Filter Coffee");
        ShoppingCartActivity cart = open("FC3", "6704", "DIN");

        RecyclerView wok = items(cart, "Wok Express");
        RecyclerView dosa = items(cart, "Dosa Corner");
        // One plus on the Wok Express line and two on the Dosa Corner line take them from 1 to 2
        // and from 1 to 3.
        click(wok, "Veg Manchurian", R.id.plus);
        click(dosa, "Filter Coffee", R.id.plus);
        click(dosa, "Filter Coffee", R.id.plus);

        // The lists are looked up again rather than reusing wok and dosa, so the check reads the
        // rows shown after the changes.
        waitFor(() -> "2".equals(text(row(items(cart, "Wok Express"), R.id.itemName, "Veg Manchurian"), R.id.qty)));
        assertEquals("3", text(row(items(cart, "Dosa Corner"), R.id.itemName, "Filter Coffee"), R.id.qty));
    }

    /** The cart screen of an order as the app opens it. */
    private static ShoppingCartActivity open(String tableId, String orderId, String orderType) {
        // tableName repeats the table id, and deliveryType and displayId are left empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)
                .putExtra("tableId", tableId).putExtra("orderId", orderId).putExtra("tableName", tableId)
                .putExtra("dineType", orderType).putExtra("deliveryType", "").putExtra("displayId", "");
        return Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
    }

    /** The current tab's view. */
    private static View page(ShoppingCartActivity cart) {
        // Returns the root view of the fragment the pager currently shows, once the pager's
        // adapter is set.
        ViewPager pager = cart.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        View view = ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        waitFor(() -> view != null);
        return view;
    }

    /** The current tab's list, once it has rows. */
    private static RecyclerView lines(ShoppingCartActivity cart) {
        // Delegates to the base class's page, which also waits until the list's adapter has at
        // least one row.
        return page(cart.findViewById(R.id.viewpager), R.id.order_items);
    }

    /** The item lines of one outlet on the Cart tab. */
    private static RecyclerView items(ShoppingCartActivity cart, String outlet) {
        // Finds the outlet row by the name in restName and returns the item list nested inside it.
        return row(lines(cart), R.id.restName, outlet).findViewById(R.id.itemsRecycleView);
    }

    private static void click(RecyclerView items, String item, int button) {
        // Finds a row by its itemName text and clicks the button within it. Idling the main looper
        // afterwards delivers the resulting updates before the caller looks again.
        row(items, R.id.itemName, item).findViewById(button).performClick();
        waitFor(() -> true);
    }
}
