package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

/**
 * These calls go straight to RetrofitNetworkClient.enqueue instead of sendRequest, so no service
 * code is attached, and the listeners are typed to their results.
 */
public class LocationService extends OGBaseService {

	private static LocationService mLocationService;

	private LocationService() {
	}

	public static LocationService getInstance() {
		if (mLocationService == null) {
			mLocationService = new LocationService();
		}
		return mLocationService;
	}

	/**
	 * Fetches a list of nearby restaurants based
	 * on user Current location
	 *
	 * @param aContext
	 * @param aLatitude
	 * @param aLongitude
	 * @param aStart
	 * @param aEnd
	 * @param aRetrofitListener
	 * @throws com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException
	 */
	public void getRestaurantsListByLatLong(final Context aContext,
			final String aLatitude, final String aLongitude,final String aStart,final String aEnd,
			final RetrofitCallBack<RestaurantFinderResult> aRetrofitListener) throws BaseException {

		// Coordinates and the start and end values are forwarded as strings without parsing or
		// validation.
		RetrofitNetworkClient.enqueue(getServices(aContext).getRestaurantsList(
				conceptCode, languageValue, aLatitude, aLongitude,aStart,aEnd, commonCert,
				getSavedCookie(aContext)), aRetrofitListener);

	}

	/**
	 * Fetches a list of restaurants within the given radius based
	 * on user provided Location
	 *
	 * @param aContext
	 * @param aLatitude
	 * @param aLongitude
	 * @param aStart
	 * @param aEnd
	 * @param radius
	 * @param aRetrofitListener
	 * @throws com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException
	 */
	public void getRestaurantsListByLatLongWithRadius(final Context aContext,
			final String aLatitude, final String aLongitude,final String aStart,final String aEnd,
			final String radius,
			final RetrofitCallBack<RestaurantFinderResult> aRetrofitListener) throws BaseException {

		RetrofitNetworkClient.enqueue(getServices(aContext)
				.getRestaurantsListwithRadius(conceptCode, languageValue,
						aLatitude, aLongitude,aStart,aEnd, radius, commonCert,
						getSavedCookie(aContext)), aRetrofitListener);

	}

	public void getRestaurantDetails(final Context aContext,
			final String aRestaurantId, final RetrofitCallBack<String> aRetrofitListener)
			throws BaseException {

		// A null id returns without a request and without calling the listener, so the caller gets
		// no callback at all.
		if(aRestaurantId == null){
			return ;
		}

		RetrofitNetworkClient.enqueue(getServices(aContext)
				.restaurantDetailsService(aRestaurantId, conceptCode,
						languageValue, commonCert, getSavedCookie(aContext)), aRetrofitListener);

	}

	/**
	 * Fetch the restaurant details from the details service by restaurant number
	 * @param aContext
	 * @param aRestaurantNumber
	 * @param aRetrofitListener
	 * @throws BaseException
	 */
	public void getRestaurantDetailsByRestaurantNumber(final Context aContext,
			final String aRestaurantNumber, final RetrofitCallBack<String> aRetrofitListener)
			throws BaseException {

		// A null number returns without a request, and the listener is never called.
		if(aRestaurantNumber == null){
			return ;
		}

		RetrofitNetworkClient.enqueue(getServices(aContext)
				.restaurantDetailsByNumberService(aRestaurantNumber, conceptCode,
						languageValue, commonCert, getSavedCookie(aContext)), aRetrofitListener);

	}

	public void getDistanceMatrix(final Context aContext,
			final String aLatLongOrigin,
			final String aLatLongDestination,final String aApiKey,
								  final RetrofitCallBack<DistanceMatrix> aRetrofitListener)
			throws BaseException {

		// This uses the separate distance-matrix service rather than getServices, so no concept
		// code, certificate flag or cookie is sent. The caller must supply the API key.
		RetrofitNetworkClient
				.enqueue(RetrofitNetworkClient.getDistanceMatrixService(aContext).distanceMatrix(aLatLongOrigin,
						aLatLongDestination,aApiKey), aRetrofitListener);

	}

}
