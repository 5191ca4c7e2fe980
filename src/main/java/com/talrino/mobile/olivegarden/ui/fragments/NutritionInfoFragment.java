package com.talrino.mobile.olivegarden.ui.fragments;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.Constants;

/**
 * Complete nutrition information, opened from an item's details: the chain's nutrition PDF
 * (Constants.NUTRITIONAL_LINK) shown in the app like a PDF menu.
 */
public class NutritionInfoFragment extends PdfViewerFragment {

    @Override
    protected String getPdfUrl() {
        return Constants.NUTRITIONAL_LINK;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.nutrition_info_title);
    }
}
