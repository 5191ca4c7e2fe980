/*
 * Callback of the shopping cart recommendation popup: one method hands over a menu item to add to
 * the cart, the other reports the popup closed.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;

/**
 * Actions of the shopping cart recommendation popup.
 */
public interface OnShoppingCartRecommendationPopupListener {

  void onShoppingCartRecommendationPopupAddToCartClick(MenuDetails menuDetail);

  void onShoppingCartRecommendationPopupClose();
}
