package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.ui.ProgressSpinner;

/**
 * A popup with three states: recording, working and error. Each show method makes exactly one of
 * the image, spinner or sound indicator visible.
 */
public class RecordingPopup extends ArrowPopup {
    public interface Listener {
        public void onCancel(RecordingPopup popup);
    }

    private Listener mListener;
    private TextView mText;
    private ProgressSpinner mSpinner;
    private SoundIndicator mIndicator;
    private ImageView mImage;
    private Button mCancel;

    public RecordingPopup(Context context) {
        this(context, null);
    }

    public RecordingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.recording_popup, this, true);

        mText = (TextView) findViewById(R.id.recording_popup_text);
        mSpinner = (ProgressSpinner) findViewById(R.id.recording_popup_progress);
        mIndicator = (SoundIndicator) findViewById(R.id.recording_popup_indicator);
        mImage = (ImageView) findViewById(R.id.recording_popup_image);
        mCancel = (Button) findViewById(R.id.recording_popup_cancel);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup dismisses itself only after notifying a listener. With no listener
                // set, the click does nothing.
                if (mListener != null) {
                    mListener.onCancel(RecordingPopup.this);
                    dismiss();
                }
            }
        });

        setOutsideTouchable(false);
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams(Rect frame) {
        WindowManager.LayoutParams params = super.createLayoutParams(frame);
        // If the arrow layout leaves a height below the recording popup size, the arrow is dropped
        // and the popup becomes a centered square of that size. Offsets are zeroed so gravity
        // alone places it. For example, with a size of 200 and a computed height of 120, the popup
        // is 200 by 200 and centered.
        int maxSize = (int) getContext().getResources().getDimension(R.dimen.recording_popup_size);
        if (params.height < maxSize) {
                disableArrow();
                params.gravity = Gravity.CENTER;
                params.width = maxSize;
                params.height = maxSize;
                params.x = 0;
                params.y = 0;
        }

        return params;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is called once, on the up event of back, as the superclass cancels. The
        // event still goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mListener != null) {
            mListener.onCancel(this);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * @param rmsdB The sound level in dB.
     */
    public void setLevel(float rmsdB) {
        // The level is shown only while the indicator is visible, which is in the recording state.
        mIndicator.setRmsdB(rmsdB);
    }

    /**
     * Add a {@link Listener}.
     * <p>
     * Only one listener may be set at a time. Setting a new listener will remove the listener set.
     *
     * @param listener The listener.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Show an error message and change the buttons appropriately.
     *
     * @param stringResource The message to show.
     */
    public void showError(int stringResource) {
        mText.setText(stringResource);
        // Only the label changes to OK. Clicking it still calls onCancel.
        mCancel.setText(android.R.string.ok);

        mImage.setVisibility(VISIBLE);
        mSpinner.setVisibility(GONE);
        mIndicator.setVisibility(GONE);
        // The hidden indicator is also stopped. showRecording starts it again.
        mIndicator.stop();
    }

    /**
     * Show the sound indicator and prompt the user to speak.
     */
    public void showRecording() {
        mText.setText(R.string.speak_now);
        mCancel.setText(R.string.cancel);

        mImage.setVisibility(GONE);
        mSpinner.setVisibility(GONE);
        mIndicator.setVisibility(VISIBLE);
        mIndicator.start();
    }

    /**
     * Show the progress spinner, and explain that the application is working on the
     * spoken command.
     */
    public void showWorking() {
        mText.setText(R.string.working);
        mCancel.setText(R.string.cancel);

        mImage.setVisibility(GONE);
        mSpinner.setVisibility(VISIBLE);
        mIndicator.setVisibility(GONE);
        mIndicator.stop();
    }
}
