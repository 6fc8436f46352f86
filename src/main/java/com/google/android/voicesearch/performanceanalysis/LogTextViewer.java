/*
 * Shows the full text of one log file, whose path must arrive as the EXTRA_FILENAME_KEY string
 * extra, and offers two actions. Refresh rereads the file into the text view. Send rereads it and
 * hands the text to any app that accepts a plain-text ACTION_SEND, with a dated subject and the
 * EMAILS recipients. Read failures are only logged, so the view keeps whatever it showed before.
 */
package com.google.android.voicesearch.performanceanalysis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.voicesearch.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTextViewer extends Activity {
  private static final String[] EMAILS = {
    "reports@mail.example"
  };

  private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd MMM yyyy");

  private static final String TAG = "LogViewer";

  /**
   * Rebuilds the text line by line with the platform line separator. Every line, including the
   * last, ends with that separator even if the file did not, and an empty file yields an empty
   * string.
   */
  private static String readFileAsString(String filePath) throws IOException {
    StringBuffer fileData = new StringBuffer();
    BufferedReader reader = new BufferedReader(new FileReader(filePath));
    String lineSep = System.getProperty("line.separator");
    String line = null;
    while ((line = reader.readLine()) != null) {
      fileData.append(line).append(lineSep);
    }
    reader.close();
    return fileData.toString();
  }

  private String mFilename = "";

  private Button mRefreshButton;

  private Button mSendEmailButton;

  private TextView mTextView;

  private void setTextFromFile() throws IOException {
    mTextView.setText(readFileAsString(mFilename));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.log_view);
    // Without the extra there is no file to show, so the activity fails at once instead of reading
    // a blank path.
    if (!getIntent().hasExtra(LogFilesViewer.EXTRA_FILENAME_KEY)) {
      throw new RuntimeException("Expected EXTRA_FILENAME_KEY ");
    }
    mFilename = getIntent().getStringExtra(LogFilesViewer.EXTRA_FILENAME_KEY);

    mSendEmailButton = (Button) findViewById(R.id.log_view_send_mail_btn);
    mRefreshButton = (Button) findViewById(R.id.log_view_refresh_btn);
    mTextView = (TextView) findViewById(R.id.log_view_text);
    mRefreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          setTextFromFile();
        } catch (IOException e) {
          Log.e(TAG, "Could not read file:" + mFilename);
        }
      }
    });

    mSendEmailButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          // The file is read again here, so the message carries the current contents even if the
          // view was never refreshed.
          String currentDate = FORMATTER.format(new Date());
          startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
              .putExtra(Intent.EXTRA_TEXT, readFileAsString(mFilename))
              .putExtra(Intent.EXTRA_SUBJECT, "VoiceSearch logs " + currentDate)
              .putExtra(Intent.EXTRA_EMAIL, EMAILS));
        } catch (IOException e) {
          Log.e(TAG, "Could not send the email", e);
        }
      }
    });

    try {
      setTextFromFile();
    } catch (IOException e) {
      Log.e(TAG, "Could not read file:" + mFilename);
    }
  }
}
