package com.talrino.mobile.olivegarden.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Purpose      - This class is contains all vehicle related util.
 */

public class VehicleUtils {

    /**
     * The input "Gray" is rewritten to "Grey" so that both spellings select the same colour entry.
     */
    private static final String SILVERGRAY = "Grey";
    private static final String GRAY = "Gray";
    /**
     * vehicle type
     */
    private static String[] vehicleType = {"Car", "SUV", "Truck", "Van", "Other"};
    /**
     * The type arrays and vehicleIcons are parallel by index. Reordering one means reordering all
     * of them.
     */
    private static String[] vehicleTypeSpanish = {"Automóvil", "SUV", "Camioneta", "Van", "Otro"};

    private static int[] vehicleIcons = {R.drawable.car_icon_type,
            R.drawable.suv_icon_type,
            R.drawable.truck_icon_type,
            R.drawable.van_icon_type,
            R.drawable.other_icon_type};

    /**
     * vehicle color
     */
    private static String[] vehicleColor = {"White", "Black", "Grey", "Red", "Blue", "Brown",
            "Green", "Other"};


    /**
     * vehicleColor, vehicleColorSpanish and vehicleColorValues are parallel by index.
     */
    private static String[] vehicleColorSpanish = {"Blanco", "Negro", "Plateado", "Rojo", "Azul",
            "Café", "Verde", "Otro"};

    private static int[] vehicleColorValues = {R.color.white,
            R.color.black,
            R.color.gray_text_primary,
            R.color.vehicle_red,
            R.color.blue_color,
            R.color.vehicle_brown,
            R.color.green,
            R.color.purple};

    /**
     * Get vehicle type list
     *
     * @return vehicleTypeList - list of vehicles
     */
    public static String[] getVehicleTypeList(Context context) {
        // With a context the localized resource array is returned. Without one the English array
        // is used.
        if (context != null) {
            return context.getResources().getStringArray(R.array.vehicle_type_list);
        }
        return vehicleType;
    }

    /**
     * Get vehicle type list
     *
     * @return vehicleTypeList - list of vehicles
     */
    public static String[] getVehicleTypeList() {
        return vehicleType;
    }

    /**
     * Get vehicle type icon list
     *
     * @return vehicleIconsList - list of vehicles icons
     */
    public static int[] getVehicleIconsList() {
        return vehicleIcons;
    }

    /**
     * Get vehicle color list
     *
     * @return vehicleColorList - list of vehicle colors
     */
    public static String[] getVehicleColor(Context context) {
        if (context != null) {
            return context.getResources().getStringArray(R.array.vehicle_color_list);
        }
        return vehicleColor;
    }

    /**
     * Get vehicle color list
     *
     * @return vehicleColorList - list of vehicle colors
     */
    public static String[] getVehicleColor() {
        return vehicleColor;
    }

    /**
     * Get vehicle color values
     *
     * @return vehicleColorValues - list of vehicles color values
     */
    public static int[] getVehicleColorValues() {
        return vehicleColorValues;
    }


    /**
     * @param vehicleTypePos - vehicle type name
     * @return return vehicle type position
     */
    public static int getVehicleTypePositionByType(String vehicleTypePos) {
        for (int count = 0; count < vehicleType.length; count++) {
            if (vehicleType[count].equalsIgnoreCase(vehicleTypePos)
                    || vehicleTypeSpanish[count].equalsIgnoreCase(vehicleTypePos)) {
                return count;
            }
        }
        // A null or unknown type falls back to position 0, which is "Car".
        return 0;
    }

    /**
     * @param vehicleColorCode - vehicle color code
     * @return return vehicle color position
     */
    public static int getVehicleColorPositionByColor(String vehicleColorCode) {
        if (GRAY.equalsIgnoreCase(vehicleColorCode)) {
            vehicleColorCode = SILVERGRAY;
        }
        if (!CommonUtils.isEmptyTextOrNull(vehicleColorCode)) {
            for (int count = 0; count < vehicleColor.length; count++) {
                // English names match on a case-sensitive substring and Spanish names match
                // exactly ignoring case. For example, "Gray" gives 2, and an empty or unknown
                // value gives 0, which is "White".
                if (vehicleColor[count].contains(vehicleColorCode)
                        || vehicleColorSpanish[count].equalsIgnoreCase(vehicleColorCode)) {
                    return count;
                }
            }
        }
        return 0;
    }
}
