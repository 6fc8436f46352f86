/*
 * Runs a fixed countdown and then reports the user's choice. onStart arms a Handler tick that
 * lowers mSecondsLeft once a second and updates the number and the progress bar. finish can be
 * reached from the last tick, the go button or the cancel listener. It stops the ticks, dismisses
 * the dialog and calls the listener once. Text given to update or setBusinessInfo is kept in
 * fields, and bindViews copies it to the views once onCreate has found them.
 */
package com.google.android.voicesearch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the single action about to run and counts down before running it. The listener hears
 * onGo when the countdown ends or the go button is pressed, and onCancel when the user cancels;
 * either way the countdown stops. The actions fill it in prepareResultDialog, before it is shown.
 */
public class TimeoutDialog extends Dialog {
    public interface Listener {
        void onGo();

        void onCancel();
    }

    /**
     * Also the progress bar's maximum, so the bar is full when the count reaches zero.
     */
    static final int COUNTDOWN_SECONDS = 4;
    private static final long TICK_MILLIS = 1000;

    /**
     * Ticks run on the looper of the thread that created the dialog.
     */
    private final Handler mHandler = new Handler();
    private Listener mListener;
    private int mSecondsLeft;
    /**
     * Set by the first finish and cleared in onStart, so each showing reports to the listener at
     * most once.
     */
    private boolean mDone;

    private String mActionString;
    private String mTitle;
    private String mSubtitle;
    private String mAddress;
    private String mNumber;
    private int mIconRes;
    /**
     * The button's label until update sets another.
     */
    private int mButtonTextRes = R.string.go;

    private TextView mActionView;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mAddressView;
    private TextView mNumberView;
    private TextView mCountdownView;
    private ImageView mIconView;
    private ProgressBar mProgress;
    private Button mGoButton;

    private final Runnable mTick = new Runnable() {
        public void run() {
            // With 4 seconds, ticks at about 1, 2, 3 and 4 seconds show 3, 2, 1 and 0. The tick
            // that reaches 0 calls finish(true) and posts no further tick.
            mSecondsLeft--;
            showCount();
            if (mSecondsLeft <= 0) {
                finish(true);
            } else {
                mHandler.postDelayed(mTick, TICK_MILLIS);
            }
        }
    };

    public TimeoutDialog(Context context) {
        super(context, R.style.Theme_VoiceSearchDialog);
        // Back key and cancel button both end here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish(false);
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * A null title or subtitle, or an icon of 0, hides that view.
     */
    public void update(String actionString, String title, String subtitle, int iconRes,
            int buttonTextRes) {
        mActionString = actionString;
        mTitle = title;
        mSubtitle = subtitle;
        mIconRes = iconRes;
        mButtonTextRes = buttonTextRes;
        // Before onCreate the views are null, so this only stores the values and onCreate binds
        // them later.
        bindViews();
    }

    /**
     * The business' address and phone number, shown below the title.
     */
    public void setBusinessInfo(String address, String formattedNumber) {
        mAddress = address;
        mNumber = formattedNumber;
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.timeout_dialog);
        mActionView = (TextView) findViewById(R.id.timeout_action);
        mTitleView = (TextView) findViewById(R.id.timeout_title);
        mSubtitleView = (TextView) findViewById(R.id.timeout_subtitle);
        mAddressView = (TextView) findViewById(R.id.timeout_address);
        mNumberView = (TextView) findViewById(R.id.timeout_number);
        mCountdownView = (TextView) findViewById(R.id.timeout_countdown);
        mIconView = (ImageView) findViewById(R.id.timeout_icon);
        mProgress = (ProgressBar) findViewById(R.id.timeout_progress);
        // With the maximum equal to the count, progress is the count minus the seconds left: 0 at
        // the start and full at zero.
        mProgress.setMax(COUNTDOWN_SECONDS);
        mGoButton = (Button) findViewById(R.id.timeout_go_button);
        mGoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish(true);
            }
        });
        findViewById(R.id.timeout_cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        // Applies anything set through update or setBusinessInfo before the layout existed.
        bindViews();
    }

    @Override
    protected void onStart() {
        // Reset on every showing, so a dialog shown again counts from the start and can report
        // again.
        mDone = false;
        mSecondsLeft = COUNTDOWN_SECONDS;
        showCount();
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    @Override
    protected void onStop() {
        // When the dialog stops without finishing, the countdown ends silently and the listener
        // hears nothing.
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search over the dialog.
        return false;
    }

    private void finish(boolean go) {
        // The tick is removed before the check, so a posted tick cannot fire after either path has
        // ended the countdown.
        mHandler.removeCallbacks(mTick);
        // The countdown and a button press can race; only the first one counts.
        if (mDone) {
            return;
        }
        mDone = true;
        // The dialog is already off the screen when the listener runs.
        dismiss();
        if (mListener != null) {
            if (go) {
                mListener.onGo();
            } else {
                mListener.onCancel();
            }
        }
    }

    private void showCount() {
        mCountdownView.setText(Integer.toString(mSecondsLeft));
        // Seconds left of 4, 3, 2, 1 and 0 give progress 0, 1, 2, 3 and 4.
        mProgress.setProgress(COUNTDOWN_SECONDS - mSecondsLeft);
    }

    private void bindViews() {
        if (mActionView == null) {
            return;
        }
        setText(mActionView, mActionString);
        setText(mTitleView, mTitle);
        setText(mSubtitleView, mSubtitle);
        setText(mAddressView, mAddress);
        setText(mNumberView, mNumber);
        // An icon of 0 hides the view, and setImageResource(0) also clears any earlier image.
        mIconView.setVisibility(mIconRes == 0 ? View.GONE : View.VISIBLE);
        mIconView.setImageResource(mIconRes);
        mGoButton.setText(mButtonTextRes);
    }

    private static void setText(TextView view, String text) {
        // Null hides the view; an empty string still shows it.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
