/*
 * Carries one print job's identifiers, content and destination printers, split into a kot printer
 * list and a receipt printer list, plus a flag recording whether it has printed.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintSlip implements Serializable {
    /**
     * String fields start empty and both printer lists start as empty lists, so a fresh slip reads
     * blank instead of null; printed starts false.
     */
    private String kotId = "";
    private String kotNumber = "";
    private String printdata = "";
    private String printUrl = "";
    private String reciptNumber = "";
    private List<PrinterInfo> kotPrinters = new ArrayList<>();
    private List<PrinterInfo> receiptPrinters = new ArrayList<>();
    private boolean printed;

    /**
     * Returns the held list itself, so a caller can add printers by adding to it; the setter
     * replaces the list, and passing null there makes this getter return null.
     */
    public List<PrinterInfo> getKotPrinters() {
        return kotPrinters;
    }

    public void setKotPrinters(List<PrinterInfo> kotPrinters) {
        this.kotPrinters = kotPrinters;
    }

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

    public String getPrintdata() {
        return printdata;
    }

    public void setPrintdata(String printdata) {
        this.printdata = printdata;
    }

    public String getPrintUrl() {
        return printUrl;
    }

    public void setPrintUrl(String printUrl) {
        this.printUrl = printUrl;
    }

    public String getReciptNumber() {
        return reciptNumber;
    }

    public void setReciptNumber(String reciptNumber) {
        this.reciptNumber = reciptNumber;
    }

    public List<PrinterInfo> getReceiptPrinters() {
        return receiptPrinters;
    }

    public void setReceiptPrinters(List<PrinterInfo> receiptPrinters) {
        this.receiptPrinters = receiptPrinters;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }
}
