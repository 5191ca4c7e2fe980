package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;
import com.squareup.picasso.Picasso;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment is for the Menu Items details
 *
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {
    private static final String TAG;

    private LinearLayout mTooltipLayoutContent;
    private ImageView mVegetarianTooltip;
    private ImageView sodiumLogo;
    private ImageView chefSpecialityTooltip;
    private ImageView tasteMediterraneanTooltip;
    private ImageView gluteenSensitiveTooltip;
    private LinearLayout containerImageComplex;

    private boolean isPhillyLocation;

    private boolean isAddToChart = false;
    private Boolean isLogin = false;
    private boolean isFromShoppingCart = false;
    private boolean isFromShoppingCartRecommendation;
    private boolean isFromRecommendation;
    private boolean isFromUpsellMenu;
    private String pageName;

    private MenuDetails mMenuDetails;
    private String menuId;
    private String prodId;

    private RestaurantDetail restaurantDetail;
    private String phoneNumberOrderServices;

    private CreateOrders tempOrders;

    private LinearLayout newItemContent;

    private boolean showed = false;
    private boolean isLoadingMenuImage = false;
    private boolean isZoomMode;
    private NestedScrollView scrollContentView;
    private ViewGroup transitionsContainerImage;
    private ImageView menuItemDetailsDefaultImage;
    private ImageView imageFull;

    private void createOrderOfflineProcess(OrdersModel createOrders) {
        String offlineResponse = CommonUtils.convertClassToJson(createOrders);
        LOG.e(TAG + "response", offlineResponse);

        if (isFromUpsellMenu) {
            UpsellManager.trackActionAddToCartUpsell(mMenuDetails, pageName);
        } else {
            //isAddToChart to know which action is triggered
            analyticAddToCart(!isAddToChart);
        }

        if (isFromRecommendation) {
            SmartRecommendationAnalytics.addRecommendedProductIdInCart(requireContext(), menuId);
        }

        // The order is serialized again after this check so the log shows its state after the
        // lunch-menu check.
        CommonUtils.checkLunchMenuAvailability(createOrders, restaurantDetail, getContext(), TAG);

        //update the response for first service
        offlineResponse = CommonUtils.convertClassToJson(createOrders);
        LOG.e(TAG + "response", offlineResponse);

        //cache order details
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), isLogin);

        // ORDER_TYPE is written only when a catering item is present. Otherwise the stored value
        // is left unchanged.
        if (OrderUtils.hasCateringItem(createOrders)) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }

        //Save order Details
        CacheUtils.setOrderDetailCache(getActivity(), createOrders);
        CacheUtils.updateOrder(getActivity(), tempOrders);

        Bundle bundle = new Bundle();

        vibrate();

        // These branches are checked in order, so an add-to-cart-only action wins over the
        // shopping-cart origin flags.
        if (isAddToChart) {
            setCartAddedTextViewText(getString(R.string.added));
            dismissProgressDialog();
            onShowToastAddedChart();
        } else if (isFromShoppingCart) {
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
            // The flag is set before popping back, so the screen underneath can read it.
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
            getTabFragmentManager().popFragmentInCurrentTab();
        } else {
            ShoppingCartFragment shoppingcart = (ShoppingCartFragment) instantiate(getActivity(),
                    ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(shoppingcart);
        }
    }

    private void vibrate() {
        // Skipped when the fragment is detached. Vibrates for 100 ms.
        if (getActivity() != null) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        }
    }

    private void onShowToastAddedChart() {
        try {
            Intent intent = new Intent();
            // With no target fragment this call throws. The catch still navigates back, so the
            // screen closes either way.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            getActivity().onBackPressed();
        }
    }

    /**
     * Method set the expandable textview
     *
     * @param tv      Textview
     * @param maxLine no of max line
     */
    @SuppressLint("ClickableViewAccessibility")
    public void doResizeTextView(final CustomTextView tv, final int maxLine, final String expandText,
                                 final boolean viewMore) {

        // The tag holds the full text from the first call only. Later calls keep it, so expanding
        // always restores the untruncated text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself first, so each call truncates once, after the next
                // layout pass.
                obs.removeGlobalOnLayoutListener(this);
                // A maxLine of 0 or less means no truncation. The text stays as restored and gets
                // no link.
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);

                    // Keeps the text up to the end of line maxLine, less expandText.length() - 1
                    // characters, so that "... " plus the link text fits. For example, with
                    // maxLine 3, a third line ending at 120 and a 9-character expandText, the
                    // first 112 characters are kept.
                    String text = tv.getText().subSequence(0, (lineEndIndex -
                            expandText.length() + 1)) + "... " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText()
                                            .toString()), tv, expandText, viewMore),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    private SpannableStringBuilder addClickablePartTextViewResizable(
            final Spanned strSpanned, final CustomTextView tv,
            final String spanableText, final boolean viewMore) {

        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        TypedArray styledAttributes = getActivity().obtainStyledAttributes(null, R.styleable.TypefaceTextView);

        int fontValue = styledAttributes.getInteger(0, 2);

        final Typeface typeface = FontEnum.getTypefaceByValue(getActivity(), fontValue);

        // Only the first occurrence of spanableText becomes clickable. If the text does not
        // contain it, the builder is returned with no span.
        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getActivity().getResources().getColor(R.color.green_color_text));
                    ds.setTypeface(typeface);
                }

                @Override
                public void onClick(View v) {
                    // Link taps are ignored while the image is in zoom mode.
                    if (isZoomMode) {
                        return;
                    }

                    // "View more" restores the full text with maxLine -1, which adds no link. The
                    // other branch cuts back to 3 lines with a "view more" link.
                    if (viewMore) {
                        // Setting the view's own layout params again forces a new layout, which
                        // the freshly added global layout listener needs in order to fire.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, -1, spanableText, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, 3, spanableText, true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    private void setTooltipIndicator(List<IndicatorModel> indicatorModels) {
        // The container is shown even when the list is empty or no indicator passes the date
        // check.
        mTooltipLayoutContent.setVisibility(View.VISIBLE);
        for (int index = 0; index < indicatorModels.size(); index++) {
            String indicatorCode = indicatorModels.get(index).getIndicatorCode().getIndicatorCode();
            String longDescription = indicatorModels.get(index).getIndicatorCode().getLongDescription();
            String imageUrl = indicatorModels.get(index).getIndicatorCode().getImageUrl();
            // A missing date stays 0. A present but non-numeric date makes Long.parseLong throw
            // NumberFormatException.
            long effectiveDate = 0L;
            long expirationDate = 0L;

            if (indicatorModels.get(index).getEffectiveDate() != null
                    && indicatorModels.get(index).getEffectiveDate().getTime() != null) {
                effectiveDate = Long.parseLong(indicatorModels.get(index).getEffectiveDate().getTime());
            }

            if (indicatorModels.get(index).getExpirationDate() != null
                    && indicatorModels.get(index).getExpirationDate().getTime() != null) {
                expirationDate = Long.parseLong(indicatorModels.get(index).getExpirationDate().getTime());
            }

            // An icon is shown only when RestaurantHourUtil accepts the current time for the
            // parsed dates.
            if (RestaurantHourUtil.getInstance().validateWeeklyHourInterval(Calendar.getInstance(), effectiveDate, expirationDate)) {
                setTooltipIcon(indicatorCode, longDescription, imageUrl);
            }
        }
    }

    public void setTooltipIcon(String indicatorCode, String longDescription, String imageUrl) {
        // Reset on every call, so the flag reflects only the most recent indicator passed in.
        isPhillyLocation = false;

        // Throws on a null indicatorCode. Unknown codes are ignored. "Sodium" and "OG-Sodium
        // Philly" share the same sodiumLogo view.
        switch (indicatorCode) {
            case "NI":
                newItemContent.setVisibility(View.VISIBLE);
                break;
            case "LIF":
                tasteMediterraneanTooltip.setVisibility(View.VISIBLE);
                tasteMediterraneanTooltip.setOnClickListener(this);
                // A width of 0 tells Picasso to keep the aspect ratio at a height of 20dp.
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(tasteMediterraneanTooltip);
                break;
            case "GS":
                gluteenSensitiveTooltip.setVisibility(View.VISIBLE);
                gluteenSensitiveTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(gluteenSensitiveTooltip);
                break;
            case "OGS":
                chefSpecialityTooltip.setVisibility(View.VISIBLE);
                chefSpecialityTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(chefSpecialityTooltip);
                break;
            case "V":
                mVegetarianTooltip.setVisibility(View.VISIBLE);
                mVegetarianTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(mVegetarianTooltip);
                break;
            case "Sodium":
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            case "OG-Sodium Philly":
                isPhillyLocation = true;
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            default:
                break;
        }
    }


    private void showPopUpMaximumQuantity() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(
                getResources().getString(R.string.title_order_qty_amt_threshold),
                message,
                getResources().getString(R.string.call_popup_button),
                getResources().getString(R.string.return_popup_button));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold popup always dials the order-services number, not the restaurant's
                // number.
                checkCallingPermission(false);
            }
        });

        // The dialog is shown only if it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void checkCallingPermission(boolean isRestaurantPhoneNo) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 144 must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    144);
        } else {
            if (isRestaurantPhoneNo) {
                callIntent(restaurantDetail.getPhoneNumber());
            } else {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 144) {
            // An empty result array, which happens when the request is interrupted, places no
            // call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    public void showFullImageContent() {
        containerImageComplex.setVisibility(View.INVISIBLE);
        transitionsContainerImage.setVisibility(View.VISIBLE);
        imageFull.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        // The image container starts 150dp above its resting place, further offset by the current
        // scroll. With density 2 and scrollY 100, it animates from -400px to 0.
        layoutParams.topMargin = dpToPx(-150) - scrollContentView.getScrollY();
        transitionsContainerImage.requestLayout();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLoadingMenuImage) {
                    hideFullImageContent();
                }
                enableZoomy();
            }
        });

        // While isLoadingMenuImage is set, the drop is instant and the end listener collapses the
        // image again at once.
        if (isLoadingMenuImage) {
            valueAnimator.setDuration(0);
        } else {
            valueAnimator.setDuration(800);
        }

        valueAnimator.start();
    }

    private void hideFullImageContent() {
        // Scroll is converted to dp so the target equals the start offset used when showing. For
        // example, density 2 and scrollY 100px give 50dp, so the target is dpToPx(-200) = -400px.
        int scrollY = dpFromPx(scrollContentView.getScrollY());
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, dpToPx(-150 - scrollY));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerImageComplex.setVisibility(View.VISIBLE);
                transitionsContainerImage.setVisibility(View.GONE);
                imageFull.setVisibility(View.GONE);
                // The loading flag is cleared only here, once the collapse animation has finished.
                isLoadingMenuImage = false;
                enableZoomy();
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    /**
     * Uses the system display density and truncates toward zero, so odd dp values can be off by
     * one pixel.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpFromPx(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private void onTapMenuImage() {
        // The full view opens only when both the full image and the default placeholder image are
        // GONE. Any other state collapses it.
        if (imageFull.getVisibility() == View.GONE && menuItemDetailsDefaultImage.getVisibility() == View.GONE) {
            showFullImageContent();
            showed = true;
            enableScroll(false);
        } else {
            hideFullImageContent();
            showed = false;
            enableScroll(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enableScroll(final boolean enable) {
        scrollContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the scroll view cannot scroll while
                // disabled.
                return !enable;
            }
        });
    }

    private void onMenuImageFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // The Y difference is taken as start minus end, so an upward finger move gives a
            // positive angle. Downward flings fall in -135..-45 and upward ones in 45..135. Flings
            // within 45 degrees of horizontal are ignored, and so is an angle of exactly 180.
            float angle = (float) Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
            if (angle > -45 && angle <= 45) {
                return;
            }
            if (angle >= 135 && angle < 180 || angle < -135 && angle > -180) {
                return;
            }


            if (angle < -45 && angle >= -135) {
                // The showed flag stops a second fling in the same direction from restarting the
                // animation.
                if (showed) {
                    return;
                }
                showFullImageContent();
                showed = true;
            }
            if (angle > 45 && angle <= 135) {
                if (!showed) {
                    return;
                }
                hideFullImageContent();
                showed = false;
            }
        }
    }

    private void showNotAvailableOrderToGoModal() {
        CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
    }

    private void navigateBackToMenuCategory() {
        dismissProgressDialog();
        // The service-off dialog appears only when the network is available. The screen is popped
        // in every case.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (mMenuDetails.getError() != null) {
                CommonUtils.showServiceOffDialog(getActivity(), mMenuDetails.getError().getMessage());
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
        getTabFragmentManager().popFragmentInCurrentTab();
    }


    public void analyticFavoriteMenu() {
        HashMap<String, Object> contextData = new HashMap<>();

        contextData.put("talrino.og.traffic.linkName", "favorites");
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");

        // Requires mMenuDetails to be loaded, since getName() is called on it without a null
        // check.
        contextData.put("talrino.og.orderToGo.item", mMenuDetails.getName());
        contextData.put("talrino.og.orderToGo.favoritemeal", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    public void analyticAddToCart(boolean isPlaceOrder) {

        HashMap<String, Object> contextData = new HashMap<>();
        String orderType = "catering pickup";

        // prodId is refreshed only when the item has an id, in the form ";" + id. Otherwise the
        // previous value, possibly null, is sent as "&&products".
        if (mMenuDetails != null && !TextUtils.isEmpty(mMenuDetails.getId())) {
            prodId = ";" + mMenuDetails.getId();
            contextData.put("talrino.og.togoFlow.orderType",
                    mMenuDetails.isCateringItem() ? orderType : "order to go");
        }
        contextData.put("talrino.og.traffic.linkName",
                isPlaceOrder ? "add to cart and checkout" : "add to cart");

        // Repeats the same order-type value. It also runs for items without an id, so only a null
        // mMenuDetails leaves the order type out.
        if (mMenuDetails != null) {
            contextData.put("talrino.og.togoFlow.orderType",
                    !mMenuDetails.isCateringItem() ? "order to go" : orderType);
        }
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("&&products", prodId);
        contextData.put("talrino.og.cart.cartadd", "1");
        contextData.put("talrino.og.orderToGo.addToCartLocation", pageName);

        // Extra checkout flag, sent only for add-to-cart-and-checkout.
        if (isPlaceOrder) {
            contextData.put("talrino.og.orderToGo.addCheckout", "1");
        }

        if (isFromRecommendation) {
            contextData.put("talrino.recommendations.cartadd", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }


}
