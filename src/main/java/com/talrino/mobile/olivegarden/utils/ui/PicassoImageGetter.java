package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the images of an HTML text with Picasso. Html.fromHtml gets an empty placeholder at once;
 * when the image arrives the placeholder takes it and the text view is redrawn. dimensionType
 * picks the drawn size: DIMENSION_ORIGINAL the image's own size in dp, DIMENSION_TEXT_HEIGHT the
 * height of the text, any other value the width of the text view.
 */
public class PicassoImageGetter implements Html.ImageGetter {

    public static final int DIMENSION_ORIGINAL = 1;
    public static final int DIMENSION_TEXT_HEIGHT = 2;

    private final Context context;
    private final TextView textView;
    private final int dimensionType;
    /**
     * Picasso keeps only weak references to targets, so they are held here until they finish.
     */
    private final Set<Target> targets = new HashSet<>();

    public PicassoImageGetter(Context context, TextView textView, int dimensionType) {
        this.context = context;
        this.textView = textView;
        this.dimensionType = dimensionType;
    }

    @Override
    public Drawable getDrawable(String source) {
        final BitmapDrawablePlaceHolder placeHolder = new BitmapDrawablePlaceHolder();
        if (CommonUtils.isEmptyTextOrNull(source)) {
            return placeHolder;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                placeHolder.setDrawable(new BitmapDrawable(context.getResources(), bitmap));
                // Setting the same text again makes the view measure and draw the loaded image.
                textView.setText(textView.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.with(context).load(source).into(target);
        return placeHolder;
    }

    private class BitmapDrawablePlaceHolder extends BitmapDrawable {

        private Drawable drawable;

        BitmapDrawablePlaceHolder() {
            super(context.getResources(), (Bitmap) null);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            float density = context.getResources().getDisplayMetrics().density;
            float scale;
            if (dimensionType == DIMENSION_ORIGINAL) {
                scale = density;
            } else if (dimensionType == DIMENSION_TEXT_HEIGHT) {
                scale = height > 0 ? textView.getLineHeight() / (float) height : 1f;
            } else {
                int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                scale = width > 0 && available > 0 ? available / (float) width : 1f;
            }
            int scaledWidth = Math.round(width * scale);
            int scaledHeight = Math.round(height * scale);
            drawable.setBounds(0, 0, scaledWidth, scaledHeight);
            setBounds(0, 0, scaledWidth, scaledHeight);
        }
    }
}
