// Stand-in for the Facebook Audience Network SDK's internal video view listener (obfuscated name
// "b"); the app only names the type.
package com.facebook.ads.internal.view.video.support;

public interface b {
}
