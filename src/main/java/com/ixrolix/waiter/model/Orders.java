/*
 * Models one past order as a serializable bean and builds lists of them from a JSON response. It
 * holds order-level fields plus two lists of `Kot` objects: one for kitchen tickets and one reused
 * for receipts. `parseOrders` walks the "pastOrders" array and fills each order, creating a `Kot`
 * per ticket and per receipt. It also creates a `MenuItem` per item line and a `Taxes` per receipt
 * tax. The `@Expose` annotations mark the fields Gson includes when it is configured to serialize
 * only exposed fields.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders implements Serializable{

	@Expose
	private String orderId;
	@Expose
	private String tableName;
	@Expose
	private String tableId;
	@Expose
	private boolean allowFeedback;
	@Expose
	private boolean receiptGenerated;
	/**
	 * Receipts are stored as `Kot` objects too; `parseOrders` fills these with receipt number,
	 * amount, status, customer data, items and taxes instead of ticket fields.
	 */
	@Expose
	private List<Kot> receipts;
	@Expose
	private List<Kot> kotList;
	@Expose
	private String customerOrderId;
	@Expose
	private String orderType;
	@Expose
	private Integer guests;
	@Expose
	private String customerName;
	@Expose
	private String customerPhone;
	@Expose
	private boolean ixrolixDel;
	@Expose
	private Integer feedBacks;
	
	/**
	 * These three start as "" while the other reference fields, including both lists, stay null
	 * until a setter runs.
	 */
	@Expose
	private String cancelReason="";
	@Expose
	private String orderstatus="";
	@Expose
	private String settleIn="";

	public String getSettleIn() {
		return settleIn;
	}

	public void setSettleIn(String settleIn) {
		this.settleIn = settleIn;
	}

	public boolean isIxrolixDel() {
		return ixrolixDel;
	}

	public void setIxrolixDel(boolean ixrolixDel) {
		this.ixrolixDel = ixrolixDel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<Kot> getKotList() {
		return kotList;
	}

	public String getCustomerOrderId() {
		return customerOrderId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public void setCustomerOrderId(String customerOrderId) {
		this.customerOrderId = customerOrderId;
	}

	public List<Kot> getReceipts() {
		return receipts;
	}

	public void setReceipts(List<Kot> receipts) {
		this.receipts = receipts;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public boolean isAllowFeedback() {
		return allowFeedback;
	}

	public void setAllowFeedback(boolean allowFeedback) {
		this.allowFeedback = allowFeedback;
	}

	public Integer getGuests() {
		return guests;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setGuests(Integer guests) {
		this.guests = guests;
	}

	public Integer getFeedBacks() {
		return feedBacks;
	}

	public void setFeedBacks(Integer feedBacks) {
		this.feedBacks = feedBacks;
	}

	public boolean isReceiptGenerated() {
		return receiptGenerated;
	}

	public void setReceiptGenerated(boolean receiptGenerated) {
		this.receiptGenerated = receiptGenerated;
	}

	public void setKotList(List<Kot> kotList) {
		this.kotList = kotList;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	/**
	 * Builds one `Orders` per element of "pastOrders", keeping the JSON order at every level. The
	 * method expects "pastOrders" and, inside each order, "kot", "receipts" and their "items" and
	 * "taxes" to be arrays: `optJSONArray` returns null for a missing or non-array key, and the
	 * following `length` call then throws.
	 */
	public static List<Orders> parseOrders(JSONObject jsonObject) {
		List<Orders> pastOrders = new ArrayList<Orders>();

		JSONArray ordersArray = jsonObject.optJSONArray("pastOrders");
		for (int i = 0; i < ordersArray.length(); i++) {
			JSONObject orderObj = ordersArray.optJSONObject(i);

			List<Kot> kotsList = new ArrayList<Kot>();
			Orders order = new Orders();
			// The `opt` getters of org.json do not throw on missing keys: `optString` yields "",
			// `optBoolean` false and `optInt` 0. So absent fields end up as empty or zero values,
			// not null.
			order.setCustomerOrderId(orderObj.optString("customerOrderId"));
			// The JSON keys are lowercase here ("orderid", "ordertype", "orderstatus"), unlike the
			// bean's property names.
			order.setOrderId(orderObj.optString("orderid"));
			order.setTableId(orderObj.optString("tableId"));
			order.setOrderType(orderObj.optString("ordertype"));
			order.setTableName(orderObj.optString("tableName"));
			order.setReceiptGenerated(orderObj.optBoolean("receiptGenerated"));
			order.setAllowFeedback(orderObj.optBoolean("allowFeedback"));
			// `optInt` returns 0 when the key is missing, and that value is boxed, so guests and
			// feedBacks are never null after parsing.
			order.setGuests(orderObj.optInt("guests"));
			order.setFeedBacks(orderObj.optInt("feedBacks"));
			order.setCustomerName(orderObj.optString("customerName"));
			order.setCustomerPhone(orderObj.optString("customerPhone"));
			order.setIxrolixDel(orderObj.optBoolean("ixrolixDel"));
			order.setOrderstatus(orderObj.optString("orderstatus"));
			order.setSettleIn(orderObj.optString("settleIn"));
			order.setCancelReason(orderObj.optString("cancelReason"));

			// Each ticket gets its id, number, print flag and item lines. Ticket items carry the
			// options text, unlike receipt items.
			JSONArray kotArray = orderObj.optJSONArray("kot");
			for (int j = 0; j < kotArray.length(); j++) {
				JSONObject kotObj = kotArray.optJSONObject(j);
				Kot kot = new Kot();
				kot.setKotId(kotObj.optString("kotId"));
				kot.setKotNumber(kotObj.optString("kotNumber"));
				kot.setPrintKOTInd(kotObj.optBoolean("printKOTInd"));


				List<MenuItem> itemList = new ArrayList<MenuItem>();
				JSONArray itemsArray = kotObj.optJSONArray("items");
				for (int k = 0; k < itemsArray.length(); k++) {
					JSONObject jsonObjectItem = itemsArray.optJSONObject(k);
					MenuItem item = new MenuItem();
					item.setMenuid(jsonObjectItem.optString("menuid"));
					item.setCartId(jsonObjectItem.optString("cartId"));
					item.setMenuname(jsonObjectItem.optString("menuname"));
					item.setPrice(jsonObjectItem.optString("unitprice"));
					item.setQuantity(jsonObjectItem.optString("quantity"));
					item.setAddOnsprice(jsonObjectItem.optString("addOnItemsPrice"));
					item.setOptionsString(jsonObjectItem.optString("addOnItems"));
					itemList.add(item);
				}

				kot.setItemsList(itemList);
				kotsList.add(kot);
			}


			// A receipt reuses `Kot`, putting "receiptNumber" into the ticket number field. Its
			// items add restaurant id, outlet name and the void flag but no options text.
			ArrayList<Kot> recieptsList = new ArrayList<Kot>();
			JSONArray recieptsArray = orderObj.optJSONArray("receipts");
			for (int m = 0; m < recieptsArray.length(); m++) {
				JSONObject receiptObj = recieptsArray.optJSONObject(m);
				Kot kot = new Kot();

				kot.setKotNumber(receiptObj.optString("receiptNumber"));
				kot.setReceiptAmount(receiptObj.optString("receiptAmount"));
				kot.setReceiptStatus(receiptObj.optString("receiptStatus"));
				kot.setCustomerName(receiptObj.optString("customerName"));
				kot.setCustomerPhone(receiptObj.optString("customerPhone"));

				ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
				JSONArray itemsArray = receiptObj.optJSONArray("items");
				for (int k = 0; k < itemsArray.length(); k++) {
					JSONObject jsonObjectItem = itemsArray.optJSONObject(k);
					MenuItem item = new MenuItem();
					item.setMenuid(jsonObjectItem.optString("menuid"));

					item.setRestId(jsonObjectItem.optString("restId"));
					item.setOutletName(jsonObjectItem.optString("outletName"));

					item.setMenuname(jsonObjectItem.optString("menuname"));
					item.setQuantity(jsonObjectItem.optString("quantity"));
					item.setCartId(jsonObjectItem.optString("cartId"));
					item.setAddOnsprice(jsonObjectItem.optString("addOnItemsPrice"));
					item.setVoidItem(jsonObjectItem.optBoolean("voidInd"));
					item.setPrice(jsonObjectItem.optString("unitprice"));
					itemList.add(item);
				}
				kot.setItemsList(itemList);

				// Each receipt tax keeps its name and the text from "strValue" as its value, so no
				// numeric parsing happens here.
				ArrayList<Taxes> taxList = new ArrayList<Taxes>();
				JSONArray taxesArray = receiptObj.optJSONArray("taxes");
				for (int k = 0; k < taxesArray.length(); k++) {
					JSONObject jsonObjectTax = taxesArray.optJSONObject(k);
					Taxes taxes = new Taxes();
					taxes.setName(jsonObjectTax.optString("name"));
					taxes.setValue(jsonObjectTax.optString("strValue"));

					taxList.add(taxes);
				}
				kot.setTaxes(taxList);
				recieptsList.add(kot);
			}

			// Both lists are set even when empty, so a parsed order never has null receipts or
			// kotList.
			order.setReceipts(recieptsList);

			order.setKotList(kotsList);

			pastOrders.add(order);
		}

		return pastOrders;
	}


}
