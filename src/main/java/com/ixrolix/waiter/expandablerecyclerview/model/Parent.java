/*
 * Contract for a group row: supplies its children and its starting expansion state.
 */
package com.ixrolix.waiter.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();
    boolean isInitiallyExpanded();
}
