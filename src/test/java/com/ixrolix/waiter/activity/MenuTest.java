/*
 * Tests the menu screen and the options screen it starts, driving them as the app does. menu opens
 * the screen for an order, tab selects a category page, row finds item cards by their visible
 * text, and add, options, plus and minus step through adding items. Results are read from the
 * views and from the app's local cart through lines, which walks table, outlet and category.
 * search returns the search field's own adapter, and the tests keep reading later queries from it.
 * The class runs on a 1600dp-tall screen, since row and find only see rows the RecyclerView has
 * laid out.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.adapter.RestaurantMenuAdapter;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.holder.RestaurantMenuFeed;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs D1-D8: browse the menu, switch outlet, add plain items, items with options, search, open
 * items, item details, reload; and the option rules. Order 6701 on table M1 (captain) and 6704 on
 * Court 3 (court, two outlets) are seeded for them.
 */
@Config(qualifiers = "h1600dp")
public class MenuTest extends WaiterTestBase {

    @Test
    public void menuShowsATabPerCategoryWithExpandingSubCategoriesAndCachesIt() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        // tab waits until the pager has the page, selects it and returns its list, here Starters.
        RecyclerView starters = tab(menu, 0);

        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Main Course", tabs.getTabAt(1).getText());
        assertEquals("Spice Garden", text(menu, R.id.toolbar_title));
        // Chef Specials has no items, so only two sub-categories show.
        assertEquals(2, starters.getAdapter().getItemCount());
        // Clicking a sub-category heading expands it, and only then do its items appear as rows.
        row(starters, R.id.headingTxt, "Veg Starters").performClick();
        View kebab = row(starters, R.id.manuName_textview, "Hara Bhara Kebab");
        assertEquals("199.00", text(kebab, R.id.offerPrice));
        // Loading the DIN menu writes it to menusDin.tmp in the files directory;
        // reloadReplacesTheCachedMenuWithTheServersMenu uses the same file.
        assertTrue(new File(menu.getFilesDir(), "menusDin.tmp").exists());

