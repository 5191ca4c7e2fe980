package com.talrino.mobile.olivegarden.common.ocfframework.common.listener;

import android.location.Location;

/**
 * Receives the device's location service state and location changes (see
 * LocalLocationServiceReceiver and CoreFragment).
 */
public interface LocationServiceListener {

    void locationServicesON();

    void locationServicesOFF();

    void locationUpdate(Location currentLocation);
}
