package unnamed;

import java.util.Map;

/**
 * App-side callback for conversion data (no deep links), wrapped by the attribution library's
 * ConversionListenerAdapter.
 */
public interface ConversionCallback {
    void onSuccess(Map conversionData);

    void onError(String message);
}
