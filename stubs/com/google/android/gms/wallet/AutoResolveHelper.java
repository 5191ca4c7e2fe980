// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet is not served): turns a finished task into an activity result.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /**
     * When the task ends, the activity's onActivityResult gets requestCode with RESULT_OK and the
     * payment data, RESULT_CANCELED, or RESULT_ERROR and a Status. Task listeners run on the main
     * thread, so the result arrives there, after this call returns.
     */
    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> finished) {
                Intent data = new Intent();
                int resultCode;
                if (finished.isCanceled()) {
                    resultCode = Activity.RESULT_CANCELED;
                } else if (finished.isSuccessful()) {
                    resultCode = Activity.RESULT_OK;
                    if (finished.getResult() instanceof PaymentData) {
                        data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) finished.getResult()).toJson());
                    }
                } else {
                    resultCode = RESULT_ERROR;
                    Exception e = finished.getException();
                    data.putExtra(EXTRA_STATUS, e instanceof ApiException ? ((ApiException) e).getStatus()
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
                }
                deliver(activity, requestCode, resultCode, data);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * No payment sheet activity is started, so the result is handed to the activity's own
     * onActivityResult (protected, hence by reflection), unless the activity is going away.
     */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot deliver the Google Pay result", e);
        }
    }
}
