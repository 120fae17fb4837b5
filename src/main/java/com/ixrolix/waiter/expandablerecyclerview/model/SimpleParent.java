/*
 * Parent that holds a replaceable child list exactly as given and never starts expanded.
 */
package com.ixrolix.waiter.expandablerecyclerview.model;

import java.util.List;

public class SimpleParent<C> implements Parent<C> {

    private List<C> mChildList;

    /**
     * The constructor is protected, so only subclasses or same-package code can create instances.
     */
    protected SimpleParent(List<C> childList) {
        mChildList = childList;
    }

    @Override
    public List<C> getChildList() {
        return mChildList;
    }

    public void setChildList(List<C> childList)
    {
        mChildList = childList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
