/*
 * Models one order's cart and builds it from server JSON. parseCart reads a cart object with
 * billing totals, taxes and kitchen tickets, while parseReceipts reads a receipts response into
 * the same shape, with one Kot per receipt. unbilledItems runs separately: it turns each unbilled
 * item and its option selections into a MenuItem and hands it to addtoCart. addtoCart merges that
 * item into the shared local cart from AppController.getInstance(), keyed by table, restaurant
 * name and category id. The two map comparisons decide when a merged item counts as a repeat of
 * one already stored.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.common.OptionTypes;
import com.ixrolix.waiter.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cart details
 *
 */
public class Cart implements Serializable {

    /**
     * Filled from cart.orderid by parseCart; parseReceipts never sets it, so it stays null on a
     * receipts cart.
     */
    @Expose
    private String orderid;
    /**
     * Read from discountTypePrcnt by parseReceipts only; it is false when the key is absent, since
     * optBoolean defaults to false.
     */
    @Expose
    private boolean discountTypePrcnt;
    @Expose
    private String customerOrderId = "";
    /**
     * Order type, customer name and customer id come from the cart object in parseCart;
     * parseReceipts stores customer details on each Kot instead.
     */
    @Expose
    private String ordertype = "";
    @Expose
    private String customerName = "";
    @Expose
    private String customerId = "";
    /**
     * Cart-level flag; parseCart reads printKOTInd onto each Kot, so none of this class's parsers
     * set this one.
     */
    @Expose
    private boolean printKOTInd;
    @Expose
    private boolean paymentInProcess;
    @Expose
    private boolean nonChargable;
    /**
     * Null until parseCart, or a parseReceipts loop that finishes, assigns a list; in parseCart it
     * holds only tickets that had at least one item.
     */
    @Expose
    private List<Kot> kotList;
    /**
     * Holds billing.discount from parseCart; optDouble returns NaN, not zero, when a key is
     * missing, and the same applies to the other billing totals.
     */
    @Expose
    private double discount;
    /**
     * Kept as the raw string from the receipts response rather than as a number.
     */
    @Expose
    private String deliveryCharges = "";
    @Expose
    private String orderStatus = "";
    @Expose
    private double specialDiscount;
    @Expose
    private double totalbill;
    /**
     * Set from billing.grandtTotal by parseCart but from the top-level totalAmount by
     * parseReceipts, so its source depends on which parser built the cart.
     */
    @Expose
    private double grandtTotal;
    /**
     * None of this class's parsers set the promo code or its type flag.
     */
    @Expose
    private String promoCode;
    @Expose
    private boolean promoCodeType;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public boolean isPrintKOTInd() {
        return printKOTInd;
    }

    public void setPrintKOTInd(boolean printKOT) {
        this.printKOTInd = printKOT;
    }

    public boolean isPaymentInProcess() {
        return paymentInProcess;
    }

    public void setPaymentInProcess(boolean paymentInProcess) {
        this.paymentInProcess = paymentInProcess;
    }

    public boolean isNonChargable() {
        return nonChargable;
    }

    public void setNonChargable(boolean nonChargable) {
        this.nonChargable = nonChargable;
    }

    public List<Kot> getKotList() {
        return kotList;
    }

