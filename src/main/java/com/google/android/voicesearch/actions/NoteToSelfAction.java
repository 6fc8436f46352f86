/*
 * Describes an email action built from an existing SendEmailAction's slot values, whose recipients
 * also gain the chosen account. When the intent is built, the account is appended to the
 * recipients and the subject falls back to the action name. A recorded audio file is attached only
 * when auto-send is on and an account is set, and getIntentType switches the MIME type under that
 * same condition. The audio URI is the one extra field carried through a Parcel, stored as a
 * nullable string.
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

import java.util.ArrayList;

public class NoteToSelfAction extends SendEmailAction {

    private static final String STRING_RESOURCE_PREFIX = "note_to_self";

    private Uri mAudioFileUri = null;

    public static final Parcelable.Creator<NoteToSelfAction> CREATOR =
        new Parcelable.Creator<NoteToSelfAction>() {
            public NoteToSelfAction createFromParcel(Parcel source) {
                return new NoteToSelfAction(source);
            }

            public NoteToSelfAction[] newArray(int size) {
                return new NoteToSelfAction[size];
            }
        };

    public NoteToSelfAction(Context context, SendEmailAction sendEmailAction, Uri audioFileUri,
            boolean autoExecute) {
        // Copies the five slot values by key. Each cast throws ClassCastException if the source
        // holds another SlotValue type under that key, while a missing slot just passes null.
        super(context, 6,
                (ContactsValue) sendEmailAction.getSlotValue("to"),
                (ContactsValue) sendEmailAction.getSlotValue("cc"),
                (ContactsValue) sendEmailAction.getSlotValue("bcc"),
                (TextValue) sendEmailAction.getSlotValue("subject"),
                (TextValue) sendEmailAction.getSlotValue("message"),
                STRING_RESOURCE_PREFIX,
                autoExecute);
        // The audio URI is kept only if sAutoSend is set at construction; otherwise it stays null
        // and no attachment is ever added.
        if (sAutoSend) {
            mAudioFileUri = audioFileUri;
        }
    }

    private NoteToSelfAction(Parcel source) {
        super(source);

        String audioFileUriString = source.readString();
        // writeToParcel stores null for a missing URI, so null is restored here instead of being
        // parsed.
        mAudioFileUri = (audioFileUriString == null) ? null : Uri.parse(audioFileUriString);
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_note;
    }

    @Override
    public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> actions) {
        Bundle intentExtras = super.getIntentExtras(context, actions);

        if (intentExtras == null) {
            intentExtras = new Bundle();
        }

        String[] toRecipients = intentExtras.getStringArray(Intent.EXTRA_EMAIL);
        if (mAccount != null) {
            // Example: recipients {"a@x"} with account "me@y" become {"a@x", "me@y"}; with no
            // recipients, the array holds just the account.
            if ((toRecipients == null) || (toRecipients.length == 0)) {
                toRecipients = new String[] { mAccount };
            } else {
                String[] extendToRecipients = new String[toRecipients.length + 1];
                System.arraycopy(toRecipients, 0, extendToRecipients, 0, toRecipients.length);
                extendToRecipients[toRecipients.length] = mAccount;
                toRecipients = extendToRecipients;
            }
            intentExtras.putStringArray(Intent.EXTRA_EMAIL, toRecipients);
        }

        if (TextUtils.isEmpty(intentExtras.getString(Intent.EXTRA_SUBJECT))) {
            intentExtras.putString(Intent.EXTRA_SUBJECT, getActionString());
        }

        // All three conditions must hold, as in getIntentType, so the stream extra and the audio
        // MIME type always appear together.
        if ((mAudioFileUri != null) && sAutoSend && (mAccount != null)) {
            intentExtras.putParcelable(Intent.EXTRA_STREAM, mAudioFileUri);
        }

        return intentExtras;
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_note_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_note_qsb;
    }

    @Override
    public String getListTitleHtml(Context context) {
        return buildListTitle(null);
    }

    @Override
    protected boolean toIsPrimarySlot() {
        return false;
    }

    @Override
    public String getSlotToReceiveAccountSelection() {
        // The same "to" key the constructor reads the recipients from.
        return "to";
    }

    @Override
    public String getIntentType() {
        // Uses the same URI, sAutoSend and account condition as the attachment. Otherwise the type
        // comes from the superclass.
        if ((mAudioFileUri != null) && sAutoSend && (mAccount != null)) {
            return "audio/amr";
        }

        return super.getIntentType();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString((mAudioFileUri == null) ? null : mAudioFileUri.toString());
    }

}
