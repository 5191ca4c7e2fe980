// Stand-in for Google Pay's WalletConstants (play-services-wallet is not served): the environment constant the app uses.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
