/*
 * Checks user text against the profanity word list in site settings and shows an OK-only dialog
 * when a match is found. The text is lowercased, newlines become spaces, and the text is trimmed
 * with runs of spaces collapsed. Characters other than letters, digits, spaces, commas,
 * underscores and dashes are then removed. Three tests follow: whole-word regex, equality per
 * word, and equality of the whole text. True is returned when nothing matches, which includes
 * missing settings, a missing list or empty text.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfanityValidator {

    /** Matches repeated spaces and any characters other than letters, digits, spaces, commas, underscores and dashes */
    private static final String SPECIAL_CHAR_EXC_SPACE ="[ ](?=[ ])|[^-_,A-Za-z0-9 ]+";



    /**
     * Check if text contains undesired word
     *
     * @param aContext
     * @param textToBeChecked
     * @return true if profanity is not present
     *         false if profanity is present
     */
    public static boolean isProfanityValid(Context aContext, String textToBeChecked) {
        boolean isProfaninyPresent = false;

        // Null text becomes an empty string, which makes the condition below skip every test.
        String normalizedText = textToBeChecked == null ? "" : normalizeStringToCheck(textToBeChecked);
        SiteConfigModel siteSettings = CommonUtils.getSiteConfig(aContext);

        if (siteSettings != null) {
            final List<String> profaninties = siteSettings.getProfanityWords();

            if (profaninties != null && !CommonUtils.isEmptyTextOrNull(textToBeChecked) && !"".equalsIgnoreCase(normalizedText)) {

                 // The tests short-circuit, so the regex test runs first and the other two only
                 // when it finds nothing.
                 if (isRegexMatch(profaninties, normalizedText)
                        || isWordMatch(profaninties, normalizedText)
                        || isSentenceMatch(profaninties, normalizedText)) {
                    isProfaninyPresent = true;
                } else {
                    isProfaninyPresent = false;
                }
            }
        }
        // The dialog is shown as a side effect of validating, so the context must be able to
        // display one.
        if (isProfaninyPresent) {
            showProfanityPopUp(aContext);
        }
        return !isProfaninyPresent;
    }

    /**
     *  Lower case the text
     *  Remove escaped characters
     *  Collapse white spaces
     *  Remove special characters
     * @param textToBeChecked
     * @return normalized string
     */
    private static String normalizeStringToCheck(String textToBeChecked) {
        // Newlines are replaced before spaces are collapsed, so "a\nb" becomes "a b"; the collapse
        // must also run before the special-character pass, see below.
        textToBeChecked = removeEscapedChars(textToBeChecked.toLowerCase()).trim().replaceAll(" +", " ");
        textToBeChecked = removeSpecialCharacter(textToBeChecked);
        return textToBeChecked;
        }

    private static String removeEscapedChars(String s) {
        return s.replace("\n", " ");
    }

    /**
     * Compares each word of the text against the profanity list
     * @param profaninties
     * @param textLowerCase
     * @return
     */
    private static boolean isWordMatch(List<String> profaninties, String textLowerCase) {
        boolean matchFound = false;
        //split the string to words
        String[] words = textLowerCase.split(" ");

        for (String word : words) {
            for (String defaultWord : profaninties) {
                String defaultWordLower = defaultWord.toLowerCase();
                if (defaultWordLower.equalsIgnoreCase(word)) {
                    matchFound = true;
                    // The break leaves only the inner loop; the remaining words are still scanned,
                    // but the result stays true.
                    break;
                }
            }
        }
        return matchFound;
    }

    private static boolean isSentenceMatch(List<String> profaniBleeps, String textLowerCase) {
        boolean matchFound = false;
        for (String bleep : profaniBleeps) {
            // Matches only when the whole normalised text equals a list entry, for example a
            // multi-word entry typed alone.
            if (textLowerCase.contentEquals(bleep.toLowerCase()) ) {
                matchFound = true;
                break;
            }
        }
        return matchFound;
    }

    private static boolean isRegexMatch(List<String> profaniBleeps, String textLowerCase) {
        boolean matchFound = false;

        for (String bleep : profaniBleeps) {
            // Pattern.quote makes the entry literal, and the \b boundaries need a whole word, so
            // "cat" matches "my cat" but not "category".
            String regex = ".*\\b" + Pattern.quote(bleep.toLowerCase()) + "\\b.*";
            if (textLowerCase.toLowerCase().matches(regex)) {
                matchFound = true;
                break;
            }
        }
        return matchFound;
    }

    public static void showProfanityPopUp(Context context) {
        String message =context.getResources().getString(R.string.profanity_popup_message) ;
        String postiveButtonText = context.getResources().getString(R.string.button_text_ok);
        TalrinoDialog talrinoDialog = new TalrinoDialog(context);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button only dismisses the dialog; it has no title and no second button.
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.createDialog(null, message, postiveButtonText, null);
        talrinoDialog.show();

    }


    private static String removeSpecialCharacter(final String inputString) {

        String outputString = inputString;
        String pattern = SPECIAL_CHAR_EXC_SPACE;
        Pattern r1 = Pattern.compile(pattern);
        Matcher matcher = r1.matcher(inputString);

        // Each matched piece is removed everywhere with replace. If the text still had double
        // spaces, a single " " match would strip every space; collapsing them first means that
        // branch finds nothing here.
        while(matcher.find()){
           final String subEvent = matcher.group();
            outputString = outputString.replace(subEvent, "");
        }

        return outputString;
    }
}
