package unnamed;

import java.util.Map;

/**
 * Receives the install conversion (attribution) data found by AppsFlyerLib.
 */
public interface ConversionListener {
    void onSuccess(Map conversionData);

    void onError(String message);

    void onDeepLink(Map deepLinkData);
}
