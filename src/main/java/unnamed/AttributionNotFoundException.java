package unnamed;

/**
 * Thrown by AppsFlyerLib.getConversionData when no attribution (referrer or server conversion
 * data) is stored yet.
 */
public class AttributionNotFoundException extends Exception {
    public AttributionNotFoundException() {
        super("attribution data not found");
    }
}
