/*
 * Callbacks the best-seller carousel raises for a card's detail tap, favorite tap and close
 * action; TodayBestSellerFragment implements all three.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import androidx.annotation.NonNull;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;

public interface OnTodayBestSellerListener {

  void onClickDetail(@NonNull final TodayBestSellerMenuItem todayBestSellerMenuItem);

  void onClickFavorite(@NonNull final TodayBestSellerMenuItem todayBestSellerMenuItem);

  void onClickClose();

}
