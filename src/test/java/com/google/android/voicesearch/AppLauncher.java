/*
 * Drives a whole app session inside one Robolectric test. It sets up the microphone, the device's
 * other apps and its contacts, launches an activity, then advances the main looper in 50 ms steps
 * in step with wall time. On each step it reads the top activity's screen text and presses the
 * next queued view. It also pushes newly started in-app activities onto a stack, pops finished
 * ones and runs started services. The activity stack, the service map and the start-id counter are
 * the state that run shares with its helpers.
 */
package com.google.android.voicesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.voicesearch.actions.VoiceActionsFactoryTest.FakeContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.SpeechServer;

/**
 * Starts the app as a device would, in the Robolectric host: the stand-in servers of stubs/ answer
 * its network calls through the JVM's HTTP and HTTPS proxies, a 16 kHz mono 16-bit WAV file is the
 * microphone (in real time, then silence), and the launcher activity, or the activity for an
 * intent action, is started. It prints what the screen shows whenever that changes, every intent
 * the app starts and the result it sets, until the app settles.
 *
 * mvn -q test -Dtest=AppLauncher -Dwav=speech.wav [-Daction=ACTION] [-Dclick=view_id,...]
 *     [-Dcontacts=name=address,...]
 *
 * -Dclick names views (by id) to press, each as soon as it is shown; -Dcontacts gives the device's
 * contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Samples per second of the WAV input and of the microphone pacing; readWav rejects any other
     * rate.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * How long the loop waits with no change of screen, click, intent or activity before it treats
     * the app as settled.
     */
    private static final long SETTLE_MILLIS = 8000;
    /**
     * Hard cap on the loop's time, whether or not the app settles.
     */
    private static final long MAX_MILLIS = 60000;
    /** The device's other apps: component, intent action and data scheme they handle. */
    private static final String[][] DEVICE_APPS = {
        {"com.android.browser/.BrowserActivity", Intent.ACTION_VIEW, "http"},
        {"com.android.browser/.BrowserActivity", "android.speech.action.VOICE_SEARCH_RESULTS", null},
        {"com.google.android.apps.maps/com.google.android.maps.MapsActivity", Intent.ACTION_VIEW,
            "http"},
        {"com.google.android.apps.maps/com.google.android.maps.driveabout.app.NavigationActivity",
            Intent.ACTION_VIEW, "http"},
        {"com.android.phone/.OutgoingCallBroadcaster", Intent.ACTION_CALL, "tel"},
        {"com.android.contacts/.ViewContactActivity", Intent.ACTION_VIEW, "content"},
        {"com.google.android.apps.googlevoice/.AutoSendActivity",
            "com.google.android.apps.googlevoice.action.AUTO_SEND", "smsto"},
        {"com.android.email/.ComposeActivity", Intent.ACTION_SENDTO, "mailto"},
        {"com.android.deskclock/.AlarmClock", "android.intent.action.SET_ALARM", null},
        {"com.android.music/.MusicBrowserActivity", "android.media.action.MEDIA_PLAY_FROM_SEARCH",
            null},
    };

    /**
     * Services created so far, keyed by class name, so that a second start of the same service
     * reuses its controller instead of creating it again.
     */
    private final Map<String, ServiceController<? extends Service>> mServices =
            new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Start ids handed to onStartCommand, counting up from 1 across all services.
     */
    private int mStartId;

    @Test
    public void run() throws Exception {
        // The speech server writes its usage log to this file, and the file's contents are printed
        // once the app is done.
        File masfLog = File.createTempFile("masf", ".log");
        SpeechServer server = TestAudio.startServer(masfLog);
        // The wav property is required: without it, new File(null) throws NullPointerException
        // before anything launches.
        microphone(readWav(new File(System.getProperty("wav"))));
        installDeviceApps();
        installContacts(System.getProperty("contacts", ""));

        String action = System.getProperty("action");
        // An absent or empty action starts the app's launcher activity.
        Intent intent = action == null || action.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication()
                                .getPackageName())
                : new Intent(action);
        List<String> clicks = new ArrayList<String>();
        String click = System.getProperty("click", "");
        // An empty property splits into one empty string, which is skipped, so no clicks are
        // queued.
        for (String id : click.split(",")) {
            if (!id.isEmpty()) {
                clicks.add(id);
            }
        }
        List<ActivityController<? extends Activity>> stack =
                new ArrayList<ActivityController<? extends Activity>>();
        stack.add(launch(intent));
        String lastScreen = null;
        long lastChange = 0;
        // Each pass advances 50 ms. With the last change at 12000, the loop ends once now reaches
        // 20000, and it never runs past 60000.
        for (long now = 0; now < MAX_MILLIS && now - lastChange < SETTLE_MILLIS; now += 50) {
            // The real sleep gives background threads, such as recording and network, the same 50
            // ms that the looper's clock moves, so audio timing and posted callbacks stay roughly
            // in step.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only the top activity and the dialogs showing over it are read.
            List<View> roots = roots(stack.get(stack.size() - 1).get());
            String screen = screen(roots);
            if (!screen.equals(lastScreen)) {
                System.out.println("screen: " + screen);
                lastScreen = screen;
                lastChange = now;
            }
            // Only the head of the queue is tried. A view not shown yet stays queued and is tried
            // again on the next pass, so clicks happen in the given order.
            if (!clicks.isEmpty() && press(roots, clicks.get(0))) {
                System.out.println("pressed " + clicks.remove(0));
                lastChange = now;
            }
            Intent started;
            // Every started intent is printed, but only those that resolve to this app's package
            // are launched; the others stay printed intents only.
            while ((started = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null) {
                System.out.println("started intent: " + describe(started));
                lastChange = now;
                // The device runs the app's own activities on top of the current one.
                ComponentName component = started.resolveActivity(
                        RuntimeEnvironment.getApplication().getPackageManager());
                if (component != null && component.getPackageName().equals(
                        RuntimeEnvironment.getApplication().getPackageName())) {
                    ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                    // A top activity that has already called finish is skipped here; the removal
                    // loop below tears it down.
                    if (!top.get().isFinishing()) {
                        top.pause().stop();
                    }
                    stack.add(launch(started));
                }
            }
            // Walking from the top down lets entries be removed without skipping any.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    System.out.println("finished " + activity.getClass().getSimpleName()
                            + ", result: " + shadowOf(activity).getResultCode() + " "
                            + describe(shadowOf(activity).getResultIntent()));
                    stack.remove(i).pause().stop().destroy();
                    lastChange = now;
                    // Only when the removed activity was the top is the one below brought back.
                    // With two on the stack and index 1 finished, the size drops to 1, which
                    // equals i, so index 0 restarts.
                    if (i == stack.size() && i > 0) {
                        stack.get(i - 1).restart().resume();
                    }
                }
            }
            runServices();
            // Every activity has finished, so nothing is left to watch.
            if (stack.isEmpty()) {
                break;
            }
        }
        // Activities still open when the loop ends are torn down in list order, bottom first.
        for (ActivityController<? extends Activity> controller : stack) {
            controller.pause().stop().destroy();
        }
        // Lets the services finish what the app left them, such as sending the usage log.
        for (int i = 0; i < 60; i++) {
            // 60 passes of 50 ms give the services about 3 seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
        }
        System.out.println("usage log: " + new String(Files.readAllBytes(masfLog.toPath())));
        server.stop();
    }

    /**
     * Resolves the intent through the package manager and builds the activity by class name; setup
     * takes it through create, start and resume. An intent that no installed activity handles ends
     * in NullPointerException.
     */
    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        System.out.println("starting " + info.name + " for " + intent.getAction());
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                intent).setup();
    }

    /** Runs the services the app started, as the device would, until they stop themselves. */
    private void runServices() {
        Intent started;
        // Drains every service start the app made since the last pass and delivers each one as its
        // own startCommand.
        while ((started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (!mServices.containsKey(name)) {
                try {
                    mServices.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), started).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The intent of this start replaces the controller's intent before onStartCommand, so
            // the extras of each start reach the service.
            mServices.get(name).withIntent(started).startCommand(0, ++mStartId);
        }
        for (Iterator<ServiceController<? extends Service>> i = mServices.values().iterator();
                i.hasNext(); ) {
            ServiceController<? extends Service> service = i.next();
            // A service that called stopSelf is destroyed and forgotten, so a later start creates
            // it anew.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                i.remove();
            }
        }
    }

    /** Installs the device's other apps that the app's actions hand on to. */
    public static void installDeviceApps() {
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String[] app : DEVICE_APPS) {
            ComponentName component = ComponentName.unflattenFromString(app[0]);
            packageManager.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(app[1]);
            // Implicit activity resolution requires CATEGORY_DEFAULT, so without it these filters
            // would never match a startActivity call.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // A null scheme leaves the filter matching intents that have no data, as for the alarm
            // and music actions.
            if (app[2] != null) {
                filter.addDataScheme(app[2]);
            }
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Gives the device its contacts, "name=address" separated by commas: a phone number (mobile)
     * or an email address.
     */
    private static void installContacts(String contacts) {
        // The provider is registered under the contacts authority, so the app's contact queries
        // reach FakeContactsProvider.ROWS.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(info);
        int id = 0;
        for (String contact : contacts.split(",")) {
            String[] parts = contact.split("=");
            // Entries without exactly one '=' are skipped; an empty property gives one empty entry
            // and so no contacts.
            if (parts.length == 2) {
                // Each row holds an id, the name, a kind, the address and a type code. An address
                // containing '@' counts as email and anything else as phone, and ids count from 1
                // in the given order.
                FakeContactsProvider.ROWS.add(new String[] {Integer.toString(++id),
                        parts[0].trim(), parts[1].contains("@") ? "email" : "phone",
                        parts[1].trim(), parts[1].contains("@") ? "1" : "2"});
            }
        }
    }

    /** Feeds pcm (16 kHz mono 16-bit little-endian) to AudioRecord in real time, then silence. */
    public static void microphone(final byte[] pcm) {
        // The source keeps its own position across reads, so a later recording continues from
        // where the last read stopped instead of from the start.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long mStart;
            private int mPosition;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The clock starts at the first read rather than at setup, so pacing ignores any
                // time before recording began.
                if (mStart == 0) {
                    mStart = System.currentTimeMillis();
                }
                for (int i = 0; i < size; i++, mPosition++) {
                    // Past the end of the file every byte is zero, so reads never run out.
                    data[offset + i] = mPosition < pcm.length ? pcm[mPosition] : 0;
                }
                // Bytes fall due at 32000 per second: after 3200 bytes, the read returns no
                // earlier than 100 ms after the first read began.
                long due = mStart + mPosition * 1000L / (2 * SAMPLE_RATE);
                try {
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The full size is always reported, even for a non-blocking read.
                return size;
            }
        });
    }

    /** Returns the PCM samples of a 16 kHz mono 16-bit WAV file. */
    public static byte[] readWav(File wav) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wav.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header (RIFF tag, file size, WAVE tag) to reach the first chunk.
        in.position(12);
        while (in.remaining() >= 8) {
            // Each chunk starts with a 4-byte ASCII id and a little-endian 4-byte body size.
            String chunk = new String(new byte[] {in.get(), in.get(), in.get(), in.get()}, "US-ASCII");
            int size = in.getInt();
            if (chunk.equals("fmt ")) {
                // Absolute reads into the fmt body: the channel count at offset 2 must be 1, the
                // sample rate at 4 must be 16000 and the bits per sample at 14 must be 16.
                if (in.getShort(in.position() + 2) != 1
                        || in.getInt(in.position() + 4) != SAMPLE_RATE
                        || in.getShort(in.position() + 14) != 16) {
                    throw new IOException(wav + " is not 16 kHz mono 16-bit PCM");
                }
            } else if (chunk.equals("data")) {
                // A data chunk that claims more bytes than the file holds is cut to what remains.
                byte[] pcm = new byte[Math.min(size, in.remaining())];
                in.get(pcm);
                return pcm;
            }
            // The absolute reads left the position at the start of the body, so this skips the
            // whole body of fmt or of any other chunk.
            in.position(in.position() + size);
        }
        throw new IOException(wav + " has no data");
    }

    /**
     * The activity's window comes first and showing dialogs follow, so dialog text comes after the
     * activity's text on the screen line.
     */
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

    /**
     * Gives a line such as "[Speak now] [Cancel]", which the loop compares with the previous line
     * to spot changes.
     */
    private static String screen(List<View> roots) {
        StringBuilder text = new StringBuilder();
        for (View root : roots) {
            collect(root, text);
        }
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view adds nothing, and neither does anything below it.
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

    /**
     * Looks the id name up among the app's resources and returns false, leaving the click queued,
     * when no root is showing that view.
     */
    private static boolean press(List<View> roots, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                // The result is performClick's, so a view with no click listener counts as not
                // pressed and is tried again on the next pass.
                return view.performClick();
            }
        }
        return false;
    }

    /**
     * Prints null as "none", for example when an activity finished without a result intent.
     */
    private static String describe(Intent intent) {
        if (intent == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(intent.toString());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Float arrays are spelled out, because their own toString shows only the array's
                // identity.
                text.append(' ').append(key).append('=').append(value instanceof float[]
                        ? Arrays.toString((float[]) value) : value);
            }
        }
        return text.toString();
    }
}
