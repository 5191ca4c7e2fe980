/*
 * Read-only nutrition data for one SKU: calorie text, a message, a dynamic flag and Nutrition
 * groups, each holding Nutrient values. The getters return stored references without copying them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class NutritionFact implements Serializable {

    private String sku;
    /**
     * Calories are text here, not a number, so arithmetic needs parsing first.
     */
    private String calories;
    private String nutritionalFDAMessage;
    private boolean nutritionDynamic;
    private List<Nutrition> nutritions;
    /**
     * Elements are typed Object, so callers must check their runtime type before using them.
     */
    private List<Object> nutriCollections;

    public String getSku() {
        return sku;
    }

    public String getCalories() {
        return calories;
    }

    public String getNutritionalFDAMessage() {
        return nutritionalFDAMessage;
    }

    /**
     * The boolean getter is named get…, not is…, so anything that looks it up by name has to use
     * getNutritionDynamic.
     */
    public boolean getNutritionDynamic() {
        return nutritionDynamic;
    }

    public List<Nutrition> getNutritions() {
        return nutritions;
    }

    public List<Object> getNutriCollections() {
        return nutriCollections;
    }
}
