/*
 * Describes a voice action with type -1 that fires the VOICE_SEARCH_RESULTS intent action, has no
 * data URI and holds no state of its own. It never offers a shortcut, and it reuses the navigation
 * icons for its list, search box and countdown views.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.voicesearch.R;

public class PostBuzzAction extends VoiceAction {

    private static final String STRING_RESOURCE_PREFIX = "post_buzz";

    public static final Parcelable.Creator<PostBuzzAction> CREATOR =
      new Parcelable.Creator<PostBuzzAction>() {
        public PostBuzzAction createFromParcel(Parcel source) {
          return new PostBuzzAction(source);
        }

        public PostBuzzAction[] newArray(int size) {
          return new PostBuzzAction[size];
        }
      };


    /**
     * The constructor's persistDisambig flag is passed as the superclass's last argument, the
     * position the other actions here fill with autoExecute.
     */
    public PostBuzzAction(Context context, boolean persistDisambig) {
        super(context,
                -1,
                "android.speech.action.VOICE_SEARCH_RESULTS",
                STRING_RESOURCE_PREFIX,
                true,
                false,
                persistDisambig);
    }

    /**
     * Only superclass state is restored, since writeToParcel is inherited and writes nothing
     * extra.
     */
    private PostBuzzAction(Parcel source) {
        super(source);
    }

    @Override
    public boolean shouldAddShortcut() {
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public Uri getIntentData(Context context) {
        return null;
    }

    @Override
    public int getListIcon() {
        return R.drawable.action_navigate_disambig;
    }

    @Override
    public int getQsbIcon() {
        return R.drawable.action_navigate_qsb;
    }

    @Override
    public int getCountdownIcon() {
        return R.drawable.action_navigate;
    }

}
