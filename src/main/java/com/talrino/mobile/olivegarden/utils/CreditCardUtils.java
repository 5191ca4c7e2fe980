package com.talrino.mobile.olivegarden.utils;

import android.util.Log;

import java.util.Calendar;

/**
 * Credit Card Utils
 */

public class CreditCardUtils {

    private static final String TAG = CreditCardUtils.class.getSimpleName();

    public static final int MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD = 19;

    public static final int MAX_LENGTH_CARD_NUMBER_AMEX = 17;

    /**
     * Method to validate the credit card expiry date which the user entered
     *
     * @param cardValidity the credit card validity date(format MM/YY)
     * @return true if the expiry month is not earlier than the current month
     */
    public static boolean isValidDate(String cardValidity) {
        // Callers must pass a non-null string. Only the five-character MM/YY shape is parsed, and
        // the separator at index 2 is never checked.
        if ((!cardValidity.isEmpty()) && (cardValidity.length() == 5)) {
            String cardMonth = cardValidity.substring(0, 2);
            String cardYear = cardValidity.substring(3, 5);
            try {
                // Shifts the month to Calendar's zero-based range, so "01" becomes 0 and "12"
                // becomes 11.
                int month = Integer.parseInt(cardMonth) - 1;
                int year = Integer.parseInt(cardYear);
                Calendar now = Calendar.getInstance();
                // Both calendars are pinned to day 1 at the same time of day, so only month and
                // year differ and a card expiring this month still passes.
                now.set(Calendar.DAY_OF_MONTH, 1);
                now.set(Calendar.HOUR, 12);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                Calendar maxDate = Calendar.getInstance();
                maxDate.set(Calendar.DAY_OF_MONTH, 1);
                maxDate.set(Calendar.HOUR, 12);
                maxDate.set(Calendar.MINUTE, 0);
                maxDate.set(Calendar.SECOND, 0);
                maxDate.set(Calendar.MILLISECOND, 0);
                if (month > -1 && month < 12 && year > -1) {
                    maxDate.set(Calendar.MONTH, month);
                    // The two-digit year is read as 20YY, so "04/27" means April 2027.
                    maxDate.set(Calendar.YEAR, (year + 2000));
                    if (now.compareTo(maxDate) > 0) {
                        return false;
                    }
                    return true;
                }

            } catch (Exception ex) {
                Log.e(TAG, "Error: ", ex);
            }
        }
        return false;
    }

    /**
     * Method to validate the full name which entered bye user
     *
     * @param value name
     * @return true if the name has a first and a last part made only of letters and spaces
     */
    public static boolean validateFullName(String value) {
        // Only the first space splits the name, so "Ann Marie Lee" gives "Ann" and "Marie Lee". A
        // leading or trailing space leaves one part empty, and that part fails the match.
        if (value.contains(" ")) {
            int firstSpace = value.indexOf(" ");
            String firstName = value.substring(0, firstSpace);
            String lastName = value.substring(firstSpace + 1, value.length());
            if ((firstName.matches("[a-zA-Z\\ ]+")) && lastName.matches("[a-zA-Z\\ ]+"))
                return true;
        }
        return false;
    }

    /**
     * Method to validate the filed value
     *
     * @param cardName string attribute
     * @return true if the value contains only letters and digits
     */

    public static boolean isAlphaNumeric(String cardName) {
        // The empty string matches, so "" returns true.
        String pattern = "^[a-zA-Z0-9]*$";
        return cardName.matches(pattern);
    }

}
