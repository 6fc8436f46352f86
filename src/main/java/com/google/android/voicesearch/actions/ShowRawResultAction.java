/*
 * Wraps a raw recognized query as a voice action that always reports itself supported, never adds
 * a shortcut, and uses the same watermark icon everywhere. The query is held in a final field,
 * returned by both toString and getQuery, and written to the parcel after the superclass data.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;

public class ShowRawResultAction extends VoiceAction {

  public static final Parcelable.Creator<ShowRawResultAction> CREATOR =
      new Parcelable.Creator<ShowRawResultAction>() {
        public ShowRawResultAction createFromParcel(Parcel in) {
          return new ShowRawResultAction(in);
        }

        public ShowRawResultAction[] newArray(int size) {
          return new ShowRawResultAction[size];
        }
      };
  
  private static final String STRING_RESOURCE_PREFIX = "browser";
  private final String mQuery;
  
  public ShowRawResultAction(Context context, String query, boolean requiresConfirmation) {
    super(context, -2, "android.speech.action.VOICE_SEARCH_RESULTS",
        STRING_RESOURCE_PREFIX, false, false, requiresConfirmation);
    mQuery = query;
  }

  private ShowRawResultAction(Parcel in) {
    super(in);
    // This read has to follow super(in) because writeToParcel writes the query after the
    // superclass fields.
    mQuery = in.readString();
  }

  @Override
  public int getQsbIcon() {
    return R.drawable.google_watermark;
  }

  @Override
  public int getListIcon() {
    return R.drawable.google_watermark;
  }

  @Override
  public int getCountdownIcon() {
    return R.drawable.google_watermark;
  }

  @Override
  public Uri getIntentData(Context context) {
    // There is no data URI; the query is exposed through getQuery instead.
    return null;
  }

  @Override
  public String toString() {
    // toString returns the query as-is, so it is null when the action was built with a null query.
    return mQuery;
  }

  @Override
  public boolean shouldAddShortcut() {
    return false;
  }

  @Override
  public boolean isSupportedOnDevice(Context context) {
    // Show Raw Result is always supported.
    return true;
  }
  
  @Override
  public String getQuery() {
    return mQuery;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(mQuery);
  }
}
