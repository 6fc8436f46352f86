/*
 * Runs MasfSender.send off the main thread and reports the requests that got no reply to a
 * listener on the main thread.
 */
package com.google.android.voicesearch.masf;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.voicesearch.util.CookieStore;

import java.io.IOException;
import java.util.ArrayList;

public class MasfSenderAsyncTask extends AsyncTask<LiteRequest, Void, ArrayList<LiteRequest>> {
  private static final String TAG = "MasfSenderAsyncTask";

  public interface OnCompletionListener {
    void onSendCompleted(ArrayList<LiteRequest> failedRequests);
  }

  private final MasfSender mMasfSender;
  private final String mClientString;
  private final OnCompletionListener mCompletionListener;

  public MasfSenderAsyncTask(String clientString, CookieStore cookieStore,
      OnCompletionListener completionListener) {
    mClientString = clientString;
    mMasfSender = new MasfSender(cookieStore);
    mCompletionListener = completionListener;
  }

  /**
   * Any IOException is logged and every request is reported as failed. With no requests, send
   * returns null and the listener receives null.
   */
  @Override
  protected ArrayList<LiteRequest> doInBackground(LiteRequest... requests) {
    ArrayList<LiteRequest> liteRequests = new ArrayList<LiteRequest>();
    for (int i = 0; i < requests.length; i++) {
      liteRequests.add(requests[i]);
    }
    try {
      return mMasfSender.send(liteRequests, mClientString);
    } catch (IOException e) {
      Log.e(TAG, "Could not send the requests", e);
      return liteRequests;
    }
  }

  /**
   * The listener is optional; without one the result is dropped.
   */
  @Override
  protected void onPostExecute(ArrayList<LiteRequest> result) {
    if (mCompletionListener != null) {
      mCompletionListener.onSendCompleted(result);
    }
  }
}
