/*
 * Shows a list of subcategories: onCreateView inflates the layout, finds the list and attaches a
 * SubCategoriesListAdapter built from the activity, and onTabResumed sets a fixed "Alcoholic
 * Beverages" header.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.adapters.SubCategoriesListAdapter;

public class SubCategoriesAlcoholicBeveragesFragment extends OGBaseTabFragment{

    private ListView subCategoriesListContent;
    private SubCategoriesListAdapter subCategoriesListAdapter;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View vAlcoholocSubCategoriesContent = inflater.inflate(R.layout.fragment_sub_categories_alcoholic_beverages,
                container,
                false);

        subCategoriesListContent = vAlcoholocSubCategoriesContent.findViewById(R.id.alcoholicList);
        // Must run after findViewById, because it sets the adapter on that list view.
        setSubCategoriesList();

        return vAlcoholocSubCategoriesContent;
    }

    private void setSubCategoriesList(){
        // The adapter receives the hosting activity as its context.
        subCategoriesListAdapter = new SubCategoriesListAdapter(getActivity());
        subCategoriesListContent.setAdapter(subCategoriesListAdapter);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on every tab resume, so the header is set again each time the user returns to this
        // tab.
        setHeaderContent(true, "Alcoholic Beverages", true, false);
    }
}
