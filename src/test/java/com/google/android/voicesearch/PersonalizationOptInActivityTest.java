/*
 * Checks the personalization opt-in prompt. Its message links to the privacy URL from the settings
 * helper, and each button stores the answer and closes the activity. A yes lets recognition
 * parameters pick up the account's auth token, and leaving and returning to the activity does not
 * show a second dialog.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.android.voicesearch.speechservice.RecognitionParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalizationOptInActivityTest {

    /** Opens the first-run prompt, checks its privacy link and presses the given button. */
    private PersonalizationOptInActivity answerPrompt(int button) {
        PersonalizationOptInActivity activity =
                Robolectric.setupActivity(PersonalizationOptInActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        // The first link span in the message is compared directly with the helper's mobile privacy
        // URL.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(
                0, message.getText().length(), URLSpan.class);
        assertEquals(VoiceSearchApplication.getContainer(activity).getGservicesHelper()
                .getMobilePrivacyUrl(), links[0].getURL());

        dialog.getButton(button).performClick();
        // Click handlers may post work, so the looper is idled before checking that the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void yesStoresPersonalizationOnAndTheAccountsTokenIsSent() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("user@example.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);
        // The token is stored under "speechpersonalization", the type that loadPersonalization
        // must ask for to get "t1" back.
        AccountManager.get(context).setAuthToken(account, "speechpersonalization", "t1");

        PersonalizationOptInActivity activity = answerPrompt(DialogInterface.BUTTON_POSITIVE);

        assertTrue(VoiceSearchApplication.getContainer(activity).getPersonalizationPrefManager()
                .isEnabled());
        // Opt-in and token are checked only after loadPersonalization has loaded them into these
        // new parameters.
        RecognitionParameters params = new RecognitionParameters(context,
                VoiceSearchApplication.getContainer(context).getAccountHelper());
        params.loadPersonalization();
        assertTrue(params.getPersonalizationOptIn());
        assertEquals("t1", params.getAuthToken());
    }

    @Test
    public void returningFromALinkKeepsTheOneDialog() {
        // Simulates leaving the activity, for example to follow the link, and coming back to it.
        Robolectric.buildActivity(PersonalizationOptInActivity.class).setup()
                .pause().stop().restart().start().resume();
        int showing = 0;
        // Only dialogs still showing are counted; exactly one means returning did not add a second
        // prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
    }

    @Test
    public void noStoresPersonalizationOff() {
        PersonalizationOptInActivity activity = answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        PersonalizationPrefManager prefs =
                VoiceSearchApplication.getContainer(activity).getPersonalizationPrefManager();
        assertFalse(prefs.isEnabled());
        // isSet tells an answered no apart from never having been asked, which isEnabled alone
        // cannot do.
        assertTrue(prefs.isSet());
    }
}
