/*
 * Shows a list of subcategories: onCreateView inflates the layout, finds the list and attaches a
 * SubCategoriesListAdapter built from the activity. onTabResumed sets a fixed "Catering" header
 * and turns on the cart layout.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.adapters.SubCategoriesListAdapter;

public class SubCategoriesFragment extends OGBaseTabFragment{

    private ListView subCategoriesContent;
    private SubCategoriesListAdapter subCategoriesListAdapter;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View vSubCategoriesContent = inflater.inflate(R.layout.fragment_sub_categories,
                container,
                false);

        subCategoriesContent = vSubCategoriesContent.findViewById(R.id.subCategoriesList);
        // Must run after findViewById, because it sets the adapter on that list view.
        setSubCategoriesList();

        return vSubCategoriesContent;
    }

    private void setSubCategoriesList(){
        // The adapter receives the hosting activity as its context.
        subCategoriesListAdapter = new SubCategoriesListAdapter(getActivity());
        subCategoriesContent.setAdapter(subCategoriesListAdapter);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on every tab resume, so the header and cart layout are set again each time the user
        // returns to this tab.
        setHeaderContent(true, "Catering", true, false);
        setCartLayout(true);
    }
}
