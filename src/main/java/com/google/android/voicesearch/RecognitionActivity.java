/*
 * Runs one voice search screen. onCreate sets up the RecognitionController and the dialog, and
 * onResume starts listening. A Listener relays the recognizer's callbacks to the UI thread,
 * matched against mListener so that stale recognitions are ignored. Results either go back to the
 * caller as hypotheses, or are filtered into offered actions that lead to the unsupported message,
 * a single action, or DisambigDialog. An action may then pass through a first-use note,
 * EditorDialog or TimeoutDialog before launch. At most one such dialog is open at a time, tracked
 * in mActionDialog. The activity finishes after a launch or a cancel, unless it is awaiting an
 * action's result.
 */
package com.google.android.voicesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.voicesearch.actions.ActionCounter;
import com.google.android.voicesearch.actions.MultislotVoiceAction;
import com.google.android.voicesearch.actions.ShowWebResultAction;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.actions.VoiceActionsFactory;
import com.google.android.voicesearch.logging.VoiceSearchLogger;
import com.google.android.voicesearch.performanceanalysis.PerformanceLogger;
import com.google.android.voicesearch.speechservice.RecognitionController;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The recognition screen. It listens, then either returns the hypotheses to the caller
 * (RECOGNIZE_SPEECH) or acts on the recognized voice actions: a countdown, the editor, a list to
 * pick from, or a web search.
 */
public class RecognitionActivity extends Activity implements RecognitionDialog.Listener {
    private static final String TAG = "RecognitionActivity";

    /**
     * The request code for actions whose result is awaited; onActivityResult finishes on any
     * result code.
     */
    private static final int REQUEST_ACTION = 1;

    /** Types of which DisambigDialog keeps only the first action; the rest are alternates. */
    private static final HashSet<Integer> DEDUPED_TYPES = new HashSet<Integer>(
            Arrays.asList(13, 14, 6));

    private RecognitionDialog mDialog;
    private RecognitionController mController;
    private VoiceSearchContainer mContainer;
    private VoiceSearchLogger mLogger;
    private SoundManager mSoundManager;
    private PerformanceLogger mPerformanceLogger;
    private boolean mRecognizeSpeech;
    private boolean mShowHelp;

    /** The listener of the recognition in progress, or null when none is running. */
    private RecognitionListener mListener;
    /**
     * True at first, so the first onResume starts listening. It is cleared once listening starts
     * or help opens, and set again by onPause when a recognition was cut short.
     */
    private boolean mStartOnResume = true;

    /**
     * Raw audio of the current recognition, reset by startRecognition; showWorking reads it as
     * 16-bit little-endian samples.
     */
    private final ByteArrayOutputStream mWaveBuffer = new ByteArrayOutputStream();
    /**
     * The byte offset in mWaveBuffer at which speech began.
     */
    private int mSpeechStart;

    /** All actions of the last results, and the ones offered to the user (alternates removed). */
    private ArrayList<VoiceAction> mActions;
    private ArrayList<VoiceAction> mOfferedActions;

    /**
     * The one action dialog showing, if any. showActionDialog replaces it, and dismissActionDialog
     * clears it together with the two typed references below, which point to the same dialog.
     */
    private Dialog mActionDialog;
    private DisambigDialog mDisambigDialog;
    private EditorDialog mEditorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceSearchApplication application = (VoiceSearchApplication) getApplication();
        mContainer = VoiceSearchApplication.getContainer(this);
        mLogger = mContainer.getVoiceSearchLogger();
        mSoundManager = application.getSoundManager();
        mPerformanceLogger = application.getPerformanceLogger();
        // The caller wants the hypotheses back, not actions (VoiceSearchLogger.start groups the
        // two actions the same way).
        String action = getIntent().getAction();
        mRecognizeSpeech = RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(action)
                || "android.speech.action.ANALYZE_SPEECH".equals(action);
        // Help is about voice search; apps asking for plain text don't offer it.
        mShowHelp = !mRecognizeSpeech;

        mLogger.start(getIntent());
        if (mShowHelp && VoiceSearchPreferences.shouldShowFirstRunMessage(this)) {
            // The first run shows help, whose speak again comes back here.
            startHelp();
            // Returning here leaves mDialog and mController null. startHelp has already cleared
            // mStartOnResume and finished, so onResume does not listen, and the later lifecycle
            // methods check mController for null.
            return;
        }
        // Counted only when the recognition screen is actually shown, not when the first run goes
        // to help instead.
        Experiments.HelpBubble.incrementAppStartCount(this);

