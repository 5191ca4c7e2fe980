/*
 * Wraps Picasso image requests for ImageView targets behind a single lazily created instance, with
 * loadImage overloads that differ in sizing, placeholder and callback handling. Each loader checks
 * its URL or resource id first, then either starts a request, substitutes the default resource or
 * does nothing. An OutOfMemoryError thrown while building or starting a request is caught, logged
 * and, when a Callback was given, reported through its onError, so callers return normally.
 * cancelImageLoading finds Picasso through the view's own context rather than a passed one.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoUtil {
    private static final String TAG = PicassoUtil.class.getSimpleName();

    private static PicassoUtil mInstance;

    private PicassoUtil() {}

    /**
     * Creates the instance on the first call and hands back that same instance on every later
     * call.
     */
    public static PicassoUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PicassoUtil();
        }
        return mInstance;
    }

    public void loadImage(final Context context, final ImageView imageView, final String url) {
        try {
            // A null or empty URL makes no request at all, so the view keeps whatever it was
            // already showing.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final boolean fitCenterInside) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // With fitCenterInside, Picasso waits for the view's measured size and scales the
                // image to fit inside it, keeping its aspect ratio. Otherwise the image is decoded
                // at its own size.
                if (fitCenterInside)
                    Picasso.with(context).load(url).fit().centerInside().into(imageView);
                else
                    Picasso.with(context).load(url).into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final int width, final int height) {
        try {
            if ( !TextUtils.isEmpty( url ) ) {
                // Resize with no crop mode scales the bitmap to exactly width by height, so an
                // image whose proportions differ is stretched.
                Picasso.with( context ).load( url ).resize( width, height ).into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }
    
    public void loadImage(final Context context, final ImageView imageView, final String url, final Callback loadedCallback) {
        try  {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).into(imageView, loadedCallback);
            } else {
                // With no URL the callback still gets an outcome, as an error, so a caller waiting
                // on success or failure is not left waiting.
                loadedCallback.onError();
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError(loadedCallback);
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final int defBitmapResId) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // The default resource shows while the URL loads. With no URL, the resource itself
                // is loaded and center-cropped to fill the view.
                Picasso.with( context ).load( url ).placeholder( defBitmapResId ).into(imageView);
            } else {
                Picasso.with(context).load(defBitmapResId).fit().centerCrop().into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadFullImage(final Context context, final ImageView imageView, final String url, final int defBitmapResId) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // Unlike loadImage with a default, the downloaded image is center-cropped while
                // the fallback resource is centered inside, so the default is shown whole.
                Picasso.with( context ).load( url ).placeholder( defBitmapResId ).fit().centerCrop().into(imageView);
            } else {
                Picasso.with(context).load(defBitmapResId).fit().centerInside().into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final int bitmapResId) {
        try {
            // Only positive resource ids are loaded; zero or a negative id leaves the view
            // untouched.
            if (bitmapResId > 0) {
                Picasso.with(context).load(bitmapResId).into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final int defBitmapResId, final Callback loadedCallback) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with( context ).load( url ).placeholder( defBitmapResId ).into(imageView, loadedCallback);
            } else {
                // The default is shown and the callback is also told onError, so callers can tell
                // an empty URL apart from a real load.
                Picasso.with(context).load(defBitmapResId).into(imageView);
                loadedCallback.onError();
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError(loadedCallback);
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final int defBitmapResId, final int desiredWidth, final int desiredHeight) {
        try {
            if (!TextUtils.isEmpty(url)){
                // Both branches share the same resize and centerCrop, so URL and fallback images
                // come out the same size. For example, 200 by 100 on a 400 by 400 image scales it
                // to 200 by 200 and keeps the middle 200 by 100.
                Picasso.with(context).load(url).placeholder(defBitmapResId).resize(desiredWidth, desiredHeight).centerCrop().into(imageView);
            } else {
                Picasso.with(context).load(defBitmapResId).resize(desiredWidth, desiredHeight).centerCrop().into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String url, final int desiredWidth, final int desiredHeight, final Callback loadedCallback) {
        try {
            if (!TextUtils.isEmpty(url)){
                Picasso.with(context).load(url).resize(desiredWidth, desiredHeight).into(imageView, loadedCallback);
            } else {
                loadedCallback.onError();
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError(loadedCallback);
        }
    }
    
    public void loadImage(final Context context, final ImageView imageView, final int bitmapResId, final int desiredWidth, final int desiredHeight) {
        try {
            if (bitmapResId > 0) {
                Picasso.with(context).load(bitmapResId).resize(desiredWidth, desiredHeight).centerCrop().into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, e);
            onOutOfMemoryError();
        }
    }

    public void cancelImageLoading(final ImageView imageView) {
        // The view is needed for its context, so a null view is ignored.
        if (imageView == null)
            return;

        try {
            Context context = imageView.getContext();
            Picasso.with(context).cancelRequest(imageView);
        } catch (OutOfMemoryError e) {
            Log.e("ERROR", "an out of memory error was thrown", e);
            onOutOfMemoryError();
        }
    }

    private void onOutOfMemoryError() {
        onOutOfMemoryError(null);
    }

    /**
     * A null callback means the error ends with the caller's log line; otherwise the callback is
     * told of the failure.
     */
    private void onOutOfMemoryError(Callback loadedCallback) {
        if (loadedCallback != null) {
            loadedCallback.onError();
        }
    }
}
