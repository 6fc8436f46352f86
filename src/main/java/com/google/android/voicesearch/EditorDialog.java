/*
 * Hosts a VoiceActionEditor in a dialog and drives voice input into its slots. setAction must run
 * before the dialog starts, because onStart hands the chosen action, its alternatives and any mail
 * accounts to the editor built in onCreate. A slot asks for speech through startRecognizing or
 * toggleRecognizing. BackgroundRecognizer callbacks then move mRecognitionMode through
 * initializing, recognizing and working, ending in error or idle, and changeRecognitionMode
 * restyles the background and the recording popup for each mode. The Go and Cancel buttons hand
 * the current action to the Listener.
 */
package com.google.android.voicesearch;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.voicesearch.actioneditor.ArrowPopup;
import com.google.android.voicesearch.actioneditor.BackgroundRecognizer;
import com.google.android.voicesearch.actioneditor.RecordingPopup;
import com.google.android.voicesearch.actioneditor.SlotGroup;
import com.google.android.voicesearch.actioneditor.SlotView;
import com.google.android.voicesearch.actioneditor.VoiceActionEditor;
import com.google.android.voicesearch.actions.MultislotVoiceAction;
import com.google.android.voicesearch.actions.VoiceAction;
import com.google.android.voicesearch.speechservice.RecognitionController;
import com.google.android.voicesearch.speechservice.RecognitionParameters;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.android.voicesearch.util.AccountHelperImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that holds the VoiceActionEditor.
 */
