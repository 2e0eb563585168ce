// Stand-in for Google Mobile Ads' native ad base type; the app only tests ads against it.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
