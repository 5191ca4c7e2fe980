/*
 * Binds each option group of a menu item to a row that holds a header and a nested list. Each
 * nested list is driven by its own MoreOptionsMenuAdapter, and this adapter passes that inner
 * adapter's selection callbacks upward. When an inner choice changes, a callback rebuilds the full
 * list of groups, either from a clone of the item's more-options or from the preselected list when
 * that is non-empty. It then replaces the changed group's options with the new selection and
 * forwards the result, with this adapter's own position, to the listeners set through
 * setOnCheckedMoreOptionChangedListener. getView leaves currentHolder and the sub-option fields
 * holding the last row drawn, so addOrRemoveMoreOptionButton needs getView to have run first.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuOptionsAdapter
 * <p>
 * Adapter class for Menu Options Adapter
 */
public class MenuOptionsAdapter extends BaseAdapter implements MoreOptionsMenuAdapter.OnCheckedMoreOptionChangedListener, MoreOptionsMenuAdapter.OnSelectedChangedListener {

    private Context context;
    private List<OptionsMenuList> optionalMenuList;
    private MoreOptionsMenu moreOptionsMenu;
    /**
     * Position of this adapter's owner in its parent list; it is forwarded in both callbacks in
     * place of the inner row position.
     */
    private int position;
    private boolean isFirstTime;
    private MenuOptionsAdapter.OnCheckedMoreOptionChangedListener onCheckedMoreOptionChangedListener;
    /**
     * This list is shared: it goes to every inner adapter, and at level 3 or deeper
     * setSelectedMoreOptionObject appends to it, so every holder of the reference sees the
     * additions.
     */
    private List<OptionsMenuList> preselectedSubOption;
    private OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder;
    private List<OptionsMenuList> selectedOptionalMenu = new ArrayList<>();
    private MenuOptionsAdapter.OnSelectedChangedListener onSelectedChangedListener;
    private boolean fromLatestSelect = false;
    private boolean isNeedShowMenuImage = false;
    private List<MoreOptionsMenu> selectedSubOption = new ArrayList<>();
    private MenuOptionsAdapterHolder currentHolder;
    private boolean isOptionTypeNo;
    private final int optionMenuLevel;

    public MenuOptionsAdapter(Context mContext, List<OptionsMenuList> optionalMenu, int position, MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> preselectedSubOption, boolean isFirstTime, boolean isNeedShowMenuImage, int optionMenuLevel) {
        this.context = mContext;
        this.optionalMenuList = optionalMenu;
        this.position = position;
        this.moreOptionsMenu = moreOptionsMenu;
        this.preselectedSubOption = preselectedSubOption;
        this.isFirstTime = isFirstTime;
        // Stored one above the caller's value, so each inner adapter built in getView receives the
        // next level, and the level-3 check in setSelectedMoreOptionObject counts from this
        // incremented value.
        this.optionMenuLevel = optionMenuLevel + 1;
        this.isNeedShowMenuImage = isNeedShowMenuImage;
    }

    @Override
    public void onCheckedMoreOptionChangedButton(int position, boolean isChecked, OptionSelectionAdapter.OptionListViewHolder optionListViewHolder, List<MoreOptionsMenu> mSelectedMoreOptionList, MenuOptionsAdapter.MenuOptionsAdapterHolder optionsAdapterHolder) {
        // The inner adapter reports its own row position, which picks the group whose options are
        // replaced; this.position is what the outer listener receives.
        setSelectedMoreOptionObject(mSelectedMoreOptionList, optionalMenuList.get(position).isMultiSelect(), position);
        if (onCheckedMoreOptionChangedListener != null) {
            onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(this.position, optionListViewHolder, selectedOptionalMenu, moreOptionsMenu);
        }
    }

