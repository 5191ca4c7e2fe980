package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;

/**
 * Item clicks of the "great pairing" list on the menu item details screen.
 */
public interface OnPairingAndRecommendationListener {

  void onPairingAndRecommendationItemClick(PairingRecommendationModel item);
}
