// Stand-in for the Facebook Audience Network SDK's internal video surface view (obfuscated name
// "d"); the app only tests views against this type.
package com.facebook.ads.internal.view.video.support;

import android.content.Context;
import android.view.View;

public class d extends View {
    public d(Context context) {
        super(context);
    }
}
