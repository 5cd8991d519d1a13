// Stand-in for the ads SDK (an outside service, not rebuilt here): no listener is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
