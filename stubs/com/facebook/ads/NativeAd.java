// Stand-in for the Facebook Audience Network SDK's NativeAd: only the members the app calls. No
// ad network is reachable here, so no NativeAd is ever produced by the ad stand-ins; the class
// exists for the app's types and for the views that bind one.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {

    /** An ad image: its URL and size. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String title;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final Image coverImage;
    private View registeredView;

    public NativeAd(String title, String body, String callToAction, Image icon, Image coverImage) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.coverImage = coverImage;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    /** Loads the image into the view; without a network the view keeps its current drawable. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        imageView.setTag(image.getUrl());
    }

    /** Makes the view report clicks on this ad. */
    public void registerViewForInteraction(View view) {
        this.registeredView = view;
    }
}
