/*
 * Keeps the voice search Gservices settings in fields. The constructor and handleGservicesChange
 * both call readValues, which reads every key in one pass while holding the object's lock, and
 * each getter returns its field under the same lock. A getter therefore never sees a read that is
 * only half done, but two getter calls in a row can fall on either side of a refresh. Absent
 * settings fall back to the DEFAULT_ constants. The help video URL and the language override have
 * no default and come back null.
 */
package com.google.android.voicesearch;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gsf.Gservices;

/**
 * Reads its values from the Gservices settings when created and again on each Gservices change;
 * a setting that is absent gives the default below.
 */
public class GservicesHelperImpl implements GservicesHelper {

    /** Names of the Gservices settings read here. */
    public static final String KEY_ADVANCED_FEATURES_ENABLED =
            "voice_search_advanced_features_enabled";
    /**
     * Public, so the same setting names can be used outside this class; each key feeds exactly one
     * field below.
     */
    public static final String KEY_HELP_HINT_BUBBLE_MAX_APP_START_COUNT =
            "voice_search_help_hint_bubble_max_app_start_count";
    public static final String KEY_HELP_HINT_BUBBLE_MAX_HELP_COUNT =
            "voice_search_help_hint_bubble_max_help_count";
    public static final String KEY_HELP_VIDEO_URL = "voice_search_help_video_url";
    public static final String KEY_HINT_DISPLAY_THRESHOLD = "voice_search_hint_display_threshold";
    public static final String KEY_LANGUAGE_OVERRIDE = "voice_search_language_override";
    public static final String KEY_MOBILE_PRIVACY_URL = "voice_search_mobile_privacy_url";
    public static final String KEY_NAVIGATION_ENABLED = "voice_search_navigation_enabled";
    public static final String KEY_PERSONALIZATION_COUNTRIES =
            "voice_search_personalization_countries";
    public static final String KEY_PERSONALIZATION_DASHBOARD_URL =
            "voice_search_personalization_dashboard_url";
    public static final String KEY_PERSONALIZATION_MORE_INFO_URL =
            "voice_search_personalization_more_info_url";
    public static final String KEY_SEARCH_URL_PREFIX = "voice_search_search_url_prefix";

    /**
     * Used by readValues when a setting is absent. With 5 as the start count limit, the bubble can
     * show while the start count is 0 through 4.
     */
    private static final boolean DEFAULT_ADVANCED_FEATURES_ENABLED = true;
    private static final int DEFAULT_HELP_HINT_BUBBLE_MAX_APP_START_COUNT = 5;
    private static final int DEFAULT_HELP_HINT_BUBBLE_MAX_HELP_COUNT = 1;
    /**
     * With the threshold 3, an action's hint keeps showing on search until the action has been
     * performed four times.
     */
    private static final int DEFAULT_HINT_DISPLAY_THRESHOLD = 3;
    private static final String DEFAULT_MOBILE_PRIVACY_URL =
            "http://www.google.com/mobile/privacy.html";
    /**
     * 1 is the value that enables navigation, so navigation stays on unless the setting holds
     * another value.
     */
    private static final int DEFAULT_NAVIGATION_ENABLED = 1;
    /** The mobile country codes of the United States. */
    private static final String DEFAULT_PERSONALIZATION_COUNTRIES =
            "310 311 312 313 314 315 316";
    private static final String DEFAULT_PERSONALIZATION_DASHBOARD_URL =
            "https://www.google.com/dashboard/";
    private static final String DEFAULT_PERSONALIZATION_MORE_INFO_URL =
            "http://www.google.com/support/mobile/";
    private static final String DEFAULT_SEARCH_URL_PREFIX =
            "http://www.google.com/m/search?source=voice";

    /**
     * Written only by readValues and read only through the synchronized getters.
     */
    private boolean mAdvancedFeaturesEnabled;
    private int mHelpHintBubbleMaxAppStartCount;
    private int mHelpHintBubbleMaxHelpCount;
    private String mHelpVideoUrl;
    private int mHintDisplayThreshold;
    private String mLanguageOverride;
    private String mMobilePrivacyUrl;
    private int mNavigationEnabled;
    private String mPersonalizationCountries;
    private String mPersonalizationDashboardUrl;
    private String mPersonalizationMoreInfoUrl;
    private String mSearchUrlPrefix;

