/*
 * Abstract base for a recognized voice action: it holds the type, intent action, prefix and UI
 * flags, and builds the Intent that launches the action. Subclasses supply icons and intent data
 * and may override the intent parts, list texts and behaviour flags; getIntent assembles action,
 * data, type, extras, component and flags from those hooks in a fixed order. The action and submit
 * strings are resolved once from resources at construction and then carried through parcelling
 * unchanged, so the Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.google.android.voicesearch.actions;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.TimeoutDialog;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Abstraction of a voice action.
 */
public abstract class VoiceAction implements Parcelable {
    private static final String TAG = "VoiceAction";
    private static final boolean DBG = false;
    private static final int DEFAULT_RESULT_SOUND = R.raw.show_results;
    private static final String SUFFIX_SUBMIT = "_submit";

    protected final int mType;
    protected final String mIntentAction;
    protected final String mPrefix;
    protected final String mActionString;
    protected final String mSubmitString;
    protected final boolean mCountdownNeeded;
    protected final boolean mEditorNeeded;
    protected final boolean mShowDisambig;

    /**
     * Fields are stored before the two create calls, which read the prefix through getPrefix; a
     * subclass override of getPrefix or of either create method runs before that subclass's own
     * fields are assigned, so it cannot rely on them here.
     */
    VoiceAction(Context context, int type, String intentAction, String prefix,
            boolean countdownNeeded, boolean editorNeeded, boolean showDisambig) {
        mType = type;
        mIntentAction = intentAction;
        mPrefix = prefix;
        mCountdownNeeded = countdownNeeded;
        mEditorNeeded = editorNeeded;
        mShowDisambig = showDisambig;
        mActionString = createActionString(context);
        mSubmitString = createSubmitString(context);
    }

    /**
     * Restores the already resolved action and submit strings instead of looking them up again, so
     * they keep the language used when first built; each boolean is true only when its int is 1.
     */
    VoiceAction(Parcel in) {
        mType = in.readInt();
        mIntentAction = in.readString();
        mPrefix = in.readString();
        mActionString = in.readString();
        mSubmitString = in.readString();
        mCountdownNeeded = in.readInt() == 1;
        mEditorNeeded = in.readInt() == 1;
        mShowDisambig = in.readInt() == 1;
    }

    protected String createActionString(Context context) {
        String lang = VoiceSearchApplication.getContainer(context).getLanguagePrefManager()
                .getLanguageSetting();
        // Text is looked up for the current language setting and this action's prefix; a missing
        // text yields an empty string rather than null.
        CharSequence actionString = StringUtils.getText(context, lang, "_action_", getPrefix(), null);
        return actionString == null ? "" : actionString.toString();
    }

