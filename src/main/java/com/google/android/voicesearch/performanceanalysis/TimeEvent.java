/*
 * Represents one timed event. It records its start when created, has no end until
 * setEndTimeToCurrentTime is called, and carries a description and whether it belongs in the
 * report summary.
 */
package com.google.android.voicesearch.performanceanalysis;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An instance of this class represents a timestamp, description and duration.
 * 
 * 
 */
public class TimeEvent {

  private boolean mIsInSnippet;

  private String mDescription;

  private Date mEnd;

  private Date mStart;

  /**
   * PerformanceLogger also uses this formatter for server debug-event start times.
   */
  public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SS");

  public TimeEvent(String description, boolean visibleInSnippet) {
    mStart = new Date();
    mDescription = description;
    mIsInSnippet = visibleInSnippet;
  }

  public String getDescription() {
    return mDescription;
  }

  public long getDurationMillis() {
    // Returns -1 for an event that is still open; otherwise it returns end minus start in
    // milliseconds.
    return (mEnd != null && mStart != null) ? mEnd.getTime() - mStart.getTime() : -1;
  }

  public Date getEndTime() {
    return mEnd;
  }

  public String getEndTimeString() {
    return mEnd == null ? null : FORMATTER.format(mEnd);
  }

  public Date getStartTime() {
    return mStart;
  }

  public String getStartTimeString() {
    return mStart == null ? null : FORMATTER.format(mStart);
  }

  public boolean isInSnippet() {
    return mIsInSnippet;
  }

  public void setDescription(String description) {
    mDescription = description;
  }

  /**
   * Each call overwrites any earlier end, so the last call decides the duration.
   */
  public void setEndTimeToCurrentTime() {
    mEnd = new Date();
  }

  @Override
  public String toString() {
    // An open event prints as start (total -1ms),description, with no space after the comma.
    return getStartTimeString() + " (total " + getDurationMillis() + "ms),"
        + getDescription();
  }

}
