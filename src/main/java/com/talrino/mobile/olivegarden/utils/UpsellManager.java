/*
 * Picks one upsell dish to offer for the current cart, and sends upsell analytics and targeting
 * events. isSuggestionMenuAvailable stores the restaurant id and listener in static fields, then
 * checkMenu keeps the site config's upsell product ids that are not already in the cart and
 * requests details for the first one. Each service response either offers that dish through the
 * listener or requests the next candidate, one call at a time, until the list runs out. All of
 * this state is static and shared by every caller, so each new checkMenu call resets the cart
 * list, candidate list and index. The tracking methods build key-value maps for the analytics
 * utility, or choose the production or _dev mbox name for the targeting calls.
 */
package com.talrino.mobile.olivegarden.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Purpose      - This class manage all upsell related functionality.
 */

public class UpsellManager {
    private static final String TAG = UpsellManager.class.getSimpleName();
    /**
     * Upsell product ids from the site config that are not in the cart, kept in config order and
     * rebuilt by every checkMenu call.
     */
    private static List<String> availableItems = new ArrayList<>();
    /**
     * Position in availableItems of the next candidate to request; each response sets it to the
     * answered index plus one.
     */
    private static int menuIndex = 0;
    /**
     * Receives every result produced inside the service callbacks; only isSuggestionMenuAvailable
     * sets it, while checkMenu reports its own early "no upsell" results to its parameter.
     */
    private static UpsellListener mUpsellListener;
    /**
     * Restaurant id sent with each menu-detail request.
     */
    private static String mRestaurantId;
    /**
     * Cart items that isMenuAlreadyInCart compares against upsell ids.
     */
    private static List<MenuItemModel> mCartMenus;
    /**
     * Becomes true once a dish is offered, which makes isShouldSuggestMenu return false until
     * setIsAlreadySuggest clears it.
     */
    private static boolean isAlreadySuggest = false;

    /**
     * Mbox names come in pairs: the plain name is used in production and the _dev name in any
     * other environment.
     */
    private static final String MBOX_TRACK_APP = "mboxTrackApp";
    private static final String MBOX_TRACK_APP_DEV = "mboxTrackApp_dev";
    private static final String MENU_PAGE = "menu_page";
    private static final String MENU_PAGE_DEV = "menu_page_dev";
    private static final String CART_CHECKOUT_BTN = "cart_checkout_btn";
    private static final String CART_CHECKOUT_BTN_DEV = "cart_checkout_btn_dev";
    private static final String ORDER_CONFIRM = "orderConfirm";
    private static final String ORDER_CONFIRM_DEV = "orderConfirm_dev";

    private static final String NO_UPSELL = "no_upsell";
    private static final String CLICK = "click";


    /**
     * Shows a popup with a dish that you might also like
     *
     * @param menuDetails - details of a menu
     */
    private static void trackUpSellMBox1(final MenuDetails menuDetails) {
        // Set before the listener runs, so isShouldSuggestMenu already returns false inside
        // onGetMenu.
        isAlreadySuggest = true;
        mUpsellListener.onGetMenu(true, menuDetails);
    }


    /**
     * Reads the upsell_test flag from a JSON response
     *
     * @param response - response
     * @return upsell
     */
    private static boolean isUpSell(String response) {
        boolean upsellTest;
        try {
            JSONObject upSellJson = new JSONObject(response);
            // getBoolean throws JSONException when the key is missing or not a boolean; that case
            // and unparseable text both yield false, so {"upsell_test":true} gives true and {}
            // gives false.
            upsellTest = upSellJson.getBoolean("upsell_test");
        } catch (JSONException e) {
            e.printStackTrace();
            upsellTest = false;
        }

        return upsellTest;
    }

