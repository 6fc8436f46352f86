/*
 * Runs whole recognitions against a server that setUp starts through TestAudio and tearDown stops;
 * the microphone source is cleared after every test. Recorder is the listener shared by all tests:
 * its callbacks append event names to mEvents, with consecutive repeats collapsed, and keep the
 * last results or error code. waitFor idles the main looper in real time until an awaited event
 * shows up. Tests start a recognition either through the platform RecognitionService binder, with
 * ShadowPermissionChecker installed, or through a controller from the app's container, and then
 * assert on the recorded event sequence.
 */
package com.google.android.voicesearch.speechservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.content.PermissionChecker;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.google.android.voicesearch.GoogleRecognitionService;
import com.google.android.voicesearch.TestAudio;
import com.google.android.voicesearch.VoiceSearchApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.SpeechServer;

/**
 * Recognitions through the app's pipeline: the microphone is Robolectric's AudioRecord fed with
 * festival speech or silence, the server is the stand-in in stubs/, reached through the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionControllerImplTest {
    private SpeechServer mServer;
    private Application mApp;
    /**
     * Written only by Recorder's callbacks, as are mResults and mError; cleared explicitly only in
     * the cancel test.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private Bundle mResults;
    private int mError;

    @Before
    public void setUp() throws Exception {
        mServer = TestAudio.startServer(null);
        mApp = RuntimeEnvironment.getApplication();
        // Without this grant neither the microphone nor the service's permission check would pass.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        TestAudio.stopServer(mServer);
        // Otherwise the next test could still read this test's audio source.
        ShadowAudioRecord.clearSource();
    }

    private void event(String name) {
        // Only a repeat of the latest name is dropped, so many rms updates become one "rms" and a
        // sequence can be compared exactly, e.g. "[ready, rms, error]".
        if (mEvents.isEmpty() || !mEvents.get(mEvents.size() - 1).equals(name)) {
            mEvents.add(name);
        }
    }

    /** Runs the main looper until one of the events came, or for at most the given time. */
    private void waitFor(long millis, String... events) throws Exception {
        // A wall-clock deadline: each round runs what is posted to the main looper, returns on the
        // first awaited event, and otherwise sleeps 20 ms so worker threads progress. Called with
        // no events, it always waits the full time.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : events) {
                if (mEvents.contains(event)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private void waitForEnd() throws Exception {
        // 60 s is only an upper bound; a recognition ends with either results or an error.
        waitFor(60000, "results", "error");
    }

    /** A microphone hearing, in real time, 0.3 s of silence and then a steady loud tone. */
    private static void toneMicrophone() {
        TestAudio.microphone(() -> new ShadowAudioRecord.AudioRecordSource() {
            private long mStart;
            private long mSamples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Timing starts at the first read, not when the source is made.
                if (mStart == 0) {
                    mStart = System.currentTimeMillis();
                }
                // Writes little-endian 16-bit samples, two bytes each, at 16000 per second:
                // samples below 4800 (0.3 s) are zero, the rest a 440 Hz sine of amplitude 3000.
                // An odd trailing byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, mSamples++) {
                    int s = mSamples < 4800 ? 0
                            : (int) (3000 * Math.sin(2 * Math.PI * 440 * mSamples / 16000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeps until the clock catches up with the audio handed out, at 16 samples
                    // per millisecond; after 1600 samples a read returns no earlier than 100 ms
                    // after mStart.
                    Thread.sleep(Math.max(0, mStart + mSamples / 16 - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports a full buffer and never ends the stream, so only stopping or
                // cancelling ends the audio.
                return size;
            }
        });
    }

    private static Intent recognizerIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    }

    /** Records the callbacks, of the controller or, as a binder, of the recognition service. */
    private class Recorder extends IRecognitionListener.Stub implements RecognitionListener {
        public void onReadyForSpeech(Bundle params) {
            event("ready");
        }

        public void onBeginningOfSpeech() {
            event("beginning");
        }

        public void onRmsChanged(float rmsdB) {
            event("rms");
        }

        /**
         * Buffers, partial and segment results, language detection and events are ignored and
         * never appear in mEvents.
         */
        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            event("end");
        }

        public void onError(int error) {
            mError = error;
            event("error");
        }

        public void onResults(Bundle results) {
            mResults = results;
            event("results");
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onSegmentResults(Bundle results) {
        }

        public void onEndOfSegmentedSession() {
        }

        public void onLanguageDetection(Bundle results) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }

    /**
     * RecognitionService checks the caller's RECORD_AUDIO through the platform's permission
     * service, which Robolectric lacks; this answers from the permissions granted in the test.
     */
    @Implements(PermissionChecker.class)
    public static class ShadowPermissionChecker {
        @Implementation
        protected static int checkPermissionForPreflight(Context context, String permission,
                AttributionSource source) {
            // Answers through Context.checkPermission with this process's pid and the uid from the
            // attribution source; anything other than granted maps to a hard denial.
            return context.checkPermission(permission, android.os.Process.myPid(), source.getUid())
                    == PackageManager.PERMISSION_GRANTED
                    ? PermissionChecker.PERMISSION_GRANTED : PermissionChecker.PERMISSION_HARD_DENIED;
        }

        @Implementation
        protected static int checkPermissionAndStartDataDelivery(Context context,
                String permission, AttributionSource source, String message) {
            // Data delivery is checked the same way as preflight, and finishDataDelivery below
            // does nothing.
            return checkPermissionForPreflight(context, permission, source);
        }

        @Implementation
        protected static void finishDataDelivery(Context context, String op,
                AttributionSource source) {
        }
    }

    @Test
    @Config(shadows = ShadowPermissionChecker.class)
    public void recognitionServiceClientGetsTheSpokenText() throws Exception {
        TestAudio.microphone(TestAudio.speech("navigate to boston"), true);
        // onBind with the service interface action gives the binder, and asInterface wraps it, so
        // calls take the same AIDL path a client's would; Recorder is passed as the binder
        // listener.
        GoogleRecognitionService service = Robolectric.setupService(GoogleRecognitionService.class);
        IRecognitionService binder = IRecognitionService.Stub.asInterface(
                service.onBind(new Intent(RecognitionService.SERVICE_INTERFACE)));
        // The app's own attribution source carries the uid that ShadowPermissionChecker checks
        // against the grant from setUp.
        binder.startListening(recognizerIntent(), new Recorder(), mApp.getAttributionSource());
        waitForEnd();

        // The run must end with results; the message shows the error code otherwise.
        assertEquals("error " + mError, "results", mEvents.get(mEvents.size() - 1));
        // "ready" must come before any other callback.
        assertEquals(mEvents.toString(), 0, mEvents.indexOf("ready"));
        assertTrue(mEvents.toString(), mEvents.indexOf("beginning") > 0);
        assertTrue(mEvents.toString(), mEvents.indexOf("rms") > 0);
        assertTrue(mEvents.toString(), mEvents.indexOf("end") > mEvents.indexOf("beginning"));
        assertEquals("navigate to boston",
                mResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
    }

    @Test
    public void silenceGivesSpeechTimeout() throws Exception {
        // Zero bytes only, so speech never begins: no "beginning" or "end" may appear.
        TestAudio.microphone(new byte[2 * 16000], false);
        VoiceSearchApplication.getContainer(mApp).createRecognitionController()
                .onStartListening(recognizerIntent(), new Recorder());
        waitForEnd();
        assertEquals("[ready, rms, error]", mEvents.toString());
        assertEquals(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, mError);
    }

    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        // Binds a free port and closes it, so the proxy is pointed at a port where nothing
        // listens.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        TestAudio.proxy(closedPort);
        VoiceSearchApplication.getContainer(mApp).createRecognitionController()
                .onStartListening(recognizerIntent(), new Recorder());
        waitForEnd();
        assertEquals(SpeechRecognizer.ERROR_NETWORK, mError);
    }

    @Test
    public void stopListeningEndsTheAudioAndTheServerAnswers() throws Exception {
        toneMicrophone();
        RecognitionController controller =
                VoiceSearchApplication.getContainer(mApp).createRecognitionController();
        Recorder recorder = new Recorder();
        controller.onStartListening(recognizerIntent(), recorder);
        // The tone starts after 0.3 s of silence, so "beginning" arrives once it is heard;
        // stopping before then would test something else.
        waitFor(10000, "beginning");
        controller.onStopListening(recorder);
        waitForEnd();
        assertTrue(mEvents.toString(), mEvents.indexOf("end") > mEvents.indexOf("beginning"));
        // The tone holds no words, so either results or a no-match error is accepted; only the
        // order of beginning and end is fixed.
        assertTrue("error " + mError,
                mEvents.contains("results") || mError == SpeechRecognizer.ERROR_NO_MATCH);
    }

    @Test
    public void cancelGivesNoMoreCallbacksAndTheControllerStaysUsable() throws Exception {
        toneMicrophone();
        RecognitionController controller =
                VoiceSearchApplication.getContainer(mApp).createRecognitionController();
        controller.onStartListening(recognizerIntent(), new Recorder());
        waitFor(10000, "beginning");
        // After the cancel, two seconds of running the looper must add no callback at all.
        controller.onCancel(null);
        List<String> before = new ArrayList<String>(mEvents);
        // No events are named, so this always runs the full two seconds.
        waitFor(2000);
        assertEquals(before, mEvents);

        mEvents.clear();
        // The same controller is started again with a fresh Recorder; "ready" as the first event
        // shows it can still record, and onDestroy then releases it.
        controller.onStartListening(recognizerIntent(), new Recorder());
        waitFor(10000, "ready", "error");
        assertEquals("error " + mError, "ready", mEvents.get(0));
        controller.onDestroy();
    }
}
