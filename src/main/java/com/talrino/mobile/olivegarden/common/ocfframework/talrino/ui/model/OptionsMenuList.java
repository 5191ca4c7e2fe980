/*
 * A group of choices in a menu item's configuration. It holds MoreOptionsMenu entries, and those
 * may nest further groups of this type. The heading, the two image flags and the options list can
 * be changed, and clone() copies the group for independent edits to its own fields. Everything
 * else is read-only here.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class OptionsMenuList implements Serializable, Cloneable {

    private String optionId;
    private String optionName;
    private String selectedId;
    private String heading;
    private String description;
    private String renderingOption;
    /**
     * Kept as text, so matching it against the entries in options depends on the caller comparing
     * it with the right identifier.
     */
    private String defaultSelectedConfigOption;
    private String imageUrl;
    private String legalDisclaimer;
    private double price;
    /**
     * Primitive flags default to false, so a group with no stored value counts as single-select
     * and optional.
     */
    private boolean isMultiSelect;
    private boolean isMandatory;
    private boolean comboImage;
    private boolean dynamicImage;
    private List<MoreOptionsMenu> options;

    public String getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public String getRenderingOption() {
        return renderingOption;
    }

    public String getDefaultSelectedConfigOption() {
        return defaultSelectedConfigOption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public double getPrice() {
        return price;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isComboImage() {
        return comboImage;
    }

    public void setComboImage(boolean comboImage) {
        this.comboImage = comboImage;
    }

    public boolean isDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(boolean dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public List<MoreOptionsMenu> getOptions() {
        return options;
    }

    /**
     * Stores the reference as given, without copying, so a list shared with a clone stays shared.
     */
    public void setOptions(List<MoreOptionsMenu> options) {
        this.options = options;
    }

    /**
     * Object.clone makes a shallow copy. Primitive and String fields are copied, but the options
     * list and its MoreOptionsMenu entries stay shared with the original. Editing the list through
     * either object changes both, while setHeading, setComboImage or setOptions on the copy change
     * only the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
