/*
 * Two static helpers: a modal dialog with two buttons, and a mapper that turns a numeric order id
 * string into an int, which GeofenceTrackManager uses as alarm request codes.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.talrino.mobile.olivegarden.R;

public class GeofenceUtils {
    /**
     * Kept as a long so the modulo below runs in long arithmetic.
     */
    private static long maxIntValue = Integer.MAX_VALUE;

    public static void showAlertDialog(
            final Context context,
            String title,
            String discription,
            String positiveButton,
            DialogInterface.OnClickListener positiveButtonOnClickListener,
            String negetiveButton,
            DialogInterface.OnClickListener negetiveButtonOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(discription);
        builder.setPositiveButton(positiveButton, positiveButtonOnClickListener);
        builder.setNegativeButton(negetiveButton, negetiveButtonOnClickListener);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setAllCaps(false);
        btnPositive.setTextColor(context.getResources().getColor(R.color.black));

        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setAllCaps(false);
        btnNegative.setTextColor(context.getResources().getColor(R.color.black));
    }

    /**
     * Parses the id as a long and reduces it modulo 2147483647, so ids below that pass through
     * unchanged. Example: 2147483650 gives 3. A non-numeric id throws NumberFormatException, and a
     * negative id gives a negative result.
     */
    public static int trimAnyNumberToInt(String anyNumberAsString) {
        return (int) (Long.parseLong(anyNumberAsString) % maxIntValue);
    }
}
