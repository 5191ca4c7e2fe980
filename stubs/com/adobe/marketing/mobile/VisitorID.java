// Stand-in for the Adobe mobile SDK 1.x (not served): holds the authentication states of synced identifiers.
package com.adobe.marketing.mobile;

public class VisitorID {

    public enum AuthenticationState {
        UNKNOWN,
        AUTHENTICATED,
        LOGGED_OUT
    }
}
