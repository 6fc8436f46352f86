/*
 * Builds a voice action that sets an alarm at a given time with an optional label, by one of two
 * routes picked by the installed clock app. When the clock package reports exactly
 * DEPRECATED_CLOCK_VERSION, the action inserts hour, minutes and label into that app's alarm
 * content URI and shows a completion toast. On that route shortcuts launch the clock activity with
 * ACTION_MAIN. Otherwise no content URI is used, and the SET_ALARM intent carries time and label
 * as extras. The choice lives in a static flag that every constructor re-probes.
 */
package com.google.android.voicesearch.actions;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.VoiceSearchApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class SetAlarmAction extends MultislotVoiceAction {

  public static final Parcelable.Creator<SetAlarmAction> CREATOR =
      new Parcelable.Creator<SetAlarmAction>() {
        public SetAlarmAction createFromParcel(Parcel in) {
          return new SetAlarmAction(in);
        }

        public SetAlarmAction[] newArray(int size) {
          return new SetAlarmAction[size];
        }
      };

  private static final String CLOCK_PACKAGE = "com.google.android.deskclock";
  private static final String CLOCK_ACTIVITY = "com.android.deskclock.AlarmClock";
  private static final String CLOCK_AUTHORITY = "com.google.android.deskclock.alarmprovider";
  private static final String CLOCK_PATH = "add";
  private static final int DEPRECATED_CLOCK_VERSION = 201;
  private static final String CLOCK_QUERY_PARAM_HOUR = "hour";
  private static final String CLOCK_QUERY_PARAM_MINUTES = "minutes";
  private static final String CLOCK_QUERY_PARAM_LABEL = "message";
  private static final Uri CLOCK_URI = new Uri.Builder()
      .scheme("content")
      .authority(CLOCK_AUTHORITY)
      .path(CLOCK_PATH)
      .build();

  public static final String SET_ALARM_TIME = "time";
  private static final String STRING_RESOURCE_PREFIX = "set_alarm";
  private static final String ACTION_SET_ALARM = "android.intent.action.SET_ALARM";
  private static final String EXTRA_HOUR = "android.intent.extra.alarm.HOUR";
  private static final String EXTRA_MINUTES = "android.intent.extra.alarm.MINUTES";
  private static final String EXTRA_MESSAGE = "android.intent.extra.alarm.MESSAGE";
  /**
   * Shared by all instances and overwritten by every constructor. Parcel-built instances read
   * whatever the last probe left, or false if none has run.
   */
  private static boolean sDeprecatedClockInstalled = false;

  public SetAlarmAction(
      Context context, int minutesFromNow, TextValue label,
      boolean requiresConfirmation) {
    super(context, 15, null, STRING_RESOURCE_PREFIX, false,
        requiresConfirmation);
    // The offset is added to the current local time and only hour and minute are kept. For
    // example, at 23:50 plus 20 minutes the alarm is 00:10 and the date is dropped; a negative
    // offset moves backwards the same way.
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.MINUTE, minutesFromNow);
    setUp(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), label);
  }

  public SetAlarmAction(
      Context context, int hour, int minutes, TextValue label, boolean requiresConfirmation) {
    super(context, 15, null, STRING_RESOURCE_PREFIX, false,
        requiresConfirmation);
    setUp(context, hour, minutes, label);
  }

  /**
   * This is the shared body of both constructors. It registers time as the primary slot and label
   * as an additional one-line slot, stores the time as a TimeValue, then re-probes the clock app.
   */
  private void setUp(Context context, int hour, int minutes, TextValue label) {
    String language = VoiceSearchApplication.getContainer(context).getLanguagePrefManager()
        .getLanguageSetting();
    String timeSlotName = StringUtils.getText(context, language,
        "_slot_", getPrefix(), "time").toString();
    String labelSlotName = StringUtils.getText(context, language,
        "_slot_", getPrefix(), "label").toString();
    addPrimarySlot(new SlotSpec(SET_ALARM_TIME, timeSlotName, SlotSpec.TYPE_TIME, 0, false));
    addAdditionalSlot(new SlotSpec("label", labelSlotName, SlotSpec.TYPE_ONE_LINE_COMPOSE, 1,
        false));
    setSlotValue(SET_ALARM_TIME, new TimeValue(hour, minutes));
    setSlotValue("label", label);

    determineDeprecatedClockInstalled(context);
  }

  private SetAlarmAction(Parcel in) {
    super(in);
  }

  private static void determineDeprecatedClockInstalled(Context context) {
    PackageManager pm = context.getPackageManager();
    try {
      // Only the exact version code matches. Version 200, version 202 or a missing package all
      // clear the flag and use the SET_ALARM intent.
      int version = pm.getPackageInfo(CLOCK_PACKAGE, 0).versionCode;
      if (version == DEPRECATED_CLOCK_VERSION) {
        sDeprecatedClockInstalled = true;
        return;
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Fall through
    }
    // Reached both on a non-matching version and after NameNotFoundException.
    sDeprecatedClockInstalled = false;
  }

  @Override
  public String getIntentAction() {
    // The action is null on the old-clock route, which supplies getContentUri and getContentValues
    // instead.
    if (sDeprecatedClockInstalled) {
      return null;
    } else {
      return ACTION_SET_ALARM;
    }
  }

  @Override
  public ComponentName getShortcutIntentComponent() {
    if (sDeprecatedClockInstalled) {
      return new ComponentName(CLOCK_PACKAGE, CLOCK_ACTIVITY);
    } else {
      return null;
    }
  }

  @Override
  public String getShortcutIntentAction() {
    if (sDeprecatedClockInstalled) {
      return Intent.ACTION_MAIN;
    } else {
      return ACTION_SET_ALARM;
    }
  }
  
  @Override
  public String getShortcutTitleHtml(Context context) {
    // Shortcut titles pass null to buildListTitle, so they carry no time or label.
    return buildListTitle(null);
  }

  @Override
  public Uri getContentUri() {
    if (sDeprecatedClockInstalled) {
      return CLOCK_URI;
    } else {
      return null;
    }
  }

  @Override
  public ContentValues getContentValues() {
    if (sDeprecatedClockInstalled) {
      // Hour, minute and label are read from the slots and keyed with the clock provider's column
      // names.
      TimeValue time = (TimeValue) getSlotValue(SET_ALARM_TIME);
      TextValue label = (TextValue) getSlotValue("label");
      ContentValues cv = new ContentValues();
      cv.put(CLOCK_QUERY_PARAM_HOUR, time.getHourOfDay());
      cv.put(CLOCK_QUERY_PARAM_MINUTES, time.getMinute());
      cv.put(CLOCK_QUERY_PARAM_LABEL, label.getText());
      return cv;
    } else {
      return null;
    }
  }

  @Override
  public Toast getCompletionToast(Context context) {
    if (sDeprecatedClockInstalled) {
      return Toast.makeText(context, R.string.setting_alarm, Toast.LENGTH_SHORT);
    } else {
      return null;
    }
  }

  @Override
  public boolean isSupportedOnDevice(Context context) {
    // The old clock counts as support by itself; otherwise the superclass check decides.
    return sDeprecatedClockInstalled || super.isSupportedOnDevice(context);
  }

  @Override
  public Uri getIntentData(Context context) {
    return null;
  }

  @Override
  public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> additionalActions) {
    // Null on the old-clock route. Otherwise hour, minutes and label are copied from the slots
    // into the SET_ALARM extras.
    if (sDeprecatedClockInstalled) {
      return null;
    } else {
      TimeValue timeValue = (TimeValue) getSlotValue(SET_ALARM_TIME);
      TextValue labelValue = (TextValue) getSlotValue("label");
      Bundle extras = new Bundle();
      extras.putInt(EXTRA_HOUR, timeValue.getHourOfDay());
      extras.putInt(EXTRA_MINUTES, timeValue.getMinute());
      extras.putString(EXTRA_MESSAGE, labelValue.getText());
      return extras;
    }
  }

  @Override
  public String getListTitleHtml(Context context) {
    // The title is HTML: the bold action name, then " - time" and " - label" only when each is
    // non-blank. For example, a time string "7:30" and a blank label give the bold name followed
    // by " - 7:30".
    StringBuilder sb = new StringBuilder("<b>");
    sb.append(getActionString());
    sb.append("</b>");
    TimeValue time = (TimeValue) getSlotValue(SET_ALARM_TIME);
    String timeStr = (time == null ? null : time.asString(context));
    if (timeStr != null && timeStr.trim().length() > 0) {
      sb.append(" - ");
      sb.append(timeStr);
    }
    TextValue label = (TextValue) getSlotValue("label");
    String labelStr = (label == null ? null : label.getText());
    if (labelStr != null && labelStr.trim().length() > 0) {
      sb.append(" - ");
      sb.append(labelStr);
    }
    return sb.toString();
  }

  @Override
  public int getQsbIcon() {
    return R.drawable.action_alarm_qsb;
  }

  @Override
  public int getListIcon() {
    return R.drawable.action_alarm_disambig;
  }

  @Override
  public int getCountdownIcon() {
    return R.drawable.action_alarm;
  }

  @Override
  public String getUnsupportedActionDialogMessage(Context context) {
    return context.getString(R.string.unsupported_action_dialog_message_set_alarm);
  }

  @Override
  public String getUnsupportedActionDialogMarketUrl(Context context) {
    return StringUtils.getStringResourceOrGservicesOverride(context,
        R.string.unsupported_action_market_url_set_alarm);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Nothing is written beyond the superclass data, and the static clock flag is not parcelled.
    super.writeToParcel(out, flags);
  }
}
