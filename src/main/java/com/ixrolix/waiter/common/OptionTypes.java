package com.ixrolix.waiter.common;

/**
 * Option groups and order types, each with the key the server uses for it in JSON.
 */
public enum OptionTypes {
    DIN("DIN"),
    LA_DN("LA-DN"),
    PRICENAMES("pricenames"),
    SPICY_OPTIONS("spicyoptions"),
    COOKOPTIONS("cookoptions"),
    OTHERS("others"),
    TOPINGS("topings"),
    ADDONS("addOns"),
    CHOICES("choices"),
    ADD_TOPINGS("topings"),
    ADD_ADDONS("addOns"),
    ADD_COOKOPTIONS("cookingoption"),
    ADD_SPICY_OPTIONS("spicyoption");

    private final String type;

    OptionTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
