/*
 * Serializable option group for a menu item. It holds the group's id and names, how it is
 * rendered, whether one or many choices are allowed and whether a choice is required, the list of
 * OptionsMenuList choices, a price, timing and portion data, and flags for alcohol and food items.
 * Every accessor reads or writes one field directly, so no rule between fields, such as a single
 * selection in a single-select group, is enforced here.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class ComplexOptionsList implements Serializable {
    private String optionId;
    private String displayName;
    private String optionName;
    private String renderingOption;
    private String description;
    /**
     * Boolean fields with an is prefix get setters without it, such as setMultiSelect and
     * setMandatory, while the getters keep the field names.
     */
    private boolean isMultiSelect;
    private boolean isMandatory;
    private List<OptionsMenuList> options;
    /**
     * greyOut is false on a new instance and changes only through setGreyOut.
     */
    private boolean greyOut;
    /**
     * price is a double, so sums of several option prices can carry binary rounding error.
     */
    private double price;
    /**
     * selectedId holds one id string even when isMultiSelect is true, and nothing here checks it
     * against the options list.
     */
    private String selectedId;
    /**
     * Both times are longs that start at 0, and the class does not fix their unit.
     */
    private long maxCookTime;
    private long preparationTime;
    private String unitOfMeasure;
    /**
     * portionSize is a bare int, and unitOfMeasure is kept apart from it; nothing here combines
     * the two.
     */
    private int portionSize;
    private boolean isAlcohol;
    private boolean isFoodItem;

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public long getMaxCookTime() {
        return maxCookTime;
    }

    public void setMaxCookTime(long maxCookTime) {
        this.maxCookTime = maxCookTime;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(long preparationTime) {
        this.preparationTime = preparationTime;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getRenderingOption() {
        return renderingOption;
    }

    public void setRenderingOption(String renderingOption) {
        this.renderingOption = renderingOption;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Returns the list itself, so adding or removing options through it changes this group.
     */
    public List<OptionsMenuList> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsMenuList> options) {
        this.options = options;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public void setPortionSize(int portionSize) {
        this.portionSize = portionSize;
    }

    public boolean isAlcohol() {
        return isAlcohol;
    }

    public void setAlcohol(boolean alcohol) {
        isAlcohol = alcohol;
    }

    public boolean isFoodItem() {
        return isFoodItem;
    }

    public void setFoodItem(boolean foodItem) {
        isFoodItem = foodItem;
    }
}
