package com.ixrolix.waiter.model;

import java.io.Serializable;

/**
 * One option of a menu item: a size, topping, add-on, choice, spicy or cooking level. Prices and
 * quantities are numeric strings; type holds the option's label or group name.
 */
public class AddOns implements Serializable {
    private String name = "";
    private String price = "";
    private String type = "";
    private String quantity = "";
    private String id = "";
    private String originalPrice = "";
    private String maxSelect = "";
    private boolean defaultItem;
    private boolean selected;

    public AddOns() {
    }

    /**
     * Copies every field, so a copy kept in a selection map reads the same as the original.
     */
    public AddOns(AddOns other) {
        name = other.name;
        price = other.price;
        type = other.type;
        quantity = other.quantity;
        id = other.id;
        originalPrice = other.originalPrice;
        maxSelect = other.maxSelect;
        defaultItem = other.defaultItem;
        selected = other.selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(String maxSelect) {
        this.maxSelect = maxSelect;
    }

    public boolean isDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(boolean defaultItem) {
        this.defaultItem = defaultItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Name, price and quantity decide equality, so a pick made here and the same pick read back
     * from the server merge into one cart line; type, id and the flags differ between the two.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddOns)) {
            return false;
        }
        AddOns other = (AddOns) o;
        return name.equals(other.name) && price.equals(other.price) && quantity.equals(other.quantity);
    }

    @Override
    public int hashCode() {
        return (name + "|" + price + "|" + quantity).hashCode();
    }
}