    public void setKotList(List<Kot> kotList) {
        this.kotList = kotList;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getSpecialDiscount() {
        return specialDiscount;
    }

    public void setSpecialDiscount(double specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public double getTotalbill() {
        return totalbill;
    }

    public void setTotalbill(double totalbill) {
        this.totalbill = totalbill;
    }

    public double getGrandtTotal() {
        return grandtTotal;
    }

    public void setGrandtTotal(double grandtTotal) {
        this.grandtTotal = grandtTotal;
    }

    /**
     * Order-level tax lines, filled by parseCart through parseBilling; parseReceipts attaches
     * taxes to each Kot and leaves this null.
     */
    @Expose
    private List<Taxes> taxes;

    public List<Taxes> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<Taxes> taxes) {
        this.taxes = taxes;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isDiscountTypePrcnt() {
        return discountTypePrcnt;
    }

    public void setDiscountTypePrcnt(boolean discountTypePrcnt) {
        this.discountTypePrcnt = discountTypePrcnt;
    }

    /**
     * Expects obj to hold a cart object containing a billing object and a kots array, and every
     * ticket to hold an items array; the opt getters return null for a missing object or array,
     * and the next dereference then throws. Scalar fields missing from the JSON fall back to the
     * optString and optDouble defaults instead of failing.
     */
    public static Cart parseCart(JSONObject obj) {
        Cart cart = new Cart();

        JSONObject cartObjet = obj.optJSONObject("cart");
        cart.setOrderid(cartObjet.optString("orderid"));
        cart.setCustomerOrderId(cartObjet.optString("customerOrderId"));
        cart.setCustomerId(cartObjet.optString("customerId"));
        cart.setCustomerName(cartObjet.optString("customerName"));
        cart.setOrdertype(cartObjet.optString("ordertype"));

        // The billing object is looked up again for each total; parseBilling then reads its taxes
        // array.
        cart.setDiscount(cartObjet.optJSONObject("billing").optDouble("discount"));
        cart.setGrandtTotal(cartObjet.optJSONObject("billing").optDouble("grandtTotal"));
        cart.setSpecialDiscount(cartObjet.optJSONObject("billing").optDouble("specialDiscount"));
        cart.setTotalbill(cartObjet.optJSONObject("billing").optDouble("totalbill"));
        cart.setTaxes(parseBilling(cartObjet.optJSONObject("billing")));

        // Example: kots holding two tickets whose items arrays have 3 and 0 entries gives a
        // kotList with one Kot of 3 items, because empty tickets are skipped below.
        List<Kot> kotList = new ArrayList<>();
        JSONArray kots = cartObjet.optJSONArray("kots");
        for (int k = 0; k < kots.length(); k++) {
            JSONObject kObject = kots.optJSONObject(k);
            Kot kot = new Kot();
            kot.setKotId(kObject.optString("kotId"));
            kot.setKotNumber(kObject.optString("kotNumber"));
            // printKOTInd and confirmInd are false when absent from the ticket.
            kot.setPrintKOTInd(kObject.optBoolean("printKOTInd"));
            kot.setConfirmInd(kObject.optBoolean("confirmInd"));

            List<MenuItem> menuItemList = new ArrayList<>();
            JSONArray items = kObject.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                MenuItem menuItem = new MenuItem();
                menuItem.setMenuid(object.optString("menuid"));
                menuItem.setCartId(object.optString("cartId"));
                menuItem.setMenuname(object.optString("menuname"));
                // unitprice is stored as the item's price; every value here stays a string as
                // read.
                menuItem.setPrice(object.optString("unitprice"));
                menuItem.setOfferprice(object.optString("offerprice"));
                menuItem.setQuantity(object.optString("quantity"));
                // This response names the add-on price addOnItemsPrice, whereas unbilledItems
                // reads addonbill.
                menuItem.setAddOnsprice(object.optString("addOnItemsPrice"));
                menuItem.setOptionsString(object.optString("addOnItems"));
                menuItem.setSpecalIns(object.optString("specialIns"));
                menuItemList.add(menuItem);
            }

            // Tickets with an empty items array are dropped rather than kept with an empty list.
            if (menuItemList.size() > 0) {
                kot.setItemsList(menuItemList);
                kotList.add(kot);
            }
        }
        cart.setKotList(kotList);

        return cart;
    }

    /**
     * Requires a taxes array on the given object; each entry keeps name and value as strings and
     * order as an int, which is 0 when absent. Entries are returned in array order, not sorted by
     * that order value.
     */
    public static List<Taxes> parseBilling(JSONObject object) {
        List<Taxes> taxList = new ArrayList<>();

        JSONArray taxesArray = object.optJSONArray("taxes");

        for (int j = 0; j < taxesArray.length(); j++) {
            JSONObject taxesObject = taxesArray.optJSONObject(j);

            Taxes taxes = new Taxes();
            taxes.setName(taxesObject.optString("name"));
            taxes.setValue(taxesObject.optString("value"));
            taxes.setOrder(taxesObject.optInt("order"));
            taxList.add(taxes);
        }

        return taxList;
    }

    /**
     * Top-level amount, delivery charges, status and discount type go on the cart, and each
     * receipt becomes a Kot holding its items and taxes. The receipt number is stored in the Kot's
     * kotNumber and discountPrcnt in its discount.
     */
    public static Cart parseReceipts(JSONObject response) {
        ArrayList<Kot> receiptList = new ArrayList<>();
        Cart cart = new Cart();

        cart.setGrandtTotal(response.optDouble("totalAmount"));
        cart.setDeliveryCharges(response.optString("deliveryCharges"));
        cart.setOrderStatus(response.optString("orderStatus"));
        cart.setDiscountTypePrcnt(response.optBoolean("discountTypePrcnt"));
        Kot kot;
        MenuItem menuItem;
        JSONObject receiptObject;
        try {
            JSONArray receipts = response.optJSONArray("receipts");
            for (int i = 0; i < receipts.length(); i++) {
                // get with a cast, unlike the opt calls, throws for a non-object entry; the catch
                // below then ends the whole parse.
                receiptObject = (JSONObject) receipts.get(i);
                kot = new Kot();
                kot.setKotNumber(receiptObject.optString("receiptNumber"));
                kot.setReceiptAmount(receiptObject.optString("receiptAmount"));
                kot.setDiscount(receiptObject.optString("discountPrcnt"));
                kot.setReceiptStatus(receiptObject.optString("receiptStatus"));
                kot.setCustomerName(receiptObject.optString("customerName"));
                kot.setCustomerPhone(receiptObject.optString("customerPhone"));

                ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
                JSONArray itemsArray = receiptObject.optJSONArray("items");
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject itemObj = (JSONObject) itemsArray.get(j);
                    menuItem = new MenuItem();
                    menuItem.setMenuid(itemObj.optString("menuid"));
                    menuItem.setRestId(itemObj.optString("restId"));
                    menuItem.setOutletName(itemObj.optString("outletName"));
                    menuItem.setMenuname(itemObj.optString("menuname"));
                    menuItem.setQuantity(itemObj.optString("quantity"));
                    menuItem.setCartId(itemObj.optString("cartId"));
                    menuItem.setAddOnsprice(itemObj.optString("addOnItemsPrice"));
                    menuItem.setVoidItem(itemObj.optBoolean("voidInd"));
                    menuItem.setPrice(itemObj.optString("unitprice"));

                    menuList.add(menuItem);
                }
                // The Kot joins the list before its taxes are read, but the same object receives
                // them, so the listed Kot ends up complete.
                kot.setItemsList(menuList);
                receiptList.add(kot);

                ArrayList<Taxes> taxesList = new ArrayList<>();
                JSONArray taxesArray = receiptObject.optJSONArray("taxes");
                // Receipt taxes take their value from strValue and carry no order, unlike
                // parseBilling.
                for (int j = 0; j < taxesArray.length(); j++) {
                    JSONObject taxesObject = taxesArray.optJSONObject(j);

                    Taxes taxes = new Taxes();
                    taxes.setName(taxesObject.optString("name"));
                    taxes.setValue(taxesObject.optString("strValue"));
                    taxesList.add(taxes);
                }
                kot.setTaxes(taxesList);
            }

            // The list is attached only after every receipt parses, so a failure partway leaves
            // kotList null while the header fields set above remain.
            cart.setKotList(receiptList);
        } catch (Exception e) {
            // A malformed response leaves the cart with whatever was parsed so far
        }

        return cart;
    }

