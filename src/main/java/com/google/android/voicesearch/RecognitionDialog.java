/*
 * Inflates the voice recognition dialog into this LinearLayout and switches it among listening,
 * working, error and hidden states. Each state sets which child views are visible, the header text
 * and the body and cancel-button backgrounds. Button clicks go to an optional Listener, which is
 * checked for null at click time. showListening starts the SoundIndicator, updateAudioLevel then
 * feeds it, and showError, showWorking and hide stop it; showWave replaces the meter with a bitmap
 * of the recorded waveform.
 */
package com.google.android.voicesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.voicesearch.actioneditor.SoundIndicator;

import java.nio.ShortBuffer;

/**
 * The content view for the voice recognizer UI.
 */
public class RecognitionDialog extends LinearLayout {
  /**
   * Only showError sets this to true; showListening and showWorking clear it.
   */
  private boolean mIsError;
  private Listener mListener;
  private TextView mText;
  private ImageView mImage;
  private Drawable mError;
  private Button mTryAgainButton;
  private Button mCancelButton;
  private Button mHelpButton;
  private Button mHelpHintButton;
  /**
   * Read only by showListening, so changes made through the setters show on the next listening
   * state, not at once.
   */
  private boolean mShowHelpButton = true;
  private boolean mShowHelpHintBubble = false;
  private ImageView mLogo;
  private TextView mBrandingText;
  private TextView mLanguageText;
  private SoundIndicator mSoundIndicator;

  // Body is any part of the dialog that can change color based on state.
  private View mBody;

  private static final String TAG = "RecognitionDialog";

  public interface Listener {
    void onTryAgain();
    void onCancel();
    void onHelp(boolean helpHintFirstTime);
  }

  public RecognitionDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
    mIsError = false;

    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    // Attaching to this layout makes the inflated children its own, which the findViewById calls
    // below depend on.
    layoutInflater.inflate(R.layout.recognition_dialog, this, true);

    mText = (TextView) findViewById(R.id.text);
    mImage = (ImageView) findViewById(R.id.image);
    mSoundIndicator = (SoundIndicator) findViewById(R.id.mic_level_meter);
    mLogo = (ImageView) findViewById(R.id.logo);
    mBrandingText = (TextView) findViewById(R.id.branding_text);
    mLanguageText = (TextView) findViewById(R.id.language_text);
    mTryAgainButton = (Button) findViewById(R.id.try_again_button);
    mCancelButton = (Button) findViewById(R.id.cancel_button);
    mHelpButton = (Button) findViewById(R.id.help_button);
    mHelpHintButton = (Button) findViewById(R.id.help_hint_bubble);
    mBody = findViewById(R.id.recognition_dialog_body);

    mTryAgainButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onTryAgain();
        }
      }
    });

    mCancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onCancel();
        }
      }
    });

    mHelpButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          // Tells the listener whether the hint bubble was showing at the time help was pressed;
          // tapping the bubble itself always passes true.
          mListener.onHelp(mHelpHintButton.getVisibility() == View.VISIBLE);
        }
      }
    });

    mHelpHintButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onHelp(true);
        }
      }
    });

    // showListening and showError call requestFocus on this view, and showListening logs an error
    // if this setting has been lost.
    mText.setFocusableInTouchMode(true);

    mError = context.getResources().getDrawable(R.drawable.caution);
  }

  /**
   * Averages absolute sample values over one window, which starts at start + windowIndex *
   * windowSize; for example start 3000, index 2 and size 200 read indices 3400 to 3599. Absolute
   * get leaves the buffer position unchanged, and integer division drops the remainder.
   */
  private static int getAverageAbs(ShortBuffer waveBuffer, int start,
          int windowIndex, int windowSize) {
    int sum = 0;
    int offset = start + (windowIndex * windowSize);
    int count = offset + windowSize;
    for (int i = offset; i < count; ++i) {
      sum += Math.abs(waveBuffer.get(i));
    }
    return sum / windowSize;
  }

  public boolean isError() {
    return mIsError;
  }

  public void setHeaderText(int resId) {
    mText.setText(resId);
  }

  public void setDebugHeaderText(String text) {
  }

  public void setBrandingText(String brandingText) {
    // Only null hides the view; an empty string leaves it visible.
    mBrandingText.setVisibility(brandingText == null ? View.GONE : View.VISIBLE);
    mBrandingText.setText(brandingText);
  }

  public void setLanguageText(String languageText) {
    mLanguageText.setVisibility(languageText == null ? View.GONE : View.VISIBLE);
    mLanguageText.setText(languageText);
  }

  public void showError(int resId) {
    stopAudioMeter();
    mIsError = true;

    setHeaderText(resId);

    // Hide the listening elements and show the error image and the try-again button
    // on a yellow background.
    mText.requestFocus();
    mImage.setImageDrawable(mError);
    mImage.setVisibility(View.VISIBLE);
    mSoundIndicator.setVisibility(View.GONE);
    mTryAgainButton.setVisibility(View.VISIBLE);
    mHelpButton.setVisibility(View.GONE);
    mHelpHintButton.setVisibility(View.GONE);
    mLogo.setVisibility(View.GONE);
    mBrandingText.setVisibility(View.GONE);
    mLanguageText.setVisibility(View.GONE);
    mBody.setBackgroundResource(R.drawable.vs_dialog_yellow);
    mCancelButton.setBackgroundResource(R.drawable.btn_right);
  }

  public void showListening() {
    mIsError = false;

    setHeaderText(R.string.listening);

    mImage.setVisibility(View.GONE);
    mSoundIndicator.setVisibility(VISIBLE);
    // Resets the level so the meter does not show the previous session's value.
    mSoundIndicator.setRmsdB(0);
    mTryAgainButton.setVisibility(View.GONE);
    mHelpButton.setVisibility(mShowHelpButton ? View.VISIBLE : View.GONE);
    mHelpHintButton.setVisibility(
        mShowHelpButton && mShowHelpHintBubble ? View.VISIBLE : View.GONE);
    // The cancel button's background depends on whether the help button is shown beside it.
    mCancelButton.setBackgroundResource(
        mShowHelpButton ? R.drawable.btn_right : R.drawable.btn_center);
    mBody.setBackgroundResource(R.drawable.vs_dialog_red);
    mLogo.setVisibility(View.VISIBLE);
    if (!mText.isFocusableInTouchMode()) {
      Log.e(TAG, "text must be focusable in touch mode.");
    }
    mText.requestFocus();
    mSoundIndicator.start();
  }

  public void showWave(ShortBuffer waveBuffer, int buffersize, int recordingSize) {
    mSoundIndicator.setVisibility(View.GONE);
    mImage.setVisibility(View.VISIBLE);
    // Sizes the bitmap to the image's parent. Before layout the size is zero, and the method
    // returns with the image shown but not redrawn.
    int width = ((View) mImage.getParent()).getWidth();
    int height = ((View) mImage.getParent()).getHeight();

    if (width <= 0 || height <= 0) {
      return;
    }

    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    final Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    // Alpha 56%
    paint.setAlpha(0x90);
    paint.setPathEffect(new CornerPathEffect(3));

    int numSamples = waveBuffer.remaining();
    // A recordingSize of zero means no cap, and all remaining samples are used.
    if (recordingSize != 0) {
      numSamples = Math.min(recordingSize, numSamples);
    }
    // Start drawing 2000 samples before buffersize
    int bufferOffset = buffersize - 2000;
    if (bufferOffset < 0) {
      bufferOffset = 0;
    }
    // For example, buffersize 5000, 10000 remaining and recordingSize 6000 give an offset of 3000
    // and 3000 samples, which is 15 windows of 200.
    numSamples = numSamples - bufferOffset;
    int windowSize = 200;

    // Width is given to draw the wave
    int w = width;
    // Height is the very max height
    int h = height;

    int numWindows = numSamples / windowSize;
    // With fewer than 200 samples numWindows is 0, so step is float infinity, the loop does not
    // run and only the starting point is drawn.
    float step = 1f * w / numWindows;
    final int halfHeight = h / 2;
    Path path = new Path();
    // Moves the origin to the vertical center, so y = 0 is the midline and the path's y values run
    // above and below it.
    canvas.translate(0, halfHeight);
    path.moveTo(0, 0);
    // Keeps a 10-pixel margin so the tallest bar stays inside the bitmap.
    final int maxY = halfHeight - 10;
    float x = 0;
    for (int i = 0; i < numWindows; ++i) {
      int average = getAverageAbs(waveBuffer, bufferOffset, i, windowSize);
      // Scales the window average by the bitmap height and caps it at maxY. The sign alternates
      // with window parity, so the line zigzags across the midline.
      final float y = Math.min(maxY, 0.00015258789f * (average * h))
          * ((i & 1) == 0 ? -1 : 1);
      // The two lineTo calls draw a flat step of width step at height y, and the next window's
      // first lineTo draws the vertical jump.
      path.lineTo(x, y);
      x += step;
      path.lineTo(x, y);
    }

    // Wide steps get a fixed stroke of 3. Narrower ones get step minus 0.05 truncated, with a
    // minimum of 1, so step 2.5 gives 2 and step 1.02 gives 1.
    if (step > 4) {
      paint.setStrokeWidth(3);
    } else {
      paint.setStrokeWidth(Math.max(1, (int) (step - 0.05)));
    }
    canvas.drawPath(path, paint);
    mImage.setImageBitmap(bitmap);
  }

  /**
   * Leaves the image and meter visibility as they are, so a wave drawn by showWave stays on screen
   * while working.
   */
  public void showWorking() {
    stopAudioMeter();
    mIsError = false;
    setHeaderText(R.string.working);
    mTryAgainButton.setVisibility(View.GONE);
    mHelpButton.setVisibility(View.GONE);
    mHelpHintButton.setVisibility(View.GONE);
    mCancelButton.setBackgroundResource(R.drawable.btn_center);
    mLogo.setVisibility(View.GONE);
    mBrandingText.setVisibility(View.GONE);
    mLanguageText.setVisibility(View.GONE);
    mBody.setBackgroundResource(R.drawable.vs_dialog_blue);
    mCancelButton.setBackgroundResource(R.drawable.btn_center);
  }

  public void hide() {
    stopAudioMeter();
    // No method in this class makes the view visible again.
    setVisibility(View.GONE);
  }

  public void stopAudioMeter() {
    mSoundIndicator.stop();
  }

  public void updateAudioLevel(float dBrms) {
    // Has a visible effect only while the indicator is running, between showListening and the next
    // stop.
    mSoundIndicator.setRmsdB(dBrms);
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  public void setShowHelpButton(boolean show) {
    mShowHelpButton = show;
  }

  public void setShowHelpHintBubble(boolean show) {
    mShowHelpHintBubble = show;
  }
}
