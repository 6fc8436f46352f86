/*
 * Builds and looks up the app's strings. getText assembles a resource name from its parts and
 * resolves it through getResources, which uses another locale when a language tag is given.
 * getStringResourceOrGservicesOverride prefers a Gservices setting keyed by the resource's entry
 * name. getErrorMessageId turns recognizer error codes into message ids. All methods are static
 * and keep no state.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.google.android.gsf.Gservices;

import java.util.Locale;

/**
 * Looks up the app's texts: action texts by name in the language spoken, strings that Gservices
 * may override, and the messages for recognition errors.
 */
public class StringUtils {

    /**
     * A Gservices setting named this followed by a string resource's name replaces that string.
     */
    private static final String GSERVICES_OVERRIDE_PREFIX = "voice_search_";

    /**
     * Returns the string resource named prefix + infix + suffix, such as "send_sms" + "_slot_" +
     * "to", in the given language (a tag such as "en-US"; null for the app's own configuration).
     * With a null suffix the name is prefix + infix without its trailing "_", such as
     * "send_sms_action". Returns null when no such string exists.
     */
    public static CharSequence getText(Context context, String language, String infix,
            String prefix, String suffix) {
        // Only trailing underscores are trimmed; a leading one stays and joins prefix and infix.
        String name = prefix + (suffix != null ? infix + suffix : trimTrailingUnderscores(infix));
        Resources resources = getResources(context, language);
        // getIdentifier gives 0 when the package has no string of that name, which is how a
        // missing text becomes null instead of an exception.
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getText(id);
    }

    private static String trimTrailingUnderscores(String text) {
        int end = text.length();
        // Strips every trailing "_", so "a__" becomes "a"; a name made only of underscores becomes
        // empty.
        while (end > 0 && text.charAt(end - 1) == '_') {
            end--;
        }
        return text.substring(0, end);
    }

    private static Resources getResources(Context context, String language) {
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(language)) {
            return resources;
        }
        // A copy, so the locale change reaches only the new context's resources and the app's own
        // configuration is left alone.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * Returns the Gservices setting "voice_search_" + the resource's name when it is set, else
     * the string resource itself.
     */
    public static String getStringResourceOrGservicesOverride(Context context, int resId) {
        // The entry name has no package or type, so R.string.foo gives "foo" and the key
        // "voice_search_foo".
        String name = context.getResources().getResourceEntryName(resId);
        String override = Gservices.getString(context.getContentResolver(),
                GSERVICES_OVERRIDE_PREFIX + name, null);
        // Null, the default passed above, means no setting exists, so the bundled string is used.
        return override != null ? override : context.getString(resId);
    }

    /**
     * Maps a SpeechRecognizer ERROR_* code to the id of the message shown for it.
     */
    public static int getErrorMessageId(int error) {
        switch (error) {
            // Both network codes share one message.
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                return R.string.error_network;
            case SpeechRecognizer.ERROR_AUDIO:
                return R.string.error_audio;
            case SpeechRecognizer.ERROR_SERVER:
                return R.string.error_server;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return R.string.error_no_speech;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return R.string.error_no_match;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return R.string.error_busy;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return R.string.error_permissions;
            // Any other code, including ERROR_CLIENT and codes not listed, gets the generic client
            // message.
            default:
                return R.string.error_client;
        }
    }
}