    /**
     * Merges each item of cartObj.unbilledCart.items into the shared local cart under tableId, the
     * item's restName and its category id.
     */
    public static void unbilledItems(JSONObject cartObj , String tableId){
        JSONArray topingArray, choiceArray, addOnsArray;
        JSONObject unbilledcart = cartObj.optJSONObject("unbilledCart"), menuObject;

        if(unbilledcart != null && !unbilledcart.equals("")) {
            // Requires an items array inside unbilledCart; when unbilledCart is absent nothing is
            // merged.
            JSONArray unbilledArray = unbilledcart.optJSONArray("items");
            for (int k = 0; k < unbilledArray.length(); k++) {
                MenuItem menuObj = new MenuItem();
                JSONObject obj = unbilledArray.optJSONObject(k);

                // This Category serves as a template; addtoCart builds its own Category from it
                // whenever a new category level is needed.
                Category category = new Category(obj.optString("categoryid"), obj.optString("categoryName"));
                menuObj.setCategoryName(obj.optString("categoryName"));
                menuObj.setCategoryId(obj.optString("categoryid"));
                menuObj.setMenuname(obj.optString("menuname"));
                menuObj.setMenuid(obj.optString("menuid"));
                menuObj.setQuantity(obj.optString("quantity"));
                // unitprice must parse as a double, otherwise Double.parseDouble throws
                // NumberFormatException and the remaining items are not merged; the value is
                // stored after passing through CommonUtil.getRoundedDouble.
                menuObj.setPrice(CommonUtil.getRoundedDouble(Double.parseDouble(obj.optString("unitprice"))));
                menuObj.setOfferprice(obj.optString("offerprice"));
                // Here the add-on price comes from addonbill.
                menuObj.setAddOnsprice(obj.optString("addonbill"));
                menuObj.setRestId(obj.optString("restId"));
                menuObj.setOptionsString(obj.optString("addOnItems"));
                menuObj.setCartId(obj.optString("cartId"));
                menuObj.setSpecalIns(obj.optString("specialIns"));

                // All three arrays must be present, possibly empty, since their lengths are read
                // below.
                topingArray = obj.optJSONArray("topings");
                choiceArray = obj.optJSONArray("choices");
                addOnsArray = obj.optJSONArray("addOns");

                String cookingSelected = obj.optString("cookingoption");
                String spicySelected = obj.optString("spicyoption");
                String priceName = obj.optString("pricename");

                // Single-choice selections: each non-empty cooking, spicy or price-name value
                // becomes a one-element list keyed by its OptionTypes type, and the map is
                // attached only if at least one exists. Example: with cookingoption set and the
                // others empty, the map holds just the cooking key.
                if (!spicySelected.equalsIgnoreCase("") || !cookingSelected.equalsIgnoreCase("") || !priceName.equalsIgnoreCase("")) {
                    TreeMap<String, List<AddOns>> temporarySelected = new TreeMap<>();
                    if (!cookingSelected.equalsIgnoreCase("")) {
                        AddOns addOns = new AddOns();
                        addOns.setName(cookingSelected);
                        List<AddOns> cookOptions = new ArrayList<>(Collections.singletonList(addOns));
                        temporarySelected.put(OptionTypes.COOKOPTIONS.getType(), cookOptions);
                    }
                    if (!spicySelected.equalsIgnoreCase("")) {
                        AddOns addOns = new AddOns();
                        addOns.setName(spicySelected);
                        List<AddOns> spicyOptions = new ArrayList<>(Collections.singletonList(addOns));
                        temporarySelected.put(OptionTypes.SPICY_OPTIONS.getType(), spicyOptions);
                    }
                    if (!priceName.equalsIgnoreCase("")) {
                        AddOns addOns = new AddOns();
                        addOns.setName(priceName);
                        // The price-name entry carries the item's unitprice string as its price.
                        addOns.setPrice(obj.optString("unitprice"));
                        List<AddOns> priceNames = new ArrayList<>(Collections.singletonList(addOns));
                        temporarySelected.put(OptionTypes.PRICENAMES.getType(), priceNames);
                    }

                    menuObj.setSelectedSingleSelected(temporarySelected);
                }

                // Multi-choice selections: each array is grouped by groupname into a sorted map,
                // which is then stored under its OptionTypes key.
                if (topingArray.length() > 0 || choiceArray.length() > 0 || addOnsArray.length() > 0) {
                    AddOns addOns;
                    TreeMap<String, TreeMap<String, List<AddOns>>> selectedOptions = new TreeMap<>();
                    TreeMap<String, List<AddOns>> tempTopings, tempChoices, tempAddOns;

                    if (topingArray.length() > 0) {
                        tempTopings = new TreeMap<>();
                        for (int i = 0; i < topingArray.length(); i++) {
                            menuObject = topingArray.optJSONObject(i);
                            addOns = new AddOns();
                            addOns.setName(menuObject.optString("name"));
                            addOns.setType(menuObject.optString("groupname"));
                            addOns.setPrice(menuObject.optString("price"));
                            addOns.setQuantity(menuObject.optString("quantity"));
                            addOns.setDefaultItem(menuObject.optBoolean("defaultitem"));

                            // Example: toppings Cheese and Olive in group Extra plus Mint in group
                            // Dip give {Dip=[Mint], Extra=[Cheese, Olive]}, with keys sorted by
                            // the TreeMap and entries kept in array order.
                            if (tempTopings.containsKey(menuObject.optString("groupname")))
                                tempTopings.get(menuObject.optString("groupname")).add(addOns);
                            else
                                tempTopings.put(menuObject.optString("groupname"), new ArrayList<>(Collections.singletonList(addOns)));
                        }
                        selectedOptions.put(OptionTypes.TOPINGS.getType(), tempTopings);
                    }

                    if (choiceArray.length() > 0) {
                        tempChoices = new TreeMap<>();
                        for (int i = 0; i < choiceArray.length(); i++) {
                            menuObject = choiceArray.optJSONObject(i);
                            addOns = new AddOns();
                            addOns.setName(menuObject.optString("name"));
                            addOns.setPrice(menuObject.optString("price"));
                            addOns.setType(menuObject.optString("groupname"));
                            addOns.setQuantity(menuObject.optString("quantity"));
                            addOns.setDefaultItem(menuObject.optBoolean("defaultitem"));

                            if (tempChoices.containsKey(menuObject.optString("groupname")))
                                tempChoices.get(menuObject.optString("groupname")).add(addOns);
                            else
                                tempChoices.put(menuObject.optString("groupname"), new ArrayList<>(Collections.singletonList(addOns)));

                        }
                        selectedOptions.put(OptionTypes.CHOICES.getType(), tempChoices);
                    }

                    if (addOnsArray.length() > 0) {
                        tempAddOns = new TreeMap<>();
                        for (int i = 0; i < addOnsArray.length(); i++) {
                            menuObject = addOnsArray.optJSONObject(i);
                            addOns = new AddOns();
                            addOns.setName(menuObject.optString("name"));
                            addOns.setPrice(menuObject.optString("price"));
                            addOns.setQuantity(menuObject.optString("quantity"));
                            addOns.setType(menuObject.optString("groupname"));
                            addOns.setDefaultItem(menuObject.optBoolean("defaultitem"));

                            if (tempAddOns.containsKey(menuObject.optString("groupname")))
                                tempAddOns.get(menuObject.optString("groupname")).add(addOns);
                            else
                                tempAddOns.put(menuObject.optString("groupname"), new ArrayList<>(Collections.singletonList(addOns)));
                        }
                        selectedOptions.put(OptionTypes.ADDONS.getType(), tempAddOns);
                    }

                    menuObj.setSelectedOptions(selectedOptions);
                }
                // restName comes from each item while tableId is the outer store key for all of
                // them.
                addtoCart(menuObj, obj.optString("restName"), category, tableId);
            }
        }
    }

