/*
 * Finds menu items in the local Realm database whose keywords, name or long description contain a
 * search term, lists them, and opens a tapped item's details in the current tab. The term comes
 * from the fragment arguments and is searched once while the view is built, then again each time
 * the keyboard's search action fires. Each search replaces the list adapter and stores the hit
 * count in numberOfSearchResult. onTabResumed reads that count to choose its accessibility
 * announcement and analytics state, so it relies on a search having already run in onCreateView.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSearchSuggestionAdapter;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * These strings are field names passed to Realm queries, so they must match the MenuItem field
     * names exactly or the queries will not find the fields.
     */
    static final String KEYWORDS_KEY = "keywordsString";
    static final String NAME_KEY = "name";
    static final String LONG_DESC_KEY = "longDescriptionText";
    static final String ID_KEY = "id";

    private AutoCompleteTextView searchField;
    private ImageView closeButton;
    private String searchValue;
    private ListView menuList;
    /**
     * Set by every call to searchMenuFromKey: the number of merged matches, or 0 when there are
     * none.
     */
    private int numberOfSearchResult;
    private TextView noResultLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument key is a literal string, so whoever creates this fragment must use the same
        // key for the initial term.
        searchValue = getArguments().getString("keys.KEY_SEARCH_SUGGESTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_search_menu, container, false);
        searchField = (AutoCompleteTextView) rootLayout.findViewById(R.id.autoCompleteTextView);
        closeButton = (ImageView) rootLayout.findViewById(R.id.close_button);
        menuList = (ListView) rootLayout.findViewById(R.id.menu_list);
        noResultLayout = (TextView) rootLayout.findViewById(R.id.no_result_view);

        closeButton.setContentDescription("close icon, " + getResources().getString(R.string.talk_close_icon));

        searchField.setText(searchValue);
        // At this point onCreateView has not returned, so getView() is still null and the
        // announcement inside the result branch is skipped for this first search.
        searchMenuFromKey(searchValue);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other editor action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMenuFromKey(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return rootLayout;
    }

    private void setTrackStateAnalytic() {
        HashMap<String, Object> contextDataList = new HashMap<>();
        //Search keyword the screen was opened with
        contextDataList.put("talrino.og.orderToGo.menuSearchKeyword", searchValue);

        //Track separately whether the search had results or not
        if (numberOfSearchResult == 0) {
            //No Search Result for OTG
            contextDataList.put("talrino.og.orderToGo.menuSearchNoResults", "1");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|menu search - no results", "order to go", contextDataList);
        } else {
            //Number of Menu Search
            contextDataList.put("talrino.og.orderToGo.menuSearch", "1");
            //OTG number of menu search
            contextDataList.put("talrino.og.orderToGo.NumberofmenuSearch", numberOfSearchResult);
            //Capacity Management status
            contextDataList.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|menu search results", "order to go", contextDataList);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Uses the count left by the most recent search, so the announcement matches what the list
        // currently shows.
        if (numberOfSearchResult != 0) {
            getView().announceForAccessibility(String.format(getResources().getString(R.string.talk_scroll_menu), searchField.getText()));
        } else {
            getView().announceForAccessibility(getResources().getString(R.string.no_result_match_your_search));
        }
        hideFooterMenu();
        // The close listener is attached on each resume rather than in onCreateView.
        closeButton.setOnClickListener(this);
        setTrackStateAnalytic();
    }

    /**
     * Search menus matching the key and show the results
     *
     * @param searchKey: Key search value
     */
    private void searchMenuFromKey(String searchKey) {
        List<MenuItem> menuItems = getMenusFromDB(searchKey);
        if (!menuItems.isEmpty()) {
            noResultLayout.setVisibility(View.GONE);
            List<MenuItem> menus = new ArrayList<>();
            // The loop copies every element, so count ends equal to menuItems.size().
            int count = 0;
            for (MenuItem menuItem : menuItems) {
                menus.add(menuItem);
                count += 1;
            }
            numberOfSearchResult = count;
            final MenuSearchSuggestionAdapter adapter = new MenuSearchSuggestionAdapter(getActivity(), menus, true, searchKey);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds the same merged list, so the item at the tapped position
                    // is the MenuItem built by getMenusFromDB.
                    MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // The details screen gets the restaurant id saved in preferences plus the
                    // tapped item's id.
                    bundle.putString("keys.KEY_RESTAURANT_ID", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
                    bundle.putString("keys.KEY_MENU_ID", menuItem.getId());
                    MenuItemDetailsFragment fragment = (MenuItemDetailsFragment)
                            Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
                    // Makes this fragment the target under Constants.SHOW_TOAST_ADDED_CODE, so the
                    // details fragment can send a result back here with that request code.
                    fragment.setTargetFragment(SearchResultFragment.this, Constants.SHOW_TOAST_ADDED_CODE);
                    getTabFragmentManager().addFragmentInCurrentTab(fragment);
                }
            });
            menuList.setAdapter(adapter);
            menuList.setVisibility(View.VISIBLE);
            // The guard skips the announcement during the first search in onCreateView, when the
            // view is not attached yet; later searches from the keyboard action announce normally.
            if (getView() != null) {
                getView().announceForAccessibility(String.format(getResources().getString(R.string.talk_scroll_menu), searchField.getText()));
            }
        } else {
            numberOfSearchResult = 0;
            noResultLayout.setVisibility(View.VISIBLE);
            // The announcement is made through the no-result view, which already exists, so it
            // does not depend on getView().
            noResultLayout.announceForAccessibility(getResources().getString(R.string.no_result_match_your_search));
            menuList.setVisibility(View.GONE);
        }
    }

    /**
     * Get Menu list match with search key
     *
     * @param searchER: keyword we key in searchbox
     * @return All menus whose keywords, name or long description contain the keyword
     */
    private List<MenuItem> getMenusFromDB(String searchER) {
        //1. Get menu filter list from keywords
        RealmResults<MenuItem> menuListMatchKeywords = realm.where(MenuItem.class)
                .contains(KEYWORDS_KEY, searchER, Case.INSENSITIVE)
                .distinct(ID_KEY)
                .sort(KEYWORDS_KEY, Sort.ASCENDING);

        //2. Get menu filter list from name and long description
        RealmResults<MenuItem> menuListMatchNameAndDescription = realm.where(MenuItem.class)
                .contains(NAME_KEY, searchER, Case.INSENSITIVE)
                .or()
                .contains(LONG_DESC_KEY, searchER, Case.INSENSITIVE)
                .distinct(ID_KEY)
                .sort(NAME_KEY, Sort.ASCENDING, LONG_DESC_KEY, Sort.ASCENDING);

        //3.Loop in two lists above to remove same items
        List<MenuItem> allRealmMenuList = new ArrayList<>(menuListMatchKeywords);
        // Keyword matches come first, in keyword order, followed by name or description matches
        // that are not already present. Example: keywords match A and B, and name/description
        // match B and C; the merged list is A, B, C.
        List<MenuItem> allRealmMenuListFromNameAndDescription = new ArrayList<>(menuListMatchNameAndDescription);

        for (MenuItem menuItem : allRealmMenuListFromNameAndDescription) {
            //Check menuItem Id is existed in another menu list or not
            boolean isDuplicatedMenuId = isMenuIdExisted(menuItem.getId(), allRealmMenuList);
            if (!isDuplicatedMenuId) {
                //Not duplicated menu item
                allRealmMenuList.add(menuItem);
            }
        }


        return allRealmMenuList;
    }

    /**
     * Check Menu Id is existed or not
     *
     * @param menuId: Menu Id
     * @param menus:  Menu list
     * @return result
     */
    private boolean isMenuIdExisted(String menuId, List<MenuItem> menus) {
        for (MenuItem menuItem : menus) {
            // Ids are compared ignoring case, so ids that differ only by letter case count as the
            // same item.
            if (menuId.equalsIgnoreCase(menuItem.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                // The close button behaves like the system back action and leaves this screen.
                getActivity().onBackPressed();
                break;
        }
    }
}
