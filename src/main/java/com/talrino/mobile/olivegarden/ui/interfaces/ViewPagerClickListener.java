package com.talrino.mobile.olivegarden.ui.interfaces;

/**
 * Clicks on the payment card list (PaymentRecycleAdapter), handled by PaymentInfoFragment.
 */
public interface ViewPagerClickListener {

    void onClick(int position, boolean isCheckBoxChecked);

    void scrollTo(int position);
}
