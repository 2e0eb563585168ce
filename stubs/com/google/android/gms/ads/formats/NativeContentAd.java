// Stand-in for Google Mobile Ads' content native ad; the app only holds and type-tests it.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
