package com.ixrolix.waiter.common;

/**
 * Implemented by the activity that holds the cart, KOT and receipt tabs.
 */
public interface ReloadFragments {

    /**
     * @param type      tab to show: 0 cart, 1 KOT, 2 receipts
     * @param displayId the order's display id
     */
    void reload(int type, String displayId);

    void finishActivity();
}
