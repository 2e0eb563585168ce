package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.facebook.ads.NativeAd;

/**
 * Fills the ad views of the scan-finish screens from an AdHolder, whatever network the ad came
 * from (AdHolder state: 1 Facebook, 2 offline, 7 RTB; AdMob ads carry no text of their own here),
 * makes the views clickable and records shows and clicks.
 */
public final class AdViewBinder {

    private static final String TAG = "AdViewBinder";

    private AdViewBinder() {
    }

    public static void bindTitle(AdHolder ad, TextView view) {
        String text = null;
        if (ad.isStateOne()) {
            text = ad.getFacebookAd().getAdTitle();
        } else if (ad.isStateTwo()) {
            text = ad.getNetwork().getName();
        } else if (ad.isStateSeven()) {
            text = ad.getAdItem().getTitle();
        }
        setText(view, text);
    }

    public static void bindDesc(AdHolder ad, TextView view) {
        String text = null;
        if (ad.isStateOne()) {
            text = ad.getFacebookAd().getAdBody();
        } else if (ad.isStateTwo()) {
            text = ad.getNetwork().getShortDescription();
            if (TextUtils.isEmpty(text)) {
                text = ad.getNetwork().getDescription();
            }
        } else if (ad.isStateSeven()) {
            text = ad.getAdItem().getDescription();
        }
        setText(view, text);
    }

    public static void bindButton(AdHolder ad, TextView view) {
        String text = null;
        if (ad.isStateOne()) {
            text = ad.getFacebookAd().getAdCallToAction();
        } else if (ad.isStateSeven()) {
            text = ad.getAdItem().getButtonText();
        }
        if (TextUtils.isEmpty(text) && view != null) {
            text = view.getContext().getString(R.string.ad_install_now);
        }
        setText(view, text);
    }

    public static void bindIcon(Context context, AdHolder ad, ImageView view) {
        if (view == null) {
            return;
        }
        if (ad.isStateOne()) {
            NativeAd.downloadAndDisplayImage(ad.getFacebookAd().getAdIcon(), view);
        } else if (ad.isStateTwo()) {
            loadImage(context, ad.getNetwork().getIconUrl(), view);
        } else if (ad.isStateSeven()) {
            loadImage(context, ad.getAdItem().getIconUrl(), view);
        }
    }

    public static void bindCover(Context context, AdHolder ad, ImageView view) {
        if (view == null) {
            return;
        }
        if (ad.isStateOne()) {
            NativeAd.downloadAndDisplayImage(ad.getFacebookAd().getAdCoverImage(), view);
        } else if (ad.isStateTwo()) {
            loadImage(context, ad.getNetwork().getBannerUrl(), view);
        } else if (ad.isStateSeven()) {
            loadImage(context, ad.getAdItem().getBackgroundUrl(), view);
        }
    }

    /**
     * Drops the views an earlier ad registered on a Facebook ad, so the new one starts clean.
     */
    public static void prepareAd(AdHolder ad) {
        if (ad.isStateOne()) {
            ad.getFacebookAd().registerViewForInteraction(null);
        }
    }

    /**
     * A Facebook ad registers the first view (its container) with the SDK, which reports clicks
     * itself. Offline and RTB ads open their target on a click of any listed view and post the
     * AdClickEvent the screens listen for.
     */
    public static void bindClickViews(final Context context, final AdHolder ad, final int entrance, View... views) {
        if (ad.isStateOne()) {
            if (views.length > 0 && views[0] != null) {
                ad.getFacebookAd().registerViewForInteraction(views[0]);
            }
            return;
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(context, ad);
                SecurityApplication.getEventBus().post(new AdClickEvent(ad.getState(), entrance, ad.getSlot()));
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    public static void onAdShown(Context context, AdHolder ad) {
        if (ad.isStateTwo()) {
            AdRequestDispatcher.onAdShown(context, ad.getNetwork(), null, null);
        } else if (ad.isStateSeven()) {
            fireUrls(ad.getAdItem().getImpressionUrls());
        }
    }

    public static void onAdClicked(Context context, AdHolder ad) {
        if (ad.isStateSeven()) {
            fireUrls(ad.getAdItem().getClickUrls());
        }
    }

    private static void openTarget(Context context, AdHolder ad) {
        String url = null;
        if (ad.isStateSeven()) {
            url = ad.getAdItem().getClickUrl();
        } else if (ad.isStateTwo()) {
            url = "market://search?q=" + Uri.encode(ad.getNetwork().getName());
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "no activity for " + url);
        }
    }

    private static void fireUrls(String[] urls) {
        if (urls == null || SecurityApplication.getRequestQueue() == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            SecurityApplication.getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(TAG, "tracking failed: " + error.getMessage());
                        }
                    }));
        }
    }

    private static void loadImage(Context context, String url, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoadUtil.loadImageView(context, url, view);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }
}
