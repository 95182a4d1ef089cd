// Stand-in for the legacy AdMob SDK (com.google.ads.AdRequest): a request for an ad, and the
// reasons a request can fail.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        /** The request went through but no ad was served for it. */
        NO_FILL
    }

    public AdRequest() {
    }
}
