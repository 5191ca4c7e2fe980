/*
 * Shows the gift card number passed in the arguments as text and as a square QR code two thirds of
 * the screen width across. onCreateView strips the spaces and hands the number to createQrCode,
 * which renders the ZXing bit matrix into a black-and-white bitmap. onTabResumed sets the header
 * and hides the footer each time the tab comes back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

/**
 * Full-screen QR code of a gift card number (argument "giftCardNumber"), for scanning at the
 * register, with the number written under it.
 */
public class QRCodePreviewFragment extends OGBaseTabFragment {

    private static final String TAG = "QRCodePreviewFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_preview, container, false);
        // Without arguments or without the number, the layout is returned as inflated, with
        // neither text nor image set.
        String giftCardNumber = getArguments() != null ? getArguments().getString("giftCardNumber") : null;
        if (giftCardNumber != null) {
            ((TextView) view.findViewById(R.id.qr_code_number)).setText(giftCardNumber);
            // Spaces only group the digits for reading; the code holds the bare number.
            Bitmap qrCode = createQrCode(giftCardNumber.replace(" ", ""),
                    getResources().getDisplayMetrics().widthPixels * 2 / 3);
            ((ImageView) view.findViewById(R.id.qr_code_image)).setImageBitmap(qrCode);
        }
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.qr_code_title), true, false);
        hideFooterMenu();
    }

    /**
     * Size is the requested edge in pixels, e.g. a 1080-pixel-wide screen gives 1080 * 2 / 3 =
     * 720. Returns null when encoding fails, and setImageBitmap then leaves the image view empty.
     */
    private Bitmap createQrCode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill using the matrix's own width, so with width 720 the cell at x
                    // 5, y 2 lands at index 2 * 720 + 5 = 1445.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }
}