    /**
     * The local cart is nested tableId -> restName -> categoryId -> Category holding its menu item
     * list; missing levels are created with this item as the only entry.
     */
    private static void addtoCart(MenuItem menuItem, String restName, Category category, String tableId){
        // Stays true unless a stored item with the same cartId, or an equal item with equal
        // options, is found.
        boolean notExist = true;
        // Empty maps replace null ones so the equals calls on this item's maps below have a
        // receiver, and the stored item keeps non-null maps for later comparisons.
        if (menuItem.getSelectedOptions() == null)
            menuItem.setSelectedOptions(new TreeMap<>());
        if (menuItem.getSelectedSingleSelected() == null)
            menuItem.setSelectedSingleSelected(new TreeMap<String, List<AddOns>>());
        // Shared mutable map from AppController; changes made here are seen by every other caller
        // of getLocalCart.
        Map<String, Map<String, Map<String, Category>>> localCart = AppController.getInstance().getLocalCart();
        if (localCart.containsKey(tableId)) {
            Map<String, Map<String, Category>> localRestaurant = localCart.get(tableId);
            if (localRestaurant.containsKey(restName)) {
                Map<String, Category> localCategories = localRestaurant.get(restName);
                if (localCategories.containsKey(category.getCategoryId())) {
                    List<MenuItem> localMenuList = localCategories.get(category.getCategoryId()).getMenuItemList();
                    for (MenuItem cartMenu : localMenuList) {
                        // A matching cartId, ignoring case, means this entry is already stored:
                        // the loop stops and nothing changes, not even the quantity.
                        if (menuItem.getCartId().equalsIgnoreCase(cartMenu.getCartId())) {
                            notExist = false;
                            break;
                        }
                        // Otherwise an equal MenuItem with equal multi-choice and single-choice
                        // options counts as one more of the same dish.
                        if (menuItem.equals(cartMenu)) {
                            if (listEqualsNoOrder(menuItem.getSelectedOptions(), cartMenu.getSelectedOptions()) &&
                                    listEqualsOptions(menuItem.getSelectedSingleSelected(), cartMenu.getSelectedSingleSelected())) {
                                notExist = false;
                                // Quantity is a string holding an integer; it rises by one
                                // whatever the incoming item's own quantity, e.g. "2" becomes "3".
                                cartMenu.setQuantity(String.valueOf(Integer.parseInt(cartMenu.getQuantity()) + 1));
                                break;
                            }
                        }
                    }
                    // No match found: the item is appended to the existing category's list.
                    if (notExist) {
                        localCategories.get(category.getCategoryId()).getMenuItemList().add(menuItem);
                    }
                } else {
                    // Missing category level: a new Category built from the template holds this
                    // item alone.
                    Category category1 = new Category(category);
                    category1.setMenuItemList(new ArrayList<>(Collections.singletonList(menuItem)));
                    localCategories.put(category.getCategoryId(), category1);
                }
            } else {
                // Missing restaurant level: creates its category map with one Category holding
                // this item.
                Map<String, Category> categoryMap1 = new HashMap<>();
                Category category1 = new Category(category);
                category1.setMenuItemList(new ArrayList<>(Collections.singletonList(menuItem)));
                categoryMap1.put(category.getCategoryId(), category1);
                localRestaurant.put(restName, categoryMap1);
            }
        } else {
            // Missing table level: builds the whole chain, e.g. the first item for table T1,
            // restaurant R and category C gives {T1={R={C=Category[item]}}}.
            Map<String, Map<String, Category>> categoryMap = new HashMap<>();
            Map<String, Category> categoryMap1 = new HashMap<>();
            Category category1 = new Category(category);
            category1.setMenuItemList(new ArrayList<>(Collections.singletonList(menuItem)));
            categoryMap1.put(category.getCategoryId(), category1);
            categoryMap.put(restName, categoryMap1);
            localCart.put(tableId, categoryMap);
        }
    }

    /**
     * Uses Map.equals: both maps need the same option-type keys, each mapped to an inner map with
     * the same group names, whose lists must hold equal AddOns in the same order. The first
     * argument must not be null; a null second argument gives false.
     */
    public static <T> boolean listEqualsNoOrder(TreeMap<String, TreeMap<String, List<AddOns>>> menuItemOptions, TreeMap<String, TreeMap<String, List<AddOns>>> cartMenuCategoryOptions) {
        return menuItemOptions.equals(cartMenuCategoryOptions);
    }

    /**
     * Same Map.equals rule, applied to the single-choice maps keyed by option type.
     */
    public static <T> boolean listEqualsOptions(TreeMap<String, List<AddOns>> menuItemOptions, TreeMap<String, List<AddOns>> cartMenuCategoryOptions) {
        return menuItemOptions.equals(cartMenuCategoryOptions);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean isPromoCodeType() {
        return promoCodeType;
    }

    public void setPromoCodeType(boolean promoCodeType) {
        this.promoCodeType = promoCodeType;
    }
}
