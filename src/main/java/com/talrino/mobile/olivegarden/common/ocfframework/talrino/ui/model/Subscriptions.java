/*
 * Groups a list of Subscription entries with a source and with email and text subscription
 * statuses. The statuses are set from booleans but stored and returned as the codes "P" or "U".
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.util.List;

public class Subscriptions {

    private List<Subscription> subscriptions;
    private String source;
    private String emailSubscriptionStatus;
    /**
     * Both status fields stay null until their setter runs, so their getters can return null as
     * well as "P" or "U".
     */
    private String textSubscriptionStatus;

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEmailSubscriptionStatus() {
        return emailSubscriptionStatus;
    }

    /**
     * true stores "P" and false stores "U"; once this setter has run, it cannot set the field back
     * to null.
     */
    public void setEmailSubscriptionStatus(boolean emailSubscriptionStatus) {
        if(emailSubscriptionStatus) {
            this.emailSubscriptionStatus = "P";
        } else {
            this.emailSubscriptionStatus = "U";
        }
    }

    public String getTextSubscriptionStatus() {
        return textSubscriptionStatus;
    }

    public void setTextSubscriptionStatus(boolean textSubscriptionStatus) {
        if(textSubscriptionStatus) {
            this.textSubscriptionStatus = "P";
        } else {
            this.textSubscriptionStatus = "U";
        }
    }

}
