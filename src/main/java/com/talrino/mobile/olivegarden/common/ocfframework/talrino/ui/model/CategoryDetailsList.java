/*
 * Wraps a list of CategoryDetails; the field is null until the setter runs, and the getter returns
 * that same list reference, not a copy.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CategoryDetailsList implements Serializable {

    private List<CategoryDetails> categoriesDetailsList;

    public List<CategoryDetails> getCategoriesDetailsList() {
        return categoriesDetailsList;
    }

    public void setCategoriesDetailsList(List<CategoryDetails> categoriesDetailsList) {
        this.categoriesDetailsList = categoriesDetailsList;
    }
}