public class EditorDialog extends Dialog
        implements SlotGroup.RecognitionManager, BackgroundRecognizer.Listener {

    /** Maximum number of results requested */
    private static final int MAX_RESULTS = 50;

    private static final boolean DEBUG_MOCK_ACTION = false;

    /**
     * Current step of the recognition cycle, one of the MODE_ constants; stopRecognizing only acts
     * while this is not MODE_NOT_RECOGNIZING.
     */
    private int mRecognitionMode = MODE_NOT_RECOGNIZING;
    private static final int MODE_NOT_RECOGNIZING = 0;
    private static final int MODE_INITIALIZING = 1;
    private static final int MODE_RECOGNIZING = 2;
    private static final int MODE_WORKING = 3;
    private static final int MODE_ERROR = 4;

    private BackgroundRecognizer mRecognizer;

    /**
     * Created in MODE_INITIALIZING and dismissed and cleared in MODE_NOT_RECOGNIZING, so every
     * other use checks it for null.
     */
    private RecordingPopup mRecordingPopup;
    private VoiceActionEditor mEditor;
    private MultislotVoiceAction mAction;
    /**
     * The multi-slot alternatives to mAction, passed to makeActionCorrectable in onStart.
     */
    private List<MultislotVoiceAction> mActions;
    /**
     * Set before MODE_ERROR is entered, because that mode turns it into the popup's error message.
     */
    private int mRecognitionError;
    /**
     * Kept up to date by the EditorLayout listener; while it is true, entering MODE_RECOGNIZING
     * hides the keyboard instead of placing the popup.
     */
    private boolean mKeyboardShown;
    private EditorLayout mMainView;
    private Vibrator mVibrator;
    private LinearLayout mContent;
    private Listener mListener;
    private Button mGoButton;
    /**
     * Account names from the asynchronous lookup in setAction; stays null until that lookup
     * answers, or for good when the action needs no mail account.
     */
    private String[] mAccounts;
    private Button mCancelButton;
    private final AccountHelper mAccountHelper;
    private RecognitionController mRecognitionController;
    /**
     * The slot being dictated into, set by startRecognizing and used to position the recording
     * popup.
     */
    private SlotView mInputSlot;
    private final InputMethodManager mInputMethodManager;

    public EditorDialog(Context context, AccountHelper accountHelper,
            RecognitionController recognitionController) {
        super(context, R.style.Theme_VoiceSearchDialog);
        mAccountHelper = accountHelper;
        mInputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mRecognitionController = recognitionController;
    }

    /**
     * Records the mode, then applies its look. Every mode except initializing changes the
     * background colour. Initializing only builds the popup and leaves it unplaced; it is placed
     * later by MODE_RECOGNIZING or by the next layout pass.
     */
    private void changeRecognitionMode(int mode) {
        mRecognitionMode = mode;
        switch (mRecognitionMode) {
            case MODE_NOT_RECOGNIZING:
                if (mRecordingPopup != null) {
                    mRecordingPopup.dismiss();
                    // Cleared so that onRmsChanged, layoutChanged and later modes skip the popup
                    // until the next recognition builds a new one.
                    mRecordingPopup = null;
                }
                setBackgroundResourceKeepPadding(R.drawable.vs_dialog_green);
                mEditor.setRecognizing(false);
                break;

            case MODE_RECOGNIZING:
                setBackgroundResourceKeepPadding(R.drawable.vs_dialog_red);
                mEditor.setRecognizing(true);
                if (mRecordingPopup != null) {
                    mRecordingPopup.showRecording();
                }
                if (mKeyboardShown) {
                    // no need to show a recording bubble when the keyboard is shown.
                    hideKeyboard();
                } else if (mRecordingPopup != null && mInputSlot != null) {
                    Point where = getRecordingPopupPosition();
                    mEditor.getPopupManager().showPopup(mRecordingPopup, where);
                }
                break;

            case MODE_INITIALIZING:
                // A fresh popup for each recognition; cancelling it stops recognition through the
                // same stopRecognizing path the editor uses.
                mRecordingPopup = new RecordingPopup(getContext());
                mRecordingPopup.setListener(new RecordingPopup.Listener() {
                    @Override
                    public void onCancel(RecordingPopup popup) {
                        stopRecognizing(mEditor);
                    }
                });
                mRecordingPopup.showRecording();
                break;

            case MODE_ERROR:
                setBackgroundResourceKeepPadding(R.drawable.vs_dialog_yellow);
                if (mRecordingPopup != null) {
                    mRecordingPopup.showError(StringUtils.getErrorMessageId(mRecognitionError));
                }
                break;

            case MODE_WORKING:
                setBackgroundResourceKeepPadding(R.drawable.vs_dialog_blue);
                if (mRecordingPopup != null) {
                    mRecordingPopup.showWorking();
                }
                mEditor.setRecognizing(true);
                break;
        }
    }

    /**
     * Keeps only the MultislotVoiceAction entries, in their original order, and returns an empty
     * list for empty input. For [plain, multislotA, multislotB] the result is [multislotA,
     * multislotB].
     */
    private List<MultislotVoiceAction> filterActions(List<VoiceAction> actions) {
        List<MultislotVoiceAction> result = new ArrayList<MultislotVoiceAction>();
        for (VoiceAction action : actions) {
            if (action instanceof MultislotVoiceAction) {
                result.add((MultislotVoiceAction) action);
            }
        }
        return result;
    }

    /**
     * The bubble points at the input slot's selection. With no selection (negative offsets) it
     * points at the end of the text: for "call mom", start = end = 8. mInputSlot is set by
     * startRecognizing; without one there is nothing to point at, and the bubble is not placed.
     */
    private Point getRecordingPopupPosition() {
        int selectionStart = mInputSlot.getSelectionStart();
        int selectionEnd = mInputSlot.getSelectionEnd();
        if (selectionStart < 0 || selectionEnd < 0) {
            // The slot does not have a selection, point at the end of its text.
            selectionStart = mInputSlot.length();
            selectionEnd = mInputSlot.length();
        }
        return ArrowPopup.getTextSelectionPopupPoint(mInputSlot, selectionStart, selectionEnd);
    }

    /**
     * mContent is null until onCreate, so a call made before the view exists does nothing.
     */
    private void hideKeyboard() {
        if (mContent != null) {
            mInputMethodManager.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
        }
    }

    /**
     * Move the recording bubble as needed.
     */
    private void layoutChanged() {
        // Runs after every EditorLayout layout pass, so the popup follows the slot when text or
        // the keyboard shifts it. A popup that was built in MODE_INITIALIZING but never shown gets
        // shown here.
        if (mRecordingPopup != null && mInputSlot != null) {
            Point where = getRecordingPopupPosition();
            if (mRecordingPopup.isShown()) {
                mRecordingPopup.move(where);
            } else {
                mEditor.getPopupManager().showPopup(mRecordingPopup, where);
            }
            // Keeps focus on the slot that is receiving dictation.
            if (!mInputSlot.isFocused()) {
                mInputSlot.requestFocus();
            }
        }
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
     * four values are read first and written back after the swap.
     */
    private void setBackgroundResourceKeepPadding(int resId) {
        int top = mContent.getPaddingTop();
        int bottom = mContent.getPaddingBottom();
        int left = mContent.getPaddingLeft();
        int right = mContent.getPaddingRight();
        mContent.setBackgroundResource(resId);
        mContent.setPadding(left, top, right, bottom);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before super.dismiss removes the window.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.editor_dialog);
        mVibrator = new Vibrator(getContext());
        mMainView = (EditorLayout) findViewById(R.id.editor_dialog);
        mMainView.setListener(new EditorLayout.Listener() {
            @Override
            public void notifyKeyboardState(boolean keyboardShown) {
                // The editor is told about the keyboard change before the dialog's own flag is
                // updated.
                mEditor.notifyKeyboardChangedState(keyboardShown);
                mKeyboardShown = keyboardShown;
            }

            @Override
            public void notifyLayoutChanged() {
                layoutChanged();
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the soft keyboard hidden when the dialog window first appears.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        getWindow().setAttributes(lp);

        // The same view as mMainView, looked up again as a LinearLayout for background changes and
        // the keyboard's window token.
        mContent = (LinearLayout) findViewById(R.id.editor_dialog);

        mEditor = (VoiceActionEditor) findViewById(R.id.slot_editor);
        mEditor.setRecognitionManager(this);

        mGoButton = (Button) findViewById(R.id.editor_go_button);
        mGoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // validateSlots decides the outcome; on failure a short toast is shown and the
                // listener is not called.
                if (!mEditor.validateSlots()) {
                    Toast.makeText(getContext(), R.string.required_field_missing,
                            Toast.LENGTH_SHORT).show();
                } else if (mListener != null) {
                    mListener.onGo(mAction);
                }
            }
        });

        mCancelButton = (Button) findViewById(R.id.editor_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel(mAction);
                }
            }
        });
    }

    public void onEndOfSpeech(BackgroundRecognizer recognizer) {
        // Audio capture is over and the result is still pending, which is shown as the working
        // state.
        changeRecognitionMode(MODE_WORKING);
    }

    public void onError(BackgroundRecognizer recognizer, int errorCode) {
        // Stored first because MODE_ERROR reads it to choose the popup message.
        mRecognitionError = errorCode;
        mVibrator.vibrate(mMainView);
        changeRecognitionMode(MODE_ERROR);
    }

    public void onFinishRecognizing(BackgroundRecognizer recognizer, List<VoiceAction> actions,
            List<String> extra) {
        // Only multi-slot results can fill the editor. The first one becomes the input, and all of
        // them are offered as its corrections. If none remain, or inputAction reports no change,
        // the outcome is treated as ERROR_NO_MATCH; the device vibrates in both cases.
        List<MultislotVoiceAction> voiceActions = filterActions(actions);
        boolean updated = false;
        if (voiceActions.size() > 0) {
            MultislotVoiceAction action = voiceActions.get(0);
            VoiceActionEditor.makeActionCorrectable(action, voiceActions);
            updated = mEditor.inputAction(action);
        }
        mVibrator.vibrate(mMainView);
        if (!updated) {
            mRecognitionError = SpeechRecognizer.ERROR_NO_MATCH;
            changeRecognitionMode(MODE_ERROR);
        } else {
            changeRecognitionMode(MODE_NOT_RECOGNIZING);
        }
    }

    /**
     * Only hides the keyboard; the recognizer is left running.
     */
    public void onPause() {
        hideKeyboard();
    }

    public void onReadyForSpeech(BackgroundRecognizer recognizer) {
        changeRecognitionMode(MODE_RECOGNIZING);
    }

    public void onRmsChanged(BackgroundRecognizer recognizer, float rmsdB) {
        // Forwards the audio level to the popup while one exists.
        if (mRecordingPopup != null) {
            mRecordingPopup.setLevel(rmsdB);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search over the dialog.
        return false;
    }

    @Override
    protected void onStart() {
        // A new BackgroundRecognizer is created on each start and released in onStop. setAction
        // must have been called first, because mAction is dereferenced below.
        mRecognizer = new BackgroundRecognizer(this, mRecognitionController);
        VoiceActionEditor.makeActionCorrectable(mAction, mActions);
        mEditor.setAction(mAction);
        // Covers the case where the account lookup finished before the editor existed.
        mEditor.setAccounts(mAccounts);
        mGoButton.setText(mAction.getSubmitString());
    }

    @Override
    protected void onStop() {
        mRecognizer.onDestroy();
        super.onStop();
    }

    /**
     * Can run before onCreate. The accounts callback pushes names into the editor only once it
     * exists, and onStart pushes whatever has arrived by then.
     */
    public void setAction(MultislotVoiceAction action, List<VoiceAction> actions) {
        mAction = action;
        mActions = filterActions(actions);
        if (action.requiresMailAccount()) {
            mAccountHelper.getGmailAccounts(getContext(), new AccountHelperImpl.AccountsCallback() {
                public void onAccountsAvailable(Account[] accounts) {
                    // Maps each Account to its name, keeping the order; an empty array gives an
                    // empty array.
                    String[] accountNames = new String[accounts.length];
                    for (int i = 0; i < accountNames.length; i++) {
                        accountNames[i] = accounts[i].name;
                    }
                    mAccounts = accountNames;
                    if (mEditor != null) {
                        mEditor.setAccounts(mAccounts);
                    }
                }
            });
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void startRecognizing(SlotGroup caller, SlotView slot) {
        // Set before anything else so that popup placement has a slot to point at.
        mInputSlot = slot;
        Intent intent = BackgroundRecognizer.createStandardIntent();
        // Asks for free-form results, up to MAX_RESULTS of them, tagged with the editor's action
        // type and, when a slot is given, the slot's identifier, so the request carries which
        // field is being filled.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS);
        intent.putExtra(RecognitionParameters.EXTRA_ACTION_CONTEXT_ACTION_TYPE,
                mEditor.getAction().getType());
        if (slot != null) {
            intent.putExtra(RecognitionParameters.EXTRA_ACTION_CONTEXT_SELECTED_SLOT,
                    slot.getSlotSpec().getIdentifier());
        }
        mRecognizer.startListening(intent);
        // The mode change comes after startListening. The popup is built here and placed once
        // onReadyForSpeech switches to MODE_RECOGNIZING.
        changeRecognitionMode(MODE_INITIALIZING);
    }

    public void stopRecognizing(SlotGroup caller) {
        // Makes repeated stops harmless: stopListening is called only while a recognition is under
        // way, and the error state counts as under way.
        if (mRecognitionMode != MODE_NOT_RECOGNIZING) {
            mRecognizer.stopListening();
            changeRecognitionMode(MODE_NOT_RECOGNIZING);
        }
    }

    public void toggleRecognizing(SlotGroup caller, SlotView slot) {
        // When idle, starts on the given slot. When busy, stops and then restarts on the given
        // slot if there is one, so tapping another slot switches the target; a null slot only
        // stops.
        if (mRecognitionMode == MODE_NOT_RECOGNIZING) {
            startRecognizing(mEditor, slot);
        } else {
            stopRecognizing(mEditor);
            if (slot != null) {
                startRecognizing(caller, slot);
            }
        }
    }

    /**
     * Trigger a layout update of the EditorLayout.
     */
    public void updateLayout() {
        if (mMainView != null) {
            mMainView.updateLayout();
        }
    }

    public interface Listener {
        /**
         * Called when the go button is clicked.
         */
        void onGo(MultislotVoiceAction action);

        /**
         * Called when the cancel button is clicked.
         */
        void onCancel(MultislotVoiceAction action);
    }
}
