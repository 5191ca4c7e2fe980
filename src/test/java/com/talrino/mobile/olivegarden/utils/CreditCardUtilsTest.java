/*
 * Checks the expiry-date and cardholder-name rules of CreditCardUtils, building expiry strings
 * relative to today so the tests pass whenever they run.
 */
package com.talrino.mobile.olivegarden.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The card rules that adding a card rests on. */
public class CreditCardUtilsTest {

    /**
     * Gives today's month shifted by the given count as "MM/yy", with the day set to the first
     * before the shift; for example, 13 gives the following month of next year.
     */
    private static String monthsFromNow(int months) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.MONTH, months);
        return new SimpleDateFormat("MM/yy", Locale.US).format(date.getTime());
    }

    @Test
    public void expiryDateIsValidUntilTheEndOfItsMonth() {
        assertTrue(CreditCardUtils.isValidDate(monthsFromNow(0)));
        assertTrue(CreditCardUtils.isValidDate(monthsFromNow(13)));
        assertFalse(CreditCardUtils.isValidDate(monthsFromNow(-1)));
        // Both a month above 12 and an unpadded one-digit month must be rejected.
        assertFalse(CreditCardUtils.isValidDate("13/30"));
        assertFalse(CreditCardUtils.isValidDate("1/30"));
    }

    @Test
    public void cardholderNeedsFirstAndLastName() {
        assertTrue(CreditCardUtils.validateFullName("Ann Marie Lee"));
        assertFalse(CreditCardUtils.validateFullName("Ann"));
        // A name fails when it contains digits, even if it has two words.
        assertFalse(CreditCardUtils.validateFullName("Ann L33"));
    }
}
