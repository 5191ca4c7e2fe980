/*
 * Holds one subscription topic's state and keeps three values in step: setting the subscription
 * code sets the subscribed flag, and setting the flag sets the action to "P" or "U". The text and
 * email opt-in statuses and the concept are plain fields.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class SubscriptionTopicModel implements Serializable {
    private String action;
    private String subscriptionCode;
    private boolean subscribed;
    private String textOptinStatus;
    private String emailOptinStatus;
    private String concept;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Also overwrites action, so any action set earlier is replaced; call setAction afterwards if
     * a different value is needed.
     */
    public void setIsSubscribed(boolean isSubscribed) {
        this.subscribed = isSubscribed;
        if(isSubscribed) {
            setAction("P");
        } else {
            setAction("U");
        }
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        // Only "U", in either case, counts as unsubscribed. Because the literal is the receiver,
        // null or any other code counts as subscribed. Example: "u" gives subscribed false and
        // action "U"; "X" gives subscribed true and action "P".
        if("U".equalsIgnoreCase(subscriptionCode)) {
            setIsSubscribed(false);
        } else {
            setIsSubscribed(true);
        }
        this.subscriptionCode = subscriptionCode;
    }

    public String getTextOptinStatus() {
        return textOptinStatus;
    }

    public void setTextOptinStatus(String textOptinStatus) {
        this.textOptinStatus = textOptinStatus;
    }

    public String getEmailOptinStatus() {
        return emailOptinStatus;
    }

    public void setEmailOptinStatus(String emailOptinStatus) {
        this.emailOptinStatus = emailOptinStatus;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }
}
