// Stand-in for the Google Mobile Ads banner sizes; there is no ad network here.
package com.google.android.gms.ads;

public final class AdSize {
    /** Smart banner. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
