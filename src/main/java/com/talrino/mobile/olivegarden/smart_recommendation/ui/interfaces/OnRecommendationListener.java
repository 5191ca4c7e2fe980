package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;

/**
 * Item clicks of the recommendation list on the menu category screen.
 */
public interface OnRecommendationListener {

  void onRecommendationItemClick(PairingRecommendationModel model);
}
