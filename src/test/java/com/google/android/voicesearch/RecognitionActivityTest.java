package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
    private SpeechServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SpeechServer.start(0, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(mServer.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Help has been seen, so the launcher goes straight to listening.
        VoiceSearchPreferences.setShouldShowFirstRunMessage(app, false);
        // A quiet room, heard in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 0);
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void launcherShowsListeningAndCancelFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RecognitionActivity.class.getName(), launch.getComponent().getClassName());
        RecognitionActivity activity =
                Robolectric.buildActivity(RecognitionActivity.class, launch).setup().get();

        TextView text = (TextView) activity.findViewById(R.id.text);
        String listening = activity.getString(R.string.listening);
        long deadline = System.currentTimeMillis() + 10000;
        while (!listening.equals(text.getText().toString())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(listening, text.getText().toString());

        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
