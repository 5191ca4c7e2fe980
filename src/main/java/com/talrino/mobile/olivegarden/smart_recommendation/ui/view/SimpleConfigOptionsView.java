/*
 * Builds a vertical list of single-choice rows from a MenuDetails and reports the chosen option.
 * Each row pairs a radio button label with a right-aligned price. setSemiComplex reads the
 * top-level complex options, while setMixedSimple reads the options nested under the first option
 * of the first complex option. Both clear the old rows, add one row per option through addOptions,
 * and check the row whose id matches the default SKU. The lists of ids, radio buttons and price
 * views are kept index-aligned, so a checked row index maps straight to an option id and its price
 * text.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SimpleConfigOptionsView extends LinearLayout {

    /**
     * Option ids in row order; getSelectedOptionId reads this list with the index of the checked
     * radio button.
     */
    private final List<String> complexOptions = new ArrayList<>();
    /**
     * Radio buttons and price views share the row index: entry i of each list belongs to the i-th
     * added row.
     */
    private final List<RadioButton> radioButtons = new ArrayList<>();
    private final List<TextView> priceViews = new ArrayList<>();

    public SimpleConfigOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(LinearLayout.VERTICAL);
    }

    public SimpleConfigOptionsView(Context context) {
        this(context, null);
    }

    public void setSemiComplex(MenuDetails menuDetails) {
        List<ComplexOptionsList> complexOptions = menuDetails.getComplexOptions();
        // A missing or empty list returns early and leaves the previous rows and ids in place.
        if (complexOptions == null || complexOptions.isEmpty()) {
            return;
        }

        this.complexOptions.clear();
        this.complexOptions.addAll(complexOptions.stream().
                map(ComplexOptionsList::getOptionId).
                collect(Collectors.toList()));

        removeAllViews();

        String defaultSku = menuDetails.getDefaultSelectedSku();
        int defaultIndex = -1;
        for (int i=0; i<complexOptions.size(); ++i) {
            ComplexOptionsList option = complexOptions.get(i);
            if (option != null) {
                String optionId = option.getOptionId();
                String displayName = option.getDisplayName();
                double price =  ShoppingCartUtils.getPrice(menuDetails, optionId);
                addOptions(displayName,price);
                // The SKU match ignores case, so a default of "abc1" selects option "ABC1"; when
                // several options match, the last one wins.
                if (defaultSku != null && defaultSku.equalsIgnoreCase(optionId)) {
                    defaultIndex = i;
                }
            }
        }

        // Checking the default fires the change listener, which reports its price text to
        // onConfigClickedListener, so that listener is expected to be set before this call.
        if (defaultIndex > -1) {
            RadioButton radioButton = radioButtons.get(defaultIndex);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    public void setMixedSimple(MenuDetails menuDetails) {

        List<ComplexOptionsList> complexOptions = menuDetails.getComplexOptions();
        if (complexOptions == null || complexOptions.isEmpty()) {
            return;
        }

        // Only the nested options of the first option of the first complex option become rows; any
        // other complex options are not shown.
        List<MoreOptionsMenu> moreOptions = complexOptions.get(0).getOptions().get(0).getOptions();
        this.complexOptions.clear();
        this.complexOptions.addAll(moreOptions.stream().
                map(MoreOptionsMenu::getOptionId).
                collect(Collectors.toList()));

        removeAllViews();

        String defaultSku = menuDetails.getDefaultSelectedSku();
        int defaultIndex = -1;
        for (int i=0; i<moreOptions.size(); ++i) {

            MoreOptionsMenu option = moreOptions.get(i);
            if (option != null) {
                String optionId = option.getOptionId();
                String displayName = option.getName();
                double price =  ShoppingCartUtils.getPrice(menuDetails, optionId);
                addOptions(displayName,price);
                if (defaultSku != null && defaultSku.equalsIgnoreCase(optionId)) {
                    defaultIndex = i;
                }
            }
        }

        if (defaultIndex > -1) {
            RadioButton radioButton = radioButtons.get(defaultIndex);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * Each row is a RelativeLayout with the price pinned to the end and the radio button laid out
     * to its start, so a long label wraps within two lines instead of running under the price.
     */
    private void addOptions(String optionName, double price) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        TextView tvPrice = new TextView(getContext());
        // A generated id is needed because the radio button's START_OF rule refers to the price
        // view by id.
        tvPrice.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvPrice.setText(FormatUtils.formatPrice(price));
        tvPrice.setTextColor(Color.parseColor("#b53f29"));
        tvPrice.setTextSize(12f);
        tvPrice.setPadding(0, 0, ScreenUtils.dp(4), 0);
        setCustomFont(tvPrice,"lato_bold");
        // The text is set even when the view is hidden: a price of 0.0 gives a hidden view whose
        // formatted text is still what the listener reports.
        tvPrice.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
        priceViews.add(tvPrice);
        relativeLayout.addView(tvPrice, params);

        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setId(View.generateViewId());
        radioButton.setTextColor(Color.BLACK);
        radioButton.setText(optionName);
        radioButton.setMaxLines(2);
        radioButton.setGravity(Gravity.START);
        radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        radioButton.setButtonDrawable(R.drawable.ic_input_radial);
        radioButton.setTextSize(12f);
        radioButton.setPadding(ScreenUtils.dp(4),ScreenUtils.dp(-1),0,0);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        relativeParams.addRule(RelativeLayout.START_OF, tvPrice.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setCustomFont(radioButton,"lato_regular");
        relativeLayout.addView(radioButton, relativeParams);

        // Adding to radioButtons here, in the same call that added to priceViews, keeps both lists
        // aligned with the rows.
        radioButtons.add(radioButton);
        LayoutParams paramsFinal = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsFinal.setMargins(0, ScreenUtils.dp(4), 0, ScreenUtils.dp(4));
        super.addView(relativeLayout, paramsFinal);
    }

    private void setCustomFont(TextView textView, String fontName) {
        // When the font lookup returns null, the view keeps its default typeface.
        Typeface typeface = FontEnum.getTypefaceByFileName(getContext(), fontName);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    // Keeps a single radio button checked and reports the price text of the selection
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, check) -> {
        // The buttons are not in a RadioGroup, so exclusivity is handled here: when one button
        // becomes checked, every other checked button is cleared. Clearing them re-enters this
        // listener with check false, which skips both the unchecking and the callback.
        for (RadioButton radioButton : radioButtons) {
            if (check && radioButton.isChecked() && (buttonView.getId() != radioButton.getId())) {
                radioButton.setChecked(false);
            }
        }
        // Runs after the loop, so getSelectedOptionIndex finds only the newly checked button; its
        // index picks the matching price text.
        if (check)
            this.onConfigClickedListener.configRadioClicked(priceViews.get(getSelectedOptionIndex()).getText().toString());
    };

    public int getSelectedOptionIndex() {
        // Returns the first checked row, or -1 when none is checked or there are no rows.
        for (int i=0; i<radioButtons.size(); ++i) {
            RadioButton radioButton = radioButtons.get(i);
            if (radioButton.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    public String getSelectedOptionId() {
        int index = getSelectedOptionIndex();
        if (index < 0) {
            return null;
        }

        return complexOptions.get(index);
    }

    @Override
    public void removeAllViews() {
        // The row lists are cleared together with the views, so indexes restart at 0 when the rows
        // are rebuilt.
        super.removeAllViews();
        radioButtons.clear();
        priceViews.clear();
    }

    OnConfigClickedListener onConfigClickedListener;

    public interface OnConfigClickedListener {
        void configRadioClicked(String priceString);
    }

    /**
     * Sets the listener that receives the price text of each newly checked option.
     */
    public void setOnShareClickedListener(OnConfigClickedListener listener) {
        onConfigClickedListener = listener;
    }
}
