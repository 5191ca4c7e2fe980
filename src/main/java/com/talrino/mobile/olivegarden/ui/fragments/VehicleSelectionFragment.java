/*
 * Lets the user pick either a vehicle type or a vehicle color, depending on the "For" argument,
 * and returns the chosen index to the fragment that opened it. Each tab resume first runs
 * prepareVehicleList, which reads the mode and builds the matching view: inflated type rows in a
 * scroll view, or a grid of color swatches through CustomGridAdapter. It then runs
 * setSelectedDetails and sets the header title. Taps set selectedPosition and isVehicleSelected.
 * The save button then delivers selectedPosition to the target fragment via onActivityResult with
 * RESULT_OK and goes back, or only goes back if nothing was tapped.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

public class VehicleSelectionFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every later findViewById for the layout's children goes
     * through it.
     */
    private View view;
    /**
     * Holds one inflated row per vehicle type, so child index i is type i; selectItem relies on
     * that match.
     */
    private LinearLayout dummy_container;
    private GridView vehicle_color_grid;
    private ScrollView scrollview;
    /**
     * True only once the user taps a type row or color cell; the save button sends a result only
     * when it is set.
     */
    private boolean isVehicleSelected;
    /**
     * Index into the type list or the color list, depending on forVehicle; sent as the "Vehicle"
     * extra.
     */
    int selectedPosition;
    /**
     * "Type", compared ignoring case, means type mode; any other value, including null, falls into
     * color mode.
     */
    String forVehicle;
    /**
     * Created on the first color-mode resume and kept afterwards; later resumes hand it a new
     * selection array through setSelected.
     */
    private CustomGridAdapter customGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.pickup_info_vehicle_select, container, false);
        dummy_container = (LinearLayout) view.findViewById(R.id.dummy_container);
        vehicle_color_grid = (GridView) view.findViewById(R.id.vehicle_color_grid);
        TextView textView =  ((TextView) view.findViewById(R.id.save_btn));
        textView.setOnClickListener(this);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);

        return view;
    }

    private void prepareVehicleList() {
        forVehicle = getArguments().getString("For");
        if("Type".equalsIgnoreCase(forVehicle)) {
            vehicle_color_grid.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
            // Rows are added only while the container is empty, so repeated resumes neither
            // duplicate rows nor re-send the type tracking state.
            if (dummy_container.getChildCount() == 0) {
                String[] vehicleTypeList = VehicleUtils.getVehicleTypeList(getContext());
                for (int i = 0; i < vehicleTypeList.length; i++) {
                    // Type names and icons are read as parallel arrays by the same index i.
                    showVehicleTypeSelection(vehicleTypeList[i],VehicleUtils.getVehicleIconsList()[i], i);
                }
                trackingStateVehicle("order to go|checkout|pick up information|vehicle type");
            }
        } else {
            scrollview.setVisibility(View.GONE);
            vehicle_color_grid.setVisibility(View.VISIBLE);
            int selectedVehicleColor = getArguments().getInt("selectedVehicleColor");
            // Seeds the position from the argument and clears the tap flag, since the grid below
            // is reset to the argument too. The result is only sent after an explicit tap, which
            // sets isVehicleSelected.
            selectedPosition = selectedVehicleColor;
            isVehicleSelected = false;
            // Flag array sized to the color list; the grid click listener mutates this same array
            // and then passes it back to the adapter.
            final boolean[] isSelected = new boolean[VehicleUtils.getVehicleColor(getContext()).length];
            for (int i = 0; i < VehicleUtils.getVehicleColor(getContext()).length; i++) {
                isSelected[i] = false;
            }
            if (customGridAdapter == null) {
                customGridAdapter = new CustomGridAdapter(getActivity(), VehicleUtils.getVehicleColor(getContext()), VehicleUtils.getVehicleColorValues(), isSelected);
            }
            vehicle_color_grid.setAdapter(customGridAdapter);
            // A tap marks only the tapped cell: tapping 2 among 4 colors leaves the flags as
            // false, false, true, false.
            vehicle_color_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isVehicleSelected = true;
                    selectedPosition = position;
                    for (int i = 0; i < isSelected.length; i++) {
                        isSelected[i] = i == position;
                    }
                    customGridAdapter.setSelected(isSelected);
                }
            });
            // Restores the earlier highlight: selectedVehicleColor 1 with isCarColorSelected true
            // lights only cell 1; with false no cell is lit, though selectedPosition is still 1.
            boolean isCarColorSelected = getArguments().getBoolean("isCarColorSelected");
            for (int i = 0; i < isSelected.length; i++) {
                isSelected[i] = (i == selectedVehicleColor) && (isCarColorSelected);
            }
            customGridAdapter.setSelected(isSelected);
            trackingStateVehicle("order to go|checkout|pick up information|vehicle color");
        }
    }

    /**
     * Sends the given analytics state together with a yes/no flag for capacity management.
     */
    private void trackingStateVehicle(String trackingState) {
        HashMap<String, Object> analyticsDataMap = new HashMap<>();
        analyticsDataMap.put("talrino.og.orderToGo.capacitymgmt",
                CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), trackingState,
                "order to go", analyticsDataMap);

    }


    /**
     * Restores only the type highlight; color mode restores its highlight inside
     * prepareVehicleList. Needs forVehicle and the rows, so it must run after prepareVehicleList.
     */
    private void setSelectedDetails() {
        if("Type".equalsIgnoreCase(forVehicle)) {
            int selectedVehicleType = getArguments().getInt("selectedVehicleType");
            boolean isCarTypeSelected = getArguments().getBoolean("isCarTypeSelected");
            if (isCarTypeSelected) {
                selectItem(selectedVehicleType);
            }
        }
    }

    /**
     * Inflates one type row, fills its icon and label, and captures position so a tap selects that
     * row.
     */
    private void showVehicleTypeSelection(String vehicleTypetext, int vehicleIcon, final int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.pickup_info_vehicle_select_adapter, null, false);
        final LinearLayout root_layout = (LinearLayout) newView.findViewById(R.id.root_layout);
        final ImageView vehicle_icon_image = (ImageView) newView.findViewById(R.id.vehicle_icon_image);
        vehicle_icon_image.setImageResource(vehicleIcon);
        final TextView vehicle_type_text = (TextView) newView.findViewById(R.id.vehicle_type_text);
        vehicle_type_text.setText(vehicleTypetext);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVehicleSelected = true;
                selectItem(position);
            }
        });
        dummy_container.addView(newView);
    }

    /**
     * Walks every type row, showing the check mark and green border on the matching one and hiding
     * the others. INVISIBLE keeps each row's layout space. A position outside the list leaves no
     * row marked.
     */
    private void selectItem(int position) {
        selectedPosition = position;
        for (int i = 0; i < VehicleUtils.getVehicleTypeList(getContext()).length; i++) {
            View vehicleView = dummy_container.getChildAt(i);
            if (position == i) {
                View iv_activ = vehicleView.findViewById(R.id.vehicle_selected);
                iv_activ.setVisibility(View.VISIBLE);
                View root_layout = vehicleView.findViewById(R.id.root_layout);
                root_layout.setBackgroundResource(R.drawable.border_green);
            } else {
                View iv_activ = vehicleView.findViewById(R.id.vehicle_selected);
                iv_activ.setVisibility(View.INVISIBLE);
                View root_layout = vehicleView.findViewById(R.id.root_layout);
                root_layout.setBackgroundResource(R.drawable.border_white);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous_screen:
                getActivity().onBackPressed();
                break;
            case R.id.save_btn:
                // Without a tap, save goes back without a result, so the target keeps its previous
                // value.
                if (isVehicleSelected) {
                    sendSelectedVehicle();
                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Grid adapter over parallel arrays: items holds the labels and colors holds drawable resource
     * ids, both indexed by position. getCount follows items, so colors must be at least as long.
     */
    public class CustomGridAdapter extends BaseAdapter {
        private Context context;
        private int[] colors;
        private String[] items;
        private boolean[] isSelected;
        LinearLayout root_layout;
        LayoutInflater inflater;

        public CustomGridAdapter(Context context, String[] items, int[] colors, boolean[] isSelected) {
            this.context = context;
            this.items = items;
            this.colors = colors;
            this.isSelected = isSelected;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps in the flag array and calls notifyDataSetChanged so visible cells redraw their
         * borders.
         */
        public void setSelected(boolean[] isSelected) {
            this.isSelected = isSelected;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.pickup_info_vehicle_color_adapter, null);
            } else {
                view = convertView;
            }
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            final View vehicle_color_view = view.findViewById(R.id.vehicle_color_view);
            vehicle_color_view.setBackgroundResource(colors[position]);

            final TextView vehicle_color_text = (TextView) view.findViewById(R.id.vehicle_color_text);
            vehicle_color_text.setText(items[position]);

            if (isSelected[position]) {
                root_layout.setBackgroundResource(R.drawable.border_green_width);
            } else {
                root_layout.setBackgroundResource(R.drawable.border_white_vehicle);
            }
            return view;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }
    }

    private void sendSelectedVehicle() {
        // Without a target fragment it returns with no result and no navigation.
        if(getActivity() == null && !isAdded()){
            return;
        }
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("Vehicle", selectedPosition);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        prepareVehicleList();
        setSelectedDetails();
        String slideTitle = "";
        // A null or empty forVehicle leaves the title empty, even though the list was built in
        // color mode.
        if (!TextUtils.isEmpty(forVehicle)) {
            if (forVehicle.equalsIgnoreCase("Type")) {
                slideTitle = getResources().getString(R.string.vehicle_type);
            } else {
                slideTitle = getResources().getString(R.string.vehicle_color);
            }
        }
        setHeaderContent(true, slideTitle, true, false);
        setCartLayout(false);
        hideFooterMenu();
    }


}
