/*
 * Builds a two-slot voice action that sends a text message to one or more phone contacts. The
 * constructor registers primary "to" and "message" slots with localized names and passes
 * MAX_SMS_LENGTH to the message slot's spec. getIntentData joins the recipients' addresses into
 * one smsto: URI, while getIntentExtras carries the text in EXTRA_TEXT.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.VoiceSearchApplication;

import java.util.ArrayList;
import java.util.List;

public class SendSmsAction extends MultislotVoiceAction {

  public static final Parcelable.Creator<SendSmsAction> CREATOR =
      new Parcelable.Creator<SendSmsAction>() {
        public SendSmsAction createFromParcel(Parcel in) {
          return new SendSmsAction(in);
        }

        public SendSmsAction[] newArray(int size) {
          return new SendSmsAction[size];
        }
      };

  public final static String ACTION_AUTO_SEND = "com.google.android.apps.googlevoice.action.AUTO_SEND";
  private static final String STRING_RESOURCE_PREFIX = "send_sms";
  private final static int MAX_SMS_LENGTH = 440;

  public SendSmsAction(
      Context context, ContactsValue to, TextValue message, boolean requiresConfirmation) {
    super(context, 14, ACTION_AUTO_SEND, STRING_RESOURCE_PREFIX, false,
        requiresConfirmation);
    String language = VoiceSearchApplication.getContainer(context).getLanguagePrefManager()
        .getLanguageSetting();
    String slotNameTo = StringUtils.getText(context, language, "_slot_",
        getPrefix(), "to").toString();
    String slotNameMessage = StringUtils.getText(context, language,
        "_slot_", getPrefix(), "message").toString();
    // Both slots are primary, and unlike the email action the recipient slot takes phone contacts.
    addPrimarySlot(new SlotSpec("to", slotNameTo, SlotSpec.TYPE_CONTACT_PHONE, 0, false));
    addPrimarySlot(new SlotSpec("message", slotNameMessage, SlotSpec.TYPE_COMPOSE, 1, true,
        MAX_SMS_LENGTH));
    setSlotValue("to", to);
    setSlotValue("message", message);
  }

  private SendSmsAction(Parcel in) {
    super(in);
  }

  @Override
  public String getShortcutIntentAction() {
    // Shortcuts always use ACTION_SENDTO, the action that pairs with an smsto: URI.
    return Intent.ACTION_SENDTO;
  }

  @Override
  public Uri getIntentData(Context context) {
    ContactsValue toValue = (ContactsValue) getSlotValue("to");
    List<String> toAddresses = new ArrayList<String>();
    // Addresses are kept in slot order and comma-joined. For example, contacts with 555-0100 and
    // 555-0199 give the scheme-specific part "555-0100,555-0199", which Uri.fromParts encodes.
    for (int i = 0; i < toValue.size(); i++) {
      toAddresses.add(toValue.get(i).getAddress());
    }
    return Uri.fromParts("smsto", TextUtils.join(",", toAddresses), null);
  }

  @Override
  public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> additionalActions) {
    TextValue messageValue = (TextValue) getSlotValue("message");
    Bundle extras = new Bundle();
    // Only the message text goes into the extras; recipients travel in the data URI.
    String message = messageValue.getText();
    extras.putString(Intent.EXTRA_TEXT, message);
    return extras;
  }

  @Override
  public String getListTitleHtml(Context context) {
    ContactsValue toValue = (ContactsValue) getSlotValue("to");
    String to = (toValue == null ? null : toValue.asString());
    return buildListTitle(to);
  }

  @Override
  public int getQsbIcon() {
    return R.drawable.action_sms_qsb;
  }

  @Override
  public int getListIcon() {
    return R.drawable.action_sms_disambig;
  }

  @Override
  public int getCountdownIcon() {
    return R.drawable.action_sms;
  }

  @Override
  public boolean shouldWaitForActivityResult() {
    return true;
  }
}
