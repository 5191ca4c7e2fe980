package com.talrino.mobile.olivegarden.ui.model;

import java.io.Serializable;

/**
 * One add-on row of ItemAddonListViewAdapter: a title and a name.
 */
public class AddOnItem implements Serializable {

    private String itemTitle;
    private String name;

    public String getItemTitle() {
        return itemTitle;
    }

    public String getName() {
        return name;
    }
}
