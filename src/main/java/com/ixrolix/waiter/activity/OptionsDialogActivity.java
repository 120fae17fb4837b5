/*
 * Lets the user pick options for one menu item and then adds it to a shared local cart. The
 * running price and the chosen options live in static fields, so the option adapters can change
 * them through the static updateTotal without holding this activity. onCreate resets those fields
 * and seeds them with each default add-on through addDefaultItems. The Next button checks the
 * minimum-selection rules for toppings, add-ons and choices. It then builds the item's option text
 * and add-on price in getOptionString and merges the item into the cart, which is keyed by table,
 * then outlet, then category id. If an equal item with equal selections is already there, its
 * quantity goes up by one instead.
 */
package com.ixrolix.waiter.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.OptionsChildSingleAdapter;
import com.ixrolix.waiter.adapter.OptionsCustomChildAdapter;
import com.ixrolix.waiter.adapter.OptionsCustomRootAdapter;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.ItemCategory;
import com.ixrolix.waiter.model.MenuItem;
import com.ixrolix.waiter.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OptionsDialogActivity extends AppCompatActivity {
    private static final String DESCRIBABLE_KEY = "menu";
    private static final String DESCRIBABLE_KEY_OUTLET = "outletName";
    private static final String DESCRIBABLE_KEY_TABLE = "tableId";
    private static final String DESCRIBABLE_KEY_CATEGORY = "category";
    private MenuItem menu;
    private Category category;
    /**
     * Static and shared by every instance; onCreate sets it to 0.0 and updateTotal adds to it.
     */
    private static Double total;
    /**
     * Maps option type to category name to the add-ons picked in that category, each carrying its
     * own quantity. Being a TreeMap, it iterates keys in sorted order.
     */
    public static TreeMap<String, TreeMap<String, List<AddOns>>> selectedMultiOptions;
    /**
     * Maps each single-choice option type to a one-element list holding the chosen add-on; a new
     * pick for the same type replaces the old one.
     */
    public static TreeMap<String, List<AddOns>> selectedSingleOptions;
    private Map<String, List<ItemCategory>> options;
    private TextView mTitle;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Static so that updateTotal can show the new total without an activity instance.
     */
    private static TextView priceText;
    private Double[] diamentions;
    private RelativeLayout next;
    private String tableId = "";
    private String outletName = "";
    private OptionsCustomRootAdapter adapter;
    private ProgressDialog pDialog;

    private ViewPager viewPager;
    LinearLayout specialLL;
    EditText specialtxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_dialog_activity);
        // Must be reset before addDefaultItems runs, because that call adds each default add-on's
        // price onto this value.
        total = 0.0;
        menu = (MenuItem) getIntent().getExtras().getSerializable(DESCRIBABLE_KEY);

        // The special-instructions section is shown only for items that allow free text. When it
        // is hidden, specialtxt is still read on Next, giving whatever text the field holds.
        if (!menu.isFreeText()) {
            findViewById(R.id.specialLL).setVisibility(View.GONE);
        } else {
            findViewById(R.id.specialLL).setVisibility(View.VISIBLE);
        }
        category = (Category) getIntent().getExtras().getSerializable(DESCRIBABLE_KEY_CATEGORY);
        tableId = getIntent().getExtras().getString(DESCRIBABLE_KEY_TABLE);
        outletName = getIntent().getExtras().getString(DESCRIBABLE_KEY_OUTLET);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        // Both selection maps and priceText must be assigned before addDefaultItems runs, since
        // updateTotal writes to all three.
        selectedSingleOptions = new TreeMap<>();
        selectedMultiOptions = new TreeMap<>();
        priceText = findViewById(R.id.price);
        recyclerView = findViewById(R.id.recycler_view);
        specialLL = findViewById(R.id.specialLL);
        specialtxt = findViewById(R.id.specialtxt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs before the adapter is created, so default add-ons are already in the totals and
        // selection maps when the lists first draw.
        addDefaultItems();
        adapter = new OptionsCustomRootAdapter(this, menu);
        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one rule's toast
                // shows per press.
                if (checkMinToppingRule() && checkMinAddOnRule() && checkMinChoicesRule()) {
                    menu.setSpecalIns(specialtxt.getText().toString());

                    menu.setSelectedOptions(selectedMultiOptions);
                    menu.setSelectedSingleSelected(selectedSingleOptions);
                    // Each press adds one unit; an existing equal cart line gets +1 below rather
                    // than this quantity.
                    menu.setQuantity("1");
                    menu.setPrice(CommonUtil.getRoundedDouble(Double.parseDouble(menu.getPrice())));

                    // getOptionString changes menu in place and returns the same object, so
                    // newItem and menu are the same item.
                    MenuItem newItem = getOptionString(menu);
                    Map<String, Map<String, Map<String, Category>>> localCart = AppController.getInstance().getLocalCart();
                    // The cart nests three maps: table id, then outlet name, then category id,
                    // then a Category whose item list holds the cart lines. Each missing level is
                    // created in the branches below.
                    if (localCart.containsKey(tableId)) {
                        Map<String, Map<String, Category>> outletReference = localCart.get(tableId);
                        if (outletReference.containsKey(outletName)) {
                            Map<String, Category> categoryReference = outletReference.get(outletName);
                            if (categoryReference.containsKey(category.getCategoryId())) {
                                List<MenuItem> menuItemList = categoryReference.get(category.getCategoryId()).getMenuItemList();
                                boolean added = false;
                                for (MenuItem item : menuItemList) {
                                    // A line counts as the same only if the item is equal and both
                                    // selection maps are equal. Then its quantity string is raised
                                    // by one, for example "2" becomes "3".
                                    if (newItem.equals(item) && listEqualsNoOrder(newItem.getSelectedOptions(), item.getSelectedOptions()) && listEqualsOptions(newItem.getSelectedSingleSelected(), item.getSelectedSingleSelected())) {
                                        item.setQuantity(String.valueOf(Integer.parseInt(item.getQuantity()) + 1));
                                        added = true;
                                        break;
                                    }
                                }
                                if (!added) {
                                    categoryReference.get(category.getCategoryId()).getMenuItemList().add(newItem);
                                }
                            } else {
                                // The cart keeps its own Category built from the current one,
                                // holding a new list with just this item.
                                Category categoryLocal = new Category(category);
                                List<MenuItem> additem = new ArrayList<>(Collections.singleton(newItem));
                                categoryLocal.setMenuItemList(additem);
                                categoryReference.put(category.getCategoryId(), categoryLocal);
                            }
                        } else {
                            Map<String, Category> categoryReference = new HashMap<>();
                            Category categoryLocal = new Category(category);
                            List<MenuItem> additem = new ArrayList<>(Collections.singleton(newItem));
                            categoryLocal.setMenuItemList(additem);
                            categoryReference.put(category.getCategoryId(), categoryLocal);
                            outletReference.put(outletName, categoryReference);

                        }

                    } else {
                        // No cart entry exists for this table yet, so the whole table, outlet and
                        // category path is built around the new item.
                        Map<String, Map<String, Category>> menuReference = new HashMap<>();
                        Map<String, Category> categoryReference = new HashMap<>();
                        Category categoryLocal = new Category(category);
                        List<MenuItem> additem = new ArrayList<>(Collections.singleton(newItem));
                        categoryLocal.setMenuItemList(additem);
                        categoryReference.put(category.getCategoryId(), categoryLocal);
                        menuReference.put(outletName, categoryReference);
                        localCart.put(tableId, menuReference);
                    }
                    Toast.makeText(OptionsDialogActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                    // Closes the dialog only after a successful add; a failed rule leaves it open
                    // with its toast.
                    finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        toolBar();

    }

    /**
     * Sums price times quantity over every multi-choice add-on into the add-on price. For example,
     * a topping priced "1.5" with quantity 2 adds 3.0, and its text reads "TYPE:Name:3.0,". Only
     * the type key and the add-on entries go into the text; category names do not. Single-choice
     * options add their name and price string to the text but not to the add-on price. Because
     * both maps are TreeMaps, the text follows sorted key order, not the order of selection.
     */
    private MenuItem getOptionString(MenuItem menu) {
        Double addonsprice = 0.0;
        StringBuffer customizationStringBuffer = new StringBuffer("");
        for (Map.Entry<String, TreeMap<String, List<AddOns>>> entry : menu.getSelectedOptions().entrySet()) {
            String formattedcustomizationString = entry.getKey() + ":";
            StringBuffer typeBuffer = new StringBuffer(formattedcustomizationString);

            for (Map.Entry<String, List<AddOns>> categoryEntry : entry.getValue().entrySet()) {
                for (AddOns addons : categoryEntry.getValue()) {
                    addonsprice = addonsprice + Double.parseDouble(addons.getPrice()) * Integer.parseInt(addons.getQuantity());
                    formattedcustomizationString = typeBuffer.append(addons.getName() + ":" + Double.parseDouble(addons.getPrice()) * Integer.parseInt(addons.getQuantity()) + ",").toString();
                }

            }
            customizationStringBuffer.append(typeBuffer);
        }
        // The chosen size's price replaces the base price as it is, so "120.50" stays "120.50".
        if (menu.getSelectedSingleSelected().containsKey(OptionTypes.PRICENAMES.getType())) {
            menu.setPrice(menu.getSelectedSingleSelected().get(OptionTypes.PRICENAMES.getType()).get(0).getPrice());
        }
        for (Map.Entry<String, List<AddOns>> entry : menu.getSelectedSingleSelected().entrySet()) {
            String formattedcustomizationString = entry.getKey() + ":";
            StringBuffer typeBuffer = new StringBuffer(formattedcustomizationString);

            for (AddOns addons : entry.getValue()) {
                formattedcustomizationString = typeBuffer.append(addons.getName() + ":" + addons.getPrice() + ",").toString();
            }
            customizationStringBuffer.append(typeBuffer);
        }
        // Stored as a string, so a total of 3.0 becomes "3.0".
        menu.setAddOnsprice(String.valueOf(addonsprice));
        menu.setOptionsString(customizationStringBuffer.toString());
        return menu;
    }

    /**
     * Uses TreeMap.equals, which matches on the same keys and equal values; the inner lists
     * compare element by element in order using AddOns.equals.
     */
    public <T> boolean listEqualsNoOrder(TreeMap<String, TreeMap<String, List<AddOns>>> array1, TreeMap<String, TreeMap<String, List<AddOns>>> array2) {

        return array1.equals(array2);
    }

    /**
     * Same comparison as listEqualsNoOrder, for the single-choice map.
     */
    public <T> boolean listEqualsOptions(TreeMap<String, List<AddOns>> array1, TreeMap<String, List<AddOns>> array2) {

        return array1.equals(array2);
    }


    public void toolBar() {
        toolbar = findViewById(R.id.toolbar);

        // The toolbar's navigation button closes the dialog without adding anything, as do Back
        // and the home item below.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.customise_options);

    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        // Dismisses the progress dialog so it is not left attached while the activity is paused.
        if (pDialog != null)
            pDialog.dismiss();
    }


    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Treats a null map and an empty map alike, so the rule checks can skip both.
     */
    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Checks each topping category separately. Only non-default add-ons count, weighted by
     * quantity, and they must reach that category's minselect. For example, with a minselect of 2,
     * one default topping plus one extra topping of quantity 1 counts 1 and fails. A category with
     * nothing selected counts 0, so it passes only when its minselect is 0 or less. If the item
     * has no topping list, the rule passes.
     */
    private boolean checkMinToppingRule() {
        int addedToppings = 0;
        if (menu.getOptionsCustomList().containsKey(OptionTypes.TOPINGS.getType())) {
            for (ItemCategory itemCategory : menu.getOptionsCustomList().get(OptionTypes.TOPINGS.getType())) {
                // Reset per category so counts from one category never carry into the next.
                addedToppings = 0;
                if (!isNullOrEmpty(selectedMultiOptions) && selectedMultiOptions.containsKey(OptionTypes.TOPINGS.getType()) && selectedMultiOptions.get(OptionTypes.TOPINGS.getType()).containsKey(itemCategory.getName())) {
                    for (AddOns addon : selectedMultiOptions.get(OptionTypes.TOPINGS.getType()).get(itemCategory.getName())) {
                        if (!addon.isDefaultItem()) {
                            addedToppings += Integer.parseInt(addon.getQuantity());
                        }
                    }
                }
                if (itemCategory.getMinselect() > addedToppings) {
                    Toast.makeText(OptionsDialogActivity.this, "Please select minimum " + itemCategory.getMinselect() + " " + itemCategory.getName(), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Same rule as checkMinToppingRule, applied to the choices categories.
     */
    private boolean checkMinChoicesRule() {
        int addedChoices = 0;
        if (menu.getOptionsCustomList().containsKey(OptionTypes.CHOICES.getType())) {
            for (ItemCategory itemCategory : menu.getOptionsCustomList().get(OptionTypes.CHOICES.getType())) {
                addedChoices = 0;
                if (!isNullOrEmpty(selectedMultiOptions) && selectedMultiOptions.containsKey(OptionTypes.CHOICES.getType()) && selectedMultiOptions.get(OptionTypes.CHOICES.getType()).containsKey(itemCategory.getName())) {
                    for (AddOns addon : selectedMultiOptions.get(OptionTypes.CHOICES.getType()).get(itemCategory.getName())) {
                        if (!addon.isDefaultItem()) {
                            addedChoices += Integer.parseInt(addon.getQuantity());
                        }
                    }
                }
                if (itemCategory.getMinselect() > addedChoices) {
                    Toast.makeText(OptionsDialogActivity.this, "Please select minimum " + itemCategory.getMinselect() + " " + itemCategory.getName(), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Same counting as the other two rules, except that a category listed under the add-ons key is
     * checked only if its own type also equals the add-ons type, ignoring case. Any other category
     * is skipped and cannot fail the rule.
     */
    private boolean checkMinAddOnRule() {
        int addedAddOns = 0;
        if (menu.getOptionsCustomList().containsKey(OptionTypes.ADDONS.getType())) {
            for (ItemCategory itemCategory : menu.getOptionsCustomList().get(OptionTypes.ADDONS.getType())) {

                if (itemCategory.getType().equalsIgnoreCase(OptionTypes.ADDONS.getType())) {
                    addedAddOns = 0;
                    if (!isNullOrEmpty(selectedMultiOptions) && selectedMultiOptions.containsKey(OptionTypes.ADDONS.getType()) && selectedMultiOptions.get(OptionTypes.ADDONS.getType()).containsKey(itemCategory.getName())) {
                        for (AddOns addon : selectedMultiOptions.get(OptionTypes.ADDONS.getType()).get(itemCategory.getName())) {
                            if (!addon.isDefaultItem()) {
                                addedAddOns += Integer.parseInt(addon.getQuantity());

                            }
                        }
                    }
                    if (itemCategory.getMinselect() > addedAddOns) {
                        Toast.makeText(OptionsDialogActivity.this, "Please select minimum " + itemCategory.getMinselect() + " " + itemCategory.getName(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Called by the option adapters and by addDefaultItems. The quantity is the change to apply: 1
     * adds, -1 removes one unit, and -2 leaves the total alone. For example, an add-on priced
     * "2.50" with quantity -1 takes 2.5 off the total. Price names, spicy options and cook options
     * are single-choice and replace their type's entry. Every other type goes into the
     * multi-choice map under the given key.
     */
    public static void updateTotal(AddOns addOns, int quantity, String type, String key, OptionsChildSingleAdapter singleAdapter, OptionsCustomChildAdapter customAdapter) {


        AddOns modifiedAddOn = new AddOns(addOns);
        if (quantity != -2) {
            total = total + (Double.parseDouble(addOns.getPrice()) * quantity);
            priceText.setText(CommonUtil.getRoundedDouble(total));

        }
        if (type.equalsIgnoreCase(OptionTypes.PRICENAMES.getType()) || type.equalsIgnoreCase(OptionTypes.SPICY_OPTIONS.getType()) || type.equalsIgnoreCase(OptionTypes.COOKOPTIONS.getType())) {
            modifiedAddOn.setSelected(true);
            // The stored add-on is a new AddOns built from the argument and marked selected. It
            // replaces any earlier pick, and this method does not take the earlier pick's price
            // off the total.
            selectedSingleOptions.put(type, new ArrayList<>(Collections.singletonList(modifiedAddOn)));
            if (singleAdapter != null)
                singleAdapter.notifyDataSetChanged();
        } else {
            if (selectedMultiOptions.containsKey(type)) {
                if (selectedMultiOptions.get(type).containsKey(key)) {
                    boolean updated = false;
                    for (AddOns addOn : selectedMultiOptions.get(type).get(key)) {
                        // Add-ons are matched by name, ignoring case. Removing the last unit
                        // deletes the entry and then prunes its category and type maps if they
                        // become empty, so the rule checks see no leftover keys. The loop breaks
                        // right after, so it does not keep iterating over the changed list.
                        if (addOn.getName().equalsIgnoreCase(addOns.getName())) {
                            if (Integer.parseInt(addOn.getQuantity()) == 1 && quantity == -1) {
                                selectedMultiOptions.get(type).get(key).remove(addOn);
                                if (selectedMultiOptions.get(type).get(key).isEmpty()) selectedMultiOptions.get(type).remove(key);
                                if (selectedMultiOptions.get(type).isEmpty()) selectedMultiOptions.remove(type);
                            } else {
                                // Otherwise the quantity string is shifted by the given amount,
                                // for example "2" with +1 becomes "3".
                                addOn.setQuantity(String.valueOf(Integer.parseInt(addOn.getQuantity()) + quantity));
                            }
                            updated = true;
                            break;
                        }
                    }
                    if (!updated) {
                        // Any new entry starts at "1", whatever quantity was passed.
                        modifiedAddOn.setQuantity("1");
                        selectedMultiOptions.get(type).get(key).add(modifiedAddOn);
                    }
                } else {
                    modifiedAddOn.setQuantity("1");
                    selectedMultiOptions.get(type).put(key, new ArrayList<>(Collections.singletonList(modifiedAddOn)));
                }
            } else {
                modifiedAddOn.setQuantity("1");
                TreeMap<String, List<AddOns>> temp = new TreeMap<>();
                temp.put(key, new ArrayList<>(Collections.singleton(modifiedAddOn)));
                selectedMultiOptions.put(type, temp);
            }
            if (customAdapter != null)
                customAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds every default add-on of every category through updateTotal with quantity 1. This puts
     * defaults into the total and the selection maps before any adapter exists, which is why both
     * adapter arguments are null. The minimum rules later skip these defaults when counting.
     */
    private void addDefaultItems() {
        for (Map.Entry<String, List<ItemCategory>> entry : menu.getOptionsCustomList().entrySet()) {
            for (ItemCategory itemCategory : entry.getValue()) {
                for (AddOns addOns : itemCategory.getAddOns()) {
                    if (addOns.isDefaultItem()) {
                        updateTotal(addOns, 1, itemCategory.getType(), itemCategory.getName(), null, null);
                    }
                }
            }
        }
    }


}
