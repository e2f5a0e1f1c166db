// Stands in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): an empty request, as
// AppState.createAdRequest builds it, and the error code a load fails with here.
package com.google.android.gms.ads;

public final class AdRequest {

    /** No ad network is here, so every load ends without an ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
