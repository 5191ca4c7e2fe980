package com.talrino.mobile.olivegarden.utils;

import java.util.regex.Pattern;

/**
 * Checks of form input. A null value is never valid.
 */
public class ValidationUtils {

    /**
     * Local part, "@", and a domain with a dot and a top-level part of two or more letters, e.g.
     * "first.last+tag@mail.example.com".
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Kinds of input that screens validate with their own patterns.
     */
    public enum Type {
        CREDIT_CARD_NUMBER
    }

    private ValidationUtils() {
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 8 to 30 characters without spaces, with at least one digit, one lower and one upper case
     * letter (Constants.PASSWORD_PATTERN).
     */
    public static boolean validatePassword(String password) {
        return password != null && Constants.PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * MM/dd/yyyy shape, one or two digits for month and day (Constants.DATE_PATTERN).
     */
    public static boolean validateDate(String date) {
        return date != null && Constants.DATE_PATTERN.matcher(date).matches();
    }
}
