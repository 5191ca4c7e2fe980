package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

/**
 * Shown and closed events of the recommendation intro tooltip.
 */
public interface OnRecommendationIntroTooltipListener {

  void onShowRecommendationIntroTooltip();

  void onCloseRecommendationIntroTooltip(boolean isAutomatically);
}
