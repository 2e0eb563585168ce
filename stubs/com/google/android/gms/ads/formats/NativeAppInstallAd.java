// Stand-in for Google Mobile Ads' app-install native ad; the app only holds and type-tests it.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
}
