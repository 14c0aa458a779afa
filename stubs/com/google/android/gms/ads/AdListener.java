// Stand-in for the ads SDK's AdListener, which is not served here: callbacks that the stand-ins never call.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
