/*
 * Declares the values set from Gservices that voice search reads: feature switches, the counts
 * that decide when the help bubble and hints appear, and URLs. It also has a call to read them
 * again.
 */
package com.google.android.voicesearch;

import android.content.Context;

/**
 * Values that the Gservices settings provide, each with a default when no setting is present.
 */
public interface GservicesHelper {

    /**
     * Whether voice actions and their hints are offered.
     */
    boolean getAdvancedFeaturesEnabled();

    /**
     * The help hint bubble shows while the app has been started fewer times than this.
     */
    int getHelpHintBubbleMaxAppStartCount();

    /**
     * The help hint bubble shows while help has been viewed fewer times than this.
     */
    int getHelpHintBubbleMaxHelpCount();

    /**
     * The URL of the help video, or null when there is none.
     */
    String getHelpVideoUrl();

    /**
     * An action's hint stops showing on search once it was performed more times than this.
     */
    int getHintDisplayThreshold();

    /**
     * The language tag that replaces the user's language setting, or null when there is none.
     */
    String getLanguageOverride();

    /**
     * The URL of the mobile privacy page; the implementation uses a built-in address when the
     * setting is absent.
     */
    String getMobilePrivacyUrl();

    /**
     * 1 when navigation actions are enabled; any other value disables them.
     */
    int getNavigationEnabled();

    /**
     * Space separated mobile country codes (three digits each) of the countries where
     * personalization is available.
     */
    String getPersonalizationCountries();

    /**
     * The URL of the personalization dashboard, with a built-in address when the setting is
     * absent.
     */
    String getPersonalizationDashboardUrl();

    /**
     * The URL that gives more information on personalization, with a built-in address when the
     * setting is absent.
     */
    String getPersonalizationMoreInfoUrl();

    /**
     * The start of a web search URL, to which the query parameters are appended with "&".
     */
    String getSearchUrlPrefix();

    /**
     * Reads the values again after the Gservices settings changed.
     */
    void handleGservicesChange(Context context);
}
