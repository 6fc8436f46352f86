package com.google.android.voicesearch;

import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import standin.SpeechServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

/** Speech audio for the tests, the microphone that hears it, and the server it goes to. */
public class TestAudio {

    /**
     * Starts the stand-in servers (MASF events appended to masfLog, or kept nowhere when it is
     * null) and points the JVM's HTTP and HTTPS proxies at them.
     */
    public static SpeechServer startServer(File masfLog) throws Exception {
        // The port is read back from the server, not assumed, when setting the proxy.
        SpeechServer server = SpeechServer.start(0, masfLog);
        proxy(server.getPort());
        // HTTPS goes through the stand-in's tunnel, and its certificate is trusted.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The TLS tunnel listens on its own port, separate from the plain HTTP port above.
        System.setProperty("https.proxyPort", Integer.toString(server.getTls().getPort()));
        // This setting applies to every HttpsURLConnection created afterwards in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getTls().trustingSocketFactory());
        return server;
    }

    /** Sends the JVM's HTTP requests to that port on this machine. */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /** Stops the server and clears the proxy. */
    public static void stopServer(SpeechServer server) {
        // The server is stopped first, and then all four proxy properties are removed, so later
        // connections go direct.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** 16 kHz mono 16-bit PCM of festival saying the text, with 0.3 s of silence around it. */
    public static byte[] speech(String text) throws Exception {
        // Each call gets its own temporary directory, so calls cannot overwrite each other's
        // files. The directory is emptied and removed before returning.
        File dir = Files.createTempDirectory("speech").toFile();
        File txt = new File(dir, "speech.txt");
        File wav = new File(dir, "speech.wav");
        File raw = new File(dir, "speech.raw");
        Files.write(txt.toPath(), text.getBytes("UTF-8"));
        // text2wave reads the text from standard input and writes a WAV file.
        exec(new ProcessBuilder("text2wave", "-o", wav.getPath()).redirectInput(txt));
        // sox converts to raw 16000 Hz, one channel, 16-bit signed samples, with dithering off. It
        // pads 0.3 s of silence at each end, which is 0.3 × 16000 × 2 = 9600 bytes per side.
        exec(new ProcessBuilder("sox", "-D", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16",
                "-e", "signed-integer", "-t", "raw", raw.getPath(), "pad", "0.3", "0.3"));
        byte[] pcm = Files.readAllBytes(raw.toPath());
        // The files are deleted first because File.delete removes only an empty directory.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        return pcm;
    }

    private static void exec(ProcessBuilder command) throws Exception {
        // Merging stderr into stdout and draining it keeps the tool from blocking on a full pipe
        // before waitFor. Any nonzero exit code fails the test.
        Process process = command.redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    /**
     * Gives each AudioRecord its own source from room, as each hears the room for itself, so a
     * recording that is still ending reads none of the next one's audio.
     */
    public static void microphone(final Supplier<ShadowAudioRecord.AudioRecordSource> room) {
        // The map is weakly keyed, so sources go away with their AudioRecords. It is synchronized
        // because records may be read from several threads, and SynchronizedMap.computeIfAbsent
        // runs under the map's lock.
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections
                .synchronizedMap(new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>());
        // The first lookup for a record creates its source and later lookups reuse it, so each
        // record's read position carries on where it stopped.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record,
                r -> room.get()));
    }

    /** Feeds the PCM as the microphone; after it, silence, or the end of the audio. */
    public static void microphone(final byte[] pcm, final boolean thenSilence) {
        microphone(() -> new ShadowAudioRecord.AudioRecordSource() {
            // Each AudioRecord's source starts at byte 0 of the PCM.
            private int mPosition;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The end of the audio shows only on the read after the last one. For a 1000-byte
                // PCM and 640-byte reads, the second read returns 640 bytes with the last 280
                // zeroed, and the third returns -1.
                if (mPosition >= pcm.length && !thenSilence) {
                    return -1;
                }
                // mPosition keeps advancing past the end, so with thenSilence set, every later
                // read is all zeros.
                for (int i = 0; i < size; i++, mPosition++) {
                    data[offset + i] = mPosition < pcm.length ? pcm[mPosition] : 0;
                }
                return size;
            }
        });
    }
}
