/*
 * Carries one KOT or receipt as Serializable state. Strings start as "", so a missing value reads
 * as empty rather than null. The item and tax lists start null until set, and both flags start
 * false. Nothing in the class tells the two kinds apart; that depends on which fields the caller
 * filled.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;
import java.util.List;

/**
 * A KOT with its items, or a receipt: receipts keep their number in kotNumber and carry amount,
 * status, discount, customer and taxes.
 */
public class Kot implements Serializable {
    private String kotId = "";
    private String kotNumber = "";
    /**
     * The amount and the discount are numeric text, so they must be parsed before any arithmetic.
     * An unset one is "" rather than "0".
     */
    private String receiptAmount = "";
    private String receiptStatus = "";
    private String customerName = "";
    private String customerPhone = "";
    private String discount = "";
    private boolean printKOTInd;
    private boolean confirmInd;
    /**
     * Both lists start null, so check for null before use. The setters keep the caller's list
     * itself, so changes made through the caller's reference show here.
     */
    private List<MenuItem> itemsList;
    private List<Taxes> taxes;

    public String getKotId() {
        return kotId;
    }

    public void setKotId(String kotId) {
        this.kotId = kotId;
    }

    public String getKotNumber() {
        return kotNumber;
    }

    public void setKotNumber(String kotNumber) {
        this.kotNumber = kotNumber;
    }

    public void setReceiptAmount(String receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public String getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(String receiptStatus) {
        this.receiptStatus = receiptStatus;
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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPrintKOTInd(boolean printKOTInd) {
        this.printKOTInd = printKOTInd;
    }

    public boolean isConfirmInd() {
        return confirmInd;
    }

    public void setConfirmInd(boolean confirmInd) {
        this.confirmInd = confirmInd;
    }

    public List<MenuItem> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<MenuItem> itemsList) {
        this.itemsList = itemsList;
    }

    public List<Taxes> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<Taxes> taxes) {
        this.taxes = taxes;
    }
}
