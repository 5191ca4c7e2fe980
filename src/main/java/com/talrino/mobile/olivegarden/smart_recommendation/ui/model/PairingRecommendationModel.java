/*
 * Holds one pairing recommendation: fixed id, name, PLU, image, alcoholic flag and price list,
 * plus a favorite flag, which is the only field with a setter.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.model;

import androidx.annotation.NonNull;

import java.util.List;

public final class PairingRecommendationModel {
  private final String id;
  private final String name;
  private final String plu;
  private List<Double> priceList = null;
  private final String image;
  private final boolean isAlcoholic;
  private boolean isFavorite;

  public PairingRecommendationModel(@NonNull final String id, @NonNull final String name,
      @NonNull final String plu, final List<Double> priceList, @NonNull final String image, boolean isAlcoholic,
      boolean isFavorite) {
    this.id = id;
    this.name = name;
    this.plu = plu;
    this.priceList = priceList;
    this.image = image;
    this.isAlcoholic = isAlcoholic;
    this.isFavorite = isFavorite;
  }

  @NonNull
  public String getId() {
    return id;
  }

  @NonNull
  public String getName() {
    return name;
  }

  @NonNull
  public String getPlu() {
    return plu;
  }

  @NonNull
  public String getImage() {
    return image;
  }

  public boolean isAlcoholic() {
    return isAlcoholic;
  }

  public boolean isFavorite() {
    return isFavorite;
  }

  public void setFavorite(boolean favorite) {
    isFavorite = favorite;
  }

  public List<Double> getPriceList() {
    return priceList;
  }
}
