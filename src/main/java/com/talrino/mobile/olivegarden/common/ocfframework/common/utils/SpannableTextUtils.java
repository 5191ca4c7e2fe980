package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SpannedText;

import java.util.List;

/**
 * Helpers that turn plain strings into styled, clickable text for a TextView.
 */
public class SpannableTextUtils {

    public interface OnSpannableTextClickListener {
        void OnSpannableTextClick(String clickedText);
    }

    /**
     * @param context Context of activity
     * @param clickableString String to be converted into clickable String, Example “Call [here] to Get Support.”
     * @param listener callback interface listener
     * @return SpannableString is clickable string
     */
    public static SpannableStringBuilder addClickablePart(Context context, final String clickableString, final OnSpannableTextClickListener listener) {
        return addClickablePart(context, clickableString, listener, 0);
    }

    /**
     * @param context Context of activity
     * @param clickableString String to be converted into clickable String, Example “Call [here] to Get Support.”
     * @param listener callback interface listener
     * @param hyperlinkColor if not provided hyperlink color is default(blue)
     * @return SpannableString is clickable string
     */
    public static SpannableStringBuilder addClickablePart(Context context, final String clickableString, final OnSpannableTextClickListener listener, int hyperlinkColor) {
        return addClickablePart(context, clickableString, listener, hyperlinkColor, false);
    }

    /**
     * @param context Context of activity
     * @param clickableString String to be converted into clickable String, Example “Call [here] to Get Support.”
     * @param listener callback interface listener
     * @param hyperlinkColor if not provided hyperlink color is default(blue)
     * @param isNoUnderline if pass true, text would not be underlined
     * @return SpannableString is clickable string
     */
    public static SpannableStringBuilder addClickablePart(Context context, final String clickableString, final OnSpannableTextClickListener listener, int hyperlinkColor, boolean isNoUnderline) {
        return addClickablePart(context, clickableString, listener, hyperlinkColor, isNoUnderline, null, false, false);
    }

