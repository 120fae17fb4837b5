/*
 * Holds one print job: the target IP and port, the text to send and how many copies to print, all
 * supplied through the constructor.
 */
package com.ixrolix.waiter.model;

public class Printer {

    private String port;
    private String ip;
    private String printData;

    /**
     * No no-argument constructor is declared, so every Printer must be created with all four
     * values.
     */
    public Printer(String port, String ip, String printData, int copies) {
        this.port = port;
        this.ip = ip;
        this.printData = printData;
        this.copies = copies;
    }

    private int copies;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }
}
