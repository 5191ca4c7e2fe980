/*
 * One selectable option of a menu item: SKU ids, names, description, option type and a float
 * price.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class MenuOption implements Serializable {

    private String catalogRefId;
    private String configurablePropertyId;
    /**
     * Held as a single string exactly as set; this class does not split or check it.
     */
    private String parentSkuHierarchy;
    /**
     * Read-only here because no setter exists, so it keeps whatever value it was filled with.
     */
    private String selectedId;
    private String name;
    private String displayName;
    /**
     * Has a setter only, so it can't be read back through this class.
     */
    private String description;
    private String optionType;
    /**
     * A float reading 0.0 until set; float rounding means 0.1f is not exactly 0.1, so totals built
     * from it can drift.
     */
    private float price;

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getConfigurablePropertyId() {
        return configurablePropertyId;
    }

    public void setConfigurablePropertyId(String configurablePropertyId) {
        this.configurablePropertyId = configurablePropertyId;
    }

    public String getParentSkuHierarchy() {
        return parentSkuHierarchy;
    }

    public void setParentSkuHierarchy(String parentSkuHierarchy) {
        this.parentSkuHierarchy = parentSkuHierarchy;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
