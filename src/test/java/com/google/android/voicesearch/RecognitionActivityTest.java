package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

import standin.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionActivityTest {
    /**
     * The network-error test replaces this field with a new server, so tearDown always stops the
     * one that is running.
     */
    private SpeechServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestAudio.startServer(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Help has been seen, so the launcher goes straight to listening.
        VoiceSearchPreferences.setShouldShowFirstRunMessage(app, false);
        // A quiet room, heard in real time.
        TestAudio.microphone(() -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read yields zero samples, which is silence.
                Arrays.fill(data, offset, offset + size, (byte) 0);
                try {
                    // The sleep of size/32 ms matches 32 bytes per millisecond, the rate of 16 kHz
                    // 16-bit mono PCM. For example, a 3200-byte read takes 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the recording thread can still see that it
                    // was interrupted.
                    Thread.currentThread().interrupt();
                }
                // The source always reports a full read and never the end of the stream, so
                // recording ends only when the activity stops it.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        TestAudio.stopServer(mServer);
        // Clearing the source keeps this test's microphone from feeding the next test's
        // AudioRecords.
        ShadowAudioRecord.clearSource();
    }

    private static RecognitionActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This assertion checks that the launcher entry of the package is RecognitionActivity, so
        // the tests start the app the way a user would.
        assertEquals(RecognitionActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, which is when it begins
        // listening.
        return Robolectric.buildActivity(RecognitionActivity.class, launch).setup().get();
    }

    /** Runs the main looper until the dialog's header shows the string, for at most 10 s. */
    private static void waitForHeader(RecognitionActivity activity, int stringId)
            throws Exception {
        TextView text = (TextView) activity.findViewById(R.id.text);
        String expected = activity.getString(stringId);
        // The loop stops on a match or after 10 s. On timeout, the assertEquals below reports the
        // last header that was shown.
        long deadline = System.currentTimeMillis() + 10000;
        while (!expected.equals(text.getText().toString())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // The sleep gives the recording and network threads time to work, and idle then runs
            // whatever they queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text.getText().toString());
    }

    @Test
    public void launcherShowsListeningAndCancelFinishes() throws Exception {
        RecognitionActivity activity = launch();
        waitForHeader(activity, R.string.listening);

        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recognizeSpeechCallerGetsTheHypothesesBack() throws Exception {
        // The spoken phrase replaces the silent room. With thenSilence true, reads never return -1
        // once the phrase ends.
        TestAudio.microphone(TestAudio.speech("pizza near me"), true);
        // A RECOGNIZE_SPEECH caller gets a result back and the activity finishes, so the loop
        // waits up to 20 s for isFinishing.
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class,
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("pizza near me"), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndTryAgainListensOnceItIsBack()
            throws Exception {
        // The server is stopped before launch, but the proxy properties still name its port, so
        // the first request fails and the header shows the network error.
        mServer.stop();
        RecognitionActivity activity = launch();
        waitForHeader(activity, R.string.error_network);

        // startServer points the proxies at the new server's port. Storing it in mServer lets
        // tearDown stop this server instead of the dead one.
        mServer = TestAudio.startServer(null);
        activity.findViewById(R.id.try_again_button).performClick();
        waitForHeader(activity, R.string.listening);
        // The server answers now, so the quiet room ends in no speech, not a network error.
        waitForHeader(activity, R.string.error_no_speech);
    }
}
