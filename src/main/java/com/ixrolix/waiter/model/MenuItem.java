/*
 * Holds one menu item as it is shown and ordered: identifiers, names, prices kept as text,
 * availability and display flags, and the option and add-on choices made for it. Equality is
 * defined by the item plus its chosen options and special instructions, so the same dish ordered
 * with different options counts as a different entry, while cart id and quantity do not affect it.
 * clone gives a shallow copy, which lets a caller start a new entry from an existing one but
 * leaves the option maps shared between the two.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class MenuItem implements Serializable, Cloneable {
    @Expose
    private boolean customOptions;
    /**
     * TreeMap keeps its keys in sorted order, so iterating the chosen add-ons visits groups in
     * natural string order regardless of the order they were chosen; null until set.
     */
    @Expose
    private TreeMap<String, List<AddOns>> selectedSingleSelected;
    /**
     * String fields start as empty strings, so getters return "" rather than null until a setter
     * is given null; prices and quantity are text, and any arithmetic on them needs parsing first.
     */
    @Expose
    private String menuid = "";
    @Expose
    private String cartId = "";
    @Expose
    private String mastermenuid = "";
    @Expose
    private String menuname = "";
    @Expose
    private String description = "";
    @Expose
    private String outletName = "";
    @Expose
    private String methodofpreparation = "";
    /**
     * offerPrice and the lower-case offerprice below are separate fields with their own accessors;
     * setting one leaves the other unchanged, and each is exposed under its own name.
     */
    @Expose
    private String offerPrice = "";
    @Expose
    private String price = "";
    @Expose
    private String offerprice = "";
    @Expose
    private String addOnsprice = "";
    @Expose
    private String restId = "";
    @Expose
    private String itemCode = "";
    @Expose
    private String optionsString = "";
    @Expose
    private String specalIns = "";
    @Expose
    private String quantity = "";
    @Expose
    private String categoryId = "";
    @Expose
    private String categoryName = "";
    /**
     * Insertion-ordered map from a key to its list of categories, so iteration follows the order
     * entries were added; null until set.
     */
    @Expose
    private LinkedHashMap<String, List<ItemCategory>> optionsCustomList;
    @Expose
    private boolean available;
    @Expose
    private boolean freeText;
    @Expose
    private boolean openItem;
    @Expose
    private boolean voidItem;
    @Expose
    private boolean vegInd;

    @Expose
    private boolean bestSeller;
    @Expose
    private boolean featured;
    @Expose
    private boolean suggested;
    /**
     * Two-level sorted map: outer keys and inner keys both iterate in natural string order; null
     * until set.
     */
    @Expose
    private TreeMap<String,TreeMap<String, List<AddOns>>>selectedOptions;
    @Expose
    private String lowqtyMessage = "";
    @Expose
    private String availableMessage = "";
    @Expose
    private boolean lowqtyind;
    @Expose
    private boolean shiftAvailable;


    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getMastermenuid() {
        return mastermenuid;
    }

    public void setMastermenuid(String mastermenuid) {
        this.mastermenuid = mastermenuid;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getDescription() {
        return description;
    }

    public String getMethodofpreparation() {
        return methodofpreparation;
    }

    public void setMethodofpreparation(String methodofpreparation) {
        this.methodofpreparation = methodofpreparation;
    }

    public boolean isVoidItem() {
        return voidItem;
    }

    public void setVoidItem(boolean voidItem) {
        this.voidItem = voidItem;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAddOnsprice() {
        return addOnsprice;
    }

    public void setAddOnsprice(String addOnsprice) {
        this.addOnsprice = addOnsprice;
    }

    /**
     * quantity is not part of equality, so updating it in place keeps the item equal to, and
     * hashed like, its earlier state.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSpecalIns() {
        return specalIns;
    }

    public void setSpecalIns(String specalIns) {
        this.specalIns = specalIns;
    }

    public String getOptionsString() {
        return optionsString;
    }

    /**
     * optionsString is one of the fields equals and hashCode read, so changing it on an item
     * already stored in a HashSet or used as a HashMap key leaves it filed under the old hash.
     */
    public void setOptionsString(String optionsString) {
        this.optionsString = optionsString;
    }

    public TreeMap<String, TreeMap<String, List<AddOns>>> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(TreeMap<String, TreeMap<String, List<AddOns>>> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOfferprice() {
        return offerprice;
    }

    public void setOfferprice(String offerprice) {
        this.offerprice = offerprice;
    }

    public TreeMap<String, List<AddOns>> getSelectedSingleSelected() {
        return selectedSingleSelected;
    }

    public void setSelectedSingleSelected(TreeMap<String, List<AddOns>> selectedSingleSelected) {
        this.selectedSingleSelected = selectedSingleSelected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public LinkedHashMap<String, List<ItemCategory>> getOptionsCustomList() {
        return optionsCustomList;
    }

    public void setOptionsCustomList(LinkedHashMap<String, List<ItemCategory>> optionsCustomList) {
        this.optionsCustomList = optionsCustomList;
    }

    public boolean isFreeText() {
        return freeText;
    }

    public void setFreeText(boolean freeText) {
        this.freeText = freeText;
    }

    public boolean isOpenItem() {
        return openItem;
    }

    public void setOpenItem(boolean openItem) {
        this.openItem = openItem;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getLowqtyMessage() {
        return lowqtyMessage;
    }

    public void setLowqtyMessage(String lowqtyMessage) {
        this.lowqtyMessage = lowqtyMessage;
    }

    public String getAvailableMessage() {
        return availableMessage;
    }

    public void setAvailableMessage(String availableMessage) {
        this.availableMessage = availableMessage;
    }

    public boolean isLowqtyind() {
        return lowqtyind;
    }

    public void setLowqtyind(boolean lowqtyind) {
        this.lowqtyind = lowqtyind;
    }

    public boolean isShiftAvailable() {
        return shiftAvailable;
    }

    public void setShiftAvailable(boolean shiftAvailable) {
        this.shiftAvailable = shiftAvailable;
    }

    /**
     * Compares six fields, menuid, menuname, price, itemCode, optionsString and specalIns, each
     * null-safe. For example two entries with menuid "12" and the same name, price and code, but
     * optionsString "" and "Large", are unequal, while two that differ only in quantity or cartId
     * are equal. Any change to the compared fields must be mirrored in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItem menuItem = (MenuItem) o;

        if (menuid != null ? !menuid.equals(menuItem.menuid) : menuItem.menuid != null)
            return false;
        if (menuname != null ? !menuname.equals(menuItem.menuname) : menuItem.menuname != null)
            return false;
        if (price != null ? !price.equals(menuItem.price) : menuItem.price != null) return false;
        if (itemCode != null ? !itemCode.equals(menuItem.itemCode) : menuItem.itemCode != null)
            return false;
        if (optionsString != null ? !optionsString.equals(menuItem.optionsString) : menuItem.optionsString != null)
            return false;
        return specalIns != null ? specalIns.equals(menuItem.specalIns) : menuItem.specalIns == null;

    }

    /**
     * Combines the same six fields in the same order, each step taking 31 times the running result
     * plus the next field's hash, with 0 for null; e.g. if every field is null the result is 0.
     * Keeping these fields in step with equals is what lets equal items land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        int result = menuid != null ? menuid.hashCode() : 0;
        result = 31 * result + (menuname != null ? menuname.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (itemCode != null ? itemCode.hashCode() : 0);
        result = 31 * result + (optionsString != null ? optionsString.hashCode() : 0);
        result = 31 * result + (specalIns != null ? specalIns.hashCode() : 0);
        return result;
    }

    /**
     * Object.clone copies field values, so strings and flags are independent afterwards, but the
     * TreeMap and LinkedHashMap fields still point at the same maps as the original; mutating
     * those maps through the copy changes the original too. Implementing Cloneable is what keeps
     * super.clone from throwing.
     */
    @Override
    public MenuItem clone() throws CloneNotSupportedException {
        return (MenuItem) super.clone();
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public boolean isVegInd() {
        return vegInd;
    }

    public void setVegInd(boolean vegInd) {
        this.vegInd = vegInd;
    }

    public boolean isCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(boolean customOptions) {
        this.customOptions = customOptions;
    }

    public boolean isBestSeller() {
        return bestSeller;
    }

    public void setBestSeller(boolean bestSeller) {
        this.bestSeller = bestSeller;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isSuggested() {
        return suggested;
    }

    public void setSuggested(boolean suggested) {
        this.suggested = suggested;
    }


}
