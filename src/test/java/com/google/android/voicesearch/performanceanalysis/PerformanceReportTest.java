/*
 * Runs the performance logger end to end under Robolectric and checks the text report it writes to
 * the app's external files folder, one file per weekday name. Each test that logs calls reset(),
 * adds events, calls stopRecording() and then persistData(), and idles the main looper before
 * reading, so work queued there has run. The summary block is cut out with summary() and parsed
 * line by line with SUMMARY_LINE. One test then copies the report into
 * LogFilesViewer.FILES_DIRECTORY and drives LogFilesViewer and LogTextViewer through listing,
 * opening, refreshing and mailing. makeFilesDirectory records the folders it had to create, and
 * tearDown deletes them.
 */
package com.google.android.voicesearch.performanceanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.VoiceSearchApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FILES_DIRECTORY is the device path of the app's external files folder; Robolectric's
 * getExternalFilesDir lies elsewhere, so the persisted report is copied there.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceReportTest {

    /**
     * Matches one summary line, "   +<gap>ms/<offset>ms (<duration>ms) <description>": group 1 is
     * the gap, 2 the offset from the start of recording, 3 the duration (it can be -1), and 4 the
     * description. (?m) lets ^ and $ match at every line, so repeated find() calls walk the lines
     * in order.
     */
    private static final Pattern SUMMARY_LINE =
            Pattern.compile("(?m)^   \\+(\\d+)ms/(\\d+)ms \\((-?\\d+)ms\\) (.*)$");

    /**
     * The cast only works while Robolectric builds the manifest's application class.
     */
    private final VoiceSearchApplication mApp =
            (VoiceSearchApplication) RuntimeEnvironment.getApplication();
    private final PerformanceLogger mLogger = mApp.getPerformanceLogger();
    /** The outermost folder of FILES_DIRECTORY this test created, removed afterwards. */
    private File mCreatedDir;

    @After
    public void tearDown() {
        if (mCreatedDir != null) {
            // Deletes recursively. The no-logs test expects an empty list, so a report copied by
            // another test must not stay behind.
            delete(mCreatedDir);
        }
    }

    @Test
    public void reportOfARecognitionIsListedShownRefreshedAndMailed() throws Exception {
        // Drops events logged before this test, so the summary holds only the six added below.
        mLogger.reset();
        idle();
        // As the screen and the speech pipeline add them during one recognition.
        String[] events = {
            PerformanceLogger.SPEAK_NOW_SHOWN, PerformanceLogger.HTTP_SESSION_CREATED,
            PerformanceLogger.RECOGNIZE_REQUEST_STARTED,
            PerformanceLogger.RECOGNIZE_REQUEST_FINISHED, PerformanceLogger.USER_STOPPED_SPEAKING,
            PerformanceLogger.RESULTS_SHOWN
        };
        for (String event : events) {
            // true puts the event in the summary; events added with false appear only in the full
            // text (see the gap test).
            mLogger.addInstantEvent(event, true);
        }
        mLogger.stopRecording();
        mLogger.persistData();
        idle();

        File report = todaysReport();
        String text = read(report);
        assertEquals(Arrays.asList(events), descriptions(summary(text)));
        // The report contains this warning when persistData runs before stopRecording().
        assertFalse(text, text.contains("stopRecording() was not invoked"));

        // The viewer lists only FILES_DIRECTORY, so the report is copied there under the same
        // name; `listed` is the path the viewer should pass on.
        File dir = makeFilesDirectory();
        File listed = new File(dir, report.getName());
        Files.copy(report.toPath(), listed.toPath());
        LogFilesViewer filesViewer = Robolectric.buildActivity(LogFilesViewer.class).setup().get();
        ListView list = filesViewer.getListView();
        // Exactly one entry, which relies on tearDown having emptied the folder after earlier
        // tests.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(report.getName(),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // The click goes through the list's item listener; the shadow records the started intent
        // instead of launching the activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(filesViewer).getNextStartedActivity();
        assertEquals(LogTextViewer.class.getName(), open.getComponent().getClassName());
        // The extra carries the full path of the copy, not only its name.
        assertEquals(listed.getPath(), open.getStringExtra(LogFilesViewer.EXTRA_FILENAME_KEY));

        LogTextViewer textViewer = Robolectric.buildActivity(LogTextViewer.class, open).setup().get();
        TextView shown = (TextView) textViewer.findViewById(R.id.log_view_text);
        assertEquals(text, shown.getText().toString());

        // Appends to the copy after it is shown, so the refresh button must read the file again
        // rather than keep the text loaded at start.
        Files.write(listed.toPath(), "later run\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        textViewer.findViewById(R.id.log_view_refresh_btn).performClick();
        assertEquals(text + "later run\n", shown.getText().toString());

        textViewer.findViewById(R.id.log_view_send_mail_btn).performClick();
        Intent mail = shadowOf(textViewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        // The mail body is the text as it is now shown, including the appended line. Only the
        // presence of a recipient is checked, not its address.
        assertEquals(text + "later run\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length > 0);
    }

    @Test
    public void withoutReportFilesTheViewerSaysNoLogsWereFound() throws Exception {
        // Only ".txt" files are reports.
        Files.write(new File(makeFilesDirectory(), "notes.log").toPath(), new byte[] {'x'});
        // The folder holds one file, and it is not a report, so the list stays empty and the toast
        // appears.
        LogFilesViewer viewer = Robolectric.buildActivity(LogFilesViewer.class).setup().get();
        assertEquals(0, viewer.getListView().getAdapter().getCount());
        assertEquals(mApp.getString(R.string.no_logs_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void summaryGivesGapFromThePreviousEventsEndAndOffsetFromTheStart() throws Exception {
        mLogger.reset();
        idle();
        // The first event starts at least 20 ms after reset(), which is why its offset must be at
        // least 20.
        Thread.sleep(20);
        TimeEvent first = timedEvent("first", true);
        Thread.sleep(20);
        // Two events left out of the summary sit between first and second. The later one,
        // `hidden`, ends last before second starts.
        timedEvent("left out of the summary", false);
        TimeEvent hidden = timedEvent("also left out", false);
        Thread.sleep(20);
        TimeEvent second = timedEvent("second", true);
        mLogger.stopRecording();
        mLogger.persistData();
        idle();

        String text = read(todaysReport());
        String summary = summary(text);
        assertEquals(Arrays.asList("first", "second"), descriptions(summary));
        assertTrue(text, text.contains("left out of the summary"));
        Matcher m = SUMMARY_LINE.matcher(summary);
        assertTrue(m.find());
        long firstGap = Long.parseLong(m.group(1));
        long firstOffset = Long.parseLong(m.group(2));
        // With no event before it, the first gap is measured from the start of recording, so gap
        // and offset match, e.g. "+21ms/21ms (5ms) first".
        assertEquals(firstOffset, firstGap);
        assertTrue(firstOffset >= 20);
        assertEquals(first.getDurationMillis(), Long.parseLong(m.group(3)));
        assertTrue(m.find());
        // The gap runs from the end of the event just before, even one left out of the summary.
        assertEquals(second.getStartTime().getTime() - hidden.getEndTime().getTime(),
                Long.parseLong(m.group(1)));
        // Offsets differ by the difference of start times: if first starts at 21 ms and second at
        // 77 ms, second's line reads ".../77ms".
        assertEquals(second.getStartTime().getTime() - first.getStartTime().getTime(),
                Long.parseLong(m.group(2)) - firstOffset);
        assertEquals(second.getDurationMillis(), Long.parseLong(m.group(3)));
    }

    @Test
    public void eventStillOpenAtPersistIsReportedWithoutDuration() throws Exception {
        mLogger.reset();
        idle();
        // Started but never ended, and stopRecording() is not called before persisting.
        mLogger.addEvent("still open", true);
        mLogger.addInstantEvent("after it", true);
        mLogger.persistData();
        idle();

        String summary = summary(read(todaysReport()));
        assertEquals(Arrays.asList("still open", "after it"), descriptions(summary));
        // The open event keeps its place in the order, and its duration column reads -1.
        assertTrue(summary, summary.contains("(-1ms) still open"));
    }

    @Test
    public void sameWeekdayFileIsKeptWithinADayAndReplacedWhenOlder() throws Exception {
        // The report file for today's weekday is given earlier content, marked as written an hour
        // ago.
        File file = todaysReportFile();
        Files.write(file.toPath(), "earlier today\n".getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - 60 * 60 * 1000);
        persistOneEvent("newest");
        String text = read(file);
        // The file is younger than a day, so the new report goes in front and the old text is kept
        // after it.
        assertTrue(text, text.endsWith("earlier today\n"));
        assertTrue(text, text.indexOf("newest") < text.indexOf("earlier today"));

        // Two days old means the file is from an earlier week with the same weekday name, so
        // persisting replaces everything in it.
        file.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        persistOneEvent("next week");
        text = read(file);
        assertTrue(text, text.contains("next week"));
        assertFalse(text, text.contains("earlier today"));
        assertFalse(text, text.contains("newest"));
    }

    /**
     * The caller's sleeps around this call set the gaps. The 5 ms sleep here gives the event a
     * duration of at least 5 ms.
     */
    private TimeEvent timedEvent(String description, boolean inSnippet)
            throws InterruptedException {
        TimeEvent event = mLogger.addEvent(description, inSnippet);
        Thread.sleep(5);
        event.setEndTimeToCurrentTime();
        return event;
    }

    /**
     * One full cycle: reset, one summary event, stop, persist, and idle so the file is written
     * before it is read.
     */
    private void persistOneEvent(String description) {
        mLogger.reset();
        idle();
        mLogger.addInstantEvent(description, true);
        mLogger.stopRecording();
        mLogger.persistData();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File todaysReportFile() {
        // "EEE" formats the weekday in the default locale, e.g. LOG_FILE_PREFIX + "Tue" + ".txt";
        // the test expects the logger to use the same name.
        return new File(mApp.getExternalFilesDir(null), PerformanceLogger.LOG_FILE_PREFIX
                + new SimpleDateFormat("EEE").format(new Date()) + ".txt");
    }

    private File todaysReport() {
        File file = todaysReportFile();
        // Fails with the path when persistData left no file.
        assertTrue(file + " was not written", file.isFile());
        return file;
    }

    private static String summary(String text) {
        // The block runs from the start marker to the first end marker, which is not included;
        // both markers must be present and in order.
        int start = text.indexOf("[*******Summary:");
        int end = text.indexOf("***********]");
        assertTrue(text, start >= 0 && end > start);
        return text.substring(start, end);
    }

    private static List<String> descriptions(String summary) {
        List<String> result = new ArrayList<String>();
        Matcher m = SUMMARY_LINE.matcher(summary);
        while (m.find()) {
            // Only the description is kept, in the order the lines appear.
            result.add(m.group(4));
        }
        return result;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File makeFilesDirectory() {
        File dir = new File(LogFilesViewer.FILES_DIRECTORY);
        File outermost = null;
        // Walks up from FILES_DIRECTORY to the outermost missing ancestor: if /a exists but /a/b/c
        // does not, outermost is /a/b. If the folder already exists, it stays null and tearDown
        // deletes nothing.
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
            outermost = f;
        }
        assertTrue(dir.isDirectory() || dir.mkdirs());
        mCreatedDir = outermost;
        return dir;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file. Children go first because File.delete fails on a
        // folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
