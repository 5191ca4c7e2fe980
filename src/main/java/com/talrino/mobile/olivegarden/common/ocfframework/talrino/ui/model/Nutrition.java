/*
 * Named group of Nutrient entries; the getter returns the stored list itself, so changes to it
 * change this object.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Nutrition implements Serializable {

    private String name;
    private List<Nutrient> nutrients;

    public String getName() {
        return name;
    }

    public List<Nutrient> getNutrients() {
        return nutrients;
    }
}
