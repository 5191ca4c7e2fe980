package com.talrino.mobile.olivegarden.utils.ui;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Collapses long text views to a few lines followed by a tappable link.
 */
public class TextViewUtil {

    private static final String ELLIPSIS = "... ";

    private TextViewUtil() {
    }

    /**
     * After the next layout, a text longer than maxLine lines is cut so that "... " and expandText
     * end line maxLine. With viewMore, tapping expandText shows the whole text again. The full
     * text is kept in the view's tag, so callers clear the tag when they set a new text.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText,
                                             final boolean viewMore) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (maxLine <= 0 || tv.getLayout() == null || tv.getLineCount() <= maxLine) {
                    return;
                }
                int lineEnd = tv.getLayout().getLineEnd(maxLine - 1);
                int keep = Math.max(0, lineEnd - ELLIPSIS.length() - expandText.length());
                SpannableStringBuilder text = new SpannableStringBuilder(tv.getText().subSequence(0, keep));
                text.append(ELLIPSIS);
                int linkStart = text.length();
                text.append(expandText);
                if (viewMore) {
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            tv.setText((CharSequence) tv.getTag());
                        }
                    }, linkStart, text.length(), 0);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
                tv.setText(text, TextView.BufferType.SPANNABLE);
            }
        });
    }
}
