// Stand-in for the ad SDK's AdRequest: no network, no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The SDK's Builder also offers options such as addKeyword, but here only build exists.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