    /**
     * Tracks that the upsell was declined
     *
     * @param thankYouDefaultCTA - thankYouDefaultCTA
     */
    public static void trackUpSellMBox2(String thankYouDefaultCTA) {
        String mboxClickType = (Constants.getEnvironment() == Constants
                .Environment.PRODUCTION) ? MBOX_TRACK_APP : MBOX_TRACK_APP_DEV;

        HashMap<String, Object> keyValue = new HashMap<>();
        // The declined upsell is sent as the single pair no_upsell=click, converted to a string
        // map.
        keyValue.put(NO_UPSELL, CLICK);
        AEPUtils.target(mboxClickType, AEPUtils.convertObjectMapToStringMap(keyValue), thankYouDefaultCTA);

    }

    /**
     * Tracks the menu page mbox
     *
     * @param thankYouDefaultCTA - thankYouDefaultCTA
     */
    public static void trackUpSellMBox3(String thankYouDefaultCTA) {
        String mboxClickType = (Constants.getEnvironment() == Constants
                .Environment.PRODUCTION) ? MENU_PAGE : MENU_PAGE_DEV;
        // Only the mbox name and CTA are sent; no parameters.
        AEPUtils.target(mboxClickType, null, thankYouDefaultCTA);
    }

    /**
     * Tracks the confirmed order
     *
     * @param createOrderModel - This method uses after confirming order upsell
     */
    public static void trackUpSellConfirmation(CreateOrderModel createOrderModel) {
        String mboxClickType = (Constants.getEnvironment() == Constants
                .Environment.PRODUCTION) ? ORDER_CONFIRM : ORDER_CONFIRM_DEV;

        String orderId = createOrderModel.getOrderId();
        // Tip is added to the total, e.g. total 20.50 plus tip 3.00 sends 23.50; the pricing
        // summary must be non-null.
        float orderTotal = createOrderModel.getPricingSummary().getTotal() +
                createOrderModel.getPricingSummary().getTip();
        String.format("%.2f", orderTotal);
        // Only the first item's id is reported, so the order needs at least one item or get(0)
        // throws.
        List<String> orderProducts = Collections.singletonList(createOrderModel
                .getItems().get(0).getId());

        AEPUtils.targetOrder(mboxClickType, orderId,
                orderTotal, orderProducts);
    }


    // ============================== Analytics - Upsell =============================== //

