/*
 * Runs usage logging end to end under Robolectric. Events come from the app's VoiceSearchLogger or
 * from LOG_EVENT broadcasts, and runService delivers them to LoggingService. That service sends
 * them to the SpeechServer started by TestAudio, which writes each received event as one line of
 * mLog. The needed order is: raise events, call runService, then, where timers matter, advance the
 * main looper and call finishSends before reading lines. Tests also check whether the service
 * stopped itself, which happens only once its events are sent. setUp starts a fresh server and log
 * per test, and tearDown stops it.
 */
package com.google.android.voicesearch.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.voicesearch.TestAudio;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.masf.LiteRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SpeechServer;

/**
 * Usage events from the app (VoiceSearchLogger) and from other apps (the LOG_EVENT broadcast) go
 * through LoggingService, run as a device runs it, to the MASF stand-in in stubs/, which writes
 * them decoded to its file.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLoggingTest {
    /**
     * Prefix of the start-button line; the tests append the text field that differs with the
     * intent that started logging.
     */
    private static final String START = "IdleScreenSearchInfo action=VOICE_SEARCH_START_BUTTON";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private File mLog;
    private SpeechServer mServer;
    private Application mApp;
    private VoiceSearchLogger mLogger;
    private ServiceController<LoggingService> mService;
    /**
     * Raised for every startCommand, so each start has its own id as on a device.
     */
    private int mStartId;

    @Before
    public void setUp() throws Exception {
        mLog = mTemp.newFile("masf.log");
        mServer = TestAudio.startServer(mLog);
        mApp = RuntimeEnvironment.getApplication();
        mLogger = VoiceSearchApplication.getContainer(mApp).getVoiceSearchLogger();
    }

    @After
    public void tearDown() {
        TestAudio.stopServer(mServer);
    }

    private List<String> lines() throws Exception {
        return Files.readAllLines(mLog.toPath());
    }

    /** Delivers pending broadcasts, runs the started LoggingService and waits for its sends. */
    private void runService() throws Exception {
        // Idling the main looper first delivers pending broadcasts, so their startService calls
        // are queued before the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Takes every queued service start and skips those for other services.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (!LoggingService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            // The service is created once and reused, so its state carries over between commands
            // as on a device.
            if (mService == null) {
                mService = Robolectric.buildService(LoggingService.class, started).create();
            }
            mService.withIntent(started).startCommand(0, ++mStartId);
        }
        finishSends();
    }

    /** Waits until every send begun so far is done and its completion has run. */
    private void finishSends() throws Exception {
        // Sends run one at a time on the serial executor, so this marker runs after them.
        CountDownLatch done = new CountDownLatch(1);
        // The latch task runs only after sends queued before it on the same serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 20-second bound turns a stuck send into a test failure instead of a hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Completions posted back to the main thread run here, including the service stopping
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean serviceStopped() {
        // Valid only after runService has built the service.
        return shadowOf(mService.get()).isStoppedBySelf();
    }

    private void broadcast(String appName, int event, Object... extras) {
        Intent intent = new Intent("com.android.common.speech.LOG_EVENT")
                .putExtra("app_name", appName).putExtra("extra_event", event);
        for (int i = 0; i < extras.length; i += 2) {
            // Long and Boolean values use their typed putExtra overloads; any other value is cast
            // to String, so other types fail with ClassCastException.
            if (extras[i + 1] instanceof Long) {
                intent.putExtra((String) extras[i], (Long) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        mApp.sendBroadcast(intent);
    }

    @Test
    public void appEventsReachServerDecodedAfterFlush() throws Exception {
        mLogger.start(new Intent(Intent.ACTION_MAIN));
        mLogger.setRecognitionState(VoiceSearchLogger.LISTENING);
        mLogger.cancel();
        runService();
        // Before a flush nothing is sent and the service keeps running.
        assertEquals(Collections.emptyList(), lines());
        assertFalse(serviceStopped());

        mLogger.flush();
        runService();
        // The flush sends both events in the order they were logged.
        assertEquals(Arrays.asList(START + " text=\"m\"",
                "IdleScreenSearchInfo action=VOICE_SEARCH_CANCEL_DURING_LISTENING"), lines());
        assertTrue(serviceStopped());
    }

    @Test
    public void voiceSearchEventsFlushTenSecondsAfterTheLast() throws Exception {
        broadcast("googlemobile", 4);
        runService();
        // The second event comes 9 s after the first; 9 s later nothing is sent yet, because the
        // wait is measured from the last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        broadcast("googlemobile", 1);
        runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        finishSends();
        assertEquals(Collections.emptyList(), lines());

        // One more second reaches 10 s after the second event, so both are sent in arrival order
        // and the service stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finishSends();
        assertEquals(Arrays.asList(
                "IdleScreenSearchInfo action=VOICE_SEARCH_SELECT_WEBVIEW_RESULT",
                "IdleScreenSearchInfo action=VOICE_SEARCH_N_BEST_REVEAL"), lines());
        assertTrue(serviceStopped());
    }

    @Test
    public void failedSendKeepsEventsForNextFlush() throws Exception {
        // With the server down the send fails and the service keeps running instead of stopping.
        mServer.stop();
        mLogger.start(new Intent("android.speech.action.WEB_SEARCH"));
        mLogger.flush();
        runService();
        assertFalse(serviceStopped());

        // The failed start event is kept and the retry is queued behind it, so the next flush
        // sends both once the server is back.
        mLogger.retry();
        mServer = TestAudio.startServer(mLog);
        assertEquals(Collections.emptyList(), lines());
        mLogger.flush();
        runService();
        assertEquals(Arrays.asList(START + " text=\"s\"",
                "IdleScreenSearchInfo action=VOICE_SEARCH_RETRY"), lines());
        assertTrue(serviceStopped());
    }

    @Test
    public void voiceInputAcceptIsLoggedOnceAfterItsStart() throws Exception {
        String accepted = "com.google.android.gm";
        // Accept events are sent before the start, with an earlier timestamp, and repeated; the
        // test expects only one accept line after the start line.
        broadcast("voiceime", 21, "timestamp", 1500L, "", accepted);
        broadcast("voiceime", 14, "timestamp", 1000L, "locale", "en_US");
        broadcast("voiceime", 21, "timestamp", 900L, "", accepted);
        broadcast("voiceime", 21, "timestamp", 1500L, "", accepted);
        broadcast("voiceime", 21, "timestamp", 1600L, "", accepted);
        // The flush broadcast makes the service send at once, with no timer to advance.
        broadcast("voiceime", LoggingService.FLUSH_EVENTS, "flush", true);
        runService();

        List<String> lines = lines();
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(
                "VoiceImeEventInfo action=START_INPUT_BUTTON timestamp=\\d+ input_language=\"en_US\""));
        assertTrue(lines.get(1), lines.get(1).matches(
                "VoiceImeEventInfo action=IME_TEXT_ACCEPTED timestamp=\\d+ app_identity_type=GMAIL_APP"));
        assertTrue(serviceStopped());
    }

    @Test
    public void waitForAResponseEndsWhenTheWaitingThreadIsInterrupted() throws Exception {
        LiteRequest request = LiteRequest.createPlainRequest("g:c");
        // waitForResponse is called on a request that was never sent, so it waits until
        // interrupted.
        Thread waiting = new Thread(() -> request.waitForResponse());
        // As a daemon, a thread left blocked cannot keep the JVM alive after the test.
        waiting.setDaemon(true);
        waiting.start();
        waiting.interrupt();
        // The 5-second join bounds the wait, so the test fails rather than hangs if the interrupt
        // does not end it.
        waiting.join(5000);
        assertFalse(waiting.isAlive());
    }
}
