/*
 * Holds a printer's configuration: name and id, connection type and the addresses for network,
 * Bluetooth, Wi-Fi, USB or URL use, plus model, make and paper width. Every string field starts as
 * "" rather than null, so getters return a usable value until a setter is given null. The port
 * defaults to "9100" and copies to 1, so a printer configured only by IP still has a port and
 * prints once.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;

public class PrinterInfo implements Serializable {

    private String ipAddress = "";
    /**
     * The port is kept as a string, so callers must parse it before opening a socket.
     */
    private String port = "9100";
    private String printdata = "";
    private String name = "";
    private String printerId = "";
    private String connType = "";
    private String model = "";
    private String wifi_sid = "";
    private String blueToothId = "";
    private String macAddress = "";
    private String printUrl = "";
    private String paperWidth = "";
    private String make = "";
    private String usbId = "";

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrintdata() {
        return printdata;
    }

    public void setPrintdata(String printdata) {
        this.printdata = printdata;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getConnType() {
        return connType;
    }

    public void setConnType(String connType) {
        this.connType = connType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getWifi_sid() {
        return wifi_sid;
    }

    public void setWifi_sid(String wifi_sid) {
        this.wifi_sid = wifi_sid;
    }

    public String getBlueToothId() {
        return blueToothId;
    }

    public void setBlueToothId(String blueToothId) {
        this.blueToothId = blueToothId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }


    /**
     * copies has package access rather than private, so classes in this package can read or change
     * it without the accessors. Its default of 1 means one copy unless a caller sets another
     * count.
     */
    int copies = 1;

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }


    public String getPrintUrl() {
        return printUrl;
    }

    public void setPrintUrl(String printUrl) {
        this.printUrl = printUrl;
    }


    public String getPaperWidth() {
        return paperWidth;
    }

    public void setPaperWidth(String paperWidth) {
        this.paperWidth = paperWidth;
    }


    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getUsbId() {
        return usbId;
    }

    public void setUsbId(String usbId) {
        this.usbId = usbId;
    }
}
