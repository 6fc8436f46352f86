/*
 * Builds a voice action that composes an email from to, cc, bcc, subject and message slots and
 * turns it into an intent. The constructor gives each slot a localized name, fills the slots, then
 * probes the package manager. The results go into two static caches: whether the mail app's
 * compose activity exists, and whether its version code allows auto-send. Every intent getter
 * branches on those caches and the chosen account. With both present, the intent targets the mail
 * app's auto-send or compose activity with a plain-text type. Otherwise it falls back to a generic
 * ACTION_SENDTO with a mailto URI. Shortcuts reuse the extras without subject and body, and never
 * auto-send.
 */
package com.google.android.voicesearch.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.VoiceSearchApplication;

import java.util.ArrayList;

public class SendEmailAction extends MultislotVoiceAction {

  /**
   * Parcel-built instances never run determineGmailInstalled or determineAutoSend, so their
   * getters rely on the static caches already filled by a constructor or refreshInstalledApps in
   * this process.
   */
  public static final Parcelable.Creator<SendEmailAction> CREATOR =
      new Parcelable.Creator<SendEmailAction>() {
        public SendEmailAction createFromParcel(Parcel in) {
          return new SendEmailAction(in);
        }

        public SendEmailAction[] newArray(int size) {
          return new SendEmailAction[size];
        }
      };

  /**
   * Besides being the action chosen when auto-send applies, this string is also handed to the
   * superclass constructor.
   */
  private final static String ACTION_AUTO_SEND = "com.google.android.gm.action.AUTO_SEND";
  private final static String GMAIL_AUTO_SEND_ACTIVITY = "com.google.android.gm.AutoSendActivity";
  private static final String GMAIL_NON_AUTO_SEND_ACTIVITY =
      "com.google.android.gm.ComposeActivityGmail";
  protected static final String GMAIL_PACKAGE = "com.google.android.gm";
  private final static ComponentName GMAIL_COMPONENT_AUTO_SEND =
      new ComponentName(GMAIL_PACKAGE, GMAIL_AUTO_SEND_ACTIVITY);
  private final static ComponentName GMAIL_COMPONENT_NON_AUTO_SEND =
      new ComponentName(GMAIL_PACKAGE, GMAIL_NON_AUTO_SEND_ACTIVITY);
  private static final String EXTRA_ACCOUNT = "com.google.android.gm.extra.ACCOUNT";
  private static final String EXTRA_ACCOUNT_OLD = "account";
  /**
   * Auto-send is used only when the installed mail package's versionCode is at least this: a
   * version code of 131 gets the compose activity, while 132 gets the auto-send activity.
   */
  private static final int AUTO_SEND_GMAIL_MIN_VERSION = 132;
  private static final String TAG = "SendEmailAction";
  private static final String STRING_RESOURCE_PREFIX = "send_email";
  private static final String PLAIN_TEXT_INTENT_TYPE = "text/plain";
  /**
   * These are three-state caches shared by all instances. Null means not probed yet, then true or
   * false; determine* fills them and refreshInstalledApps resets and refills them.
   */
  protected static Boolean sGmailInstalled = null;
  protected static Boolean sAutoSend = null;

  protected SendEmailAction(Context context, int actionType, ContactsValue to, ContactsValue cc,
      ContactsValue bcc, TextValue subject, TextValue message,
      String stringResourcePrefix, boolean requiresConfirmation) {
    super(context, actionType, ACTION_AUTO_SEND, stringResourcePrefix, false,
        requiresConfirmation);
    String language = VoiceSearchApplication.getContainer(context).getLanguagePrefManager()
        .getLanguageSetting();
    // Each slot name is a localized string looked up by the current language setting, the "_slot_"
    // marker, getPrefix() and the slot key.
    String slotNameTo = StringUtils.getText(context, language, "_slot_",
        getPrefix(), "to").toString();
    String slotNameMessage = StringUtils.getText(context, language,
        "_slot_", getPrefix(), "message").toString();
    String slotNameSubject = StringUtils.getText(context, language,
        "_slot_", getPrefix(), "subject").toString();
    String slotNameCc = StringUtils.getText(context, language, "_slot_",
        getPrefix(), "cc").toString();
    String slotNameBcc = StringUtils.getText(context, language, "_slot_",
        getPrefix(), "bcc").toString();

    // toIsPrimarySlot runs during construction, so a subclass override executes before that
    // subclass's own field initializers.
    if (toIsPrimarySlot()) {
      addPrimarySlot(new SlotSpec("to", slotNameTo, SlotSpec.TYPE_CONTACT_EMAIL,
          0, false));
    } else {
      addAdditionalSlot(
          new SlotSpec("to", slotNameTo, SlotSpec.TYPE_CONTACT_EMAIL, 0, false));
    }
    addPrimarySlot(new SlotSpec("message", slotNameMessage, SlotSpec.TYPE_COMPOSE, 4, true));
    addAdditionalSlot(new SlotSpec("subject", slotNameSubject, SlotSpec.TYPE_ONE_LINE_COMPOSE, 3,
        false));
    addAdditionalSlot(new SlotSpec("cc", slotNameCc, SlotSpec.TYPE_CONTACT_EMAIL, 1, false));
    addAdditionalSlot(new SlotSpec("bcc", slotNameBcc, SlotSpec.TYPE_CONTACT_EMAIL, 2,
        false));
    // Values are stored after all slots are registered, so each setSlotValue finds its spec by
    // key.
    setSlotValue("to", to);
    setSlotValue("cc", cc);
    setSlotValue("bcc", bcc);
    setSlotValue("subject", subject);
    setSlotValue("message", message);
    // The order matters: determineAutoSend reads sGmailInstalled, so the install probe has to run
    // first.
    determineGmailInstalled(context);
    determineAutoSend(context);
  }