        setContentView(R.layout.recognition_activity);
        mDialog = (RecognitionDialog) findViewById(R.id.recognition_dialog);
        mDialog.setListener(this);
        mDialog.setShowHelpButton(mShowHelp);
        // The bubble follows the same help-button rule, and is further limited by the start and
        // help counts checked against the Gservices limits.
        mDialog.setShowHelpHintBubble(mShowHelp && Experiments.HelpBubble.shouldShowHelpBubble(
                this, mContainer.getGservicesHelper()));
        mController = mContainer.createRecognitionController();

        if (!mRecognizeSpeech && mContainer.getPersonalizationPrefManager().shouldPrompt(true)) {
            // Listening starts when the prompt has gone and this screen resumes.
            startActivity(new Intent(this, PersonalizationOptInActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isFinishing check keeps a recognition from starting after startHelp or finish has
        // run.
        if (mStartOnResume && !isFinishing()) {
            mStartOnResume = false;
            startRecognition();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListener != null) {
            // A recognition left unfinished is dropped, and started again on return.
            mController.onCancel(mListener);
            mListener = null;
            // A finishing activity never returns, so no restart is scheduled for it.
            mStartOnResume = !isFinishing();
        }
        if (mEditorDialog != null) {
            mEditorDialog.onPause();
        }
        if (mController != null) {
            mController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mController != null) {
            mController.onStop();
        }
        // The logger is flushed each time the screen stops being visible.
        mLogger.flush();
    }

    @Override
    protected void onDestroy() {
        // Dismissing first removes the dialog's dismiss listener, so showUnsupported's finish does
        // not run again during destruction.
        dismissActionDialog();
        if (mController != null) {
            mController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open disambiguation or editor dialog is laid out again for the new configuration.
        super.onConfigurationChanged(newConfig);
        if (mDisambigDialog != null) {
            mDisambigDialog.updateLayout();
        }
        if (mEditorDialog != null) {
            mEditorDialog.updateLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings_title)
                .setIntent(new Intent(this, VoiceSearchPreferences.class));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back on the recognition screen acts like its cancel button: it logs, stops listening,
        // plays the cancel sound and finishes.
        onCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // launch waited for this result; the screen is done whatever the result code is.
        if (requestCode == REQUEST_ACTION) {
            finish();
        }
    }

    // RecognitionDialog.Listener

    public void onTryAgain() {
        mLogger.retry();
        // Starting again replaces mListener, so any callbacks still arriving from the previous
        // attempt are dropped.
        startRecognition();
    }

    public void onCancel() {
        mLogger.cancel();
        // An in-flight recognition is cancelled before finishing, so no result arrives for a
        // closed screen.
        if (mListener != null) {
            mController.onCancel(mListener);
            mListener = null;
        }
        mSoundManager.playSound(R.raw.cancel);
        finish();
    }

    /**
     * helpHintFirstTime is only passed on to the logger; help opens either way.
     */
    public void onHelp(boolean helpHintFirstTime) {
        mLogger.helpButtonUsed(helpHintFirstTime);
        if (mListener != null) {
            mController.onCancel(mListener);
            mListener = null;
        }
        startHelp();
    }

    /**
     * The original extras are forwarded so that help's speak-again can rebuild the same request.
     * mStartOnResume is cleared so that no recognition starts before finish takes effect.
     */
    private void startHelp() {
        mStartOnResume = false;
        Experiments.HelpBubble.incrementHelpCount(this);
        Intent intent = new Intent(this, HelpActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void startRecognition() {
        // Any open action dialog, earlier actions and earlier audio are cleared, so a retry from
        // the disambiguation list starts fresh.
        dismissActionDialog();
        mActions = null;
        mWaveBuffer.reset();
        mSpeechStart = 0;
        mDialog.setVisibility(View.VISIBLE);

        Intent intent = new Intent(mRecognizeSpeech
                ? RecognizerIntent.ACTION_RECOGNIZE_SPEECH : RecognizerIntent.ACTION_WEB_SEARCH);
        // The caller's extras are copied first, and the two defaults below are added only when
        // absent, so values the caller gave always win.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!intent.hasExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, mRecognizeSpeech
                    ? RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                    : RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        }
        if (!intent.hasExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE)) {
            // getCallingPackage is null unless this activity was started for a result, so a
            // RECOGNIZE_SPEECH caller using plain startActivity is reported as this package, as
            // web search always is.
            String caller = mRecognizeSpeech ? getCallingPackage() : null;
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    caller != null ? caller : getPackageName());
        }
        // A fresh Listener per attempt: its identity is what post compares against mListener.
        mListener = new Listener();
        mController.onStartListening(intent, mListener);
    }

    /**
     * Reports one recognition on the UI thread. Calls for a recognition that was cancelled or
     * replaced are dropped.
     */
    private class Listener implements RecognitionListener {
        /**
         * The check runs when the Runnable executes, not when it is queued, so a callback queued
         * just before a cancel or a new attempt is still dropped.
         */
        private void post(final Runnable r) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mListener == Listener.this) {
                        r.run();
                    }
                }
            });
        }

        public void onReadyForSpeech(Bundle params) {
            post(new Runnable() {
                public void run() {
                    showListening();
                }
            });
        }

        public void onBeginningOfSpeech() {
            post(new Runnable() {
                public void run() {
                    // Stored as a byte offset; showWorking halves it to get a sample index.
                    mSpeechStart = mWaveBuffer.size();
                }
            });
        }

        public void onRmsChanged(final float rmsdB) {
            post(new Runnable() {
                public void run() {
                    mDialog.updateAudioLevel(rmsdB);
                }
            });
        }

        public void onBufferReceived(final byte[] buffer) {
            post(new Runnable() {
                public void run() {
                    // Every buffer of the attempt is kept, including those before speech began.
                    mWaveBuffer.write(buffer, 0, buffer.length);
                }
            });
        }

        public void onEndOfSpeech() {
            post(new Runnable() {
                public void run() {
                    showWorking();
                }
            });
        }

        public void onError(final int error) {
            post(new Runnable() {
                public void run() {
                    showError(error);
                }
            });
        }

        public void onResults(final Bundle results) {
            post(new Runnable() {
                public void run() {
                    // Cleared before handling, so onPause will not cancel a recognition that has
                    // already finished, and any later callbacks for it are dropped.
                    mListener = null;
                    handleResults(results);
                }
            });
        }

        /**
         * Partial results and other events are ignored; only final results are acted on.
         */
        public void onPartialResults(Bundle partialResults) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }

    private void showListening() {
        Intent intent = getIntent();
        mDialog.setBrandingText(intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        LanguagePrefManager languagePrefManager = mContainer.getLanguagePrefManager();
        // A language the caller asked for is shown in place of the user's setting.
        String language = intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
        mDialog.setLanguageText(languagePrefManager.getLanguageName(
                language != null ? language : languagePrefManager.getLanguageSetting()));
        mDialog.showListening();
        mLogger.setRecognitionState(VoiceSearchLogger.LISTENING);
        mPerformanceLogger.addInstantEvent(PerformanceLogger.SPEAK_NOW_SHOWN, true);
    }

    private void showWorking() {
        mDialog.showWorking();
        mLogger.setRecognitionState(VoiceSearchLogger.WORKING);
        // Draws what was recorded, from shortly before speech began.
        int samples = mWaveBuffer.size() / 2;
        if (samples > 0) {
            mDialog.showWave(ByteBuffer.wrap(mWaveBuffer.toByteArray())
                    .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer(), mSpeechStart / 2, samples);
        }
    }

    private void showError(int error) {
        // Clearing mListener ends the attempt, so onPause will not cancel it, and the dialog's
        // try-again is the way to start another.
        mListener = null;
        mDialog.setVisibility(View.VISIBLE);
        mDialog.showError(StringUtils.getErrorMessageId(error));
        mLogger.setRecognitionState(VoiceSearchLogger.ERROR);
        mPerformanceLogger.addInstantEvent(PerformanceLogger.ERROR_SHOWN, true);
    }

    private void handleResults(Bundle results) {
        ArrayList<String> hypotheses =
                results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
        ArrayList<VoiceAction> actions =
                results.getParcelableArrayList(RecognitionController.EXTRA_VOICE_ACTIONS);
        mLogger.reset();
        mPerformanceLogger.addInstantEvent(PerformanceLogger.RESULTS_SHOWN, true);

        // In RECOGNIZE_SPEECH mode only the hypotheses matter, otherwise only the actions; an
        // empty or missing list is shown as a no-match error.
        if (mRecognizeSpeech ? hypotheses == null || hypotheses.isEmpty()
                : actions == null || actions.isEmpty()) {
            showError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        if (mRecognizeSpeech) {
            returnResults(hypotheses, scores);
            return;
        }

        mActions = actions;
        // The caller's application id is set on every action, including the alternates skipped
        // below, since the editor can still offer them.
        String applicationId = getIntent().getStringExtra(Browser.EXTRA_APPLICATION_ID);
        ArrayList<VoiceAction> offered = new ArrayList<VoiceAction>();
        HashSet<Integer> seenTypes = new HashSet<Integer>();
        int nonWebCount = 0;
        boolean showDisambig = false;
        for (VoiceAction action : actions) {
            if (applicationId != null) {
                action.setForwardApplicationId(applicationId);
            }
            // Later actions of a deduped type are the first one's alternates, which the editor
            // offers as corrections.
            if (DEDUPED_TYPES.contains(action.getType()) && !seenTypes.add(action.getType())) {
                continue;
            }
            offered.add(action);
            // A single action that asks for disambiguation is enough to force the list.
            showDisambig |= action.shouldShowDisambig();
            if (!(action instanceof ShowWebResultAction)) {
                nonWebCount++;
            }
        }
        mOfferedActions = offered;

        ArrayList<VoiceAction> unsupported = results.getParcelableArrayList(
                VoiceActionsFactory.EXTRA_UNSUPPORTED_VOICE_ACTIONS);
        // Only unsupported actions plus web results: the first unsupported one is explained, and
        // no search is run.
        if (nonWebCount == 0 && unsupported != null && !unsupported.isEmpty()) {
            // What was asked for can't be done here: say so instead of searching the web.
            mDialog.hide();
            showUnsupported(unsupported.get(0));
        } else if (!showDisambig && nonWebCount <= 1) {
            // One understood action wins over the web results; without one it is a web search.
            VoiceAction chosen = offered.get(0);
            for (VoiceAction action : offered) {
                if (!(action instanceof ShowWebResultAction)) {
                    chosen = action;
                }
            }
            present(chosen);
        } else {
            showDisambig();
        }
    }

    private void returnResults(ArrayList<String> hypotheses, float[] scores) {
        // The count is kept between 1 and the number of hypotheses. With five hypotheses,
        // EXTRA_MAX_RESULTS 3 returns three, while 0 still returns one.
        int max = getIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, hypotheses.size());
        int count = Math.max(1, Math.min(max, hypotheses.size()));
        Intent data = new Intent();
        data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(hypotheses.subList(0, count)));
        if (scores != null) {
            // The scores are cut to the count, or to fewer when the array is shorter: three scores
            // for five returned hypotheses stay three.
            data.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES,
                    Arrays.copyOf(scores, Math.min(count, scores.length)));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void showDisambig() {
        mDialog.hide();
        final DisambigDialog dialog = new DisambigDialog(this);
        dialog.setShowHelpButton(mShowHelp);
        dialog.update(mOfferedActions, this);
        dialog.setDisambigListener(new DisambigDialog.Listener() {
            // which indexes mOfferedActions, the list the dialog was filled from.
            public void onActionSelected(int which) {
                dismissActionDialog();
                VoiceAction action = mOfferedActions.get(which);
                mLogger.disambigAccepted(action);
                present(action);
            }

            public void onCancel() {
                // A null action, because no single action was rejected; only the cancel is played
                // and the screen finishes.
                cancelAction(null);
            }

            public void onHelp() {
                mLogger.helpButtonUsed(false);
                dismissActionDialog();
                startHelp();
            }

            public void onSpeakAgain() {
                mLogger.retry();
                // startRecognition dismisses this dialog and shows the recognition screen again.
                startRecognition();
            }
        });
        showActionDialog(dialog, cancelOnBack(null));
        // Assigned after showActionDialog, whose dismissActionDialog call would otherwise clear
        // it.
        mDisambigDialog = dialog;
        mLogger.disambigPresented();
    }

    /**
     * Shows what an action needs before it runs: a note on first use, the unsupported-action
     * message, the editor or the countdown.
     */
    private void present(final VoiceAction action) {
        mDialog.hide();
        if (!action.isSupportedOnDevice(this)) {
            showUnsupported(action);
            return;
        }
        String firstTimeMessage = action.getFirstTimeUseDialogMessage(this);
        // The note shows only until the action type has been performed once, as counted by
        // ActionCounter; launch records each run.
        if (firstTimeMessage != null
                && new ActionCounter(this).getActionPerformedCount(action.getType()) == 0) {
            showActionDialog(new AlertDialog.Builder(this)
                    .setMessage(firstTimeMessage)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The alert closes itself after the click, so it is dropped from
                            // mActionDialog before presentSupported shows the next dialog.
                            mActionDialog = null;
                            presentSupported(action);
                        }
                    })
                    .create(), cancelOnBack(action));
            return;
        }
        presentSupported(action);
    }

    private void presentSupported(final VoiceAction action) {
        // The editor is used only for multislot actions. Another action asking for it goes on to
        // the countdown or launches directly.
        if (action.isEditorNeeded() && action instanceof MultislotVoiceAction) {
            EditorDialog dialog = new EditorDialog(this, mContainer.getAccountHelper(),
                    mController);
            // The editor gets every action of the results, including the alternates removed from
            // the offered list.
            dialog.setAction((MultislotVoiceAction) action, mActions);
            dialog.setListener(new EditorDialog.Listener() {
                public void onGo(MultislotVoiceAction editedAction) {
                    launch(editedAction);
                }

                public void onCancel(MultislotVoiceAction editedAction) {
                    cancelAction(editedAction);
                }
            });
            showActionDialog(dialog, cancelOnBack(action));
            // Assigned after showing, for the same reason as mDisambigDialog, so onPause and
            // configuration changes can reach the editor.
            mEditorDialog = dialog;
            mLogger.actionPresented(action);
        } else if (action.isCountdownNeeded()) {
            TimeoutDialog dialog = new TimeoutDialog(this);
            // The action fills the dialog's content before the countdown starts.
            action.prepareResultDialog(this, dialog);
            dialog.setListener(new TimeoutDialog.Listener() {
                public void onGo() {
                    launch(action);
                }

                public void onCancel() {
                    cancelAction(action);
                }
            });
            // Its own cancel handling stops the countdown and calls onCancel.
            showActionDialog(dialog, null);
            mLogger.actionPresented(action);
        } else {
            launch(action);
        }
    }

    private void showUnsupported(final VoiceAction action) {
        final String marketUrl = action.getUnsupportedActionDialogMarketUrl(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(action.getUnsupportedActionDialogMessage(this));
        // With no market URL there is only an OK button; otherwise Yes opens the URL in a new task
        // and No just closes the dialog.
        if (TextUtils.isEmpty(marketUrl)) {
            builder.setPositiveButton(R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "No activity for " + marketUrl);
                    }
                }
            });
            builder.setNegativeButton(R.string.button_no, null);
        }
        Dialog dialog = builder.create();
        // However the message is closed, the screen finishes, unless dismissActionDialog removed
        // this listener first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        showActionDialog(dialog, null);
    }

    /**
     * Runs the action: inserts its content values or starts its intent, then plays its sound and
     * finishes, unless the started activity's result is awaited.
     */
    private void launch(VoiceAction action) {
        dismissActionDialog();
        mLogger.actionAccepted(action);
        // Counted before the action runs, so the first-use note in present does not appear again
        // for this type.
        new ActionCounter(this).recordActionPerformed(action.getType());
        Uri contentUri = action.getContentUri();
        ContentValues values = action.getContentValues();
        boolean waitForResult = false;
        // Actions with both a content URI and values are inserted directly, and no activity is
        // started.
        if (contentUri != null && values != null) {
            getContentResolver().insert(contentUri, values);
        } else {
            Intent intent = action.getIntent(this, mActions);
            try {
                if (action.shouldWaitForActivityResult()) {
                    startActivityForResult(intent, REQUEST_ACTION);
                    // Set only after startActivityForResult has returned without throwing, so an
                    // action with no matching activity still finishes the screen.
                    waitForResult = true;
                } else {
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity for " + intent);
            }
        }
        // The toast and sound play in either path, even when no activity was found.
        Toast toast = action.getCompletionToast(this);
        if (toast != null) {
            toast.show();
        }
        mSoundManager.playSound(action.getSoundId());
        if (!waitForResult) {
            finish();
        }
    }

    private void cancelAction(VoiceAction action) {
        dismissActionDialog();
        // A null action means nothing is logged as rejected, as when the disambiguation list is
        // cancelled.
        if (action != null) {
            mLogger.actionRejected(action);
        }
        mSoundManager.playSound(R.raw.cancel);
        finish();
    }

    private void showActionDialog(Dialog dialog, DialogInterface.OnCancelListener onBack) {
        dismissActionDialog();
        mActionDialog = dialog;
        // A null onBack keeps the dialog's own cancel handling, which the countdown and the
        // unsupported message rely on.
        if (onBack != null) {
            dialog.setOnCancelListener(onBack);
        }
        dialog.show();
    }

    /**
     * The back key in a dialog cancels as the dialog's cancel button does.
     */
    private DialogInterface.OnCancelListener cancelOnBack(final VoiceAction action) {
        return new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                cancelAction(action);
            }
        };
    }

    private void dismissActionDialog() {
        Dialog dialog = mActionDialog;
        // The fields are cleared before dismissing. Removing the dismiss listener keeps
        // showUnsupported's finish from running when its dialog is replaced or torn down by code.
        mActionDialog = null;
        mDisambigDialog = null;
        mEditorDialog = null;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
