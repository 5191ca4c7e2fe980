/*
 * Write-only request built around one UserInfoFavoriteMenu. Callers set the guest email,
 * NameModel, locale, concept code and the menu entry, and no getter returns them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserInfoForFavMenu implements Serializable {

    private String email;
    private NameModel name;
    private String locale;
    private String conceptCode;
    private UserInfoFavoriteMenu favoriteMenu;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(NameModel name) {
        this.name = name;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    /**
     * Keeps the entry's reference, so later setId or setGiftListId calls on that entry change this
     * request too.
     */
    public void setFavoriteMenu(UserInfoFavoriteMenu favoriteMenu) {
        this.favoriteMenu = favoriteMenu;
    }
}
