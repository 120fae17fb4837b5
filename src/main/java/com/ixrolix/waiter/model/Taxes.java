package com.ixrolix.waiter.model;

import java.io.Serializable;

/**
 * One tax line of a bill or receipt; value is a numeric string.
 */
public class Taxes implements Serializable {
    private String name = "";
    private String value = "";
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
