/*
 * Fills one list row per option group of a menu item, showing the group heading, a multi-line text
 * of the chosen choices, an image from the first chosen choice, a calorie total and an unavailable
 * overlay. getView finds the selected group whose option ID matches the row's group, ignoring
 * case, and builds the description from it. It then computes calories: defaultCalories runs on a
 * normalized copy of the selection, and subtractMultipleOptionMenuCalories runs on the live
 * selection. Each row's total is stored by position in caloriePerItems, which callers read through
 * getCaloriePerItems. The unavailable list is read from preferences once, when the adapter is
 * built.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for drawing details of an item of getView
 */
public class MenuItemDetailListSelectionAdapter extends BaseAdapter {

    //Member variables.
    private Context mContext;
    /**
     * Option groups shown one per row; the size at construction fixes the length of
     * caloriePerItems.
     */
    private List<OptionsMenuList> mOptions;
    /**
     * Groups the user has selected, matched to rows by option ID ignoring case; must not be null
     * because getView calls isEmpty on it.
     */
    private List<OptionsMenuList> mSelectedOption;
    /**
     * One entry per row holding the calorie total computed the last time getView drew that
     * position; rows not yet drawn stay 0.
     */
    private List<Integer> caloriePerItems;
    private MenuDetails menuName;
    /**
     * Parsed from a stored preference; getView checks it with isNull before reading its SKU list.
     */
    private MenuItemUnAvailability menuItemUnAvailability;

    /**
     * Returns the adapter's own list, so later getView calls change the values the caller sees.
     */
    public List<Integer> getCaloriePerItems() {
        return caloriePerItems;
    }