  protected SendEmailAction(Context context, int actionType, ContactsValue to,
      ContactsValue cc, ContactsValue bcc, TextValue subject, TextValue message,
      boolean requiresConfirmation) {
    this(context, actionType, to, cc, bcc, subject, message, STRING_RESOURCE_PREFIX,
        requiresConfirmation);
  }
  
  public SendEmailAction(Context context, ContactsValue to, ContactsValue cc, ContactsValue bcc,
      TextValue subject, TextValue message, boolean requiresConfirmation) {
    // This public form uses the default "send_email" resource prefix.
    this(context, 13, to, cc, bcc, subject, message, requiresConfirmation);
  }
  
  protected boolean toIsPrimarySlot() {
    return true;
  }

  protected SendEmailAction(Parcel in) {
    super(in);
  }

  @Override
  public String getIntentAction() {
    // The mail-app branch needs both the compose activity installed and an account chosen. For
    // example, installed but with no account yet gives ACTION_SENDTO.
    if (sGmailInstalled && mAccount != null) {
      if (sAutoSend) {
        return ACTION_AUTO_SEND;
      } else {
        return Intent.ACTION_SEND;
      }
    } else {
      return Intent.ACTION_SENDTO;
    }
  }

  @Override
  public ComponentName getIntentComponent() {
    if (sGmailInstalled && mAccount != null) {
      if (sAutoSend) {
        return GMAIL_COMPONENT_AUTO_SEND;
      } else {
        return GMAIL_COMPONENT_NON_AUTO_SEND;
      }
    } else {
      return null;
    }
  }

  @Override
  public Uri getIntentData(Context context) {
    // In the mail-app branch the recipients travel only in extras, so there is no data URI. The
    // fallback's empty mailto: URI lets ACTION_SENDTO match mailto handlers, with the addresses
    // still in EXTRA_EMAIL.
    if (sGmailInstalled && mAccount != null) {
      return null;
    } else {
      return Uri.fromParts("mailto", "", null);
    }
  }

  @Override
  public String getIntentType() {
    // ACTION_SEND is given a MIME type to match on; the SENDTO fallback leaves the type null
    // because the URI carries the scheme.
    if (sGmailInstalled && mAccount != null) {
      return PLAIN_TEXT_INTENT_TYPE;
    } else {
      return null;
    }
  }

