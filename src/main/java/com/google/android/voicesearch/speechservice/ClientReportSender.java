/*
 * Keeps client report messages in memory, capped at ten with the oldest dropped first, until
 * sendReports is called. sendReports merges them with any reports persisted in private
 * SharedPreferences, empties both stores and hands one SendReportTask to the TaskExecutor. The
 * task posts a create-session request followed by the reports in the background. If that post
 * fails, onPostExecute writes the last ten back to preferences as Base64 strings under numbered
 * keys, so the next sendReports retries them.
 */
package com.google.android.voicesearch.speechservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.voicesearch.SharedPreferencesCompat;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.speech.service.SpeechService.RequestMessage;
import com.google.protos.wireless.voicesearch.VoiceSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientReportSender {
    private static final boolean DBG = false;
    public static final int MAX_PERSISTED_REPORTS = 10;
    public static final int MAX_REPORTS_COUNT = 10;
    public static final String PERSISTENT_PREF_NAME = "persisted_client_reports";
    public static final String PREF_KEY_PERSISTED_REPORTS = "key_persisted_client_reports_market_one";
    private static final String TAG = "ClientReportSender";
    private final AccountHelper mAccountHelper;
    private final Context mContext;
    /**
     * Holds the SpeechService and VoiceSearch extensions so that parseFrom keeps extension fields
     * when it reads persisted reports.
     */
    private ExtensionRegistryLite mExtensionRegistry;
    /**
     * Reports added since the last sendReports; addReport keeps this at no more than
     * MAX_PERSISTED_REPORTS entries.
     */
    private ArrayList<RequestMessage> mPendingReports = new ArrayList<RequestMessage>(MAX_PERSISTED_REPORTS);
    private SharedPreferences mPrefs;
    private final ProtoBufHttpPoster mProtoBufPoster;
    private final TaskExecutor mTaskExecutor;

    /**
     * Lets callers choose how a task runs; the three-argument constructor supplies one that calls
     * AsyncTask.execute.
     */
    public interface TaskExecutor {
        void execute(SendReportTask sendReportTask);
    }

    class SendReportTask extends AsyncTask<Void, Void, Boolean> {
        private final RecognitionParameters mParams;
        private final ArrayList<RequestMessage> mTaskMessages;

        public SendReportTask(RecognitionParameters params, ArrayList<RequestMessage> taskMessages) {
            this.mParams = params;
            this.mTaskMessages = taskMessages;
            // Registers with the poster before posting; onPostExecute closes the poster when it
            // has a message list.
            mProtoBufPoster.registerHttpUser();
        }

        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            // A null or empty list, or null params, counts as success, so nothing is written back
            // to preferences.
            if (!(this.mTaskMessages == null || this.mTaskMessages.isEmpty() || this.mParams == null)) {
                try {
                    Log.i(TAG, "Sending " + this.mTaskMessages.size() + " client reports over HTTP");
                    List<RequestMessage> requestMessages = new ArrayList<RequestMessage>();
                    // Fresh parameters that copy only the audio encoding and sample rate from the
                    // caller's params, used to build the leading create-session request.
                    RecognitionParameters pingParams = new RecognitionParameters(mContext, mAccountHelper);
                    pingParams.setAudioEncoding(this.mParams.getAudioEncoding());
                    pingParams.setAudioSampleRate(this.mParams.getAudioSampleRate());
                    requestMessages.add(ProtoBufUtils.makeCreateSessionRequest(pingParams, false));
                    requestMessages.addAll(this.mTaskMessages);
                    mProtoBufPoster.post(this.mParams, requestMessages);
                } catch (ConnectionException e) {
                    Log.e(TAG, "Sending client reports failed", e);
                    success = false;
                } catch (IllegalStateException e2) {
                    Log.e(TAG, "Sending client reports failed", e2);
                    success = false;
                }
            }
            return success;
        }

        protected void onPostExecute(Boolean result) {
            if (this.mTaskMessages != null) {
                // Runs after doInBackground with its result; on failure the whole batch goes to
                // addFailedReports.
                if (!result) {
                    Log.e(TAG, this.mTaskMessages.size() + " client reports failed to send");
                    addFailedReports(this.mTaskMessages);
                }
                mProtoBufPoster.close();
            }
        }
    }

    public ClientReportSender(Context context, AccountHelper accountHelper, ProtoBufHttpPoster protobufPoster) {
        this(context, accountHelper, protobufPoster, new TaskExecutor() {
            public void execute(SendReportTask task) {
                task.execute();
            }
        });
    }

    public ClientReportSender(Context context, AccountHelper accountHelper, ProtoBufHttpPoster protobufPoster, TaskExecutor taskExecutor) {
        this.mContext = context;
        this.mAccountHelper = accountHelper;
        this.mProtoBufPoster = protobufPoster;
        this.mTaskExecutor = taskExecutor;
        // Reports survive restarts in this private preferences file, one Base64 string per
        // numbered key.
        this.mPrefs = this.mContext.getSharedPreferences(PERSISTENT_PREF_NAME, Context.MODE_PRIVATE);
        this.mExtensionRegistry = ExtensionRegistryLite.newInstance();
        SpeechService.registerAllExtensions(this.mExtensionRegistry);
        VoiceSearch.registerAllExtensions(this.mExtensionRegistry);
    }

    public void addReport(RequestMessage report) {
        // With ten reports pending, adding an eleventh removes index 0, the oldest, so the size
        // stays at ten.
        if (this.mPendingReports.size() >= MAX_PERSISTED_REPORTS) {
            this.mPendingReports.remove(0);
        }
        this.mPendingReports.add(report);
    }

    public void sendReports(RecognitionParameters params) {
        ArrayList<RequestMessage> allReports = new ArrayList<RequestMessage>();
        // Persisted reports go first, so older reports stay ahead of newer ones in the posted
        // order.
        allReports.addAll(getPersistedReports());
        allReports.addAll(this.mPendingReports);
        this.mPendingReports.clear();
        // Both stores are emptied before the task starts; only onPostExecute on failure puts
        // reports back.
        clearPersistedReports();
        this.mTaskExecutor.execute(new SendReportTask(params, allReports));
    }

    private void clearPersistedReports() {
        Editor editor = this.mPrefs.edit();
        // Removes every slot from 0 to MAX_PERSISTED_REPORTS - 1, whichever ones are present.
        for (int i = 0; i < MAX_PERSISTED_REPORTS; i++) {
            editor.remove(PREF_KEY_PERSISTED_REPORTS + i);
        }
        SharedPreferencesCompat.apply(editor);
    }

    private ArrayList<RequestMessage> getPersistedReports() {
        ArrayList<RequestMessage> res = new ArrayList<RequestMessage>();
        int i = 0;
        while (i < MAX_PERSISTED_REPORTS) {
            String prefRead = this.mPrefs.getString(PREF_KEY_PERSISTED_REPORTS + i, null);
            // Missing slots are skipped, and a slot that fails to parse is logged and dropped.
            if (prefRead != null) {
                try {
                    res.add(RequestMessage.parseFrom(opaqueStringToReportBytes(prefRead), this.mExtensionRegistry));
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read persisted report", e);
                }
            }
            i++;
        }
        return res;
    }

    public static byte[] opaqueStringToReportBytes(String prefRead) {
        // The flags must match those in reportBytesToOpaqueString, or the decoded bytes will not
        // parse.
        return Base64.decode(prefRead, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private void addFailedReports(ArrayList<RequestMessage> reports) {
        if (reports != null && !reports.isEmpty()) {
            // A failed batch can hold up to twenty reports, ten persisted plus ten pending; with
            // 15 this keeps subList(5, 15), the newest ten.
            persistReports(reports.subList(Math.max(0, reports.size() - MAX_PERSISTED_REPORTS), reports.size()));
        }
    }

    private void persistReports(List<RequestMessage> reports) {
        if (reports != null) {
            Editor prefEd = this.mPrefs.edit();
            // Every slot is removed, and only the first reports.size() slots are rewritten, so
            // entries left from an earlier, larger batch are cleared.
            for (int i = 0; i < MAX_PERSISTED_REPORTS; i++) {
                prefEd.remove(PREF_KEY_PERSISTED_REPORTS + i);
                if (i < reports.size()) {
                    prefEd.putString(PREF_KEY_PERSISTED_REPORTS + i, reportBytesToOpaqueString(reports.get(i).toByteArray()));
                }
            }
            SharedPreferencesCompat.apply(prefEd);
        }
    }

    public static String reportBytesToOpaqueString(byte[] reportBytes) {
        // The URL-safe alphabet without line wraps gives a single-line string to store as a
        // preference value.
        return Base64.encodeToString(reportBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
