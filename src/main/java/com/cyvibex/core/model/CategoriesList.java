/*
 * Keeps one process-wide list of categories, empty until setCategories replaces it. initInstance
 * must run first, or getInstance returns null. Lookups compare string ids and return the first
 * match or null.
 */
package com.cyvibex.core.model;

import java.util.ArrayList;
import java.util.List;

public class CategoriesList {
    private static CategoriesList sInstance;
    private List<Category> mCategories = new ArrayList<Category>();

    private CategoriesList() {
    }

    public static CategoriesList getInstance() {
        return sInstance;
    }

    public static CategoriesList initInstance() {
        if (sInstance == null) {
            sInstance = new CategoriesList();
        }
        return sInstance;
    }

    public List<Category> getAll() {
        return mCategories;
    }

    public Category getCategory(String id) {
        for (Category c:mCategories) {
            if (c.getStringId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    public Category getCategoryAtIndex(int index) {
        return mCategories.get(index);
    }

    public Boolean isEmpty() {
        return mCategories.isEmpty();
    }

    public void setCategories(ArrayList<Category> categories) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here.
        mCategories = categories;
    }

}
