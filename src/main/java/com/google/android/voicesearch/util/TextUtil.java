/*
 * Points existing anchor tags at a URL or builds a new one, HTML-escaping the URL and the link
 * text.
 */
package com.google.android.voicesearch.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds HTML links for texts shown with Html.fromHtml.
 */
public class TextUtil {

    /** An opening link tag, with or without attributes: "<a>" or "<a href=...>". */
    private static final Pattern LINK_START = Pattern.compile("<a(\\s[^>]*)?>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns the HTML message with each opening link tag in it pointing at the given URL, e.g.
     * "See the <a>policy</a>." becomes "See the <a href=\"url\">policy</a>.". A message without
     * a link is returned as it is.
     */
    public static String replaceLink(String message, String url) {
        // quoteReplacement keeps a '$' or '\' in the URL from being read as a group reference. An
        // href already on a tag is replaced as well. "<abbr>" is left alone, because a space or
        // '>' must follow the 'a'.
        return LINK_START.matcher(message).replaceAll(
                Matcher.quoteReplacement(linkStart(url)));
    }

    /**
     * Returns an HTML link with the given text to the given URL.
     */
    public static String createLinkTag(String text, String url) {
        return linkStart(url) + TextUtils.htmlEncode(text) + "</a>";
    }

    private static String linkStart(String url) {
        // Encoding the URL keeps a quote inside it from ending the href attribute early.
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">";
    }
}