    /**
     * Reads at once, so every getter has a value from construction on.
     */
    public GservicesHelperImpl(Context context) {
        readValues(context);
    }

    /**
     * Empty strings count as absent, so the help video URL and the language override are then
     * null.
     */
    private synchronized void readValues(Context context) {
        // One resolver serves every read in this pass.
        ContentResolver resolver = context.getContentResolver();
        mAdvancedFeaturesEnabled = Gservices.getBoolean(resolver, KEY_ADVANCED_FEATURES_ENABLED,
                DEFAULT_ADVANCED_FEATURES_ENABLED);
        mHelpHintBubbleMaxAppStartCount = Gservices.getInt(resolver,
                KEY_HELP_HINT_BUBBLE_MAX_APP_START_COUNT,
                DEFAULT_HELP_HINT_BUBBLE_MAX_APP_START_COUNT);
        mHelpHintBubbleMaxHelpCount = Gservices.getInt(resolver,
                KEY_HELP_HINT_BUBBLE_MAX_HELP_COUNT, DEFAULT_HELP_HINT_BUBBLE_MAX_HELP_COUNT);
        mHelpVideoUrl = emptyToNull(Gservices.getString(resolver, KEY_HELP_VIDEO_URL, null));
        mHintDisplayThreshold = Gservices.getInt(resolver, KEY_HINT_DISPLAY_THRESHOLD,
                DEFAULT_HINT_DISPLAY_THRESHOLD);
        mLanguageOverride = emptyToNull(
                Gservices.getString(resolver, KEY_LANGUAGE_OVERRIDE, null));
        // Unlike the two strings above, these are not passed through emptyToNull.
        mMobilePrivacyUrl = Gservices.getString(resolver, KEY_MOBILE_PRIVACY_URL,
                DEFAULT_MOBILE_PRIVACY_URL);
        mNavigationEnabled = Gservices.getInt(resolver, KEY_NAVIGATION_ENABLED,
                DEFAULT_NAVIGATION_ENABLED);
        mPersonalizationCountries = Gservices.getString(resolver, KEY_PERSONALIZATION_COUNTRIES,
                DEFAULT_PERSONALIZATION_COUNTRIES);
        mPersonalizationDashboardUrl = Gservices.getString(resolver,
                KEY_PERSONALIZATION_DASHBOARD_URL, DEFAULT_PERSONALIZATION_DASHBOARD_URL);
        mPersonalizationMoreInfoUrl = Gservices.getString(resolver,
                KEY_PERSONALIZATION_MORE_INFO_URL, DEFAULT_PERSONALIZATION_MORE_INFO_URL);
        mSearchUrlPrefix = Gservices.getString(resolver, KEY_SEARCH_URL_PREFIX,
                DEFAULT_SEARCH_URL_PREFIX);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either comes back null; any other string,
     * even one of spaces, is kept as it is.
     */
    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Each getter takes the lock that readValues holds, so a call made during a refresh waits and
     * then returns the new value.
     */
    public synchronized boolean getAdvancedFeaturesEnabled() {
        return mAdvancedFeaturesEnabled;
    }

    public synchronized int getHelpHintBubbleMaxAppStartCount() {
        return mHelpHintBubbleMaxAppStartCount;
    }

    public synchronized int getHelpHintBubbleMaxHelpCount() {
        return mHelpHintBubbleMaxHelpCount;
    }

    public synchronized String getHelpVideoUrl() {
        return mHelpVideoUrl;
    }

    public synchronized int getHintDisplayThreshold() {
        return mHintDisplayThreshold;
    }

    public synchronized String getLanguageOverride() {
        return mLanguageOverride;
    }

    public synchronized String getMobilePrivacyUrl() {
        return mMobilePrivacyUrl;
    }

    public synchronized int getNavigationEnabled() {
        return mNavigationEnabled;
    }

    public synchronized String getPersonalizationCountries() {
        return mPersonalizationCountries;
    }

    public synchronized String getPersonalizationDashboardUrl() {
        return mPersonalizationDashboardUrl;
    }

    public synchronized String getPersonalizationMoreInfoUrl() {
        return mPersonalizationMoreInfoUrl;
    }

    public synchronized String getSearchUrlPrefix() {
        return mSearchUrlPrefix;
    }

    /**
     * Not synchronized itself; readValues takes the lock, so the getters see the whole refresh or
     * none of it.
     */
    public void handleGservicesChange(Context context) {
        readValues(context);
    }
}
