/*
 * Shows one level of the menu tree as a list of child sub-categories and pushes the next screen
 * into the current tab when a row is tapped. onCreate reads the sub-category model and restaurant
 * id from the arguments and consumes the application-wide deep-link flag and category-id chain.
 * onTabResumed refreshes the header and cart, replays any pending deep link, then reports
 * analytics. loadSubCategoryMenu picks the next screen: another instance of this fragment when
 * there are child categories, the item details for a single menu item, or the item listing
 * otherwise.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSubCategoryAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MenuSubCategoryFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "MenuSubCategoryFragment";

    private List<SubCategory> mMenuSubCategoryList;
    private SubCategory subCategory;

    private ListView menuListView;

    private MenuSubCategoryAdapter mMenuAdapter;

    private String mRestaurantId;
    private String PAGE_MENU;
    private String subCategoryId;
    /**
     * Set only in onCreate from the application flag, and cleared once the deep-link step has been
     * handed to the next fragment, so the step runs on at most one resume.
     */
    private boolean isFromDeepLink;
    /**
     * Colon-separated chain of category ids still to be walked from the deep link, for example
     * "a:b:c"; empty when not arriving from a deep link.
     */
    private String mCategoryIdDeepLink = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            mRestaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
            // The application flags are read and then reset at once, so only the first fragment
            // created after the deep link consumes them.
            if (OliveGardenApplication.getInstance().isDeepLink()) {
                subCategoryId = bundle.getString("keys.KEY_MENU_SUB_CATEGORY");
                isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
                mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
                OliveGardenApplication.getInstance().setDeeplink(false);
                OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");

            }
        }

        // The caller's loadSubCategoryMenu puts it in the arguments, so a recreated fragment keeps
        // its own level. The list below is only non-null when subCategory is non-null.
        subCategory = bundle != null ? (SubCategory) bundle.getSerializable("keys.KEY_MENU_SUB_CATEGORY_MODEL") : null;
        if (subCategory != null) {
            mMenuSubCategoryList = subCategory.getMenucategories();
        }
    }

    /**
     * Function used to set Analytics for this Page
     */
    private void setTrackStateAnalytic() {
        // Arguments without a sub-category model leave it null, and then no analytics are sent.
        if (subCategory == null) {
            return;
        }
        String pageMenuType = "togo";
        if (null != subCategory.getName()) {
            if (subCategory.getName().equalsIgnoreCase("catering")) {
                pageMenuType = "catering";
            }
        }
        // For a sub-category named "Catering" this gives "order to go|menu|Catering" with menu
        // type "catering"; any other name keeps "togo".
        PAGE_MENU = "order to go" + "|" + "menu" + "|" + subCategory.getName();
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.orderToGo.menuType", pageMenuType);
        contextData.put("talrino.og.orderToGo.menuTypeSubcategory", subCategory.getName());
        contextData.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), PAGE_MENU, "order to go", contextData);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        if (getActivity() == null || !isAdded()) {
            return;
        }

        // If the selected restaurant no longer matches the id this screen was opened with, its
        // menu is stale, so the fragment backs out instead of refreshing.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
            return;
        }

        // IllegalStateException from the header and cart setup is logged rather than thrown, so
        // the deep-link and analytics steps still run.
        try {
            if (null != subCategory) {
                setHeaderContent(true, subCategory.getName(), true, false);
            }
            setCartLayout(true);
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }

        if (isFromDeepLink)
            goToSubCategoryMenuFromDeepLink();

        setTrackStateAnalytic();
    }

    /**
     * This function load sub category menu from Deep Link
     */
    private void goToSubCategoryMenuFromDeepLink() {
        if (mMenuSubCategoryList == null) {
            return;
        }

        Bundle bundle = new Bundle();
        List<String> categoryIdList = new ArrayList<>();
        // With "a:b:c" the list is [a, b, c]; element 1 ("b") is the id the next fragment must
        // match among its own children.
        if (!TextUtils.isEmpty(mCategoryIdDeepLink))
            categoryIdList = Arrays.asList(mCategoryIdDeepLink.split(":"));

        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        for (int i = 0; i < mMenuSubCategoryList.size(); i++) {
            // The child whose id equals the deep-linked sub-category id, ignoring case, is opened;
            // with no match nothing happens.
            if (mMenuSubCategoryList.get(i).getId() != null && mMenuSubCategoryList.get(i).getId().equalsIgnoreCase(subCategoryId)) {
                if (!categoryIdList.isEmpty() && categoryIdList.size() > 1) {
                    bundle.putString("keys.KEY_MENU_SUB_CATEGORY", categoryIdList.get(1));
                }
                // The global flag is raised again so the fragment created by loadSubCategoryMenu
                // repeats this lookup one level deeper, while the local flag is cleared so this
                // fragment does not navigate again on its next resume.
                OliveGardenApplication.getInstance().setDeeplink(isFromDeepLink);
                isFromDeepLink = false;
                loadSubCategoryMenu(mMenuSubCategoryList.get(i), bundle);
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_list_subcategory, container, false);

        menuListView = (ListView) view.findViewById(R.id.menu_list);
        // The adapter and onItemClick share mMenuSubCategoryList, so a row position is also an
        // index into that list.
        mMenuAdapter = new MenuSubCategoryAdapter(getContext(), mMenuSubCategoryList);
        menuListView.setAdapter(mMenuAdapter);
        menuListView.setOnItemClickListener(this);

        return view;
    }

    /**
     * The bundle must already hold the restaurant id; this method adds the sub-category model,
     * which the next fragment reads back in onCreate.
     */
    public void loadSubCategoryMenu(SubCategory subCategory, Bundle bundle) {
        try {
            OliveGardenApplication.getInstance().setMenuSubcategory(subCategory);
            bundle.putSerializable("keys.KEY_MENU_SUB_CATEGORY_MODEL", subCategory);
            if (subCategory.getMenucategories() != null && subCategory.getMenucategories().size() > 0) {
                String categoryIdDeepLink = "";
                if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
                    // Drops the first id from the chain, turning "a:b:c" into "b:c", which the
                    // next fragment consumes in onCreate; together with element 1 chosen earlier,
                    // that fragment matches "b" and passes on "c".
                    int index = mCategoryIdDeepLink.indexOf(":");
                    categoryIdDeepLink = mCategoryIdDeepLink.substring((index + 1));
                }
                OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryIdDeepLink);
                MenuSubCategoryFragment menuSubCategoryFragment = (MenuSubCategoryFragment) MenuSubCategoryFragment.instantiate(getActivity(), MenuSubCategoryFragment.class.getName(), bundle);
                getTabFragmentManager().addFragmentInCurrentTab(menuSubCategoryFragment);
            } else if (subCategory.getMenu().size() == 1) {
                gotoMenuDetails(subCategory.getMenu().get(0), subCategory.getName());
            } else {
                MenuItemListingFragment menuListingFragment = (MenuItemListingFragment) MenuItemListingFragment.instantiate(getActivity(), MenuItemListingFragment.class.getName(), bundle);
                getTabFragmentManager().addFragmentInCurrentTab(menuListingFragment);
            }
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private void gotoMenuDetails(MenuItem menu, String menuCategoryName) {
        // A null or greyed-out item cannot be opened, so the apology alert is shown instead.
        if (menu != null && !menu.isGreyOut()) {
            Bundle bundle = new Bundle();
            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            bundle.putString("keys.KEY_MENU_ID", menu.getId());
            bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", "");
            bundle.putString("key.KEY_MENU_CATAGORY_NAME", menuCategoryName);
            // The empty sub-category name and the single-menu flag tell the details screen it was
            // reached directly from a sub-category rather than from a listing.
            bundle.putBoolean("key.SINGLE_MENU", true);
            MenuItemDetailsFragment menuDetailsFragment = (MenuItemDetailsFragment) MenuItemDetailsFragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
            // Making this fragment the target with SHOW_TOAST_ADDED_CODE lets the details screen
            // report back after an item is added.
            menuDetailsFragment.setTargetFragment(this, Constants.SHOW_TOAST_ADDED_CODE);
            getTabFragmentManager().addFragmentInCurrentTab(menuDetailsFragment);
        } else {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list is non-null only when the sub-category model was present, so subCategory can be
        // dereferenced below.
        if (mMenuSubCategoryList != null) {
            Bundle bundle = new Bundle();
            bundle.putString("keys.KEY_MENU_SUB_CATEGORY", mMenuSubCategoryList.get(position).getId());
            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            // The current level's name goes in as the sub-category name, so the next screen knows
            // its parent.
            bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", subCategory.getName());
            loadSubCategoryMenu(mMenuSubCategoryList.get(position), bundle);
        }
    }
}