    /**
     * Constructor to initialize MenuItemDetailListSelectionAdapter
     *
     * @param context        the context used for inflating and resources
     * @param options        the option groups to display
     * @param selectedOption the option groups that are currently selected
     * @param mMenuDetails   the menu item the options belong to
     */
    public MenuItemDetailListSelectionAdapter(final Context context, final List<OptionsMenuList> options, final List<OptionsMenuList> selectedOption, final MenuDetails mMenuDetails) {

        mOptions = options;
        mContext = context;
        mSelectedOption = selectedOption;
        menuName = mMenuDetails;
        // Must run after mOptions is assigned, since it sizes the calorie list from it.
        initCalorieItems();
        // Read once here, so a preference that changes later is not seen until a new adapter is
        // built.
        menuItemUnAvailability = CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext),
                MenuItemUnAvailability.class);
    }

    /**
     * Pre-fills zeros so set(position, ...) in getView stays in range; the options list must not
     * grow after construction or set would throw.
     */
    private void initCalorieItems() {
        caloriePerItems = new ArrayList<>();
        for (int i = 0; i < mOptions.size(); i++) {
            caloriePerItems.add(0);
        }
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(final int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the ID, so IDs are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int calorie = 0;
        MenuItemSelectionHolder viewHolder;
        final OptionsMenuList optionMenu = (OptionsMenuList) getItem(position);
        //Inflate view only once.
        if (null == convertView) {
            viewHolder = new MenuItemSelectionHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_selection_list_item, parent, false);
            viewHolder.menuSelectionTitle = (TextView) convertView.findViewById(R.id.option_name);
            viewHolder.greyOutView = (View) convertView.findViewById(R.id.grey_out_view);
            viewHolder.menuNotAvailabletxt = (CustomTextView) convertView.findViewById(R.id.menu_not_available);
            viewHolder.menuSelectionName = (TextView) convertView.findViewById(R.id.option_value);
            viewHolder.menuImage = (ImageView) convertView.findViewById(R.id.menu_image_preview_selection);
            viewHolder.menuCalories = (TextView) convertView.findViewById(R.id.option_cal_info);
            viewHolder.optionLayout = (LinearLayout) convertView.findViewById(R.id.layout_option);
            // The tag keeps the holder so that recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemSelectionHolder) convertView.getTag();
        }
        // A round trip through JSON builds a separate object, so setOptions on cloneOption below
        // leaves optionMenu unchanged.
        final String jsonString = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson(optionMenu);
        final OptionsMenuList cloneOption = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(mContext, jsonString, OptionsMenuList.class);
        // For a multi-select group the starting total comes from its defaults; a matching
        // selection below replaces it.
        if (cloneOption.isMultiSelect()) {
            calorie = defaultCalories(optionMenu);
        }
        String moreOptionsDescription = "";
        String imageURL = "";
        //Check selected option and display.
        if (!mSelectedOption.isEmpty()) {
            for (final OptionsMenuList optionModel : mSelectedOption) {
                // Only the selected group with the same ID as this row's group feeds its
                // description.
                if (optionModel.getOptionId().equalsIgnoreCase(optionMenu.getOptionId())) {
                    if (optionModel.getOptions() != null && !optionModel.getOptions().isEmpty()) {
                        if (optionMenu.getOptions() != null && !optionMenu.getOptions().isEmpty()) {
                            final List<MoreOptionsMenu> moreOptionsMenuList = new ArrayList<>();
                            for (final MoreOptionsMenu selectedMoreOptionModel : optionModel.getOptions()) {
                                for (final MoreOptionsMenu moreOptionsModel : optionMenu.getOptions()) {
                                    if (selectedMoreOptionModel.getOptionId().equalsIgnoreCase(moreOptionsModel.getOptionId())) {
                                        // A single-select group keeps only the matched choice in
                                        // the copy.
                                        if (!optionModel.isMultiSelect()) {
                                            moreOptionsMenuList.add(moreOptionsModel);
                                            cloneOption.setOptions(moreOptionsMenuList);
                                        }
                                        if (optionModel.getOptions().size() != 0 || !optionModel.getOptions().isEmpty()) {
                                            String tempText = "";
                                            // Builds one line per selected choice. For example,
                                            // "Ranch" with type "no" and "Croutons" with type
                                            // "add" give "no Ranch\nCroutons".
                                            for (int i = 0; i < optionModel.getOptions().size(); i++) {
                                                String optionType = optionModel.getOptions().get(i).getOptionType();
                                                // Only the type "no" becomes a prefix; every other
                                                // type is dropped from the text.
                                                optionType = "no".equalsIgnoreCase(optionType) ? optionType + " " : "";
                                                // A description that already contains "No"
                                                // (case-sensitive) is used as is, so it is not
                                                // prefixed twice.
                                                tempText += (optionModel.getOptions().get(i).getDescription().contains("No")) ? optionModel.getOptions().get(i).getDescription() : optionType + optionModel.getOptions().get(i).getDescription();

                                                // getMoreOptions must not be null for a selected
                                                // choice; non-empty sub-groups are added as extra
                                                // lines beneath it.
                                                if (!optionModel.getOptions().get(i).getMoreOptions().isEmpty()) {
                                                    tempText = appendSubOptionLines(tempText, optionModel.getOptions().get(i).getMoreOptions());
                                                }
                                                // A newline goes between choices but not after the
                                                // last one.
                                                if (optionModel.getOptions().size() != i + 1) {
                                                    tempText = tempText + "\n";
                                                }

                                                // The image comes only from the first selected
                                                // choice, preferring the small mobile image over the
                                                // SKU thumbnail.
                                                if (i == 0 && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionModel.getOptions().get(i).getMobileAppSmallImage())) {
                                                    imageURL = optionModel.getOptions().get(i).getMobileAppSmallImage();
                                                } else if (i == 0 && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionModel.getOptions().get(i).getSkuThumbNailImageUrl())) {
                                                    imageURL = optionModel.getOptions().get(i).getSkuThumbNailImageUrl();
                                                }
                                            }
                                            // The whole text is rebuilt for every matching pair of
                                            // choices, and each rebuild walks the full selected
                                            // list, so every pass gives the same result.
                                            moreOptionsDescription = tempText;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!mSelectedOption.isEmpty()) {
            // Normalization works on the cloneArray result, while the subtraction below reads the
            // matching group from mSelectedOption itself.
            OptionsMenuList patchedOptionModel = getSelectedOptionById(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneArray(mSelectedOption, OptionsMenuList.class), optionMenu);
            if (patchedOptionModel != null) {
                // Worked example: a multi-select group has "no" choices A (100) and B (60). The
                // normalized copy gets all the original choices, so defaultCalories gives 160. If
                // A is selected, the subtraction removes 100, leaving 60.
                patchedOptionModel = normalizeSelectedOptions(patchedOptionModel, optionMenu);
                calorie = defaultCalories(patchedOptionModel);
                final OptionsMenuList optionsMenuList = getSelectedOptionById(mSelectedOption, optionMenu);
                calorie = subtractMultipleOptionMenuCalories(optionsMenuList, calorie);
            }
        }
        // Records the total for this position; the position must be below the option count at
        // construction.
        caloriePerItems.set(position, calorie);
        if (0 != calorie) {
            viewHolder.menuCalories.setVisibility(View.VISIBLE);
            viewHolder.menuCalories.setText(String.valueOf(calorie + mContext.getResources().getString(R.string.cal_text)));
        } else {
            viewHolder.menuCalories.setVisibility(View.GONE);
            viewHolder.menuCalories.setText("");
        }
        // An empty description means nothing is selected, so the row shows the close icon.
        // Cancelling first stops a pending load from a recycled row from replacing it.
        if (moreOptionsDescription.isEmpty()) {
            Picasso.with(mContext).cancelRequest(viewHolder.menuImage);
            viewHolder.menuImage.setImageResource(R.drawable.light_close_button);
        } else if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(imageURL)) {
            Picasso.with(mContext).load(imageURL).placeholder(R.drawable.default_images_grid_menu).into(viewHolder.menuImage);
        } else {
            Picasso.with(mContext).cancelRequest(viewHolder.menuImage);
            viewHolder.menuImage.setImageResource(R.drawable.default_images_grid_menu);
        }
        //Render UI
        if (null != optionMenu.getHeading()) {
            viewHolder.menuSelectionTitle.setText(optionMenu.getHeading());
        } else {
            viewHolder.menuSelectionTitle.setText(optionMenu.getOptionName());
        }
        // Only this exact phrase is collapsed; other doubled prefixes stay as built.
        viewHolder.menuSelectionName.setText(moreOptionsDescription.replace("No No Ice", "No Ice"));
        // Built from the texts just set, so the calorie part is empty whenever the calorie view is
        // hidden.
        String accessibleText = viewHolder.menuSelectionTitle.getText() + ", " + viewHolder.menuSelectionName.getText() + ", " + viewHolder.menuCalories.getText();
        viewHolder.optionLayout.setContentDescription(accessibleText + ", " + String.format(mContext.getString(R.string.talk_select_choice), viewHolder.menuSelectionTitle.getText(), menuName.getName()));

        // Visibility and enabled state are reset on every bind, because a recycled row may still
        // show an earlier unavailable state.
        viewHolder.greyOutView.setVisibility(View.GONE);
        viewHolder.menuNotAvailabletxt.setVisibility(View.GONE);
        viewHolder.menuSelectionName.setVisibility(View.VISIBLE);
        viewHolder.optionLayout.setEnabled(true);
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
            // The list from getSkus86ed must not be null; any entry equal to the group's option
            // ID, ignoring case, greys out the row.
            List<String> skuId86ed = menuItemUnAvailability.getSkus86ed();
            for (int i = 0; i < skuId86ed.size(); i++) {
                if (skuId86ed.get(i).equalsIgnoreCase(optionMenu.getOptionId())) {
                    viewHolder.greyOutView.setVisibility(View.VISIBLE);
                    viewHolder.menuNotAvailabletxt.setVisibility(View.VISIBLE);
                    viewHolder.menuSelectionName.setVisibility(View.GONE);
                    viewHolder.optionLayout.setClickable(false);
                    viewHolder.optionLayout.setEnabled(false);
                }
            }
        }

        return convertView;
    }

    /**
     * Walks the selected group and subtracts the calories of each "no" choice in a multi-select
     * group. Every other choice recurses into its sub-groups, so nested selections are subtracted
     * the same way. Non-null calorie strings must parse as integers.
     */
    private int subtractMultipleOptionMenuCalories(OptionsMenuList optionsMenuList, int calorieCount) {
        if (optionsMenuList != null) {
            if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty()) {
                for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                    boolean isOptionNo = "no".equalsIgnoreCase(moreOptionsMenu.getOptionType());
                    if (!optionsMenuList.isMultiSelect() || !isOptionNo) {
                        if (moreOptionsMenu.getMoreOptions() != null && !moreOptionsMenu.getMoreOptions().isEmpty()) {
                            for (int i = 0; i < moreOptionsMenu.getMoreOptions().size(); i++) {
                                OptionsMenuList optionsMenuList1 = moreOptionsMenu.getMoreOptions().get(i);
                                calorieCount = subtractMultipleOptionMenuCalories(optionsMenuList1, calorieCount);
                            }
                        }
                    } else {
                        if (moreOptionsMenu.getCalories() != null) {
                            calorieCount -= Integer.parseInt(moreOptionsMenu.getCalories());
                        }
                    }
                }
            }
        }

        return calorieCount;
    }

    /**
     * Changes optionModel in place and returns the same object; a null model comes back as null.
     */
    private OptionsMenuList normalizeSelectedOptions(final OptionsMenuList optionModel, final OptionsMenuList originalModel) {
        /*
         * The method is called recursively, so optionModel may be null while option models are traversed.
         */
        if (optionModel != null) {
            if (originalModel.isMultiSelect()) {
                /*
                 * For multi-select items the options of the selected structure are replaced
                 * with all the options of the original structure.
                 */
                optionModel.setOptions(originalModel.getOptions());
            } else {
                if (optionModel.getOptions() != null && !optionModel.getOptions().isEmpty()) {
                    /*
                     * Only the first option of the single-select menu is used.
                     */
                    final MoreOptionsMenu originalOption = optionModel.getOptions().get(0);
                    /*
                     * Look up the option with the same ID among the options of originalModel.
                     */
                    final MoreOptionsMenu patchedOption = getSelectedOptionById(originalModel.getOptions(), originalOption);
                    if (patchedOption != null && patchedOption.getMoreOptions() != null) {
                        /*
                         * Recursively normalize every sub-option group of the matching option.
                         */
                        for (int index = 0; index < patchedOption.getMoreOptions().size(); index++) {
                            final OptionsMenuList patchedSuboption = patchedOption.getMoreOptions().get(index);
                            final OptionsMenuList originalSuboption = getSelectedOptionById(originalOption.getMoreOptions(), patchedSuboption);
                            // The selected sub-group is passed first and the original second,
                            // matching the outer call; the return value is not needed because the
                            // change is made in place.
                            normalizeSelectedOptions(originalSuboption, patchedSuboption);
                        }
                    }
                }
            }
        }

        return optionModel;
    }

    /**
     * This helper method runs through the {@param selectedOptions} array and locates an option model
     * that possesses the same ID as the provided {@param option}.
     * <p>
     * If no such option is found, null is returned.
     *
     * @param selectedOptions A list of selected options that will be searched for a provided option.
     * @param option          The option for which we wish to find the equivalent selected option.
     * @return The last selected option with the same ID, or null if there is none.
     */
    private OptionsMenuList getSelectedOptionById(final List<OptionsMenuList> selectedOptions, final OptionsMenuList option) {
        OptionsMenuList result = null;
        if (selectedOptions != null) {
            for (int i = 0; i < selectedOptions.size(); i++) {
                final OptionsMenuList selectedOption = selectedOptions.get(i);
                if (selectedOption.getOptionId().equalsIgnoreCase(option.getOptionId())) {
                    result = selectedOption;
                }
            }
        }

        return result;
    }

    /**
     * Same lookup as for groups, applied to choices: returns the last choice whose ID matches,
     * ignoring case, and null for a null or empty list.
     */
    private MoreOptionsMenu getSelectedOptionById(final List<MoreOptionsMenu> optionsMenuList, final MoreOptionsMenu moreOption) {
        MoreOptionsMenu result = null;
        if (optionsMenuList != null && !optionsMenuList.isEmpty()) {
            for (final MoreOptionsMenu selectedMenuOption : optionsMenuList) {
                if (selectedMenuOption.getOptionId().equalsIgnoreCase(moreOption.getOptionId())) {
                    result = selectedMenuOption;
                }
            }
        }

        return result;
    }

    /**
     * Totals default calories for a group, adding the totals of nested groups recursively.
     */
    private int defaultCalories(final OptionsMenuList optionModel) {
        int caloriePerItems = 0;
        if (null != optionModel) {
            if (optionModel.getOptions() != null && !optionModel.getOptions().isEmpty()) {
                for (final MoreOptionsMenu moreOptions : optionModel.getOptions()) {
                    String optionType = moreOptions.getOptionType();
                    boolean isOptionNo = "no".equalsIgnoreCase(optionType);
                    if (!optionModel.isMultiSelect()) {
                        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptions.getCalories())) {
                            // Single-select assigns rather than adds, so each choice overwrites
                            // the running total. With one selected choice of 400 that has a nested
                            // group worth 50, the result is 450.
                            caloriePerItems = Integer.parseInt(moreOptions.getCalories());
                        }
                    }
                    // Multi-select counts only "no" choices; its other choices add only what their
                    // sub-groups contribute.
                    if (optionModel.isMultiSelect() && isOptionNo
                            && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptions.getCalories())) {
                        caloriePerItems += Integer.parseInt(moreOptions.getCalories());
                    } else if (moreOptions.getMoreOptions() != null && !moreOptions.getMoreOptions().isEmpty()) {
                        for (OptionsMenuList optional : moreOptions.getMoreOptions()) {
                            //Recursive call for second level = Nested
                            if (optional.getOptions() != null && !optional.getOptions().isEmpty()) {
                                caloriePerItems += defaultCalories(optional);

                            }
                        }
                    }
                }
            }
        }
        return caloriePerItems;
    }

    /**
     * Sums every non-blank calorie value among the group's choices; the group's options must not
     * be null.
     */
    private int getNestedCalories(OptionsMenuList optional) {
        int caloriePerItems = 0;
        for (MoreOptionsMenu moreOptions : optional.getOptions()) {
            if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptions.getCalories()) && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptions.getCalories())) {
                caloriePerItems += Integer.parseInt(moreOptions.getCalories());
            }
        }
        return caloriePerItems;
    }

    /*
     * Appends the sub-options, recursively, each on its own line below the given text
     */
    private String appendSubOptionLines(String tempText, final List<OptionsMenuList> optionModel) {
        // Trailing whitespace is trimmed and a newline added, so each sub-choice starts on its own
        // line.
        tempText = tempText.trim() + "\n";
        for (OptionsMenuList optional : optionModel) {
            for (MoreOptionsMenu moreOptions : optional.getOptions()) {
                String optionType = moreOptions.getOptionType();
                optionType = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionType) ? "" : optionType + " ";
                // Unlike top-level choices, sub-choices show their name and take any non-empty
                // type as a prefix, unless the description contains "No".
                final String subOptionText = (moreOptions.getDescription().contains("No")) ? moreOptions.getDescription() : optionType + moreOptions.getName();
                tempText = tempText + subOptionText + "\n";

                if (moreOptions.getMoreOptions() != null && !moreOptions.getMoreOptions().isEmpty()) {
                    tempText = appendSubOptionLines(tempText, moreOptions.getMoreOptions());
                }
            }
        }

        // At least one newline was added above, so the string is never empty here. Example:
        // "Chicken" with sub-choice "Grilled" becomes "Chicken\nGrilled\n", then
        // "Chicken\nGrilled".
        if ("\n".equalsIgnoreCase(String.valueOf(tempText.charAt(tempText.length() - 1)))) {
            tempText = tempText.substring(0, tempText.length() - 1);
        }

        return tempText;
    }

    /**
     * Holder class to hold components for menu item
     */
    private class MenuItemSelectionHolder {
        /**
         * View references found once per inflated row and reused on every later bind.
         */
        private TextView menuSelectionTitle;
        private TextView menuSelectionName;
        private TextView menuCalories;
        private ImageView menuImage;
        private ImageView menuImageListSelection;
        private LinearLayout optionLayout;
        private CustomTextView menuNotAvailabletxt;
        private View greyOutView;
    }
}