  @Override
  public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> additionalActions) {
    Bundle extras = new Bundle();
    // The account goes in whenever one is set, even on the SENDTO fallback path.
    if (mAccount != null) {
      extras.putString(EXTRA_ACCOUNT, mAccount);
      // Backwards compat
      extras.putString(EXTRA_ACCOUNT_OLD, mAccount);
    }
    // A slot becomes an extra only when both the slot value and its converted form are non-null,
    // so an unset slot leaves its key absent instead of mapping it to null.
    ContactsValue toValue = (ContactsValue) getSlotValue("to");
    ContactsValue ccValue = (ContactsValue) getSlotValue("cc");
    ContactsValue bccValue = (ContactsValue) getSlotValue("bcc");
    TextValue subjectValue = (TextValue) getSlotValue("subject");
    TextValue messageValue = (TextValue) getSlotValue("message");
    if (toValue != null) {
      String[] toStrings = toValue.asStringArray();
      if (toStrings != null) {
        extras.putStringArray(Intent.EXTRA_EMAIL, toStrings);
      }
    }
    if (ccValue != null) {
      String[] ccStrings = ccValue.asStringArray();
      if (ccStrings != null) {
        extras.putStringArray(Intent.EXTRA_CC, ccStrings);
      }
    }
    if (bccValue != null) {
      String[] bccStrings = bccValue.asStringArray();
      if (bccStrings != null) {
        extras.putStringArray(Intent.EXTRA_BCC, bccStrings);
      }
    }
    if (subjectValue != null) {
      String subject = subjectValue.getText();
      if (subject != null) {
        extras.putString(Intent.EXTRA_SUBJECT, subject);
      }
    }
    if (messageValue != null) {
      String message = messageValue.getText();
      if (message != null) {
        extras.putString(Intent.EXTRA_TEXT, message);
      }
    }
    return extras;
  }

  @Override
  public Bundle getShortcutExtras(Context context, ArrayList<VoiceAction> additionalActions) {
    // This copies the full extras into a new Bundle and then drops subject and body. A saved
    // shortcut therefore keeps the account and recipients but opens with an empty message.
    Bundle extras = new Bundle(getIntentExtras(context, additionalActions));
    extras.remove(Intent.EXTRA_SUBJECT);
    extras.remove(Intent.EXTRA_TEXT);
    return extras;
  }

  @Override
  public String getListTitleHtml(Context context) {
    ContactsValue toValue = (ContactsValue) getSlotValue("to");
    String to = (toValue == null ? null : toValue.asString());
    return buildListTitle(to);
  }

  @Override
  public boolean requiresMailAccount() {
    return true;
  }

  @Override
  public boolean requiresMailAccountSelector() {
    // The account picker follows auto-send capability as cached in the static flag.
    return sAutoSend;
  }

  @Override
  public String getShortcutIntentAction() {
    // Shortcuts never use the auto-send action. Even when auto-send is available, they open the
    // compose activity with ACTION_SEND.
    if (sGmailInstalled && mAccount != null) {
      return Intent.ACTION_SEND;
    } else {
      return Intent.ACTION_SENDTO;
    }
  }

  @Override
  public ComponentName getShortcutIntentComponent() {
    if (sGmailInstalled && mAccount != null) {
      return GMAIL_COMPONENT_NON_AUTO_SEND;
    } else {
      return null;
    }
  }

  @Override
  public int getQsbIcon() {
    return R.drawable.action_email_qsb;
  }

  @Override
  public int getListIcon() {
    return R.drawable.action_email_disambig;
  }

  @Override
  public int getCountdownIcon() {
    return R.drawable.action_email;
  }

  /**
   * The probe runs only while the cache is null. Looking up the compose activity succeeds only
   * when the mail package with that activity is installed; NameNotFoundException marks it absent.
   */
  private static void determineGmailInstalled(Context context) {
    if (sGmailInstalled == null) {
      PackageManager pm = context.getPackageManager();
      try {
        pm.getActivityInfo(GMAIL_COMPONENT_NON_AUTO_SEND, 0);
        sGmailInstalled = true;
      } catch (NameNotFoundException e) {
        sGmailInstalled = false;
      }
    }
  }

  /**
   * The package lookup is skipped when the install probe found nothing. Otherwise the package's
   * versionCode is compared with AUTO_SEND_GMAIL_MIN_VERSION, and a failed lookup counts as no
   * auto-send.
   */
  private static void determineAutoSend(Context context) {
    if (sAutoSend == null) {
      if (!sGmailInstalled) {
        sAutoSend = false;
        return;
      }
      PackageManager pm = context.getPackageManager();
      try {
        sAutoSend =
            pm.getPackageInfo(GMAIL_COMPONENT_NON_AUTO_SEND.getPackageName(), 0).versionCode
                >= AUTO_SEND_GMAIL_MIN_VERSION;
      } catch (NameNotFoundException e) {
        sAutoSend = false;
      }
    }
  }

  @Override
  public boolean isSupportedOnDevice(Context context) {
    // This re-probes before deferring to the superclass, so support is judged against the current
    // package state. The same call also refreshes the caches that every other instance reads.
    refreshInstalledApps(context);
    return super.isSupportedOnDevice(context);
  }

  /**
   * Probes the mail app again after apps were installed, changed or removed. The caches are set
   * again at once, so actions that already exist keep working.
   */
  public static void refreshInstalledApps(Context context) {
    // Each cache is cleared right before its own probe, and the install probe runs first because
    // determineAutoSend reads its result.
    sGmailInstalled = null;
    determineGmailInstalled(context);
    sAutoSend = null;
    determineAutoSend(context);
  }

  @Override
  public String getUnsupportedActionDialogMessage(Context context) {
    return context.getString(R.string.unsupported_action_dialog_message_send_email);
  }

  @Override
  public String getUnsupportedActionDialogMarketUrl(Context context) {
    return StringUtils.getStringResourceOrGservicesOverride(context,
        R.string.unsupported_action_market_url_send_email);
  }
}
