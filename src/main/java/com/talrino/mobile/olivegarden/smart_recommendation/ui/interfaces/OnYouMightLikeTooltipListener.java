package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

/**
 * Shown and closed events of the "you might like" tooltip.
 */
public interface OnYouMightLikeTooltipListener {

  void onShowYouMightLikeTooltip();

  void onCloseYouMightLikeTooltip(boolean auto);
}
