package com.talrino.mobile.olivegarden.ui.interfaces;

/**
 * Told by the card input watchers whether the entered value allows the screen's button.
 */
public interface ButtonEnableListener {

    void onEnableChanged(boolean isEnable);
}
