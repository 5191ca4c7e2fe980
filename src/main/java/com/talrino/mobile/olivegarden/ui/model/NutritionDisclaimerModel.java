package com.talrino.mobile.olivegarden.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The nutrition disclaimer reply kept in the SET_NUTRITION_DISCLAIMER preference.
 */
public class NutritionDisclaimerModel implements Serializable {

    private List<MainContentDisclaimerModel> mainContent;

    public List<MainContentDisclaimerModel> getMainContent() {
        return mainContent;
    }
}
