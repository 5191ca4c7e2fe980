/*
 * Copies a bundled asset to a file path in 1 KB chunks and takes the last path segment of a URL;
 * both are stateless static helpers.
 */
package com.talrino.mobile.olivegarden.utils.pdf.es.voghdev.pdfviewpager.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Returns true on success; a failure to open, create or write comes out as an IOException,
     * never as false.
     */
    public static boolean copyAsset(Context context, String fromAssetPath, String toPath) throws IOException {
        // Access the asset as a byte stream.
        InputStream in = context.getAssets().open(fromAssetPath);
        try {
            // An existing file is kept here and then truncated by the output stream below, so the
            // copy replaces its contents.
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(new File(toPath));
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * Returns everything after the last '/': "docs/menu.pdf" gives "menu.pdf", a string with no
     * slash comes back whole, and a trailing slash gives an empty string.
     */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
