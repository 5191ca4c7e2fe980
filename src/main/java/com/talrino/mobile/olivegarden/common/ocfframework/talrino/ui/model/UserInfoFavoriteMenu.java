/*
 * One favorite menu entry whose menuId, displayName, siteId and both image strings have only
 * getters and so are filled only reflectively. Only id, giftListId and action can be set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserInfoFavoriteMenu implements Serializable {

    private String id;
    private String menuId;
    private String displayName;
    private String siteId;
    private String giftListId;
    private String action;
    private String mobileAppSmallImage;
    private String productImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getGiftListId() {
        return giftListId;
    }

    public void setGiftListId(String giftListId) {
        this.giftListId = giftListId;
    }

    /**
     * action has no getter, so a value set here is readable only through the object's serialized
     * form.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getMobileAppSmallImage() {
        return mobileAppSmallImage;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }
}
