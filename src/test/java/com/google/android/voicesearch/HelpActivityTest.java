/*
 * Exercises the help screen. On first run, the recognition activity hands over to help, which
 * lists voice-action hints in a gallery inside a dialog and can send the user back to recognition.
 * The gallery scrolls by itself only while the dialog is up. Activities are driven by Robolectric
 * controllers, and time passes by idling the main looper.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void firstRunShowsHelpWhoseSpeakAgainReturnsToRecognition() {
        Context context = RuntimeEnvironment.getApplication();
        // The caller's application id extra must survive the round trip through help.
        Intent launch = new Intent(context, RecognitionActivity.class)
                .putExtra("com.android.browser.application_id", "caller");
        RecognitionActivity recognition =
                Robolectric.buildActivity(RecognitionActivity.class, launch).setup().get();
        // On a fresh install, recognition starts help and finishes itself instead of listening.
        Intent helpIntent = shadowOf(recognition).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), helpIntent.getComponent().getClassName());
        assertTrue(recognition.isFinishing());

        ActivityController<HelpActivity> controller =
                Robolectric.buildActivity(HelpActivity.class, helpIntent).setup();
        // Idling runs the work that help posted, after which the first-run flag is cleared and the
        // dialog is up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceSearchPreferences.shouldShowFirstRunMessage(context));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Title, one row per hint of the language's supported actions, then web search.
        Gallery gallery = (Gallery) dialog.findViewById(R.id.help_actions_gallery);
        List<String> rows = new ArrayList<String>();
        // Rows are built through the adapter directly, so every row is read, not only those the
        // gallery has laid out.
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            rows.add(((TextView) gallery.getAdapter().getView(i, null, gallery)
                    .findViewById(R.id.help_action_gallery_item_text)).getText().toString());
        }
        // Compared in lower case, so only the words matter and not the title's capitalisation.
        assertEquals("voice actions", rows.get(0).toLowerCase());
        assertTrue(rows.toString(), rows.contains("say \"call john smith\""));
        assertTrue(rows.toString(), rows.contains("say \"navigate to boston\""));
        assertEquals("Search", rows.get(rows.size() - 1));

        // Speak again starts recognition anew with the original extras and closes help.
        dialog.findViewById(R.id.help_speak_again_button).performClick();
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("caller", again.getStringExtra("com.android.browser.application_id"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void hintsScrollWhileHelpIsShownAndStopWhenItIsCancelled() {
        Robolectric.buildActivity(HelpActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Gallery gallery = (Gallery) dialog.findViewById(R.id.help_actions_gallery);
        // Seven seconds of looper time bring exactly one automatic step, from row 0 to row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, gallery.getSelectedItemPosition());

        dialog.cancel();
        // Thirty more seconds after cancel leave the gallery where it was, showing that cancelling
        // stopped the scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, gallery.getSelectedItemPosition());
    }
}
