/*
 * Describes one option group of a menu item: its name, its kind, its selection limits and the
 * options it offers. The limits are plain ints that read 0 when not set. Nothing in this class
 * checks them against each other or against the size of the option list.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;
import java.util.List;

/**
 * One option group of a menu item; type is an OptionTypes string.
 */
public class ItemCategory implements Serializable {
    private String name = "";
    private String type = "";
    private int minselect;
    private int maxselect;
    private int minDefaultselect;
    private int maxDefaultselect;
    /**
     * Starts null until set, and setAddOns stores the given list itself, so a list shared between
     * two groups changes for both.
     */
    private List<AddOns> addOns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMinselect() {
        return minselect;
    }

    public void setMinselect(int minselect) {
        this.minselect = minselect;
    }

    public int getMaxselect() {
        return maxselect;
    }

    public void setMaxselect(int maxselect) {
        this.maxselect = maxselect;
    }

    public int getMinDefaultselect() {
        return minDefaultselect;
    }

    public void setMinDefaultselect(int minDefaultselect) {
        this.minDefaultselect = minDefaultselect;
    }

    public void setMaxDefaultselect(int maxDefaultselect) {
        this.maxDefaultselect = maxDefaultselect;
    }

    public List<AddOns> getAddOns() {
        return addOns;
    }

    public void setAddOns(List<AddOns> addOns) {
        this.addOns = addOns;
    }
}
