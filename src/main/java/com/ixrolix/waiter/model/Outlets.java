/*
 * Turns a menu JSON response into model objects. parseMenu picks the shape: a non-empty
 * "subRestaurants" array yields a list of Outlets, each with its own categories; otherwise a
 * non-empty "categories" array yields a flat list of Category. Both category paths follow the same
 * rule: a category whose name is empty is dropped, and one with a non-empty "subCategories" array
 * gets child categories instead of its own items. parseMenus builds every MenuItem and groups its
 * option groups into an ordered map keyed by option type.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;
import com.ixrolix.waiter.common.OptionTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outlets implements Serializable {
    /**
     * restId and restName start as "" so their getters return a non-null value before any setter
     * runs, while categories stays null until setCategories is called.
     */
    @Expose
    private String restId = "";
    @Expose
    private String restName = "";
    @Expose
    private List<Category> categories;


    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getRestName() {
        return restName;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }


    /**
     * The element type of the result depends on the branch taken: Outlets when sub-restaurants are
     * present, Category otherwise, so callers must check which one they got. Sub-restaurants win
     * when both arrays are filled. For {"subRestaurants":[],"categories":[{…}]} the empty sub
     * array fails its length test and the categories branch runs. When both keys are missing or
     * empty the result is null, not an empty list.
     */
    public static List<?> parseMenu(JSONObject jsonObject) {
        JSONArray categoryMenus = jsonObject.optJSONArray("categories");
        JSONArray subRestaurants = jsonObject.optJSONArray("subRestaurants");

        if (subRestaurants != null && subRestaurants.length() > 0) {
            return parseSubRestCategoryMenus(subRestaurants);
        } else if (categoryMenus != null && categoryMenus.length() > 0) {
            return parseCategoryMenus(categoryMenus);
        } else {
            return null;
        }
    }

    /**
     * Builds one Outlets per array element, in input order, applying the same category rules as
     * parseCategoryMenus inline rather than by calling it.
     */
    public static List<Outlets> parseSubRestCategoryMenus(JSONArray subRestaurants) {
        List<Outlets> outletsList = new ArrayList<>();
        for (int i = 0; i < subRestaurants.length(); i++) {
            // A fresh list per outlet keeps each outlet's categories separate.
            List<Category> categoryList = new ArrayList<>();
            JSONObject outletObject = subRestaurants.optJSONObject(i);
            Outlets outlets = new Outlets();
            outlets.setRestId(outletObject.optString("restId"));
            outlets.setRestName(outletObject.optString("restName"));
            JSONArray categories = outletObject.optJSONArray("categories");

            // Each outlet object is expected to carry a "categories" array.
            for (int j = 0; j < categories.length(); j++) {
                JSONObject categoryObject = categories.optJSONObject(j);
                Category category = new Category();
                category.setCategoryId(categoryObject.optString("categoryId"));
                category.setCategoryName(categoryObject.optString("categoryName"));
                // optString yields "" for a missing key, so a category without a name is skipped
                // along with all its items and subcategories.
                if (!category.getCategoryName().equalsIgnoreCase("")) {
                    // A non-empty "subCategories" array takes precedence, and the category's own
                    // "menuItems" are then not read at all. With subCategories [] and three
                    // entries in menuItems, the category gets those three items.
                    if (categoryObject.optJSONArray("subCategories").length() > 0) {
                        List<Category> categorySubCategories = parseSubCategoryMenus(categoryObject.optJSONArray("subCategories"), category);
                        category.setSubCategory(categorySubCategories);
                    } else {
                        List<MenuItem> menus = parseMenus(categoryObject.optJSONArray("menuItems"), category.getCategoryId());
                        category.setMenuItemList(menus);
                    }
                    categoryList.add(category);
                }
            }

            outlets.setCategories(categoryList);
            outletsList.add(outlets);

        }
        return outletsList;
    }

    /**
     * Parses a top-level category array into Category objects, keeping input order and skipping
     * unnamed categories.
     */
    public static List<Category> parseCategoryMenus(JSONArray categoryMenus) {
        List<Category> categoryList = new ArrayList<>();
        for (int i = 0; i < categoryMenus.length(); i++) {
            JSONObject categoryMenuObject = categoryMenus.optJSONObject(i);
            Category category = new Category();
            category.setCategoryName(categoryMenuObject.optString("categoryName"));
            category.setCategoryId(categoryMenuObject.optString("categoryId"));
            if (!category.getCategoryName().equalsIgnoreCase("")) {
                if (categoryMenuObject.optJSONArray("subCategories").length() > 0) {
                    List<Category> categorySubCategories = parseSubCategoryMenus(categoryMenuObject.optJSONArray("subCategories"), category);
                    category.setSubCategory(categorySubCategories);
                } else {
                    List<MenuItem> menus = parseMenus(categoryMenuObject.optJSONArray("menuItems"), category.getCategoryId());
                    category.setMenuItemList(menus);
                }

                categoryList.add(category);
            }
        }

        return categoryList;
    }

    /**
     * Builds the child categories of one parent and drops any child that ends up with no menu
     * items. Unlike the top level, children are not filtered by empty name.
     */
    public static List<Category> parseSubCategoryMenus(JSONArray subcategories, Category category) {
        List<Category> categoryList = new ArrayList<>();
        for (int i = 0; i < subcategories.length(); i++) {
            JSONObject subCategoryMenuObject = subcategories.optJSONObject(i);
            Category subCategory = new Category();
            subCategory.setCategoryName(subCategoryMenuObject.optString("categoryName"));
            subCategory.setCategoryId(subCategoryMenuObject.optString("categoryId"));
            // Items are tagged with the parent's category id, not the child's. With parent id "12"
            // and child id "34", every item gets categoryId "12", while the child Category itself
            // still stores "34".
            List<MenuItem> menus = parseMenus(subCategoryMenuObject.optJSONArray("menuItems"), category.getCategoryId());
            if (menus.size() > 0) {
                subCategory.setMenuItemList(menus);
                categoryList.add(subCategory);
            }
        }
        return categoryList;
    }

    /**
     * Converts each menu object into a MenuItem. The category id comes from the caller, not from
     * the item JSON, and every item gets its own option map.
     */
    public static List<MenuItem> parseMenus(JSONArray menusArray, String categoryId) {
        List<MenuItem> menuItemList = new ArrayList<>();
        for (int k = 0; k < menusArray.length(); k++) {
            JSONObject menuObject = menusArray.optJSONObject(k);
            MenuItem menuItem = new MenuItem();
            // This value does not last: the later setMenuid call with "menuid" replaces it. If
            // "menuid" is missing, optString returns "" and that empty string is what remains.
            menuItem.setMenuid(menuObject.optString("mastermenuid"));
            menuItem.setCategoryId(categoryId);
            // optBoolean returns false for an absent key, so every flag read here defaults to
            // false.
            menuItem.setFreeText(menuObject.optBoolean("freeText"));
            menuItem.setOpenItem(menuObject.optBoolean("openItem"));
            menuItem.setItemCode(menuObject.optString("itemCode"));
            menuItem.setMenuname(menuObject.optString("menuname"));
            menuItem.setDescription(menuObject.optString("description"));
            menuItem.setMethodofpreparation(menuObject.optString("methodofpreparation"));
            menuItem.setPrice(menuObject.optString("price"));
            menuItem.setOfferPrice(menuObject.optString("offerPrice"));
            menuItem.setVegInd(menuObject.optBoolean("vegind"));
            menuItem.setCustomOptions(menuObject.optBoolean("customOptions"));
            menuItem.setBestSeller(menuObject.optBoolean("bestSeller"));
            menuItem.setFeatured(menuObject.optBoolean("featured"));
            menuItem.setSuggested(menuObject.optBoolean("suggested"));
            menuItem.setAvailable(menuObject.optBoolean("available"));
            menuItem.setAvailableMessage(menuObject.optString("availableMessage"));
            menuItem.setLowqtyMessage(menuObject.optString("lowqtyMessage"));
            menuItem.setLowqtyind(menuObject.optBoolean("lowqtyind"));
            menuItem.setShiftAvailable(menuObject.optBoolean("shiftAvailable"));
            menuItem.setMenuid(menuObject.optString("menuid"));
            menuItem.setRestId(menuObject.optString("restId"));

            // LinkedHashMap keeps insertion order, so consumers iterate the groups as OTHERS,
            // TOPINGS, ADDONS, CHOICES, whatever the JSON order. Only groups that produced entries
            // are added.
            LinkedHashMap<String, List<ItemCategory>> map = new LinkedHashMap<>();
            // Collects up to three single-group entries (price names, spicy options, cook
            // options), all of which end up together under the OTHERS key.
            List<ItemCategory> customOptionsList = new ArrayList<>();

            // For price names, the array sits inside the object under the same key as the object
            // itself. Each entry supplies name and price, and "defaultInd" becomes the selected
            // flag.
            if (menuObject.has(OptionTypes.PRICENAMES.getType())) {
                JSONObject optionsObject = menuObject.optJSONObject(OptionTypes.PRICENAMES.getType());

                // A group whose array is empty adds nothing, so it never appears in the item's
                // options.
                if (optionsObject.optJSONArray(OptionTypes.PRICENAMES.getType()).length() > 0) {
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setName(optionsObject.optString("name"));
                    itemCategory.setType(OptionTypes.PRICENAMES.getType());
                    List<AddOns> addOnsList = new ArrayList<>();

                    for (int i = 0; i < optionsObject.optJSONArray(OptionTypes.PRICENAMES.getType()).length(); i++) {
                        AddOns addOn = new AddOns();
                        addOn.setName(optionsObject.optJSONArray(OptionTypes.PRICENAMES.getType()).optJSONObject(i).optString("name"));
                        addOn.setPrice(optionsObject.optJSONArray(OptionTypes.PRICENAMES.getType()).optJSONObject(i).optString("price"));
                        addOn.setSelected(optionsObject.optJSONArray(OptionTypes.PRICENAMES.getType()).optJSONObject(i).optBoolean("defaultInd"));
                        addOnsList.add(addOn);
                    }
                    itemCategory.setAddOns(addOnsList);
                    customOptionsList.add(itemCategory);
                }
            }

            // Spicy options read their entries from "options". Each entry's "lable" value is
            // stored as its type, and no price is read.
            if (menuObject.has(OptionTypes.SPICY_OPTIONS.getType())) {
                JSONObject optionsObject = menuObject.optJSONObject(OptionTypes.SPICY_OPTIONS.getType());

                if (optionsObject.optJSONArray("options").length() > 0) {
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setName(optionsObject.optString("name"));
                    itemCategory.setType(OptionTypes.SPICY_OPTIONS.getType());
                    List<AddOns> addOnsList = new ArrayList<>();

                    for (int i = 0; i < optionsObject.optJSONArray("options").length(); i++) {
                        AddOns addOn = new AddOns();
                        addOn.setName(optionsObject.optJSONArray("options").optJSONObject(i).optString("name"));
                        addOn.setSelected(optionsObject.optJSONArray("options").optJSONObject(i).optBoolean("defaultInd"));
                        addOn.setType(optionsObject.optJSONArray("options").optJSONObject(i).optString("lable"));
                        addOnsList.add(addOn);
                    }
                    itemCategory.setAddOns(addOnsList);
                    customOptionsList.add(itemCategory);
                }
            }

            // Cook options use the same layout as spicy options. Setting the type before the name
            // makes no difference.
            if (menuObject.has(OptionTypes.COOKOPTIONS.getType())) {
                JSONObject optionsObject = menuObject.optJSONObject(OptionTypes.COOKOPTIONS.getType());

                if (optionsObject.optJSONArray("options").length() > 0) {
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setType(OptionTypes.COOKOPTIONS.getType());
                    itemCategory.setName(optionsObject.optString("name"));
                    List<AddOns> addOnsList = new ArrayList<>();

                    for (int i = 0; i < optionsObject.optJSONArray("options").length(); i++) {

                        AddOns addOn = new AddOns();
                        addOn.setName(optionsObject.optJSONArray("options").optJSONObject(i).optString("name"));
                        addOn.setType(optionsObject.optJSONArray("options").optJSONObject(i).optString("lable"));
                        addOn.setSelected(optionsObject.optJSONArray("options").optJSONObject(i).optBoolean("defaultInd"));
                        addOnsList.add(addOn);
                    }
                    itemCategory.setAddOns(addOnsList);
                    customOptionsList.add(itemCategory);
                }
            }

            // The OTHERS key is present only if at least one of the three groups above produced an
            // entry.
            if (customOptionsList.size() > 0)
                map.put(OptionTypes.OTHERS.getType(), customOptionsList);

            // Toppings form an array of groups. Each group carries selection limits
            // ("minselect"/"maxselect") and default limits ("dminselect"/"dmaxselect"), and optInt
            // gives 0 for any that is missing.
            if (menuObject.has(OptionTypes.TOPINGS.getType())) {
                JSONArray toppings = menuObject.optJSONArray(OptionTypes.TOPINGS.getType());
                List<ItemCategory> toppingsList = new ArrayList<>();

                for (int i = 0; i < toppings.length(); i++) {
                    JSONObject topingObject = toppings.optJSONObject(i);
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setName(topingObject.optString("name"));
                    itemCategory.setType(OptionTypes.TOPINGS.getType());
                    itemCategory.setMinselect(topingObject.optInt("minselect"));
                    itemCategory.setMaxselect(topingObject.optInt("maxselect"));
                    itemCategory.setMinDefaultselect(topingObject.optInt("dminselect"));
                    itemCategory.setMaxDefaultselect(topingObject.optInt("dmaxselect"));

                    List<AddOns> addOnsList = new ArrayList<>();

                    // Each "itemlist" entry becomes an AddOns with its id from "menuid".
                    // "maxquentity" is kept as a string limit, and quantity starts at the string
                    // "0".
                    for (int j = 0; j < topingObject.optJSONArray("itemlist").length(); j++) {
                        AddOns addOn = new AddOns();
                        addOn.setName(topingObject.optJSONArray("itemlist").optJSONObject(j).optString("name"));
                        addOn.setId(topingObject.optJSONArray("itemlist").optJSONObject(j).optString("menuid"));
                        addOn.setPrice(topingObject.optJSONArray("itemlist").optJSONObject(j).optString("price"));
                        addOn.setDefaultItem(topingObject.optJSONArray("itemlist").optJSONObject(j).optBoolean("defaultitem"));
                        addOn.setOriginalPrice(topingObject.optJSONArray("itemlist").optJSONObject(j).optString("originalprice"));
                        addOn.setMaxSelect(topingObject.optJSONArray("itemlist").optJSONObject(j).optString("maxquentity"));
                        addOn.setQuantity("0");
                        addOnsList.add(addOn);
                    }
                    itemCategory.setAddOns(addOnsList);
                    toppingsList.add(itemCategory);
                }

                // The key is skipped when the toppings array is empty. A group whose itemlist is
                // empty is still kept with no add-ons.
                if (toppingsList.size() > 0)
                    map.put(OptionTypes.TOPINGS.getType(), toppingsList);
            }

            // Add-on groups are parsed with the same fields and rules as toppings and stored under
            // the ADDONS key.
            if (menuObject.has(OptionTypes.ADDONS.getType())) {
                JSONArray addOns = menuObject.optJSONArray(OptionTypes.ADDONS.getType());
                List<ItemCategory> addonsList = new ArrayList<>();

                for (int i = 0; i < addOns.length(); i++) {
                    JSONObject addOnObject = addOns.optJSONObject(i);
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setType(OptionTypes.ADDONS.getType());
                    itemCategory.setName(addOnObject.optString("name"));
                    itemCategory.setMinselect(addOnObject.optInt("minselect"));
                    itemCategory.setMaxselect(addOnObject.optInt("maxselect"));
                    itemCategory.setMinDefaultselect(addOnObject.optInt("dminselect"));
                    itemCategory.setMaxDefaultselect(addOnObject.optInt("dmaxselect"));

                    List<AddOns> addOnsList = new ArrayList<>();

                    for (int j = 0; j < addOnObject.optJSONArray("itemlist").length(); j++) {
                        AddOns addOn = new AddOns();
                        addOn.setName(addOnObject.optJSONArray("itemlist").optJSONObject(j).optString("name"));
                        addOn.setId(addOnObject.optJSONArray("itemlist").optJSONObject(j).optString("menuid"));
                        addOn.setPrice(addOnObject.optJSONArray("itemlist").optJSONObject(j).optString("price"));
                        addOn.setDefaultItem(addOnObject.optJSONArray("itemlist").optJSONObject(j).optBoolean("defaultitem"));
                        addOn.setOriginalPrice(addOnObject.optJSONArray("itemlist").optJSONObject(j).optString("originalprice"));
                        addOn.setMaxSelect(addOnObject.optJSONArray("itemlist").optJSONObject(j).optString("maxquentity"));
                        addOn.setQuantity("0");
                        addOnsList.add(addOn);
                    }

                    itemCategory.setAddOns(addOnsList);
                    addonsList.add(itemCategory);
                }

                if (addonsList.size() > 0)
                    map.put(OptionTypes.ADDONS.getType(), addonsList);
            }

            // Same shape again, stored under CHOICES.
            if (menuObject.has(OptionTypes.CHOICES.getType())) {
                JSONArray choices = menuObject.optJSONArray(OptionTypes.CHOICES.getType());
                List<ItemCategory> choicesList = new ArrayList<>();

                for (int i = 0; i < choices.length(); i++) {
                    JSONObject choiceObject = choices.optJSONObject(i);
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setType(OptionTypes.CHOICES.getType());
                    itemCategory.setName(choiceObject.optString("name"));
                    itemCategory.setMinselect(choiceObject.optInt("minselect"));
                    itemCategory.setMaxselect(choiceObject.optInt("maxselect"));
                    itemCategory.setMinDefaultselect(choiceObject.optInt("dminselect"));
                    itemCategory.setMaxDefaultselect(choiceObject.optInt("dmaxselect"));

                    List<AddOns> addOnsList = new ArrayList<>();

                    for (int j = 0; j < choiceObject.optJSONArray("itemlist").length(); j++) {
                        AddOns addOn = new AddOns();
                        addOn.setName(choiceObject.optJSONArray("itemlist").optJSONObject(j).optString("name"));
                        addOn.setId(choiceObject.optJSONArray("itemlist").optJSONObject(j).optString("menuid"));
                        addOn.setPrice(choiceObject.optJSONArray("itemlist").optJSONObject(j).optString("price"));
                        addOn.setDefaultItem(choiceObject.optJSONArray("itemlist").optJSONObject(j).optBoolean("defaultitem"));
                        addOn.setOriginalPrice(choiceObject.optJSONArray("itemlist").optJSONObject(j).optString("originalprice"));
                        addOn.setMaxSelect(choiceObject.optJSONArray("itemlist").optJSONObject(j).optString("maxquentity"));
                        addOn.setQuantity("0");
                        addOnsList.add(addOn);
                    }

                    itemCategory.setAddOns(addOnsList);
                    choicesList.add(itemCategory);
                }

                // The CHOICES key is added only when the array held at least one group.
                if (choicesList.size() > 0)
                    map.put(OptionTypes.CHOICES.getType(), choicesList);
            }
            // Every item built here gets a map, even an empty one, so its option map is not null
            // after parsing.
            menuItem.setOptionsCustomList(map);
            menuItemList.add(menuItem);
        }
        return menuItemList;
    }
}
