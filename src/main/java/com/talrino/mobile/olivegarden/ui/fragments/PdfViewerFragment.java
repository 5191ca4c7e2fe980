/*
 * Downloads a PDF into the app's cache once and draws each page as a full-width bitmap, stacked in
 * a vertical layout. onTabResumed sets the header from getTitle and starts loadPdf only on the
 * first resume. Subclasses change what is shown by overriding getPdfUrl and getTitle. loadPdf
 * renders straight from the cache when a non-empty file with the URL's file name exists. Otherwise
 * it downloads on a new thread and returns to the UI thread to render or show the error dialog.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.pdf.es.voghdev.pdfviewpager.library.util.FileUtil;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a PDF (a restaurant's static menu, argument "pdf" holding its URL): the file is downloaded
 * once into the cache folder under its own name, then every page is drawn with PdfRenderer, one
 * image per page, one under the other.
 */
public class PdfViewerFragment extends OGBaseTabFragment {

    private static final String TAG = "PdfViewerFragment";
    private LinearLayout pagesLayout;
    /**
     * Set before the load starts, so later resumes of this instance never load or draw again, even
     * after a failed download. A new instance of the screen tries again.
     */
    private boolean isLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        pagesLayout = (LinearLayout) view.findViewById(R.id.pdf_pages);
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Header and footer are set on each resume, while the PDF itself loads only once.
        setHeaderContent(true, getTitle(), true, false);
        hideFooterMenu();
        if (!isLoaded) {
            isLoaded = true;
            loadPdf(getPdfUrl());
        }
    }

    protected String getPdfUrl() {
        // The default source is the "pdf" argument. It is null when there are no arguments, and
        // loadPdf then shows the error dialog.
        return getArguments() != null ? getArguments().getString("pdf") : null;
    }

    protected String getTitle() {
        return getString(R.string.menu_page_title);
    }

    private void loadPdf(final String pdfUrl) {
        if (pdfUrl == null || getActivity() == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            return;
        }
        // The cache key is only the file name taken from the URL, so two URLs ending in the same
        // name share one cached file.
        final File file = new File(getActivity().getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
        // length() is 0 for a file that doesn't exist, so a missing file and an empty file both
        // lead to a download.
        if (file.length() > 0) {
            renderPages(file);
            return;
        }
        showLoadingProgressDialog(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isDownloaded = download(pdfUrl, file);
                // Read after the download ends. If the fragment was detached meanwhile, there is
                // no activity to post to and the result is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the fragment can be removed
                        // between posting and running.
                        if (!isAdded()) {
                            return;
                        }
                        dismissProgressDialog();
                        if (isDownloaded) {
                            renderPages(file);
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes to a temporary file first, so a broken download never leaves a partial PDF behind.
     */
    private boolean download(String pdfUrl, File file) {
        // The download lands in a ".part" sibling of the cache file and is renamed only once it is
        // complete.
        File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.followEndpoint(pdfUrl)).openConnection();
            // Any status other than 200 counts as a failure and writes nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            byte[] buffer = new byte[8192];
            int read;
            // Copies the body in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            // Success needs a non-empty part file and a successful rename onto the cache name, so
            // a zero-byte body returns false.
            return partFile.length() > 0 && partFile.renameTo(file);
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
            // On an I/O error the partial file is removed; the cache file itself was never
            // written.
            partFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pages are drawn at the width of the screen; a file that is not a readable PDF is deleted so
     * the next visit downloads it again. A device without the native PDF renderer gets the error
     * dialog too.
     */
    private void renderPages(File file) {
        // Clears earlier pages so a second render doesn't add another copy under the first.
        pagesLayout.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            for (int index = 0; index < renderer.getPageCount(); index++) {
                PdfRenderer.Page page = renderer.openPage(index);
                // Keeps the page's aspect ratio at screen width. A 612x792 page on a
                // 1080-pixel-wide screen gives 1080*792/612 = 1397 (integer division). The
                // Math.max calls keep both the divisor and the result at 1 or more.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Filled white first because a new ARGB_8888 bitmap starts transparent, and areas
                // the page leaves unpainted would otherwise show through.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page is closed before the next openPage, since PdfRenderer allows only one
                // open page at a time.
                page.close();
                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            renderer.close();
            descriptor.close();
        } catch (Exception | LinkageError e) {
            LOG.e(TAG, "Error: " + e);
            file.delete();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
}
