/*
 * Holds a table's ids, name, capacity, waiter, vehicle and type strings, with its receipt, virtual
 * and open flags, and can be passed on as a Serializable object. Every string starts as "", so
 * unset values read as empty, and every flag starts false.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;

/**
 * A dine-in table as sent in the login and tables responses; capacity is an int string.
 */
public class Table implements Serializable {
    private String tableId = "";
    private String tableName = "";
    /**
     * Being text, capacity must be parsed before it is used as a number. An unset capacity is "",
     * which Integer.parseInt rejects with a NumberFormatException.
     */
    private String capacity = "";
    private String tableNumber = "";
    private String waiterName = "";
    private String vehicleNum = "";
    private String type = "";
    private String ordertype = "";
    private boolean receiptPrinted;
    private boolean virtual;
    /**
     * Like the other two flags, this is false until set. A table built without these calls
     * therefore reads as closed, not virtual and without a printed receipt.
     */
    private boolean open;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public void setWaiterName(String waiterName) {
        this.waiterName = waiterName;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public boolean isReceiptPrinted() {
        return receiptPrinted;
    }

    public void setReceiptPrinted(boolean receiptPrinted) {
        this.receiptPrinted = receiptPrinted;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
