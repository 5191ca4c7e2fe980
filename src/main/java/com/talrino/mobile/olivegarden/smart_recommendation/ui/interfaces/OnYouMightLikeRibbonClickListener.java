package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import android.view.View;

/**
 * Clicks on the "you might like" ribbon of a menu grid item.
 */
public interface OnYouMightLikeRibbonClickListener {

  void onYouMightLikeRibbonClick(View view, String menuId);
}
