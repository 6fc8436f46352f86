package com.google.android.voicesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.SpeechServer;

/**
 * Starts the app as a device would, in the Robolectric host: the stand-in servers of stubs/ answer
 * its network calls through the JVM's HTTP proxy setting, a 16 kHz mono 16-bit WAV file is the
 * microphone (in real time, then silence), and the launcher activity, or the activity for an
 * intent action, is started. It prints what the screen shows whenever that changes, every intent
 * the app starts and the result it sets, until the app settles.
 *
 * mvn -q test -Dtest=AppLauncher -Dwav=speech.wav [-Daction=ACTION] [-Dclick=view_id,...]
 *
 * -Dclick names views (by id) to press, each as soon as it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final int SAMPLE_RATE = 16000;
    private static final long SETTLE_MILLIS = 4000;
    private static final long MAX_MILLIS = 60000;

    @Test
    public void run() throws Exception {
        File masfLog = File.createTempFile("masf", ".log");
        SpeechServer server = SpeechServer.start(0, masfLog);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        microphone(readWav(new File(System.getProperty("wav"))));

        String action = System.getProperty("action");
        Intent intent = action == null || action.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication()
                                .getPackageName())
                : new Intent(action);
        Class<? extends Activity> activityClass = Class.forName(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name)
                .asSubclass(Activity.class);
        List<String> clicks = new ArrayList<String>();
        String click = System.getProperty("click", "");
        for (String id : click.split(",")) {
            if (!id.isEmpty()) {
                clicks.add(id);
            }
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, intent).setup();
        Activity activity = controller.get();
        System.out.println("started " + activityClass.getName() + " for " + intent.getAction());
        String lastScreen = null;
        long lastChange = 0;
        for (long now = 0; now < MAX_MILLIS && now - lastChange < SETTLE_MILLIS; now += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<View> roots = roots(activity);
            String screen = screen(roots);
            if (!screen.equals(lastScreen)) {
                System.out.println("screen: " + screen);
                lastScreen = screen;
                lastChange = now;
            }
            if (!clicks.isEmpty() && press(roots, clicks.get(0))) {
                System.out.println("pressed " + clicks.remove(0));
                lastChange = now;
            }
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null) {
                System.out.println("started intent: " + describe(started));
                lastChange = now;
            }
            if (activity.isFinishing()) {
                break;
            }
        }
        System.out.println("result: " + shadowOf(activity).getResultCode() + " "
                + describe(shadowOf(activity).getResultIntent()));
        System.out.println("finishing: " + activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("usage log: " + new String(Files.readAllBytes(masfLog.toPath())));
        server.stop();
    }

    /** Feeds pcm (16 kHz mono 16-bit little-endian) to AudioRecord in real time, then silence. */
    public static void microphone(final byte[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long mStart;
            private int mPosition;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (mStart == 0) {
                    mStart = System.currentTimeMillis();
                }
                for (int i = 0; i < size; i++, mPosition++) {
                    data[offset + i] = mPosition < pcm.length ? pcm[mPosition] : 0;
                }
                long due = mStart + mPosition * 1000L / (2 * SAMPLE_RATE);
                try {
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                byte[] bytes = new byte[2 * size];
                readInByteArray(bytes, 0, bytes.length, blocking);
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        .get(data, offset, size);
                return size;
            }
        });
    }

    /** Returns the PCM samples of a 16 kHz mono 16-bit WAV file. */
    public static byte[] readWav(File wav) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wav.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        in.position(12);
        while (in.remaining() >= 8) {
            String chunk = new String(new byte[] {in.get(), in.get(), in.get(), in.get()}, "US-ASCII");
            int size = in.getInt();
            if (chunk.equals("fmt ")) {
                if (in.getShort(in.position() + 2) != 1
                        || in.getInt(in.position() + 4) != SAMPLE_RATE
                        || in.getShort(in.position() + 14) != 16) {
                    throw new IOException(wav + " is not 16 kHz mono 16-bit PCM");
                }
            } else if (chunk.equals("data")) {
                byte[] pcm = new byte[Math.min(size, in.remaining())];
                in.get(pcm);
                return pcm;
            }
            in.position(in.position() + size);
        }
        throw new IOException(wav + " has no data");
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static String screen(List<View> roots) {
        StringBuilder text = new StringBuilder();
        for (View root : roots) {
            collect(root, text);
        }
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static boolean press(List<View> roots, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view.performClick();
            }
        }
        return false;
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }
}
