/*
 * Shows the complex options of one menu item that have a matching price SKU, lets the user pick
 * one, and sends that pick back to the target fragment when the user saves. onCreateView reads the
 * item and its flags from the arguments. mappingOptions then clones the item into
 * selectedOptionsData and builds the filtered list and its adapter, and afterwards a saved choice
 * is marked again when the more-option flag is set. A row tap highlights that row and records it
 * in the adapter. Save copies the adapter's selection into the clone, returns it through
 * onActivityResult, goes back and sends an action event that reuses the page name built at view
 * creation.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MultipleSKUAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuDetailsMultipleOptionsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "MenuDetailsMultipleOptionsFragment";
    private ListView menuOptionSelectionListView;
    private MenuDetails menuDetails;
    /**
     * When true, the option whose id matches the item's catalog ref id is marked as selected once
     * the list is built.
     */
    private boolean moreOptionSelected;
    /**
     * Carries the chosen options back to the caller; it starts empty and is replaced by a clone of
     * the incoming item in mappingOptions.
     */
    private MenuDetails selectedOptionsData;
    private MultipleSKUAdapter mAdapter;
    /**
     * Shared with the adapter, so it must be rebuilt in place with clear and add rather than
     * replaced after the adapter is created.
     */
    private List<ComplexOptionsList> menuOptionSelectionList = new ArrayList<>();
    private String menuName;
    private String menuSubCatagoryName;
    private String menuCatagoryName;
    /**
     * Set in onCreateView and read by trackAction, so a save depends on the view having been
     * created first.
     */
    private String pageName;
    private String header;
    View headerView;

    /**
     * Gives selectedOptionsData a value even when the arguments hold no item or cloning fails.
     */
    public MenuDetailsMultipleOptionsFragment() {
        // Required empty public constructor
        selectedOptionsData = new MenuDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuOptionSelectionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_details_option_selection, container, false);
        menuOptionSelectionListView = (ListView) view.findViewById(R.id.menu_option_selection_list);
        LayoutInflater inflaterHeader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added to the list as its first row, which shifts every adapter index down
        // by one relative to list positions.
        headerView = inflaterHeader.inflate(R.layout.header_menu_detail_item_selection_info, null, false);
        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.save_button);
        Bundle bundle = getArguments();

        if (bundle != null) {
            menuCatagoryName = bundle.getString("key.KEY_MENU_CATAGORY_NAME");
            menuName = bundle.getString("key.KEY_MENU_NAME");
            menuSubCatagoryName = bundle.getString("key.KEY_MENU_SUB_CATAGORY_NAME");
            menuDetails = (MenuDetails) bundle.getSerializable("keys.KEY_MENU_OPTION");
            moreOptionSelected = bundle.getBoolean("keys.KEY_MENU_OPTION_SELECTED");

            // Must run before the preselection loop, because it fills menuOptionSelectionList and
            // creates mAdapter.
            mappingOptions(menuDetails);
            if (moreOptionSelected) {
                for (ComplexOptionsList complexOptionsList : menuOptionSelectionList) {
                    // The id match ignores case, and the adapter item at the same index is marked;
                    // with options A and B where B's id equals the catalog ref id, index 1 is
                    // selected.
                    if (menuDetails.getCatalogRefId().equalsIgnoreCase(complexOptionsList.getOptionId())) {
                        mAdapter.setSelectedData((ComplexOptionsList) mAdapter.getItem(menuOptionSelectionList.indexOf(complexOptionsList)));
                    }
                }
            }
        }
        saveButton.setOnClickListener(this);
        menuOptionSelectionListView.setContentDescription(menuDetails.getName() + ". " + menuDetails.getCalories());
        // This second call replaces the first, so the spoken text is the menu name directly
        // followed by the calories and the tap hint.
        menuOptionSelectionListView.setContentDescription(menuName +
                menuDetails.getCalories() +
                ", " + "Tap here to go to calories");
        header = "choose your portion";

        // With category "pasta" and name "X" this gives "order to go|menu|pasta|X|choose your
        // portion".
        pageName = "order to go" + "|" +
                "menu" + "|" +
                menuCatagoryName + "|" +
                menuName + "|" + header;

        trackState(pageName);

        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        hideFooterMenu();
        // Items with a lunch portion get the portion title; all others get the options title.
        header = menuDetails.isHasLunchPortion() ? getActivity().getResources().getString(R.string.choose_your_portion)
                : getActivity().getResources().getString(R.string.choose_your_options);
        setHeader(header);
    }

    private void setHeader(String header) {
        setHeaderContent(true, header, true,
                false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save_button:

                List<ComplexOptionsList> selectedData = mAdapter.getSelectedOptionList();
                // Only the complex options on the copy are replaced; the other fields cloned from
                // the incoming item are returned unchanged.
                selectedOptionsData.setComplexOptions(selectedData);
                Intent intent = new Intent();
                intent.putExtra("keys.KEY_MENU_RETURN_DATA", selectedOptionsData);
                // The result goes straight to the target fragment with the caller's request code,
                // before the back navigation removes this screen.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
                trackAction();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageViewCheck = (ImageView) view.findViewById(R.id.check_icon);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.option_selection_layout);
        // List position 0 is the header, so tapping the first option (position 1) selects adapter
        // index 0.
        mAdapter.setSelectedPosition(position - 1);
        if (frameLayout != null) {
            frameLayout.setBackground(getResources().getDrawable(R.drawable.border_green));
        }
        imageViewCheck.setVisibility(View.VISIBLE);
        mAdapter.setSelectedData((ComplexOptionsList) mAdapter.getItem(position - 1));
    }

    private void mappingOptions(MenuDetails menuDetails) {
        try {
            // Save then changes the copy rather than menuDetails; if cloning fails, the empty
            // object from the constructor is kept.
            selectedOptionsData = (MenuDetails) menuDetails.clone();

        } catch (CloneNotSupportedException e) {
            LOG.e(TAG, "Error: ", e);
        }

        menuOptionSelectionList.clear();
        // Each option is added once for every price entry with the same SKU id, compared ignoring
        // case, so options without a price are left out and a SKU listed twice shows its option
        // twice.
        for (int i = 0; i < menuDetails.getComplexOptions().size(); i++) {

            for (int j = 0; j < menuDetails.getPrice().size(); j++) {

                if (menuDetails.getComplexOptions().get(i).getOptionId().equalsIgnoreCase(
                        menuDetails.getPrice().get(j).getSkuId())) {

                    menuOptionSelectionList.add(menuDetails.getComplexOptions().get(i));
                }
            }

        }

        mAdapter = new MultipleSKUAdapter(getActivity(), menuOptionSelectionList, null,
                menuDetails.getPrice(), menuDetails.getNutritionFacts(), menuDetails.isHasLunchPortion());
        menuOptionSelectionListView.setAdapter(mAdapter);
        menuOptionSelectionListView.setOnItemClickListener(this);
        // Passing false for selectable keeps taps on the header from reaching onItemClick.
        menuOptionSelectionListView.addHeaderView(headerView, null, false);

    }

    public void trackAction() {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", "save choose your portion");
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        // Sends the save event under the page name stored at view creation.
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    public void trackState(String pageName) {
        HashMap<String, Object> contextData = new HashMap<>();
        // Reports the item name and its category for the page name passed in.
        contextData.put("talrino.og.orderToGo.item", menuDetails.getName());
        contextData.put("talrino.og.orderToGo.menuType", menuCatagoryName);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), pageName, "order to go", contextData);
    }
}