    protected String createSubmitString(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // For prefix "browser" the name is "browser_submit"; getIdentifier returns 0 when no such
        // string exists, and then the generic R.string.go text is used.
        String resourceName = getPrefix() + SUFFIX_SUBMIT;
        int submitStringId = resources.getIdentifier(resourceName, "string", packageName);
        String submitString = submitStringId != 0 ? context.getString(submitStringId) : null;
        return submitString != null ? submitString : context.getString(R.string.go);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActionLoggingString() {
        return getPrefix();
    }

    /**
     * String representation of the action. Something like "Send email".
     */
    public String getActionString() {
        return mActionString;
    }

    public Toast getCompletionToast(Context context) {
        return null;
    }

    public Uri getContentUri() {
        return null;
    }

    public ContentValues getContentValues() {
        return null;
    }

    /**
     * Returns the icon to display in the "countdown to execute" screen.
     */
    public abstract int getCountdownIcon();

    /**
     * Returns a message to display when the action is performed for the first
     * time (or null for no special initial message).
     */
    public String getFirstTimeUseDialogMessage(Context context) {
        return null;
    }

    /**
     * Returns a new intent that can be used to launch the action.
     */
    public final Intent getIntent(Context context, ArrayList<VoiceAction> allActions) {
        Intent intent = new Intent(getIntentAction());
        Uri data = getIntentData(context);
        String type = getIntentType();

        // On an Intent, setData clears any type and setType clears any data, so both are set in
        // one call when a type is present.
        if (type != null) {
            intent.setDataAndType(data, type);
        } else {
            intent.setData(data);
        }

        // A null bundle leaves the intent without extras; allActions may be null, as
        // isSupportedOnDevice passes, so overrides of getIntentExtras must handle that.
        Bundle extras = getIntentExtras(context, allActions);
        if (extras != null) {
            intent.putExtras(extras);
        }

        ComponentName component = getIntentComponent();
        if (component != null) {
            intent.setComponent(component);
        }

        // setFlags replaces rather than adds, so every flag has to come from getIntentFlags.
        intent.setFlags(getIntentFlags());

        return intent;
    }

    public String getIntentAction() {
        return mIntentAction;
    }

    public ComponentName getIntentComponent() {
        return null;
    }

    public abstract Uri getIntentData(Context context);

    public Bundle getIntentExtras(Context context, ArrayList<VoiceAction> allActions) {
        return null;
    }

    public int getIntentFlags() {
        int flags = 0;
        // Actions launched for a result keep flags at 0; all others start in a new task and clear
        // any activities above an existing instance of the target.
        if (!shouldWaitForActivityResult()) {
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        return flags;
    }

    public String getIntentType() {
        return null;
    }

    /**
     * Returns the icon to display in the action list.
     */
    public abstract int getListIcon();

    public Spanned getListSubtitle() {
        String html = getListSubtitleHtml();
        // Null or empty HTML gives null rather than an empty Spanned, so callers can tell there is
        // no subtitle.
        return TextUtils.isEmpty(html) ? null : Html.fromHtml(html);
    }

    public String getListSubtitleHtml() {
        return null;
    }

    public Spanned getListTitle(Context context) {
        String html = getListTitleHtml(context);
        return TextUtils.isEmpty(html) ? null : Html.fromHtml(html);
    }

    /**
     * Returns the title to display in the action list.
     */
    public String getListTitleHtml(Context context) {
        return null;
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Returns a resource ID for the icon for this action.
     * @see #getQsbIconUri(Context)
     */
    protected abstract int getQsbIcon();

    public Uri getQsbIconUri(Context context) {
        return ResourceUtil.getResourceUri(context, getQsbIcon());
    }

    /**
     * Gets query that this action corresponds, or null if there is none.
     */
    public String getQuery() {
        return null;
    }

    /**
     * Returns the Intent extras to specify when creating a shortcut.
     */
    public Bundle getShortcutExtras(Context context, ArrayList<VoiceAction> allActions) {
        return null;
    }

    /**
     * The shortcut accessors fall back to the regular intent action, component and list texts
     * unless a subclass overrides them.
     */
    public String getShortcutIntentAction() {
        return getIntentAction();
    }

    public ComponentName getShortcutIntentComponent() {
        return getIntentComponent();
    }

    public String getShortcutSubtitleHtml() {
        return getListSubtitleHtml();
    }

    public String getShortcutTitleHtml(Context context) {
        return getListTitleHtml(context);
    }

    public int getSoundId() {
        return DEFAULT_RESULT_SOUND;
    }

    public String getSubmitString() {
        return mSubmitString;
    }

    /**
     * Final so that the type subclasses compare against, such as the web-result check, cannot be
     * changed by an override.
     */
    public final int getType() {
        return mType;
    }

    public String getUnsupportedActionDialogMarketUrl(Context context) {
        return null;
    }

    public String getUnsupportedActionDialogMessage(Context context) {
        return context.getString(R.string.unsupported_action_dialog_message_default);
    }

    public boolean isCountdownNeeded() {
        return mCountdownNeeded;
    }

    public boolean isEditorNeeded() {
        return mEditorNeeded;
    }

    /**
     * Checks whether the action is supported on this device (by querying if any
     * activities are available to handle this action's intent).
     */
    public boolean isSupportedOnDevice(Context context) {
        // Builds the intent with a null action list and counts the activities that can handle it;
        // the action is supported when at least one matches.
        Intent intent = getIntent(context, null);
        PackageManager pm = context.getPackageManager();
        return (pm.queryIntentActivities(intent, 0).size() > 0);
    }

    public void prepareResultDialog(Context context, TimeoutDialog dialog) {
        // Base class does nothing.
    }

    public void setForwardApplicationId(String applicationId) {
        // Base class does nothing.
    }

    public boolean shouldAddShortcut() {
        return true;
    }

    public boolean shouldPersistDisambig() {
        return true;
    }

    public boolean shouldShowDisambig() {
        return mShowDisambig;
    }

    public boolean shouldWaitForActivityResult() {
        return false;
    }

    public boolean shouldWatchForQuickReturns() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor: type, intent action, prefix, action string,
        // submit string, then the three flags as 1 or 0.
        out.writeInt(mType);
        out.writeString(mIntentAction);
        out.writeString(mPrefix);
        out.writeString(mActionString);
        out.writeString(mSubmitString);
        out.writeInt(mCountdownNeeded ? 1 : 0);
        out.writeInt(mEditorNeeded ? 1 : 0);
        out.writeInt(mShowDisambig ? 1 : 0);
    }
}
