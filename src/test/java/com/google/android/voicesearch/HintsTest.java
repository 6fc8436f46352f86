/*
 * Checks that a hint stops being offered in one hint context once its action has been performed
 * often enough, while another context keeps offering it.
 */
package com.google.android.voicesearch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.voicesearch.actions.ActionCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HintsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private boolean hasCallHint(int hintContext) {
        for (Hints.HintData hint : Hints.getHints(mContext, "en-US", hintContext)) {
            // Matching by prefix keeps the check independent of the rest of the hint's text.
            if (hint.toString().startsWith("Call John Smith")) return true;
        }
        return false;
    }

    @Test
    public void searchHintStopsOnceTheActionWasDoneMoreOftenThanTheThreshold() {
        ActionCounter counter = new ActionCounter(mContext);
        // Three performances of action 1 still leave the hint in context 3 and the fourth removes
        // it, so the cut-off lies between three and four.
        for (int i = 0; i < 3; i++) {
            counter.recordActionPerformed(1);
        }
        assertTrue(hasCallHint(3));

        counter.recordActionPerformed(1);
        assertFalse(hasCallHint(3));
        // Help keeps showing it.
        assertTrue(hasCallHint(1));
    }
}
