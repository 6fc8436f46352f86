/*
 * Represents one spoken web-search result and turns a group of such results into the extras of a
 * voice-search-results intent. It is built either from a query, optional HTML and optional URL, or
 * from a Parcel, and setForwardApplicationId may later attach an application id that travels with
 * it. When the base class builds the intent, getIntentExtras collects every web result in the
 * action list, fills in a generated search URL where none was given, and puts this action's entry
 * first. Generated URLs combine a prefix from the Gservices helper with safe-search, language,
 * country, optional location and the encoded query.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.GservicesHelper;
import com.google.android.voicesearch.LanguagePrefManagerImpl;
import com.google.android.voicesearch.Lists;
import com.google.android.voicesearch.LocationHelper;
import com.google.android.voicesearch.R;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.VoiceSearchPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class ShowWebResultAction extends VoiceAction {
    @SuppressWarnings("unused")
    private static final boolean DBG = false;

    private static final String HEADER_MASF_COOKIE = "X-Masf-Cookie";

    public static final Parcelable.Creator<ShowWebResultAction> CREATOR =
            new Parcelable.Creator<ShowWebResultAction>() {
                public ShowWebResultAction createFromParcel(Parcel in) {
                    return new ShowWebResultAction(in);
                }

                public ShowWebResultAction[] newArray(int size) {
                    return new ShowWebResultAction[size];
                }
            };

    private static final String USE_LOCATION_PARAM = "&action=devloc";
    private static final String HEADER_GEO_POSITION = "Geo-Position";

    private static final String BROWSER_ACTION_PREFIX = "browser";
    private final String mQuery;
    private final String mHtml;
    private final String mUrl;
    private String mApplicationId = null;
    private static final String EXTRA_SOURCE_IS_GOOGLE = "android.speech.extras.SOURCE_IS_GOOGLE";

    public ShowWebResultAction(Context context, String query, String html, String url,
            boolean showDisambig) {
        // Every web result gets type 8, the voice-search-results intent action and the "browser"
        // prefix used for text and resource lookups, and needs neither a countdown nor an editor.
        super(context, 8,
                "android.speech.action.VOICE_SEARCH_RESULTS", BROWSER_ACTION_PREFIX,
                false, false, showDisambig);
        mQuery = query;
        mHtml = html;
        mUrl = url;
    }

    /**
     * Reads the base fields first, then query, HTML, URL and application id, the order
     * writeToParcel writes them; changing one order without the other misaligns every later field.
     */
    private ShowWebResultAction(Parcel in) {
        super(in);
        mQuery = in.readString();
        mHtml = in.readString();
        mUrl = in.readString();
        mApplicationId = in.readString();
    }

    /**
     * Maps the stored "safeSearch" preference to the safe parameter: "off" and "strict" pass
     * through, while anything else, including the default "moderate", becomes "images".
     */
    private String getSafeSearchSetting(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String safeSearch = preferences.getString("safeSearch", "moderate");
        if ("off".equals(safeSearch)) {
            return "off";
        } else if ("strict".equals(safeSearch)) {
            return "strict";
        } else {
            return "images";
        }
    }

    /**
     * Appends parameters to the prefix, so "pizza near me" with location on gives prefix +
     * "&safe=images&hl=…&gl=US&action=devloc&q=pizza+near+me"; a null query gives an empty q.
     */
    private String getSearchUrl(Context context, String query, boolean sendLocation) {
        GservicesHelper gservicesHelper =
                VoiceSearchApplication.getContainer(context).getGservicesHelper();
        String q = query == null ? "" : query;

        StringBuilder sb = new StringBuilder(gservicesHelper.getSearchUrlPrefix());

        sb.append("&safe=");
        sb.append(getSafeSearchSetting(context));
        sb.append("&hl=").append(LanguagePrefManagerImpl.getHlParameter());
        sb.append("&gl=").append(Locale.getDefault().getCountry());
        if (sendLocation) {
            sb.append(USE_LOCATION_PARAM);
        }

        String encodedQuery;
        // UTF-8 is always available in Java, so the catch is not expected to run; if it did, q
        // would be sent empty.
        try {
            encodedQuery = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = "";
        }

        sb.append("&q=").append(encodedQuery);

        return sb.toString();
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_search;
    }

    public String getHtml() {
        return mHtml;
    }

    @Override
    public Uri getIntentData(Context context) {
        return null;
    }

    @Override
    public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> actions) {
        // With no action list there are no results to report, so the intent gets no extras.
        if (actions == null) return null;

        Bundle b = new Bundle();
        LocationHelper locationHelper =
                VoiceSearchApplication.getContainer(context).getLocationHelper();
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> htmls = new ArrayList<String>();
        // Only web-result entries are collected, and each adds one item to all three lists at the
        // same index, so the lists stay aligned by position.
        for (VoiceAction action : actions) {
            // 8 is the web result action type
            if (action.getType() == 8) {
                ShowWebResultAction showWebResultAction = (ShowWebResultAction) action;
                String query = showWebResultAction.getQuery();
                String url = showWebResultAction.getUrl();
                // A result without a URL gets a generated search URL for its query, with the
                // location flag read from the location helper at this moment.
                if (url == null) {
                    url = getSearchUrl(context, query, locationHelper.shouldSendLocation());
                }
                // This action goes to position 0 and others are appended, so for [A, this, B] the
                // lists end as [this, A, B]: this first, the rest in their original order.
                int index = (showWebResultAction == this) ? 0 : strings.size();
                strings.add(index, query);
                urls.add(index, url);
                htmls.add(index, showWebResultAction.getHtml());
            }
        }

        // Only the first URL, this action's when it is in the list, becomes the base URL;
        // urls.get(0) is read unconditionally, so the list must hold at least one web result.
        ArrayList<String> baseUrls = Lists.newArrayList(urls.get(0));
        b.putStringArrayList("android.speech.extras.VOICE_SEARCH_RESULT_STRINGS", strings);
        b.putStringArrayList("android.speech.extras.VOICE_SEARCH_RESULT_URLS", urls);
        b.putStringArrayList("android.speech.extras.VOICE_SEARCH_RESULT_HTML", htmls);
        b.putStringArrayList("android.speech.extras.VOICE_SEARCH_RESULT_HTML_BASE_URLS", baseUrls);

        // Present only after setForwardApplicationId has supplied an id, either on this object or
        // before it was parcelled.
        if (mApplicationId != null) {
            b.putString("com.android.browser.application_id", mApplicationId);
        }

        // Headers go into their own Bundle, wrapped in a one-element list under the HTTP headers
        // extra; Geo-Position is added only when the location helper returns one.
        Bundle headers = new Bundle();
        headers.putString(HEADER_MASF_COOKIE,
                VoiceSearchApplication.getContainer(context).getCookieStore().getCookie() + "");
        String geoPosition = locationHelper.getGeoPosition();
        if (geoPosition != null) headers.putString(HEADER_GEO_POSITION, geoPosition);

        b.putParcelableArrayList("android.speech.extras.EXTRA_VOICE_SEARCH_RESULT_HTTP_HEADERS",
                Lists.newArrayList(headers));
        b.putBoolean(EXTRA_SOURCE_IS_GOOGLE, true);

        return b;
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_search_disambig;
    }

    @Override
    public String getListTitleHtml(Context context) {
        return mQuery;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_search_qsb;
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    @Override
    public String getShortcutIntentAction() {
        return Intent.ACTION_WEB_SEARCH;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean isSupportedOnDevice(Context context) {
        return true;
    }

    @Override
    public void setForwardApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public boolean shouldPersistDisambig() {
        return false;
    }

    @Override
    public String toString() {
        return mQuery;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mQuery);
        out.writeString(mHtml);
        out.writeString(mUrl);
        out.writeString(mApplicationId);
    }
}
