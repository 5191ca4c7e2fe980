/*
 * Shows a modal upsell offer for one menu item and reports the customer's answer through
 * OnUpsellClickListener. The caller passes the item with setMenu and the context and listener with
 * setListener, then calls show, which adds the fragment with a commit that tolerates state loss.
 * When the view is created, the widgets are bound and filled with the item's name, image, decoded
 * description, first price and calorie line; a missing item cancels and dismisses at once. Both
 * buttons report to the listener and then dismiss, while the back key and outside touches are
 * ignored. Private helpers keep a running calorie total in mCalories for complex items by picking
 * one default choice per option group and pruning nested choices.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * setMenu and setListener must run before the view is created, because onViewCreated reads
 * menuDetails and setMenuToView hands the stored context to Picasso.
 */
public class UpsellMenuDialog extends DialogFragment implements View.OnClickListener {
    private CustomTextView upselMenuNameAndPrice;
    private ImageView upselMenuImage;
    private CustomTextView upselMenuDescription;
    private CustomTextView upselMenuPrice, upselMenuCalorie, upselYesTextView;
    private LinearLayout upselYesButton, upselNoButton;
    private View rootView;
    /**
     * Both buttons call this without a null check, so it must be set before the user can click.
     */
    private OnUpsellClickListener upsellClickListener;
    private MenuDetails menuDetails;
    /**
     * Running calorie total: resetCaloriesFromSelectedSku sets it to the selected SKU's base
     * value, then default choices and removed "no" choices add their calories.
     */
    private int mCalories = 0;
    /**
     * Base calories of the selected SKU; it is set together with mCalories on each reset.
     */
    private int mStartCalories = 0;
    private Context context;
    /**
     * Option groups of the chosen complex option that have choices; they feed the default
     * selection and the OrderUtils calorie calls.
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    private List<MenuOption> menuOptionList = new ArrayList<>();
    /**
     * Copies of each group that hold only its default choice; setDefaultConfigOption clears and
     * rebuilds this list.
     */
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    /**
     * All option groups of the chosen complex option; a portion-size match replaces its contents.
     */
    private List<OptionsMenuList> options = new ArrayList<>();
    /**
     * Portion size that setDefaultComplexForSizePortion compares with each complex option's
     * getPortionSize.
     */
    private int portionType = 3;

    /**
     * Receives the outcome; each callback fires just before the dialog dismisses itself.
     */
    public interface OnUpsellClickListener {
        void onCancel();

        void onConfirm();
    }

    public void setMenu(MenuDetails menu) {
        menuDetails = menu;
    }

