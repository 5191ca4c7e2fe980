/*
 * Shows items in a grid: onCreateView inflates the layout, finds the grid and attaches an
 * AlcoholicGridViewAdapter built from the activity, and onTabResumed sets a fixed "Alcoholic Title
 * List Menu" header.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.adapters.AlcoholicGridViewAdapter;

public class SubCategoriesListingAlcoholicBeveragesFragment extends OGBaseTabFragment{

    private AlcoholicGridViewAdapter mAdapter;
    private GridView alcoholicGridVIewContent;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View vSubCategoriesListContent = inflater.inflate(R.layout.fragment_sub_categories_listing_alcoholic_beverages,
                container,
                false);

        alcoholicGridVIewContent = vSubCategoriesListContent.findViewById(R.id.gridViewAlcoholicMenu);
        // Must run after findViewById, because it sets the adapter on that grid view.
        setSubCategoriesGridView();

        return vSubCategoriesListContent;
    }

    private void setSubCategoriesGridView(){
        // The adapter receives the hosting activity as its context.
        mAdapter = new AlcoholicGridViewAdapter(getActivity());
        alcoholicGridVIewContent.setAdapter(mAdapter);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on every tab resume, so the header is set again each time the user returns to this
        // tab.
        setHeaderContent(true, "Alcoholic Title List Menu", true, false);
    }
}