        RecyclerView beverages = tab(menu, 2);
        View coffee = row(beverages, R.id.manuName_textview, "Cold Coffee");
        // An unavailable item shows its reason as its description and a disabled Add. An item
        // outside the current shift shows the shift text instead, while an available one keeps Add
        // enabled.
        assertEquals("Out of stock today", text(coffee, R.id.desc));
        assertFalse(coffee.findViewById(R.id.add_to_cart).isEnabled());
        assertEquals("Not Available in this Shift", text(row(beverages, R.id.manuName_textview, "Mocktail of the Day"), R.id.desc));
        assertTrue(row(beverages, R.id.manuName_textview, "Mango Lassi").findViewById(R.id.add_to_cart).isEnabled());
    }

    @Test
    public void outletButtonSwitchesToTheChosenOutletsMenu() {
        login("court", "court123");
        // Table FC3 of the court login has two outlets, and the menu opens on Wok Express.
        MenuItemsHomeActivity menu = menu("FC3", "6704", "DIN");
        tab(menu, 0);
        assertEquals("Wok Express", text(menu, R.id.toolbar_title));

        switchOutlet(menu, "Dosa Corner");

        assertEquals("Dosa Corner", text(menu, R.id.toolbar_title));
        assertEquals("Dosas", ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertNotNull(row(tab(menu, 0), R.id.manuName_textview, "Masala Dosa"));
    }

    @Test
    public void addingPlainItemsCountsThemInTheCartBadge() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        RecyclerView mains = tab(menu, 1);

        // The first add shows the toast; the later adds are checked through the badge and the
        // cart.
        add(mains, "Dal Makhani");
        waitForToast("Item added to cart");
        add(mains, "Dal Makhani");
        add(mains, "Butter Naan");

        // The badge counts units, not lines. Two Dal Makhani and one Butter Naan make 3, while the
        // cart holds 2 lines because the repeated item merged into quantity 2.
        assertEquals("3", text(menu, R.id.cart_badge));
        List<MenuItem> lines = lines("M1", "Spice Garden", "C2");
        assertEquals(2, lines.size());
        assertEquals("2", lines.get(0).getQuantity());
    }

    @Test
    public void itemWithOptionsAddsItsOptionsPriceAndEqualChoicesMerge() {
        login("captain", "captain123");
        RecyclerView mains = tab(menu("M1", "6701", "DIN"), 1);

        add(mains, "Margherita Pizza");
        // options() builds the screen from the intent the menu last started, so each add needs its
        // own options() call.
        OptionsDialogActivity pizza = options();
        // Thin Crust comes chosen, with quantity 1, before any tap.
        assertEquals("1", text(option(pizza, "Thin Crust"), R.id.quantity));
        plus(pizza, "Olives", "Olives", "Cheese Burst");
        // After two Olives and one Cheese Burst the screen's price reads 160.00, the same figure
        // the line keeps as its add-on price below.
        assertEquals("160.00", text(pizza, R.id.price));
        pizza.findViewById(R.id.next).performClick();
        // Next with valid choices closes the options screen and adds the line.
        assertTrue(pizza.isFinishing());

        add(mains, "Margherita Pizza");
        OptionsDialogActivity same = options();
        plus(same, "Olives", "Olives", "Cheese Burst");
        same.findViewById(R.id.next).performClick();
        add(mains, "Margherita Pizza");
        OptionsDialogActivity other = options();
        plus(other, "Jalapeno", "Cheese Burst");
        other.findViewById(R.id.next).performClick();

        // The first two pizzas had equal choices and merged into one line of 2. The third, with
        // Jalapeno instead of Olives, is a separate line of 1.
        List<MenuItem> lines = lines("M1", "Spice Garden", "C2");
        assertEquals(2, lines.size());
        assertEquals("2", lines.get(0).getQuantity());
        assertEquals("160.0", lines.get(0).getAddOnsprice());
        // The options string records each add-on as name:price, for example "Olives:80.0".
        assertTrue(lines.get(0).getOptionsString().contains("Olives:80.0"));
        assertEquals("1", lines.get(1).getQuantity());
    }

    @Test
    public void optionLimitsAndMinimumsAreEnforced() {
        login("captain", "captain123");
        add(tab(menu("M1", "6701", "DIN"), 1), "Grilled Steak");
        OptionsDialogActivity steak = options();

        // Both sides come chosen; one default may go, the last may not.
        minus(steak, "Fries");
        // Fries drops to 0, leaving Mashed Potato as the last default, and removing it is refused.
        assertEquals("0", text(option(steak, "Fries"), R.id.quantity));
        minus(steak, "Mashed Potato");
        waitForToast("Sorry!, Minimum default items are 1");
        // Fries goes from 0 to 1, making two defaults chosen, which is the limit. The second plus
        // would make three and is refused.
        plus(steak, "Fries", "Fries");
        waitForToast("Not possible to select more than 2 default items");
        // Grilled Veg allows at most 1: the second plus is refused and its quantity stays 1.
        plus(steak, "Grilled Veg", "Grilled Veg");
        waitForToast("Not possible to select more than 1 Grilled Veg");
        assertEquals("1", text(option(steak, "Grilled Veg"), R.id.quantity));

        // A new menu screen is opened for the pizza, while the steak's options screen is left
        // unfinished.
        add(tab(menu("M1", "6701", "DIN"), 1), "Margherita Pizza");
        OptionsDialogActivity pizza = options();
        // Olives, Jalapeno and Extra Cheese fill the three Extra Toppings, and the fourth pick, a
        // second Jalapeno, is refused.
        plus(pizza, "Olives", "Jalapeno", "Extra Cheese", "Jalapeno");
        waitForToast("Not possible to select more than 3 Extra Toppings");
        // The default crust does not count towards the minimum of one.
        pizza.findViewById(R.id.next).performClick();
        waitForToast("Please select minimum 1 Crust");
        // The refused Next keeps the options screen open.
        assertFalse(pizza.isFinishing());
    }

    @Test
    public void priceNameReplacesThePriceAndDefaultsComeChosen() {
        login("captain", "captain123");
        RecyclerView starters = tab(menu("M1", "6701", "DIN"), 0);
        row(starters, R.id.headingTxt, "Veg Starters").performClick();
        add(starters, "Paneer Tikka");
        OptionsDialogActivity paneer = options();

        // Defaults come chosen: Mint Chutney already has quantity 1 before any tap.
        assertEquals("1", text(option(paneer, "Mint Chutney"), R.id.quantity));
        // Choosing the price name Half makes the line's price 140.00.
        option(paneer, "Half").performClick();
        paneer.findViewById(R.id.next).performClick();

        MenuItem line = lines("M1", "Spice Garden", "C1").get(0);
        assertEquals("140.00", line.getPrice());
        // Single choices are stored per group key, such as spicyoptions and pricenames, and
        // add-ons per group under addOns. Medium, never tapped, comes from the spice default.
        assertEquals("Medium", line.getSelectedSingleSelected().get("spicyoptions").get(0).getName());
        assertEquals("Half", line.getSelectedSingleSelected().get("pricenames").get(0).getName());
        assertEquals("Mint Chutney", line.getSelectedOptions().get("addOns").get("Dips").get(0).getName());
    }

    @Test
    public void searchFindsItemsByNameOrCodeAndAddsFromTheResults() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        tab(menu, 0);

        // The query "a" matches many items. The count is kept to check that filtering back to "a"
        // restores every result.
        Adapter results = search(menu, "a");
        int all = results.getCount();
        Filter filter = ((Filterable) results).getFilter();
        filter.filter("naan");
        // Filtering by "naan" narrows the results to the one item with that name.
        waitFor(() -> results.getCount() == 1);
        assertEquals("Butter Naan", ((MenuItem) results.getItem(0)).getMenuname());
        filter.filter("a");
        waitFor(() -> results.getCount() == all);
        // A row shown for an item on offer, used again for one that is not, loses the struck price.
        search(menu, "hb02");
        waitFor(() -> results.getCount() == 1);
        // This code query finds an offer item, so its price area gets the strike-through
        // background. The row is kept for reuse below.
        View row = results.getView(0, null, new FrameLayout(menu));
        assertNotNull(row.findViewById(R.id.unitPriceLL).getBackground());
        search(menu, "ls02");
        waitFor(() -> results.getCount() == 1 && "Fresh Lime Soda".equals(((MenuItem) results.getItem(0)).getMenuname()));
        // A query with no match shows the toast and leaves the previous single result in the
        // adapter.
        search(menu, "ls02x");
        waitForToast("No data found");
        assertEquals(1, results.getCount());

        search(menu, "dm03");
        waitFor(() -> results.getCount() == 1);
        // Binding dm03's item into the row made for the offer item must clear that background.
        results.getView(0, row, new FrameLayout(menu));
        assertNull(row.findViewById(R.id.unitPriceLL).getBackground());
        // Add on a search result puts the item in the cart just as Add on a card does.
        results.getView(0, null, new FrameLayout(menu)).findViewById(R.id.add_to_cart).performClick();
        waitForToast("Item added to cart");
        waitFor(() -> "1".equals(text(menu, R.id.cart_badge)));
        assertEquals("Dal Makhani", lines("M1", "Spice Garden", "C2").get(0).getMenuname());
    }

    @Test
    public void aCategoryWhoseViewIsMadeAgainShowsItsItems() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        tab(menu, 1);
        ViewPager pager = menu.findViewById(R.id.viewpager);
        Fragment category = ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // commitNow runs the detach and then the attach at once. The attach makes the fragment
        // create its view again, and the new list must still get its adapter.
        menu.getFragmentManager().beginTransaction().detach(category).commitNow();
        menu.getFragmentManager().beginTransaction().attach(category).commitNow();

        waitFor(() -> ((RecyclerView) category.getView().findViewById(R.id.tableNumbers)).getAdapter() != null);
    }

    @Test
    public void anItemCardUsedAgainShowsTheNextItemAsItIs() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        RecyclerView mains = tab(menu, 1);
        List<MenuItem> items = new ArrayList<>();
        // Four kinds are bound in turn to one holder, with the plain item last, so whatever look
        // an earlier kind left must be undone for it.
        for (String kind : new String[]{"open", "offer", "not in this shift", "plain"}) {
            MenuItem item = new MenuItem();
            item.setMenuname(kind);
            item.setPrice("100.00");
            // Only the offer item has an offer price below its price: 90.00 against 100.00.
            item.setOfferPrice(kind.equals("offer") ? "90.00" : "100.00");
            item.setOpenItem(kind.equals("open"));
            item.setShiftAvailable(!kind.equals("not in this shift"));
            item.setAvailable(true);
            items.add(item);
        }
        RestaurantMenuAdapter adapter = new RestaurantMenuAdapter(menu, items, new Category("C2", "Main Course"), "Spice Garden");
        // One holder is created and bound four times, as recycling would do.
        RestaurantMenuFeed card = adapter.onCreateViewHolder(mains, 0);
        for (int i = 0; i < items.size(); i++) {
            adapter.onBindViewHolder(card, i);
        }

        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, card.itemView.findViewById(R.id.layoutTop).getLayoutParams().height);
        assertNull(card.itemView.findViewById(R.id.unitPriceLL).getBackground());
        TextView desc = card.itemView.findViewById(R.id.desc);
        assertFalse(desc.getTypeface() != null && desc.getTypeface().isBold());
    }

    @Test
    public void openItemTakesNameQuantityAndPriceButNotZero() {
        login("captain", "captain123");
        MenuItemsHomeActivity menu = menu("M1", "6701", "DIN");
        tab(menu, 0);
        Adapter results = search(menu, "of05");
        View row = results.getView(0, null, new FrameLayout(menu));
        // The open item's row hides Add and offers the openItem button instead.
        assertEquals(View.GONE, row.findViewById(R.id.add_to_cart).getVisibility());

        row.findViewById(R.id.openItem).performClick();
        Dialog dialog = dialog();
        type(dialog.findViewById(R.id.itemNameOpen), "Chef's Platter");
        type(dialog.findViewById(R.id.priceOpen), "150");
        // A quantity of 0 is rejected: Done sets an error on the field and the dialog stays
        // showing.
        type(dialog.findViewById(R.id.quantityOpen), "0");
        dialog.findViewById(R.id.btnDone).performClick();
        assertNotNull(((TextView) dialog.findViewById(R.id.quantityOpen)).getError());
        assertTrue(dialog.isShowing());
        type(dialog.findViewById(R.id.quantityOpen), "2");
        dialog.findViewById(R.id.btnDone).performClick();

        waitForToast("Item added to cart");
        assertFalse(dialog.isShowing());
        // The badge shows quantity 2, and the typed price "150" is stored with two decimals as
        // "150.00".
        waitFor(() -> "2".equals(text(menu, R.id.cart_badge)));
        MenuItem line = lines("M1", "Spice Garden", "C2").get(0);
        assertEquals("Chef's Platter", line.getMenuname());
        assertEquals("150.00", line.getPrice());
    }

    @Test
    public void viewMoreShowsTheItemsDetailsAndNutrition() {
        login("captain", "captain123");
        View steak = row(tab(menu("M1", "6701", "DIN"), 1), R.id.manuName_textview, "Grilled Steak");

        steak.findViewById(R.id.viewMore).performClick();

        waitFor(() -> details() != null);
        Dialog details = details();
        // Title and ingredients are read from the dialog's decor view. The ingredients text ends
        // with the list and may start with a label.
        assertEquals("Grilled Steak", text(details.getWindow().getDecorView(), R.id.txt_title));
        assertTrue(text(details.getWindow().getDecorView(), R.id.txtIngridents).endsWith("Tenderloin, pepper, butter"));
        // The first child of nutritionList is one row container holding 3 entries; the third view
        // of the second entry shows "48 g".
        LinearLayout nutrition = (LinearLayout) ((ViewGroup) details.findViewById(R.id.nutritionList)).getChildAt(0);
        assertEquals(3, nutrition.getChildCount());
        assertEquals("48 g", ((TextView) ((ViewGroup) nutrition.getChildAt(1)).getChildAt(2)).getText().toString());
    }

    @Test
    public void reloadReplacesTheCachedMenuWithTheServersMenu() throws Exception {
        login("captain", "captain123");
        Category old = new Category("C9", "Yesterday");
        old.setMenuItemList(new ArrayList<>());
        // A stale cache, one serialized ArrayList of Category, is written into the file the DIN
        // menu uses before the screen opens.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "menusDin.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache))) {
            out.writeObject(new ArrayList<>(Collections.singletonList(old)));
        }
        // The LA-DN order also loads menusDin.tmp, and its single "Yesterday" tab shows that the
        // cache was read.
        MenuItemsHomeActivity menu = menu("M1", "6701", "LA-DN");
        TabLayout tabs = menu.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("Yesterday", tabs.getTabAt(0).getText());

        // The action_settings menu item reloads from the server: the 3 real tabs appear and the
        // cache is rewritten with well over 1000 bytes.
        shadowOf(menu).clickMenuItem(R.id.action_settings);

        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Starters", tabs.getTabAt(0).getText());
        assertTrue(cache.length() > 1000);
    }

    /** The menu screen of an order as the app opens it. */
    static MenuItemsHomeActivity menu(String tableId, String orderId, String orderType) {
        // tableName repeats the table id, and deliveryType and displayId are empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuItemsHomeActivity.class)
                .putExtra("tableId", tableId).putExtra("orderId", orderId).putExtra("orderType", orderType)
                .putExtra("tableName", tableId).putExtra("deliveryType", "").putExtra("displayId", "");
        // The shown window gets the focus, as on a device; the outlet button needs it.
        return Robolectric.buildActivity(MenuItemsHomeActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** Selects a category tab and returns its list once it has rows. */
    static RecyclerView tab(MenuItemsHomeActivity menu, int position) {
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // Selecting a tab before the pager has that page would fail, so the adapter and its page
        // count are awaited first.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(position).select();
        // Each category page keeps its items in the list with id tableNumbers.
        return page(pager, R.id.tableNumbers);
    }

    /** Picks an outlet in the popup of the outlet button. */
    static void switchOutlet(MenuItemsHomeActivity menu, String outlet) {
        menu.findViewById(R.id.fab).performClick();
        // The outlet popup is taken from the application shadow as the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // A view is built from the adapter for each position only to read the outlet's name.
            // The click on a match passes i as both position and id.
            if (outlet.equals(text(list.getAdapter().getView(i, null, list), R.id.name))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The switch counts as done once the toolbar shows the outlet's name.
        waitFor(() -> outlet.equals(text(menu, R.id.toolbar_title)));
    }

    /** Taps Add on an item card. */
    static void add(RecyclerView list, String item) {
        // The card is found by its name text, so the item must already be laid out in the list.
        row(list, R.id.manuName_textview, item).findViewById(R.id.add_to_cart).performClick();
        waitFor(() -> true);
    }

    /** The row of a list whose view textId shows text, once it is laid out. */
    static View row(RecyclerView list, int textId, String text) {
        waitFor(() -> find(list, textId, text) != null);
        return find(list, textId, text);
    }

    private static View find(RecyclerView list, int textId, String text) {
        // Only children the RecyclerView has laid out are checked, not every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.equals(((TextView) label).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The cart lines of a table's outlet and category. */
    static List<MenuItem> lines(String tableId, String outlet, String categoryId) {
        // A missing table, outlet or category makes this chain throw a NullPointerException, so it
        // is only called after something was added there.
        return AppController.getInstance().getLocalCart().get(tableId).get(outlet).get(categoryId).getMenuItemList();
    }

    /** The options screen the app starts, its extras copied through a parcel as on a device. */
    static OptionsDialogActivity options() {
        // started returns the intent the menu last fired. setDataPosition(0) rewinds the parcel
        // before the copy is read back, and the parcel is recycled once the copy exists.
        Intent intent = started(OptionsDialogActivity.class);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(OptionsDialogActivity.class, copy).setup().get();
    }

    /** The row of an option (a multi-choice add-on or a single choice) by its name. */
    static View option(OptionsDialogActivity options, String name) {
        waitFor(() -> optionRow(options.findViewById(R.id.recycler_view), name) != null);
        return optionRow(options.findViewById(R.id.recycler_view), name);
    }

    private static View optionRow(View view, String name) {
        // A label is matched by either id, tName or name, and its parent is returned as the row.
        // Plus, minus and quantity must therefore sit beside the label.
        if ((view.getId() == R.id.tName || view.getId() == R.id.name) && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = optionRow(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses plus once per name, in order; a name given twice is pressed twice.
     */
    static void plus(OptionsDialogActivity options, String... names) {
        for (String name : names) {
            option(options, name).findViewById(R.id.plus).performClick();
            waitFor(() -> true);
        }
    }

    static void minus(OptionsDialogActivity options, String name) {
        option(options, name).findViewById(R.id.minus).performClick();
        waitFor(() -> true);
    }

    /** Types a query into the expanded search field; the results are the field's adapter. */
    static Adapter search(MenuItemsHomeActivity menu, String query) {
        android.view.MenuItem item = ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the action view brings up the search field, and setQuery with false types the
        // query without submitting it.
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQuery(query, false);
        SearchView.SearchAutoComplete field = searchView.findViewById(R.id.search_src_text);
        waitFor(() -> field.getAdapter() != null);
        // The field filters its adapter as the text changes; a filter run of our own ends after it.
        boolean[] filtered = {false};
        ((Filterable) field.getAdapter()).getFilter().filter(query, count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        // Tests keep this adapter and read the results of later searches from the same object.
        return field.getAdapter();
    }

    /** The item details dialog when it shows. */
    private static Dialog details() {
        // The item details dialog is the one that is showing and has a txt_title view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.txt_title) != null) {
                return dialog;
            }
        }
        return null;
    }
}
