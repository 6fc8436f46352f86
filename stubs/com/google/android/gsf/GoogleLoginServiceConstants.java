package com.google.android.gsf;

/**
 * Stands in for the Google services framework's GoogleLoginServiceConstants: names the account
 * feature that marks a Google account as signed up for a given service (e.g. "mail"), as used in
 * AccountManager.getAccountsByTypeAndFeatures.
 */
public class GoogleLoginServiceConstants {

    private static final String FEATURE_SERVICE_PREFIX = "service_";

    /**
     * Returns the account feature for the named service, "service_" followed by the name.
     */
    public static String featureForService(String service) {
        return FEATURE_SERVICE_PREFIX + service;
    }
}