    @Override
    public void onSelectedChangedButton(int position, OptionSelectionAdapter.OptionListViewHolder optionListViewHolder, List<MoreOptionsMenu> mSelectedMoreOptionList) {
        // Same rebuild as the checked callback, but the result goes to the selection listener.
        setSelectedMoreOptionObject(mSelectedMoreOptionList, optionalMenuList.get(position).isMultiSelect(), position);
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChangedButton(this.position, optionListViewHolder, selectedOptionalMenu, moreOptionsMenu);
        }
    }

    @Override
    public int getCount() {
        if (optionalMenuList == null) {
            return 0;
        } else {
            return optionalMenuList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return optionalMenuList.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        MenuOptionsAdapterHolder holder;
        final OptionsMenuList menuOption = (OptionsMenuList) getItem(position);
        if (rowView == null) {
            holder = new MenuOptionsAdapterHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_menu_options, parent, false);
            holder.optionsHeader = (CustomTextView) rowView.findViewById(R.id.menu_option_header);
            holder.optionList = (NestedListView) rowView.findViewById(R.id.menu_option_list);
            holder.optionsHeader.setTag(holder);
            holder.optionList.setTag(holder);
            rowView.setTag(holder);
        } else {
            holder = (MenuOptionsAdapterHolder) rowView.getTag();
            holder.optionsHeader.getTag();
            holder.optionList.getTag();
        }
        currentHolder = holder;
        String headingValue;
        // The heading falls back to the option name when the heading is null or empty.
        if (!CommonUtils.isEmptyTextOrNull(optionalMenuList.get(position).getHeading())) {
            headingValue = optionalMenuList.get(position).getHeading();
        } else {
            headingValue = optionalMenuList.get(position).getOptionName();
        }

        holder.optionsHeader.setText(headingValue);

        // For a multi-select group with at least one option, only option 0's type is checked: type
        // "no" (any case) starts with no sub-options, and any other type starts with all of them.
        if (menuOption.isMultiSelect() && menuOption.getOptions().size() > 0) {

            selectedSubOption.clear();
            String optType = menuOption.getOptions().get(0).getOptionType();
            isOptionTypeNo = "no".equalsIgnoreCase(optType);
            if (!isOptionTypeNo) {
                selectedSubOption.addAll(menuOption.getOptions());
            }
        }
        // A preselected entry at this row's position overrides the multi-select result. For
        // example, with 2 preselected entries, row 1 takes entry 1's options and row 2 keeps what
        // the step above chose.
        if (preselectedSubOption.size() > 0 && position < preselectedSubOption.size()) {
            selectedSubOption.clear();
            selectedSubOption.addAll(preselectedSubOption.get(position).getOptions());
        }

        // This match is case-sensitive, unlike the "no" check above.
        boolean isChekedGivenAll = "checkbox".equals(optionalMenuList.get(position).getRenderingOption());

        // The inner adapter is created only when the holder has none, and both of its callbacks
        // are registered to this adapter.
        if (holder.mAdapter == null) {
            holder.mAdapter = new MoreOptionsMenuAdapter(context, menuOption.getOptions(), position, preselectedSubOption, isFirstTime, menuOption.isMultiSelect(), isNeedShowMenuImage, isChekedGivenAll, optionMenuLevel);
            holder.mAdapter.setOnCheckedMoreOptionChangedListener(this, this, optionSelectionHolder, holder);
            holder.optionList.setAdapter(holder.mAdapter);
        }
        return rowView;
    }

    /**
     * Returns the groups with the changed group's options set to the new selection. It also
     * assigns the result to selectedOptionalMenu, which the callbacks forward.
     */
    private List<OptionsMenuList> setSelectedMoreOptionObject(List<MoreOptionsMenu> selectedMoreOptionList, boolean isMultiSelect, int selectedMenuOptionPosition) {
        // A clone is taken so the resets in the loop below do not change moreOptionsMenu itself.
        MoreOptionsMenu updatedMoreOptions = CommonUtils.cloneObject(moreOptionsMenu, MoreOptionsMenu.class);
        List<OptionsMenuList> totalMoreOptions = CommonUtils.getValidMoreOptions(updatedMoreOptions.getMoreOptions());
        // A non-empty preselected list is used directly, not copied, and the reset loop is
        // skipped, so only the changed group is updated in place.
        if (preselectedSubOption.size() > 0) {
            selectedOptionalMenu = preselectedSubOption;
            fromLatestSelect = true;
        } else {
            selectedOptionalMenu = totalMoreOptions;
            fromLatestSelect = false;
        }
        boolean isAnyMultiSelection = false;
        for (int i = 0; i < totalMoreOptions.size(); i++) {
            if (totalMoreOptions.get(i).isMultiSelect()) {
                isAnyMultiSelection = true;
                break;
            }
        }
        if (!fromLatestSelect) {
            for (int i = 0; i < selectedOptionalMenu.size(); i++) {
                List<MoreOptionsMenu> mMoreOptionMenu = new ArrayList<>();
                // For each group, if any group is multi-select and this one is not the changed
                // group and has more than one option, only its first option is kept. A single
                // option with an empty type is kept. Otherwise the group is cleared. For example,
                // with sizes [3,1,2], change at 0 and a multi-select present: group 1 keeps its
                // option only if its type is empty, and group 2 keeps its first option.
                if (isAnyMultiSelection && i != selectedMenuOptionPosition && (selectedOptionalMenu.get(i).getOptions().size() > 1)) {
                    mMoreOptionMenu.add(totalMoreOptions.get(i).getOptions().get(0));
                } else if ((selectedOptionalMenu.get(i).getOptions().size() == 1) && (CommonUtils.isEmptyTextOrNull(selectedOptionalMenu.get(i).getOptions().get(0).getOptionType()))) {
                    mMoreOptionMenu.add(selectedOptionalMenu.get(i).getOptions().get(0));
                }
                selectedOptionalMenu.get(i).setOptions(mMoreOptionMenu);
                // At level 3 or deeper, each rebuilt group is appended to the shared preselected
                // list, so later calls take the preselected branch.
                if (optionMenuLevel >= 3) {
                    preselectedSubOption.add(selectedOptionalMenu.get(i));
                }
            }
        }
        // The guard means a position past the end leaves the new selection unapplied.
        if (selectedMenuOptionPosition < selectedOptionalMenu.size()) {
            selectedOptionalMenu.get(selectedMenuOptionPosition).setOptions(selectedMoreOptionList);
        }
        return selectedOptionalMenu;
    }

    public void addOrRemoveMoreOptionButton(boolean isAdd) {
        // currentHolder is set only in getView, so this acts on the most recently bound row and
        // needs at least one row drawn first.
        currentHolder.mAdapter.addOrRemoveMoreOptionButton(isAdd);
    }

    /**
     * The same holder passed here is handed back to the inner adapter's callbacks for rows created
     * after this call.
     */
    public void setOnCheckedMoreOptionChangedListener(OptionSelectionAdapter moreOptionsMenu, OptionSelectionAdapter moreOptionsMenuAdapter, OptionSelectionAdapter.OptionListViewHolder optionSelectionAdapter) {
        this.onCheckedMoreOptionChangedListener = moreOptionsMenu;
        this.onSelectedChangedListener = moreOptionsMenuAdapter;
        this.optionSelectionHolder = optionSelectionAdapter;
    }

    @FunctionalInterface
    public interface OnCheckedMoreOptionChangedListener {
        void onCheckedMoreOptionChangedButton(int position, OptionSelectionAdapter.OptionListViewHolder holder, List<OptionsMenuList> optionsMenuLists, MoreOptionsMenu moreOptionsMenu);
    }

    @FunctionalInterface
    public interface OnSelectedChangedListener {
        void onSelectedChangedButton(int position, OptionSelectionAdapter.OptionListViewHolder holder, List<OptionsMenuList> optionsMenuLists, MoreOptionsMenu moreOptionsMenus);
    }

    /**
     * Tagged on the row view so a recycled row reuses its views and inner adapter.
     */
    public static class MenuOptionsAdapterHolder {
        private NestedListView optionList;

        private CustomTextView optionsHeader;

        private MoreOptionsMenuAdapter mAdapter;

    }

}
