package com.ixrolix.waiter.model;

import com.ixrolix.waiter.expandablerecyclerview.model.Parent;

import java.io.Serializable;
import java.util.List;

/**
 * A menu category or sub-category, and the cart's bucket of items per category. As an expandable
 * parent its children are its menu items.
 */
public class Category implements Serializable, Parent<MenuItem> {
    private String categoryId = "";
    private String categoryName = "";
    private List<MenuItem> menuItemList;
    private List<Category> subCategory;

    public Category() {
    }

    /**
     * Copies id and name only; callers give the copy its own item list.
     */
    public Category(Category other) {
        this(other.categoryId, other.categoryName);
    }

    public Category(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public List<Category> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<Category> subCategory) {
        this.subCategory = subCategory;
    }

    @Override
    public List<MenuItem> getChildList() {
        return menuItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