    /**
     * The context is kept for Picasso image loading in setMenuToView.
     */
    public void setListener(Context context, OnUpsellClickListener upsellOnClickListener) {
        this.context = context;
        upsellClickListener = upsellOnClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upsell_menu_dialog_layout, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the full-width, content-height window size is applied again each
        // time the dialog becomes visible.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and listeners are bound first, since setMenuToView and the dismiss path both rely
        // on the bound widgets and dialog.
        initViews(view);
        setOnClickListener();
        if (menuDetails != null) {
            setMenuToView();
        } else {
            // With no item there is nothing to show, so the caller hears a cancel and the dialog
            // closes immediately.
            if (upsellClickListener != null) {
                upsellClickListener.onCancel();
            }
            this.dismiss();
        }
        // Together with the back-key listener, this leaves the two buttons as the only way to
        // close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void initViews(View view) {
        // Each cast assumes the layout declares this ID with a matching widget type; a mismatch
        // throws ClassCastException.
        upselMenuNameAndPrice = (CustomTextView) view.findViewById(R.id.upsell_menu_name_and_price);
        upselMenuImage = (ImageView) view.findViewById(R.id.upsell_menu_image);
        upselMenuDescription = (CustomTextView) view.findViewById(R.id.upsell_menu_description);
        upselMenuPrice = (CustomTextView) view.findViewById(R.id.upsell_menu_price);
        upselMenuCalorie = (CustomTextView) view.findViewById(R.id.upsell_menu_calorie);
        upselNoButton = (LinearLayout) view.findViewById(R.id.upsell_cancel_button);
        upselYesButton = (LinearLayout) view.findViewById(R.id.upsell_confirm_button);
        upselYesTextView = (CustomTextView) view.findViewById(R.id.text_upsell_confirm_button);
        // Consume the back key so the dialog can only be closed through its buttons
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK;
                return isBackKey;
            }
        });

    }

    private void setOnClickListener() {
        upselNoButton.setOnClickListener(this);
        upselYesButton.setOnClickListener(this);
    }

    private void setMenuToView() {
        String menuName = menuDetails.getName();
        // The small mobile image URL is the one loaded here; the placeholder drawable shows while
        // it downloads.
        String largeImageUrl = menuDetails.getMobileAppSmallImage();
        String menuDescription = getMenuDescription(menuDetails.getDescription());
        String menuPrice = getMenuPrice(menuDetails.getPrice());
        upselMenuNameAndPrice.setText(menuName);
        Picasso.with(context).load(largeImageUrl).placeholder(R.drawable.default_images_menu_detail).into(upselMenuImage);
        upselMenuDescription.setText(menuDescription);
        upselMenuPrice.setText(menuPrice);
        // The calorie line and the confirm label both depend on whether the item is complex.
        getCalculatedCalories();
    }

    private String getMenuDescription(String description) {
        String menuDescription = "";
        // Null or empty text gives an empty string. Otherwise the text is URL-decoded, then
        // rendered from HTML to plain text. If decoding fails, for example on a stray '%', the raw
        // text is rendered instead.
        if (!CommonUtils.isEmptyTextOrNull(description)) {
            try {
                // URL decoding also turns each '+' into a space; for example
                // "Pasta%20%26amp%3B%20Salad" decodes to "Pasta &amp; Salad" and renders as "Pasta
                // & Salad".
                menuDescription = String.valueOf(Html.fromHtml(URLDecoder.decode(description, "UTF-8")));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                menuDescription = String.valueOf(Html.fromHtml(description));
            }
        }
        return menuDescription;

    }

    private String getMenuPrice(List<Price> price) {

        // Only the first price is shown, with two decimals: 12.5 becomes "$12.50", and a null or
        // empty list gives an empty label.
        boolean isValidPrice = price != null && !price.isEmpty();
        String menuPrice = "";
        if (isValidPrice) {
            menuPrice = String.format("$%.2f", price.get(0).getPrice());
        }
        return menuPrice;

    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view match no case and do nothing.
        switch (view.getId()) {
            case R.id.upsell_cancel_button:
                upsellClickListener.onCancel();
                this.dismiss();
                break;

            case R.id.upsell_confirm_button:
                upsellClickListener.onConfirm();
                this.dismiss();
                break;
        }
    }

    /*
     * Complex menus hide the calories and ask "Yes"; simple menus show their calories
     * and offer "Add to Cart".
     * */
    public void getCalculatedCalories() {
        boolean isComplex = menuDetails.isComplex();
        if (isComplex) {
            upselMenuCalorie.setVisibility(View.GONE);
            upselYesTextView.setText("Yes");

        } else {
            upselYesTextView.setText("Add to Cart");
            upselMenuCalorie.setVisibility(View.VISIBLE);
            // The item's own calorie value is shown with the cal_text resource appended, with no
            // nutrition-fact lookup.
            upselMenuCalorie.setText(String.format("%s%s",menuDetails.getCalories(), getResources().getString(R.string.cal_text)));
        }
    }

    /**
     * Returns the calorie text of the first nutrition fact whose SKU equals catalogRefId, ignoring
     * case, or null when none matches. The fact list and each SKU must be non-null.
     */
    private String getCaloriesFromSku() {
        String calories = null;
        List<NutritionFact> mNutritionFactsList = menuDetails.getNutritionFacts();
        for (NutritionFact nutritionFact : mNutritionFactsList) {
            if (nutritionFact.getSku().equalsIgnoreCase(menuDetails.getCatalogRefId())) {
                calories = nutritionFact.getCalories();
                break;
            }
        }
        return calories;
    }

    /**
     * Adds to mCalories the calories of every "no"-type choice inside the multi-select groups of
     * the given complex option. Single-select and empty groups are skipped, and empty calorie text
     * adds nothing.
     */
    private void calculateTotalCaloriesFromNoOptionsDefaultToggleState(ComplexOptionsList option) {
        if (option.getOptions() == null || option.getOptions().isEmpty()) {
            return;
        }
        for (OptionsMenuList selectedOption : option.getOptions()) {
            if (selectedOption.getOptions() == null || selectedOption.getOptions().isEmpty()) {
                continue;
            }
            if (selectedOption.isMultiSelect()) {
                for (MoreOptionsMenu menu : selectedOption.getOptions()) {
                    if (menu.getOptionType() != null && "no".equalsIgnoreCase(menu.getOptionType())) {
                        if (!CommonUtils.isEmptyTextOrNull(menu.getCalories())) {
                            // Calorie text that is not numeric throws NumberFormatException here.
                            mCalories = mCalories + Integer.parseInt(menu.getCalories());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added in its own transaction with a commit that allows state loss, so
        // showing it after the host has saved its state does not throw. An IllegalStateException
        // from the manager is logged instead of passed on.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    /**
     * Refreshes the calorie line from the nutrition fact of the current catalogRefId. The view is
     * made visible first, so each branch below can only hide it or change its text.
     */
    private void getCalories() {
        upselMenuCalorie.setVisibility(View.VISIBLE);
        if (menuDetails.getNutritionFacts() == null) {
            return;
        }
        List<NutritionFact> mNutritionFactsList = menuDetails.getNutritionFacts();
        for (NutritionFact nutritionFact : mNutritionFactsList) {
             if (!nutritionFact.getSku().equalsIgnoreCase(menuDetails.getCatalogRefId())) {
                continue;
            }
            String calories = nutritionFact.getCalories();
            boolean isDynamicNutrition = nutritionFact.getNutritionDynamic();
            // Dynamic nutrition shows the running mCalories total. The line is hidden only when
            // the fact has no calorie text and the total is still 0, and the text is set in both
            // cases.
            if (isDynamicNutrition) {
                if (CommonUtils.isEmptyTextOrNull(calories) && mCalories == 0) {
                    upselMenuCalorie.setVisibility(View.GONE);
                }
                upselMenuCalorie.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
            } else if ((nutritionFact.getNutriCollections() != null && !nutritionFact.getNutriCollections().isEmpty()) && !CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())) {
                String fdaMessage = nutritionFact.getNutritionalFDAMessage();
                upselMenuCalorie.setText(fdaMessage);

            } else if ((nutritionFact.getNutritions() != null && !nutritionFact.getNutritions().isEmpty())) {
                // num stays null unless a value is found, so a fact with no calorie nutrient and
                // no calorie text leaves the line's text unchanged.
                Integer num = null;
                // With more than one nutrition entry, every nutrient whose metric is "cal" is
                // summed, and each value is cut to an int first: 250.7 and 100.2 give 250 + 100 =
                // 350.
                if (nutritionFact.getNutritions().size() > 1) {
                    for (Nutrition nutrition : nutritionFact.getNutritions()) {
                        for (Nutrient nutrient : nutrition.getNutrients()) {
                            if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                                if (num == null) {
                                    num = 0;
                                }
                                num += (int) nutrient.getValue();
                            }
                        }
                    }
                } else if (!CommonUtils.isEmptyTextOrNull(calories)) {
                    // A single entry falls back to the fact's own calorie text, which must be
                    // numeric.
                    num = Integer.parseInt(calories);
                }
                if (num != null) {
                    upselMenuCalorie.setText(String.format("%s%s", num, getResources().getString(R.string.cal_text)));
                }
            }
            // Only the first fact that matches the SKU is used, whichever branch ran.
            break;
        }
    }

    /**
     * Chooses how defaults and calories are set. With several complex options, one is picked by
     * lunch portion size or by the default SKU; with a single complex option, all of its groups
     * are used directly.
     */
    private void setMenuComplexCalories(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        if (mMenuDetails.getComplexOptions().size() > 1) {
            if (mMenuDetails.isHasLunchPortion()) {
                setDefaultComplexForSizePortion(mMenuDetails);
            } else {
                setDefaultComplex(mMenuDetails);
            }
        } else {
            // Groups with no choices go into options but not into availableOptions, so only
            // selectable groups get a default.
            for (ComplexOptionsList option : mMenuDetails.getComplexOptions()) {
                if (option.getOptions() != null && !option.getOptions().isEmpty()) {
                    options.addAll(option.getOptions());
                }
                for (OptionsMenuList menu : option.getOptions()) {
                    List<MoreOptionsMenu> menuList = menu.getOptions();
                    if (menuList == null || menuList.isEmpty()) {
                        continue;
                    }
                    availableOptions.add(menu);
                }
            }
            // OrderUtils derives the selected options and their calories from menuOptionList
            // against the available groups; setDefaultConfigOption then rebuilds the selection and
            // restarts the total from the SKU.
            selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
            mCalories +=OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
            setDefaultConfigOption(availableOptions);

        }
    }

    /**
     * Picks the first complex option whose portion size equals portionType and points catalogRefId
     * at its option ID, so later SKU calorie lookups use that size. options is then replaced with
     * that option's groups.
     */
    private void setDefaultComplexForSizePortion(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList menu : mMenuDetails.getComplexOptions()) {
            if (menu.getPortionSize() != portionType) {
                continue;
            }
            availableOptions.addAll(menu.getOptions());
            mMenuDetails.setCatalogRefId(menu.getOptionId());
            selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
            mCalories +=OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
            setDefaultConfigOption(availableOptions);
            options.clear();
            options.addAll(menu.getOptions());
            break;
        }
    }

    /**
     * Picks the complex option whose ID equals the default selected SKU, ignoring case. Nothing
     * happens without a default SKU or when no ID matches.
     */
    private void setDefaultComplex(MenuDetails mMenuDetails) {
        if (mMenuDetails.getDefaultSelectedSku() == null || mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList menu : mMenuDetails.getComplexOptions()) {
            if (!menu.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
                continue;
            }
            availableOptions.addAll(menu.getOptions());
            mMenuDetails.setCatalogRefId(menu.getOptionId());
            // catalogRefId is updated just before this reset so the base calories come from the
            // newly chosen SKU.
            resetCaloriesFromSelectedSku();
            selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
            mCalories +=OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
            setDefaultConfigOption(availableOptions);
            break;
        }
    }

    /**
     * For each group, keeps at most one default choice: the first child whose ID equals the
     * group's default config option, or the sole child of a single-select mandatory group with no
     * nested options. The chosen child is copied, pruned by setDefaultConfigMoreOption and stored
     * as the only option of a group copy in selectedComplexOption. Both that list and mCalories
     * are restarted first.
     */
    private void setDefaultConfigOption(List<OptionsMenuList> complexOption) {
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();

        for (OptionsMenuList menu : complexOption) {
            /*Copy of the Options Menu made through json*/
            String json = CommonUtils.convertClassToJson(menu);
            OptionsMenuList optionsMenuListCopy = CommonUtils.convertJsonToClass(getContext(), json, OptionsMenuList.class);

            /*Making new Options List using selected Option Menu from the copy of Options Menu*/
            List<MoreOptionsMenu> selectedOptionsList = new ArrayList<>();
            for (MoreOptionsMenu optionsMenuChild : menu.getOptions()) {
                if (menu.getOptions() == null || menu.getOptions().isEmpty()) {
                    continue;
                }
                /*
                 * If the option ID is the default selected config option,
                 * or to make a single mandatory option as selected and use its calories to total calories of the recipe
                 * */
                if ((menu.getDefaultSelectedConfigOption() != null && menu.getDefaultSelectedConfigOption().equalsIgnoreCase(optionsMenuChild.getOptionId()))
                        || (menu.getOptions().size() == 1 && !menu.isMultiSelect() && menu.isMandatory() && (menu.getOptions().get(0).getMoreOptions() == null || menu.getOptions().get(0).getMoreOptions().size() == 0))) {
                    /*Copy of More Options Menu*/
                    String moreOptionjson = CommonUtils.convertClassToJson(optionsMenuChild);
                    MoreOptionsMenu moreOptionsMenuCopy = CommonUtils.convertJsonToClass(getContext(), moreOptionjson, MoreOptionsMenu.class);
                    setDefaultConfigMoreOption(moreOptionsMenuCopy);
                    selectedOptionsList.add(moreOptionsMenuCopy);
                    optionsMenuListCopy.setOptions(selectedOptionsList);
                    selectedComplexOption.add(optionsMenuListCopy);
                    // The chosen child's calories join the total, and getCalories then redraws the
                    // line after each group's default is added.
                    mCalories +=CommonUtils.getCaloriesFromString(moreOptionsMenuCopy.getCalories());
                    getCalories();
                    // Stopping here keeps one default per group.
                    break;
                }
            }
        }
    }

    /**
     * Walks the nested groups of a chosen option depth-first. Choices without nested groups are
     * kept or removed by setConfigOptionCalories, and choices that have nested groups are walked
     * again.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu moreOptionsMenuCopy) {
        for (OptionsMenuList moreOption : moreOptionsMenuCopy.getMoreOptions()) {
            int count = 0;
            // An explicit iterator lets setConfigOptionCalories remove entries during the walk
            // without a ConcurrentModificationException.
            for (Iterator<MoreOptionsMenu> iterator = moreOption.getOptions().iterator(); iterator.hasNext(); ) {
                MoreOptionsMenu menu = iterator.next();
                if (menu.getMoreOptions() == null || menu.getMoreOptions().isEmpty()) {
                    setConfigOptionCalories(moreOption, menu, count, iterator);
                } else {
                    setDefaultConfigMoreOption(menu);
                }

                // count rises for every visited entry, removed or not, so it stays the position in
                // the original list: in a single-select [A, B, C], A has 0 and is kept, while B
                // and C have 1 and 2 and are removed.
                count++;
            }
        }
    }

    /*
     * @params MenuOption, MoreOptions, index and iterator will be used to get position of an index,
     *  select the option or remove the option from the list using iterator
     * */
    private void setConfigOptionCalories(OptionsMenuList moreOption, MoreOptionsMenu option, int count, Iterator iterator) {
        // Multi-select groups add the calories of each "no"-type choice and then drop it, keeping
        // the rest. Single-select groups keep only the first entry and add its calories, so [A
        // 200, B 300] leaves A and adds 200.
        if (moreOption.isMultiSelect()) {
            if ("no".equalsIgnoreCase(option.getOptionType())) {
                if (!CommonUtils.isEmptyTextOrNull(option.getCalories())) {
                    // Calorie text that is not numeric throws NumberFormatException, in both
                    // branches.
                    mCalories += Integer.parseInt(option.getCalories());
                }
                iterator.remove();
            }
        } else {
            if (count == 0) {
                if (!CommonUtils.isEmptyTextOrNull(option.getCalories())) {
                    mCalories += Integer.parseInt(option.getCalories());
                }
            } else if (count > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Restarts both totals from the current SKU's calorie text: "480" sets mCalories and
     * mStartCalories to 480, while missing or empty text sets both to 0. Text that is not numeric
     * throws NumberFormatException.
     */
    private void resetCaloriesFromSelectedSku() {
        String calories = getCaloriesFromSku();
        if (!CommonUtils.isEmptyTextOrNull(calories)) {
            mCalories = mStartCalories = Integer.parseInt(calories);
        } else {
            mStartCalories = 0;
            mCalories = 0;
        }
    }
}
