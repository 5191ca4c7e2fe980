package com.talrino.mobile.olivegarden.smart_recommendation.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.OGBaseService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * This SmartRecommendationService extends the OGBaseService which holds the common values
 * like concept code, language and common-cert headers.
 *
 */
public class SmartRecommendationService extends OGBaseService {

    /**
     * Created lazily by getInstance. The private constructor makes getInstance the only way to
     * obtain an instance.
     */
    private static SmartRecommendationService mMenuService;
    /**
     * Each name below is paired with a recType in one public method. Changing one side of a pair
     * changes which recommendation set the service returns for that screen.
     */
    private static final String MBOX_PARAM_HOME_PAGE = "OG_homepage";
    private static final String MENU_DETAIL_NAME = "OG_PRODUCTDETAILS";
    private static final String MENU_GRID_NAME = "OG_MENUREC";
    private static final String MENU_LIST_NAME = "OG_MENULIST";
    private static final String SHOPPING_CART_NAME = "OG_SHOPPINGCART";
    private static final String MENU_DETAIL_REC_TYPE = "productDetail";
    private static final String MENU_LIST_REC_TYPE = "menuList";
    private static final String MENU_GRID_REC_TYPE = "menuGrid";
    private static final String SHOPPING_CART_REC_TYPE = "shoppingcart";

    private SmartRecommendationService() {

    }

    public static SmartRecommendationService getInstance() {
        if (mMenuService == null) {
            mMenuService = new SmartRecommendationService();
        }
        return mMenuService;
    }

    /**
     * Gets today's best sellers for the home page.
     * <p>
     * This is a service method which calls the recommendation service to get the recommendations
     * with concept code, language and common-cert header params and the payload params name,
     * recType, pickupDate and pickupTime. This method uses an okhttp request body as the payload
     * to POST using retrofit and returns a RecommendationMenu response.
     *
     * @param aContext           aContext
     * @param payload            menu name, recType, pickupDate and pickupTime etc to be POST'd to recommend service.
     * @param aRetrofitListener  callback listener
     * @throws BaseException base exception
     */
    public void getTodayBestSeller(final Context aContext, final RecommendationMenuPayload payload,
                                   final RetrofitCallBack<RecommendationMenu> aRetrofitListener) throws BaseException {
        // The home page passes a null recType, so this request is identified by its name alone.
        getRecommendationMenu(aContext, payload, aRetrofitListener, MBOX_PARAM_HOME_PAGE, null);
    }

    /**
     * This is a service method which calls the recommendation service to get the recommendations
     * with concept code, language and common-cert header params and the payload params name,
     * recType, pickupDate and pickupTime. This method uses an okhttp request body as the payload
     * to POST using retrofit and returns a RecommendationMenu response.
     *
     * @param aContext           aContext
     * @param payload            menu name, recType, pickupDate and pickupTime etc to be POST'd to recommend service.
     * @param aRetrofitListener  callback listener
     * @throws BaseException base exception
     */

    public void getGreatPairingWithYourMeal(final Context aContext, final RecommendationMenuPayload payload,
                                            final RetrofitCallBack<RecommendationMenu> aRetrofitListener) throws BaseException {
        // Product detail pairings use the OG_PRODUCTDETAILS name with the productDetail recType.
        getRecommendationMenu(aContext, payload, aRetrofitListener, MENU_DETAIL_NAME, MENU_DETAIL_REC_TYPE);
    }

    /**
     * This is a service method which calls the recommendation service to get the recommendations
     * with concept code, language and common-cert header params and the payload params name,
     * recType, pickupDate and pickupTime. This method uses an okhttp request body as the payload
     * to POST using retrofit and returns a RecommendationMenu response.
     *
     * @param aContext           aContext
     * @param payload            menu name, recType, pickupDate and pickupTime etc to be POST'd to recommend service.
     * @param aRetrofitListener  callback listener
     * @throws BaseException base exception
     */
    public void getYouMightLike(final Context aContext, final RecommendationMenuPayload payload,
                                            final RetrofitCallBack<RecommendationMenu> aRetrofitListener) throws BaseException {
        // Menu list recommendations use OG_MENULIST with menuList.
        getRecommendationMenu(aContext, payload, aRetrofitListener, MENU_LIST_NAME, MENU_LIST_REC_TYPE);
    }

    /**
     * This is a service method which calls the recommendation service to get the recommendations
     * with concept code, language and common-cert header params and the payload params name,
     * recType, pickupDate and pickupTime. This method uses an okhttp request
     * body as the payload to POST using retrofit and returns a RecommendationMenu response.
     *
     * @param aContext          aContext
     * @param payload           menu name, recType, pickupDate and pickupTime etc to be POST'd to recommend service.
     * @param aRetrofitListener callback listener
     * @throws BaseException base exception
     */
    public void getRecommendationMenuListItem(final Context aContext,
                                       final RecommendationMenuPayload payload,
                                       final RetrofitCallBack<RecommendationMenu> aRetrofitListener)
            throws BaseException {
        // Despite the ListItem method name, this sends the grid pair OG_MENUREC and menuGrid.
        getRecommendationMenu(aContext, payload, aRetrofitListener, MENU_GRID_NAME, MENU_GRID_REC_TYPE);
    }

    /**
     * Cart recommendations use OG_SHOPPINGCART with shoppingcart. The behaviour is otherwise
     * identical to the other public methods.
     */
    public void getRecommendationShoppingCartItem(final Context aContext, final RecommendationMenuPayload payload, final RetrofitCallBack<RecommendationMenu> aRetrofitListener) throws BaseException {
        getRecommendationMenu(aContext, payload, aRetrofitListener, SHOPPING_CART_NAME, SHOPPING_CART_REC_TYPE);
    }

    /**
     * Mutates the caller's payload. Name, recType, pickup date and pickup time are overwritten on
     * every call, so any values the caller set for these four are discarded. A reused payload
     * keeps the last call's values. A null payload throws NullPointerException at the first
     * setter.
     */
    private void getRecommendationMenu(final Context aContext,
                                       final RecommendationMenuPayload payload,
                                       final RetrofitCallBack<RecommendationMenu> aRetrofitListener,
                                       String serviceName,
                                       String recType)
            throws BaseException {

        payload.setName(serviceName);
        payload.setRecType(recType);

        // Pickup date and time come from saved preferences at call time, not from the payload.
        // Whatever string is stored at that moment is what gets sent.
        String selectedDate = PreferenceManager.DATE_PICK.getStringValue(aContext);
        payload.setPickupDate(selectedDate);

        String selectedTime = PreferenceManager.TIME_PICK.getStringValue(aContext);
        payload.setPickupTime(selectedTime);

        // Set request body
        RequestBody requestBody = getRequestBody(payload);

        // The call is only enqueued here. The result reaches the caller solely through
        // aRetrofitListener, never as a return value. conceptCode, languageValue and commonCert
        // are inherited from OGBaseService.
        RetrofitNetworkClient
                .enqueue(getServices(aContext).getRecommendationMenu(conceptCode, languageValue, commonCert,
                        requestBody, "", getSavedCookie(aContext)), aRetrofitListener);
    }

    /**
     * Serializes any object through CommonUtils and wraps it as an application/json UTF-8 request
     * body.
     */
    private RequestBody getRequestBody(Object classToConvert) {
        String jsonObject = CommonUtils.convertClassToJson(classToConvert);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject);
    }
}
