/*
 * Holds one delivery order as plain state: a server id and a shown id, type, status, time,
 * customer, phone and total as text, flags for the order's delivery progress, and the order's item
 * list. Every string starts as "", so an unset value reads as empty rather than null. The flags
 * start false and the item list starts null until it is set.
 */
package com.ixrolix.waiter.model;

import java.util.List;

/**
 * A delivery order on the delivery screen. sendId is the order id the server takes; orderId is the
 * one shown.
 */
public class CustomerOrders {
    private String sendId = "";
    private String orderId = "";
    private String orderType = "";
    private String status = "";
    private String orderTime = "";
    private String customerPhone = "";
    private String customer = "";
    /**
     * Kept as text, so code that adds or compares totals must parse it first, and an unset total
     * is "" rather than "0".
     */
    private String total = "";
    private boolean ixrolixDel;
    private boolean pickUpDone;
    private boolean orderConfirmed;
    private boolean kotInd;
    private boolean errorPrint;
    /**
     * Starts null rather than empty, so callers must check for null before looping. The setter
     * keeps the caller's list itself, so later edits to that list show here.
     */
    private List<OrderItems> listOfOrderItems;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setIxrolixDel(boolean ixrolixDel) {
        this.ixrolixDel = ixrolixDel;
    }

    public void setPickUpDone(boolean pickUpDone) {
        this.pickUpDone = pickUpDone;
    }

    public boolean isOrderConfirmed() {
        return orderConfirmed;
    }

    public void setOrderConfirmed(boolean orderConfirmed) {
        this.orderConfirmed = orderConfirmed;
    }

    public boolean isKotInd() {
        return kotInd;
    }

    public void setKotInd(boolean kotInd) {
        this.kotInd = kotInd;
    }

    public void setErrorPrint(boolean errorPrint) {
        this.errorPrint = errorPrint;
    }

    public List<OrderItems> getListOfOrderItems() {
        return listOfOrderItems;
    }

    public void setListOfOrderItems(List<OrderItems> listOfOrderItems) {
        this.listOfOrderItems = listOfOrderItems;
    }
}