    public static void trackStateUpsellDialog(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.modalname", "upsell prompt");
        // Add the user id if they are logged in
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context)) {
            String userId = PreferenceManager.PREF_USERID.getStringValue(context);
            map.put("talrino.og.account.atgid", userId);
        }
        map.put("talrino.og.traffic.brandname",
                "og");
        TalrinoAnalyticUtils.setTrackingForState(context, "order to go|cart",
                "order to go",map);
    }

    public static void trackStateSmarterUpsell(String menuName){
        HashMap<String,Object> map=new HashMap<>();
        map.put("talrino.og.traffic.modalname","smarter upsell");
        map.put("talrino.og.orderToGo.item", menuName);
        map.put("talrino.og.traffic.pagename", "order to go|cart");
        // Marks the smarter-upsell modal as displayed.
        map.put("talrino.og.traffic.modaldisplayed", "1");

        TalrinoAnalyticUtils.setStateAnalytic("order to go|cart", map);

    }

    public static void trackActionCancelSmartUpsell(String pageName){
        HashMap<String,Object> map=new HashMap<>();
        map.put("talrino.og.traffic.linkName", "declines upsell");
        map.put("talrino.og.traffic.pagename", pageName);
        map.put("talrino.og.traffic.linkClick", "1");
        // Unlike the accept variant, a cancel also marks the modal as closed.
        map.put("talrino.og.traffic.modalclosed", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName,map);

    }

    public static void trackActionAcceptSmartUpsell(String pageName){
        HashMap<String,Object> map=new HashMap<>();
        map.put("talrino.og.traffic.linkName", "confirms upsell");
        map.put("talrino.og.traffic.pagename", pageName);
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName,map);
    }

    public static void trackActionCancelUpsell(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName",
                "decline upsell");

        map.put("talrino.og.traffic.pagename",
                pageName);

        map.put("talrino.og.traffic.modalname", "upsell prompt");

        // The decline event is sent with linkClick "0", while the accept event below sends "1".
        map.put("talrino.og.traffic.linkClick", "0");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, map);
    }

    public static void trackActionAcceptOfferUpsell(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName", "accept upsell");

        map.put("talrino.og.traffic.pagename",
                pageName);

        map.put("talrino.og.traffic.modalname", "upsell prompt");

        map.put("talrino.og.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, map);
    }

    public static void trackActionAddToCartUpsell(MenuDetails menuDetails,String userClickType) {
        HashMap<String, Object> map = new HashMap<>();
        String products = "";

        if(menuDetails != null && !TextUtils.isEmpty(menuDetails.getId())) {
            // The products value is ";" plus the id, e.g. id "123" gives ";123"; it stays empty
            // when there is no menu or id.
            products += ";" + menuDetails.getId();
        }
        map.put("talrino.og.traffic.linkName", "add to card");

        map.put("talrino.og.traffic.pagename",
                userClickType);

        map.put("&&products",products);

        map.put("talrino.og.cart.cartadd", "1");


        // The location appends "|upsell prompt" to the page, e.g. "order to go|cart" becomes
        // "order to go|cart|upsell prompt".
        map.put("talrino.og.orderToGo.addToCartLocation",
                userClickType + "|upsell prompt");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(userClickType,
                map);
    }


    /**
     * Checks is Menu Suggestion is enabled
     *
     * @return true  - if menu suggestion is enable
     * false - menu suggestion disable
     */
    public static boolean isShouldSuggestMenu(Context context) {
        // Suggests only when no dish was offered yet and the site config enables the A/B test.
        return !isAlreadySuggest && isShouldShowSuggestion(context);
    }

    private static boolean isShouldShowSuggestion(Context context) {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);
        // A missing site config counts as disabled.
        return (siteConfigModel != null && siteConfigModel.isEnableABTestForApp());
    }


    /**
     * Check particular menu is available.
     *
     * @param menuList        - Cart menu list
     * @param upsellListener  - upsell listener to get response
     * @param siteConfigModel - site config model
     * @param context         - context
     */
    public static void checkMenu(List<MenuItemModel> menuList, final UpsellListener upsellListener,
                                 SiteConfigModel siteConfigModel, final Context context) {


        // Stored before filtering because isMenuAlreadyInCart reads this field rather than the
        // parameter.
        mCartMenus = menuList;
        // Resets the walk so the search starts again from the first candidate.
        menuIndex = 0;
        availableItems = new ArrayList<>();

        // With no configured upsell products the listener hears "no upsell" at once;
        // siteConfigModel must be non-null.
        if (siteConfigModel.getMappABTestupsellProducts() != null && !siteConfigModel.getMappABTestupsellProducts().isEmpty()) {

            for (int i = 0; i < siteConfigModel.getMappABTestupsellProducts().size(); i++) {
                String upsellItem = siteConfigModel.getMappABTestupsellProducts().get(i);
                // Example: config [A, B, C] with B in the cart leaves availableItems [A, C].
                if (!isMenuAlreadyInCart(upsellItem)) {
                    availableItems.add(upsellItem);
                }
            }

            // With menuIndex at 0 this only checks that some candidate remains; the first one is
            // requested with index 0.
            if (!availableItems.isEmpty() && availableItems.size() > menuIndex) {
                checkMenuByService(context, availableItems.get(menuIndex), menuIndex);
            } else {
                upsellListener.onGetMenu(false, null);
            }
        } else {
            upsellListener.onGetMenu(false, null);
        }


    }

    /**
     * Check menu details by menu service.
     *
     * @param context - context
     * @param menuId  - menu id
     * @param index   - index
     */
    private static void checkMenuByService(final Context context, final String menuId, final int index) {
        try {
            // The request is asynchronous; its callbacks report through mUpsellListener, not the
            // listener passed to checkMenu.
            MenuService.getInstance().getMenuItemDetailById(context, mRestaurantId, menuId, new RetrofitCallBack<MenuDetails>() {
                @Override
                public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                    // The index is advanced before deciding, so any retry below requests the
                    // following candidate.
                    menuIndex = index + 1;
                    MenuDetails suggestedMenuDetails = response.body();
                    // A missing body or an error field counts as unavailable and moves on to the
                    // next candidate.
                    if (suggestedMenuDetails != null && suggestedMenuDetails.getError() == null) {
                        int greyOutSize = 0;
                        if (!suggestedMenuDetails.getComplexOptions().isEmpty()) {
                            for (int i = 0; i < suggestedMenuDetails.getComplexOptions().size(); i++) {
                                if (suggestedMenuDetails.getComplexOptions().get(i).isGreyOut()) {
                                    greyOutSize++;
                                }
                            }
                        }

                        // A dish is skipped when it is greyed out or no complex option is left: 2
                        // greyed out of 3 gives 2 >= 3, false, so it is offered; with no options 0
                        // >= 0 also skips it.
                        if (suggestedMenuDetails.isGreyOut() || greyOutSize >= suggestedMenuDetails.getComplexOptions().size()) {

                            // Another candidate exists unless this was the last index, e.g. with
                            // [A, C] a failed A (index 0) requests C, and a failed C (index 1)
                            // reports false.
                            if (index != availableItems.size() - 1 && availableItems.size() > menuIndex) {
                                checkMenuByService(context, availableItems.get(menuIndex), menuIndex);
                            } else {
                                mUpsellListener.onGetMenu(false, null);
                            }

                        } else {
                            trackUpSellMBox1(suggestedMenuDetails);
                        }
                    } else {
                        if (index != availableItems.size() - 1 && availableItems.size() > menuIndex) {
                            checkMenuByService(context, availableItems.get(menuIndex), menuIndex);
                        } else {
                            mUpsellListener.onGetMenu(false, null);
                        }

                    }
                }

                @Override
                public void onFailure(Call<MenuDetails> call, Throwable t) {
                    // A network failure ends the whole search without trying the remaining
                    // candidates.
                    mUpsellListener.onGetMenu(false, null);
                }
            });
        } catch (BaseException ex) {
            // Covers a BaseException thrown while the request is being set up, before any
            // callback.
            mUpsellListener.onGetMenu(false, null);
        }
    }

    /**
     * Check particular menu is available
     *
     * @param context        - context
     * @param cartMenus      - cart menu list
     * @param restaurantId   - restaurant id
     * @param upsellListener - upsell listenr
     */
    public static void isSuggestionMenuAvailable(Context context, List<MenuItemModel> cartMenus,
                                                 String restaurantId,
                                                 UpsellListener upsellListener) {
        // The listener and restaurant id must be stored before checkMenu, because the service
        // callbacks read these fields.
        mRestaurantId = restaurantId;
        mUpsellListener = upsellListener;
        checkMenu(cartMenus, upsellListener, CommonUtils.getSiteConfig(context), context);
    }

    /**
     * Check menu already in cart or not
     *
     * @param upSellmenuId - recomanded upsell menu id
     * @return true - if menu already in cart
     * false - if menu is not in cart
     */
    private static boolean isMenuAlreadyInCart(String upSellmenuId) {
        if (mCartMenus != null && !mCartMenus.isEmpty()) {
            for (MenuItemModel cartMenuItem : mCartMenus) {
                // Ids match case-insensitively, and each cart item's id must be non-null.
                if (cartMenuItem.getId().equalsIgnoreCase(upSellmenuId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Upsell interface to get response from filtered menu.
     */
    public interface UpsellListener {
        /**
         * Called with true and the dish to offer, or with false and null when nothing is offered.
         */
        void onGetMenu(Boolean isNeedToShow, MenuDetails menuodel);
    }


    public static void setIsAlreadySuggest(boolean isAlreadySuggest) {
        UpsellManager.isAlreadySuggest = isAlreadySuggest;
    }

}
