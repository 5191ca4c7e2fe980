/*
 * Shows the choices of one option group of a menu item, either single-choice or multi-select, and
 * returns the picked choices to the target fragment. onViewCreated inflates a header with the
 * description and disclaimer and a footer with an add-all or remove-all button. It then reads the
 * group, the item and the earlier selection from the arguments, and mappingOptions builds the
 * list, the adapter, the header and footer state, and the click wiring. Single-choice groups
 * respond through onItemClick; multi-select groups respond through the adapter's checked callback
 * and the footer button, whose label switches between the two actions. Save copies the adapter's
 * selection into a clone of the group, gives it to the target fragment and goes back. pageName is
 * composed when the tab resumes and reused by the save event.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.OptionSelectionAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuDetailsOptionSelectionFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OptionSelectionAdapter.OnCheckedChangedListener {

    private static final String TAG = "MenuDetailsOptionSelectionFragment";
    private ListView menuOptionSelectionListView;
    private OptionsMenuList options;
    private MenuDetails menuDetails;
    private List<MoreOptionsMenu> menuOptionSelectionList = new ArrayList<>();
    /**
     * Starts empty, is replaced by the argument and then by a clone of the group in
     * mappingOptions; save returns this object.
     */
    private OptionsMenuList selectedOptionsData;
    private OptionSelectionAdapter mAdapter;
    private String menuCatagoryName;
    private String pageName;
    private TextView addOrRemoveAllButton;
    private TextView menuDescription;
    private ImageView legalDisclaimerImage;
    private TextView legalDisclaimerText;
    /**
     * When true, the add-all and remove-all actions pass the opposite flag to the adapter.
     */
    private boolean isOptionTypeNo;
    private LinearLayout legalDisclaimerContainer;
    View headerView;
    View footerView;

    public MenuDetailsOptionSelectionFragment() {
        // Required empty public constructor
        selectedOptionsData = new OptionsMenuList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuOptionSelectionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_menu_details_option_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater layoutInflaterHeader = null;
        // The header and footer are only inflated while the fragment is attached to an activity.
        if (getActivity() != null) {
            layoutInflaterHeader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflaterHeader != null) {
                headerView = layoutInflaterHeader.inflate(R.layout.header_menu_detail_item_selection_info, null, false);
                footerView = layoutInflaterHeader.inflate(R.layout.footer_menu_detail_item_selection_info, null, false);
                addOrRemoveAllButton = (TextView) footerView.findViewById(R.id.button_add_and_remove_all);
                menuDescription = (TextView) headerView.findViewById(R.id.menu_complex_description);
                legalDisclaimerContainer = (LinearLayout) headerView.findViewById(R.id.legal_disclaimer_container);
                legalDisclaimerImage = (ImageView) headerView.findViewById(R.id.legal_disclaimer_image);
                legalDisclaimerText = (TextView) headerView.findViewById(R.id.legal_disclaimer_text);
            }
        }

        menuOptionSelectionListView = (ListView) view.findViewById(R.id.menu_option_selection_list);
        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.save_button);
        Bundle bundle = getArguments();

        if (bundle != null) {
            menuCatagoryName = bundle.getString("key.KEY_MENU_CATAGORY_NAME");
            menuDetails = (MenuDetails) bundle.getSerializable("keys.KEY_MENU_OPTION");
            options = (OptionsMenuList) bundle.getSerializable("key.KEY_MENU_OPTION_DATA");
            selectedOptionsData = (OptionsMenuList) bundle.getSerializable("key.KEY_MENU_SELECTED_OPTION_DATA");
            if (options != null && options.getOptions() != null && !options.getOptions().isEmpty()) {
                // Only the first option's type is read, and it sets the mode for the whole group.
                isOptionTypeNo = "no".equalsIgnoreCase(options.getOptions().get(0).getOptionType()) ? true : false;
            }
            // Runs after isOptionTypeNo is set, because the footer label it chooses depends on
            // that flag.
            mappingOptions(options, selectedOptionsData);
        }
        saveButton.setOnClickListener(this);
        addOrRemoveAllButton.setOnClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setTrackState();
        hideFooterMenu();
        if (options != null) {
            // A non-empty heading is preferred, and the option name is the fallback.
            String header = !CommonUtils.isEmptyTextOrNull(options.getHeading()) ? options.getHeading() : options.getOptionName();
            setHeader(header);
        }
    }

    private void setHeader(String header) {
        setHeaderContent(true, header, true,
                false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_add_and_remove_all:
                // The current label decides the direction. In a normal group, "Add all" calls
                // addOrRemoveButton(true) and the label turns to a red "Remove all"; for groups of
                // type "no" the flags are swapped.
                if (addOrRemoveAllButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.add_all))) {
                    if (isOptionTypeNo) {
                        mAdapter.addOrRemoveButton(false);
                    } else {
                        mAdapter.addOrRemoveButton(true);
                    }
                    setRemoveAllView();
                } else {
                    if (isOptionTypeNo) {
                        mAdapter.addOrRemoveButton(true);
                    } else {
                        mAdapter.addOrRemoveButton(false);
                    }
                    setAddAllView();
                }
                break;
            case R.id.save_button:

                // Save does nothing while detached, without an adapter, or when no target fragment
                // will receive the result.
                if (getActivity() == null || !isAdded() || getTargetFragment() == null || mAdapter == null) {
                    break;
                }

                List<MoreOptionsMenu> selectedOptionList = mAdapter.getSelectedOptionList();
                selectedOptionsData.setOptions(selectedOptionList);
                Intent intent = new Intent();
                intent.putExtra("keys.KEY_MENU_OPTION_RETURN_DATA", selectedOptionsData);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
                // Uses the pageName set by the last setTrackState call on tab resume.
                setTrackAction();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header, so pos is the adapter index of the tapped option.
        int pos = position - 1;
        ImageView imageViewCheck = (ImageView) view.findViewById(R.id.check_icon);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.option_selection_layout);
        // Tapping the row that is already selected does nothing. Otherwise any expanded rows
        // collapse, the new row is selected through its view holder, and the list scrolls to it.
        if (mAdapter != null && pos != mAdapter.getPosistion()) {
            mAdapter.hideAllExpandedLayout();
            OptionSelectionAdapter.OptionListViewHolder holder = (OptionSelectionAdapter.OptionListViewHolder) view.getTag();
            mAdapter.setSelectedPosition(pos, holder);
            frameLayout.setBackground(getResources().getDrawable(R.drawable.border_green));
            imageViewCheck.setVisibility(View.VISIBLE);
            mAdapter.setSubOptionSelectedPosition(pos, holder);
            // to scroll smoothly to the selected option - 'pos'
            menuOptionSelectionListView.smoothScrollToPosition(pos);
        }
    }

    private void mappingOptions(OptionsMenuList options, OptionsMenuList selectedOptions) {
        try {
            // Multi-select groups get the footer and checkbox handling; single-choice groups get
            // row taps.
            boolean isMultiSelected = options.isMultiSelect();
            menuOptionSelectionList.clear();
            // The list holds the same option objects as the group, copied into the list the
            // adapter will share.
            menuOptionSelectionList.addAll(options.getOptions());

            try {
                selectedOptionsData = (OptionsMenuList) options.clone();

            } catch (CloneNotSupportedException e) {
                LOG.e(TAG, "Error: ", e);
            }
            if (!TextUtils.isEmpty(options.getDescription())) {
                menuDescription.setVisibility(View.VISIBLE);
                menuDescription.setText(options.getDescription());
            }
            if (selectedOptions != null) {
                // A checkbox rendering hides the description even if it was just shown above.
                if (selectedOptionsData != null && "checkbox".equalsIgnoreCase(selectedOptionsData.getRenderingOption())) {
                    menuDescription.setVisibility(View.GONE);
                }

                // The adapter is only created when an earlier selection was passed in, and it
                // starts with those options selected.
                mAdapter = new OptionSelectionAdapter(getActivity(), menuOptionSelectionList, selectedOptions.getOptions(), isMultiSelected, options.getOptionName());
                mAdapter.setOnCheckedChangedListener(this);
                menuOptionSelectionListView.setAdapter(mAdapter);
            }

            // The disclaimer area is hidden only when both the image URL and the text are empty;
            // each part is filled only if present, and Picasso loads the image into its view
            // asynchronously.
            if (TextUtils.isEmpty(options.getImageUrl()) && TextUtils.isEmpty(options.getLegalDisclaimer())) {
                legalDisclaimerContainer.setVisibility(View.GONE);
            } else {
                legalDisclaimerContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(options.getImageUrl()))
                    Picasso.with(getContext()).load(options.getImageUrl()).into(legalDisclaimerImage);
                if (!TextUtils.isEmpty(options.getLegalDisclaimer()))
                    legalDisclaimerText.setText(options.getLegalDisclaimer());
            }
            // Added as non-selectable so header taps do not reach onItemClick.
            menuOptionSelectionListView.addHeaderView(headerView, null, false);
            if (isMultiSelected && selectedOptions != null) {
                if (isOptionTypeNo) {
                    // For type "no" groups, an empty earlier selection shows "Remove all". For
                    // other groups, "Remove all" appears only when all options were selected: 3 of
                    // 3 shows it, 2 of 3 shows "Add all".
                    if (selectedOptions.getOptions() == null || selectedOptions.getOptions().isEmpty()) {
                        setRemoveAllView();
                    } else {
                        setAddAllView();
                    }
                } else if (selectedOptions.getOptions() != null && options.getOptions().size() == selectedOptions.getOptions().size()) {
                    setRemoveAllView();
                } else {
                    setAddAllView();
                }
                menuOptionSelectionListView.addFooterView(footerView, null, false);
                // Row taps are switched off so multi-select changes come only from the checkboxes
                // and the footer button.
                menuOptionSelectionListView.setOnItemClickListener(null);
            } else {
                // Single-choice groups drop the footer and take row taps instead.
                menuOptionSelectionListView.removeFooterView(footerView);
                menuOptionSelectionListView.setOnItemClickListener(this);
            }
        } catch (Exception e) {
            // Any failure while mapping is logged, and the list is left with whatever was set
            // before the failure.
            LOG.e("Error", "Error: ", e);
        }

    }

    @Override
    public void onCheckedChangedButton(int position, boolean isChecked) {
        if (isChecked)
            setRemoveAllView();
        else
            setAddAllView();
    }

    private void setRemoveAllView() {
        addOrRemoveAllButton.setText(getResources().getString(R.string.remove_all));
        addOrRemoveAllButton.setTextColor(getResources().getColor(R.color.redline_error_background));
    }

    private void setAddAllView() {
        addOrRemoveAllButton.setText(getResources().getString(R.string.add_all));
        addOrRemoveAllButton.setTextColor(getResources().getColor(R.color.green_color_text));
    }

    /**
     * Appends only the non-empty parts. With category "pasta", no menu name and heading "side",
     * the result is "order to go|menu|pasta|side".
     */
    public void setTrackState() {
        pageName = "order to go" + "|" +
                "menu";
        String header = getOptionHeading();

        String menuName = "";
        if (menuDetails != null) {
            menuName = menuDetails.getName();
        }

        if (!CommonUtils.isEmptyTextOrNull(menuCatagoryName)) {
            pageName = pageName + "|" + menuCatagoryName;
        }
        if (!CommonUtils.isEmptyTextOrNull(menuName)) {
            pageName = pageName + "|" + menuName;
        }
        if (!CommonUtils.isEmptyTextOrNull(header)) {
            pageName = pageName + "|" + header;
        }

        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.orderToGo.item", menuName);
        contextData.put("talrino.og.orderToGo.menuType", menuCatagoryName);
        // Reports "yes" or "no" for whether the capacity feature is enabled for the activity.
        contextData.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), pageName, "order to go", contextData);
    }

    /**
     * Returns "side" by default. It returns "customize" when the item's first complex option is
     * multi-select, which is checked first. It returns the toppings label only when the group id
     * equals that fixed id.
     */
    private String getOptionHeading() {
        //Initial assuming for Side
        String headerName = "side";
        boolean isMultiSelect = (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty() &&
                menuDetails.getComplexOptions().get(0).isMultiSelect());

        boolean isToppingSelected = (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) &&
                (options != null) && "cp270012".equalsIgnoreCase(options.getOptionId());

        if (isMultiSelect) {
            headerName = "customize";
        } else if (isToppingSelected) {
            headerName = "add your topings";
        }

        return headerName;
    }

    public void setTrackAction() {
        HashMap<String, Object> contextData = new HashMap<>();
        // The link name is "save " followed by the heading in lower case, or just "save " when
        // there is no heading.
        contextData.put("talrino.og.traffic.linkName", "save " + (options.getHeading() != null ? options.getHeading().toLowerCase() : ""));
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);

    }
}
