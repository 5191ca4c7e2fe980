/*
 * Carries a rewards number paired with a boolean isApply flag, each behind a plain getter and
 * setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

public class UpdateRewards {
    private String rewardsNumber;
    private boolean isApply;

    public String getRewardsNumber() {
        return rewardsNumber;
    }

    public void setRewardsNumber(String rewardsNumber) {
        this.rewardsNumber = rewardsNumber;
    }

    public boolean isApply() {
        return isApply;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }
}