    /**
     * @param context Context of activity
     * @param clickableString String to be converted into clickable String, Example “Call [here] to Get Support.”
     * @param listener callback interface listener
     * @param hyperlinkColor if not provided hyperlink color is default(blue)
     * @param isNoUnderline if pass true, text would not be underlined
     * @param font to be applied, can be nil
     * @param isBold, applicable if font is not nill
     * @param isItalic, applicable if font is not nill
     * @return SpannableString is clickable string
     */
    public static SpannableStringBuilder addClickablePart(Context context, final String clickableString, final OnSpannableTextClickListener listener, int hyperlinkColor, boolean isNoUnderline, Typeface font, boolean isBold, boolean isItalic) {
        // Spans are placed on indices of the text with its brackets still in place. For "Call
        // [here] to", '[' is at 5 and ']' at 10, so the span covers 6..10. When removeTag later
        // deletes the '[', the builder shifts the span to 5..9 over "here".
        SpannableStringBuilder ssb = new SpannableStringBuilder(clickableString);
        int idx1 = clickableString.indexOf("[");
        int idx2;
        while (idx1 != -1) {
            // Every "[" needs a later "]". The search starts at the '[' itself, so nested brackets
            // are not supported.
            idx2 = clickableString.indexOf("]", idx1);
            idx1 = idx1 + 1;
            // Each span captures its own bracket text, and that text is what the listener receives
            // on click.
            final String clickString = clickableString.substring(idx1, idx2);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.OnSpannableTextClick(clickString);
                    }
                }
            };
            ssb.setSpan(clickableSpan, idx1, idx2, 0);
            if (isNoUnderline) {
                // This span is laid over the same range only to switch off the underline. The
                // whole text is passed as its URL.
                URLSpan urlSpan = new URLSpanNoUnderline(ssb.toString());
                ssb.setSpan(urlSpan, idx1, idx2, 0);
            }
            if (font != null) {
                CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(font, isBold, isItalic);
                ssb.setSpan(customTypefaceSpan, idx1, idx2, 0);
            }
            // hyperlinkColor is a color resource ID. The default of 0 skips this span, so the link
            // color comes from ClickableSpan's draw state.
            if (hyperlinkColor > 0) {
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(hyperlinkColor)), idx1, idx2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            idx1 = clickableString.indexOf("[", idx2);
        }
        // Brackets must be stripped only after every span is set, because the span indices above
        // were computed on the bracketed text.
        ssb = removeTag(ssb);
        return ssb;
    }

    /**
     * Deletes each '[' and the first ']' after it, in place. Existing spans shift with the
     * deletions.
     */
    private static SpannableStringBuilder removeTag(SpannableStringBuilder ssb) {
        String wholeString = ssb.toString();
        int start = wholeString.indexOf("[");
        int end = 0;
        while (start != -1) {
            ssb.replace(start, start + 1, "");
            // The ']' is searched again after the '[' is deleted, because every later index has
            // moved back by one.
            end = ssb.toString().indexOf("]", start);
            ssb.replace(end, end + 1, "");
            wholeString = ssb.toString();
            start = wholeString.indexOf("[",  end);
        }
        return ssb;
    }

    /**
     * Joins all segment texts, then styles each segment over its own range. For ["Hi ", "there"]
     * the ranges are 0..3 and 3..8.
     */
    public static SpannableStringBuilder addMultipleSpan(Context context, List<SpannedText> spannedTextList, final OnSpannableTextClickListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (SpannedText s : spannedTextList) {
            ssb.append(s.getText());
        }

        int startIdx = 0;
        int endIdx = 0;

        for (int i = 0; i < spannedTextList.size(); i++) {
            final SpannedText spannedText = spannedTextList.get(i);
            if (i == 0) {
                startIdx = 0;
                endIdx = spannedText.getText().length();
            } else {
                // Ranges are contiguous: each segment starts where the previous one ended.
                startIdx = endIdx;
                endIdx = endIdx + spannedText.getText().length();
            }

            // getColor() is a color resource ID. Zero or less means no color span.
            if (spannedText.getColor() > 0) {
                // INCLUSIVE_INCLUSIVE makes the color also cover text later inserted at either
                // edge of this segment.
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(spannedText.getColor())), startIdx, endIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (spannedText.isClickable()) {
                // The listener receives the segment's own text, not the whole string.
                ClickSpanUnderline clickableSpan = new ClickSpanUnderline(spannedText.getText(), listener, spannedText.isUnderline());
                ssb.setSpan(clickableSpan, startIdx, endIdx, 0);
            }

            if (spannedText.getTypeFace() != null){
                CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(spannedText.getTypeFace(), spannedText.isBold(),spannedText.isItalic());
                ssb.setSpan(customTypefaceSpan, startIdx, endIdx, 0);
            }

            // getSize() is a multiplier of the view's text size, so 1.5f draws the segment 50%
            // larger. Zero or less leaves the size unchanged.
            if (spannedText.getSize() > 0) {
                ssb.setSpan(new RelativeSizeSpan(spannedText.getSize()), startIdx, endIdx, 0);
            }
        }
        return ssb;
    }

    /**
     * URLSpan whose drawing keeps the link color but never underlines.
     */
    static class URLSpanNoUnderline extends URLSpan {
        public static final Parcelable.Creator<URLSpanNoUnderline> CREATOR = new Parcelable.Creator<URLSpanNoUnderline>() {
            @Override
            public URLSpanNoUnderline createFromParcel(Parcel source) {
                return null;
            }

            @Override
            public URLSpanNoUnderline[] newArray(int size) {
                return new URLSpanNoUnderline[0];
            }
        };

        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // This must run after super.updateDrawState, which turns the underline on.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clickable span that reports a fixed text and draws the underline only when asked.
     */
    static class ClickSpanUnderline extends ClickableSpan{
        OnSpannableTextClickListener mListener;
        String mText;
        boolean isUnderline;

        public ClickSpanUnderline(String text, OnSpannableTextClickListener listener, boolean underline) {
            mListener = listener;
            mText = text;
            isUnderline = underline;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.OnSpannableTextClick(mText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // This overrides the underline that super.updateDrawState has just set.
            ds.setUnderlineText(isUnderline);
        }
    }
}
