/*
 * Holds one line of a restaurant order as a mutable, serializable bean: the menu item, its price,
 * quantity and status flags kept as strings, plus the option lists and selected option maps
 * attached to it. The constructor fills most string fields with empty values so callers can read
 * them without null checks, and every other member is a plain getter or setter. Identity is
 * defined by `equals` and `hashCode` on just four fields (menu id, unit price, options text and
 * special instructions). So two separately built lines with the same dish, price, options and
 * instructions count as the same item, whatever their quantity, table or status.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrderItems implements Serializable{
	
	private String itemName;
	private String categoryId;
	private String unitPrice;
	/**
	 * Defaults to "0.00" and the constructor sets the same value again, so a new item reads as
	 * having a zero offer price rather than an empty one.
	 */
	private String offerPrice="0.00";
	private String quantity;
	private String buttonFlag;
	private String status;
	private String tableId;
	private String printKOTInd;
	private String menuid;
	private String editable;
	private String localItemAdd;
	private boolean kotInd;
	
	
	/**
	 * A `TreeMap`, so iteration follows the natural sort order of the string keys, not insertion
	 * order. The field has no access modifier, so other classes in this package can reach it
	 * directly as well as through the accessors.
	 */
	TreeMap<String, List<AddOns>> selectedOptions= new TreeMap<String, List<AddOns>>();
	/**
	 * Two levels of sorted maps: an outer string key leads to an inner sorted map of string keys
	 * to add-on lists. Both levels iterate in key order.
	 */
	TreeMap<String, TreeMap<String, List<AddOns>>> selectedMultiOptions= new TreeMap<String, TreeMap<String,List<AddOns>>>();
	
	private List<ItemCategory> addOnsList=new ArrayList<ItemCategory>();
	private List<ItemCategory> choices=new ArrayList<ItemCategory>();
	private List<ItemCategory> sigleSelectOptions=new ArrayList<ItemCategory>();
	private List<AddOns> priceNames=new ArrayList<AddOns>();
	private List<ItemCategory> topings=new ArrayList<ItemCategory>();
	
	private List<AddOns> spicyoptions=new ArrayList<AddOns>();
	private List<AddOns> cookingoptions=new ArrayList<AddOns>();
	/**
	 * Starts as "" rather than null and is one of the four fields that decide equality, so
	 * changing it after construction changes which items this one is equal to.
	 */
	private String optionsString="";
	private String addonPrice="";
	
	private String orderId = "";
	private String orderType = "";
	private String kotNumber="";
	private String categoryName="";
	private String packingCharges="";
	private String specialInstructions="";
	
	private boolean newTable;
	private boolean promotionApplied;
	
	/**
	 * Left null until `setCartId` is called, because no constructor or initializer assigns it.
	 * Unboxing it to an `int` before it is set throws a `NullPointerException`.
	 */
	private Integer cartId;
	private boolean voidInd;
	
	private boolean seletectedToSubmit=false;
    
	
	
	public TreeMap<String, List<AddOns>> getSelectedOptions() {
		return selectedOptions;
	}

	public void setSelectedOptions(TreeMap<String, List<AddOns>> selectedOptions) {
		this.selectedOptions = selectedOptions;
	}

	public TreeMap<String, TreeMap<String, List<AddOns>>> getSelectedMultiOptions() {
		return selectedMultiOptions;
	}

	public void setSelectedMultiOptions(
			TreeMap<String, TreeMap<String, List<AddOns>>> selectedMultiOptions) {
		this.selectedMultiOptions = selectedMultiOptions;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	/**
	 * Sets the string fields to "" so a fresh item never returns null from `getItemName`,
	 * `getMenuid`, `getQuantity` and the like. `tableId`, `printKOTInd`'s neighbour `localItemAdd`
	 * and the flags are handled differently: `tableId` is not assigned here and stays null, and
	 * `localItemAdd` becomes the string "true", not a boolean.
	 */
	public OrderItems() {
		super();
		this.itemName = "";
		this.menuid = "";
		this.categoryId = "";
		this.unitPrice = "";
		this.offerPrice = "0.00";
		this.quantity = "";
		this.buttonFlag = "";
		this.status = "";
		this.printKOTInd = "";
		
		this.orderId = "";
		this.orderType = "";
		this.kotNumber="";
		this.categoryName="";
		this.packingCharges="";
		this.specialInstructions="";
		this.editable="";
		this.localItemAdd = "true";
	}

	public boolean isNewTable() {
		return newTable;
	}

	public void setNewTable(boolean newTable) {
		this.newTable = newTable;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	

	public boolean isPromotionApplied() {
		return promotionApplied;
	}

	public void setPromotionApplied(boolean promotionApplied) {
		this.promotionApplied = promotionApplied;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isSeletectedToSubmit() {
		return seletectedToSubmit;
	}

	public void setSeletectedToSubmit(boolean seletectedToSubmit) {
		this.seletectedToSubmit = seletectedToSubmit;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getTableId() {
		return tableId;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getButtonFlag() {
		return buttonFlag;
	}

	public void setButtonFlag(String buttonFlag) {
		this.buttonFlag = buttonFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getPrintKOTInd() {
		return printKOTInd;
	}

	public void setPrintKOTInd(String printKOTInd) {
		this.printKOTInd = printKOTInd;
	}

	public List<ItemCategory> getChoices() {
		return choices;
	}

	public void setChoices(List<ItemCategory> choices) {
		this.choices = choices;
	}

	public List<ItemCategory> getSigleSelectOptions() {
		return sigleSelectOptions;
	}

	public void setSigleSelectOptions(List<ItemCategory> sigleSelectOptions) {
		this.sigleSelectOptions = sigleSelectOptions;
	}

	public List<ItemCategory> getAddOnsList() {
		return addOnsList;
	}

	public void setAddOnsList(List<ItemCategory> addOnsList) {
		this.addOnsList = addOnsList;
	}

	public List<AddOns> getPriceNames() {
		return priceNames;
	}

	public void setPriceNames(List<AddOns> priceNames) {
		this.priceNames = priceNames;
	}

	public List<ItemCategory> getTopings() {
		return topings;
	}

	public void setTopings(List<ItemCategory> topings) {
		this.topings = topings;
	}

	public List<AddOns> getSpicyoptions() {
		return spicyoptions;
	}

	public void setSpicyoptions(List<AddOns> spicyoptions) {
		this.spicyoptions = spicyoptions;
	}

	public List<AddOns> getCookingoptions() {
		return cookingoptions;
	}

	public void setCookingoptions(List<AddOns> cookingoptions) {
		this.cookingoptions = cookingoptions;
	}

	public Integer getCartId() {
		return cartId;
	}

	public void setCartId(Integer cartId) {
		this.cartId = cartId;
	}

	public String getOptionsString() {
		return optionsString;
	}

	public void setOptionsString(String optionsString) {
		this.optionsString = optionsString;
	}

	public String getAddonPrice() {
		return addonPrice;
	}

	public void setAddonPrice(String addonPrice) {
		this.addonPrice = addonPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public boolean isVoidInd() {
		return voidInd;
	}

	public void setVoidInd(boolean voidInd) {
		this.voidInd = voidInd;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	
	public String getPackingCharges() {
		return packingCharges;
	}

	public void setPackingCharges(String packingCharges) {
		this.packingCharges = packingCharges;
	}
	public String getKotNumber() {
		return kotNumber;
	}

	public void setKotNumber(String kotNumber) {
		this.kotNumber = kotNumber;
	}

	public String getMenuid() {
		return menuid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public boolean isKotInd() {
		return kotInd;
	}

	public void setKotInd(boolean kotInd) {
		this.kotInd = kotInd;
	}

	/**
	 * Compares only `menuid`, `unitPrice`, `optionsString` and `specialInstructions`; quantity,
	 * status, table and every other field are ignored. Because of the `getClass` check, an
	 * instance of a subclass is never equal to a plain `OrderItems`.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OrderItems that = (OrderItems) o;

		// Each test is null-safe: two nulls match, a null and a non-null differ. For example, menu
		// ids "12" and "12" pass, while "12" and null return false.
		if (menuid != null ? !menuid.equals(that.menuid) : that.menuid != null) return false;
		if (unitPrice != null ? !unitPrice.equals(that.unitPrice) : that.unitPrice != null) return false;
		if (optionsString != null ? !optionsString.equals(that.optionsString) : that.optionsString != null)
			return false;
		// Negates the last comparison so the method returns true only when the special
		// instructions also match.
		return !(specialInstructions != null ? !specialInstructions.equals(that.specialInstructions) : that.specialInstructions != null);

	}

	/**
	 * Mixes the same four fields as `equals`, in the same order, with the usual 31 multiplier and
	 * 0 for null, so equal items always hash alike. Changing any of these four fields after the
	 * item is placed in a hash-based set or map leaves it stored under its old hash.
	 */
	@Override
	public int hashCode() {
		int result = menuid != null ? menuid.hashCode() : 0;
		result = 31 * result + (unitPrice != null ? unitPrice.hashCode() : 0);
		result = 31 * result + (optionsString != null ? optionsString.hashCode() : 0);
		result = 31 * result + (specialInstructions != null ? specialInstructions.hashCode() : 0);
		return result;
	}

	public String getLocalItemAdd() {
		return localItemAdd;
	}

	public void setLocalItemAdd(String localItemAdd) {
		this.localItemAdd = localItemAdd;
	}
}
