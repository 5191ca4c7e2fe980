/*
 * Extends the barcode-scanner library's CameraUtils with the legacy android.hardware.Camera API.
 * It chooses a camera id, opens that camera with failures turned into null, and reports whether an
 * opened camera offers a usable flash mode.
 */
package com.talrino.mobile.olivegarden.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils extends me.dm7.barcodescanner.core.CameraUtils {

    public static Camera getCameraInstance() {
        return getCameraInstance(getDefaultCameraId());
    }

    /**
     * Returns the first back-facing camera index, or else the last index scanned. For example,
     * cameras [front, back] give 1 at once, [front, front] give 1, and no cameras give -1.
     */
    public static int getDefaultCameraId() {
        int defaultId = -1;

        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the rear facing camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            } else {
                defaultId = i;
            }
        }

        return defaultId;
    }

    public static Camera getCameraInstance(int id) {
        Camera camera = null;
        try {
            if (id == -1) {
                // For -1, Camera.open() asks the platform for its default back camera instead of a
                // specific index.
                camera = Camera.open();
            } else {
                camera = Camera.open(id);
            }
        } catch (Exception e) {
        }
        // Any exception from open leaves camera null, so callers must check for null before use.
        return camera;
    }

    public static boolean isFlashSupported(Camera camera) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getFlashMode() == null) {
                    return false;
                }

                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                // Flash counts as unsupported when the list is missing or empty, or when its
                // single entry is "off". A RuntimeException from reading parameters also yields
                // false.
                if (supportedFlashModes == null || supportedFlashModes.isEmpty() ||
                        supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    return false;
                }
            } catch (RuntimeException e) {
                return false;
            }

            return true;
        }

        return false;
    }
}
