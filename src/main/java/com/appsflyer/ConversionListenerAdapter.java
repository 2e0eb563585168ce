/*
 * Passes conversion errors and data from the ConversionListener interface on to a
 * ConversionCallback, and ignores deep-link data.
 */
package com.appsflyer;

import java.util.Map;

import unnamed.ConversionCallback;
import unnamed.ConversionListener;

final class ConversionListenerAdapter implements ConversionListener {

    /**
     * Must be set before any callback arrives; it is not checked for null.
     */
    ConversionCallback callback;

    @Override
    public void onError(String message) {
        callback.onError(message);
    }

    @Override
    public void onSuccess(Map conversionData) {
        callback.onSuccess(conversionData);
    }

    @Override
    public void onDeepLink(Map deeplinkData) {
    };

}
