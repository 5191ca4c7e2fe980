package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

/**
 * Shows simple message dialogs.
 */
public class DialogUtil {

    private static final String TAG = "DialogUtil";

    private DialogUtil() {
    }

    /**
     * Shows the title and message with a single OK button that closes the dialog. Nothing is
     * shown without a fragment manager; a manager whose state is already saved only logs.
     */
    public static void showDialog(Context context, String title, String message, FragmentManager fragmentManager) {
        if (context == null || fragmentManager == null) {
            return;
        }
        CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(context);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        try {
            customDialog.show(fragmentManager, TAG);
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }
}
