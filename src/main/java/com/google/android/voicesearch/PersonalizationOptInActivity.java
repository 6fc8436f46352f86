/*
 * Shows a personalization opt-in dialog chosen from the launching intent and turns the user's
 * answer into a stored setting. onCreate takes the preference manager, Gservices helper, account
 * helper and logger from the shared container, and onResume builds the dialog through createDialog
 * only the first time. The button listeners write the choice to PersonalizationPrefManager, tagged
 * with where it came from. Link taps in the dialog text come back to onClick(String) for logging,
 * and dismissing the dialog ends the activity.
 */
package com.google.android.voicesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.voicesearch.logging.VoiceSearchLogger;
import com.google.android.voicesearch.ui.URLObservableSpan;
import com.google.android.voicesearch.util.AccountHelper;
import com.google.android.voicesearch.util.TextUtil;

/**
 * Shows one opt-in dialog, at the first resume, and finishes when it is dismissed; link taps in
 * the dialog text arrive at onClick(String).
 */
public class PersonalizationOptInActivity extends Activity implements URLObservableSpan.URLSpanListener {

    private static final String TAG = "PersonalizationOptInActivity";

    /**
     * These are the dialog kinds passed to createDialog. The prompt kind is used when the intent
     * has no PERSONALIZATION_OPT_IN_ENABLE extra, and it is the only kind whose answers are tagged
     * SOURCE_POP_UP.
     */
    private static final int PERSONALIZATION_ENABLE_DIALOG = 0;
    private static final int PERSONALIZATION_DISABLE_DIALOG = 1;
    private static final int PERSONALIZATION_PROMPT_DIALOG = 2;

    private PersonalizationPrefManager mPersonalizationPrefManager;
    private GservicesHelper mGservicesHelper;
    private AccountHelper mAccountHelper;
    private VoiceSearchLogger mLogger;
    /**
     * Set once in onResume and never cleared here, so later resumes of the same instance neither
     * build nor show a second dialog.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        VoiceSearchContainer container = VoiceSearchApplication.getContainer(this);
        mPersonalizationPrefManager = container.getPersonalizationPrefManager();
        mGservicesHelper = container.getGservicesHelper();
        mAccountHelper = container.getAccountHelper();
        mLogger = container.getVoiceSearchLogger();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int dialogId = PERSONALIZATION_PROMPT_DIALOG;
        // Whether the extra is present, not its value, decides between the prompt and the explicit
        // dialogs: true gives the enable dialog, false gives the disable dialog, and no extra
        // gives the prompt.
        if (getIntent().hasExtra("PERSONALIZATION_OPT_IN_ENABLE")) {
            boolean enable = getIntent().getBooleanExtra("PERSONALIZATION_OPT_IN_ENABLE", false);
            dialogId = enable ? PERSONALIZATION_ENABLE_DIALOG : PERSONALIZATION_DISABLE_DIALOG;
        }
        if (mDialog == null) {
            mDialog = createDialog(dialogId);
            mDialog.show();
        }
    }

    @Override
    public void onClick(String link) {
        // Only the more-info and dashboard links are logged; a tap on any other link in the text,
        // such as the mobile privacy link, does nothing here.
        if (link.equals(mGservicesHelper.getPersonalizationMoreInfoUrl())) {
            mLogger.personalizationMoreLink();
        } else if (link.equals(mGservicesHelper.getPersonalizationDashboardUrl())) {
            mLogger.personalizationDashboardLink();
        }
    }

    private Dialog createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personalization_header);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        String message = null;
        int positiveText = 0;
        int negativeText = 0;
        boolean showHeader = false;
        boolean showMoreInfo = false;
        // Each case picks the message text, the link it embeds, the button labels and which of the
        // header and more-info views stay visible; the enable and prompt cases share the same
        // message and privacy link.
        switch (id) {
        case PERSONALIZATION_ENABLE_DIALOG:
            message = TextUtil.replaceLink(getString(R.string.personalization_popup_message),
                    mGservicesHelper.getMobilePrivacyUrl());
            positiveText = R.string.ok;
            negativeText = R.string.cancel;
            showMoreInfo = true;
            builder.setPositiveButton(positiveText, new EnableButtonListener(this, id));
            builder.setNegativeButton(negativeText, new DisableButtonListener(id));
            break;
        case PERSONALIZATION_DISABLE_DIALOG:
            message = TextUtil.replaceLink(getString(R.string.personalization_popup_disable_message),
                    mGservicesHelper.getPersonalizationDashboardUrl());
            positiveText = R.string.ok;
            negativeText = R.string.cancel;
            // In the disable dialog the roles are swapped: OK stores disabled and Cancel stores
            // enabled, whereas the other two dialogs store enabled on their positive button.
            builder.setPositiveButton(positiveText, new DisableButtonListener(id));
            builder.setNegativeButton(negativeText, new EnableButtonListener(this, id));
            break;
        case PERSONALIZATION_PROMPT_DIALOG:
            message = TextUtil.replaceLink(getString(R.string.personalization_popup_message),
                    mGservicesHelper.getMobilePrivacyUrl());
            positiveText = R.string.button_yes;
            negativeText = R.string.button_no;
            showHeader = true;
            showMoreInfo = true;
            builder.setPositiveButton(positiveText, new EnableButtonListener(this, id));
            builder.setNegativeButton(negativeText, new DisableButtonListener(id));
            break;
        default:
            Log.e(TAG, "unknown dialog " + id);
            return null;
        }

        // The layout carries a header, the message and a more-info line; views not wanted for this
        // kind are set to GONE so they take no space.
        View view = inflater.inflate(R.layout.personalization_dialog_message, null);
        if (!showHeader) {
            view.findViewById(R.id.message_header).setVisibility(View.GONE);
        }
        TextView messageView = (TextView) view.findViewById(R.id.message);
        // The HTML is parsed to spans, URLObservableSpan.replace swaps in spans that report taps
        // to this activity, and LinkMovementMethod makes the links respond to touch.
        messageView.setText(URLObservableSpan.replace(Html.fromHtml(message), this));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView moreInfo = (TextView) view.findViewById(R.id.more_info);
        if (showMoreInfo) {
            moreInfo.setText(URLObservableSpan.replace(
                    Html.fromHtml(TextUtil.createLinkTag(getString(R.string.personalization_more_info),
                            mGservicesHelper.getPersonalizationMoreInfoUrl())), this));
            moreInfo.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            moreInfo.setVisibility(View.GONE);
        }

        builder.setView(view);
        AlertDialog alert = builder.create();
        alert.setOnCancelListener(new CancelListener());
        // A button press and a cancel both end in dismissal, so the dismiss listener finishes the
        // activity in either case; only a cancel sets RESULT_CANCELED first.
        alert.setOnDismissListener(new DismissListener());
        return alert;
    }

    private class EnableButtonListener implements OnClickListener {
        private final Activity mActivity;
        private final int mSource;
        public EnableButtonListener(Activity activity, int dialogId) {
            mActivity = activity;
            // Answers from the prompt dialog are logged as pop-up answers; answers from the enable
            // and disable dialogs are logged as setting changes.
            mSource = dialogId == PERSONALIZATION_PROMPT_DIALOG ? PersonalizationPrefManager.SOURCE_POP_UP :
                    PersonalizationPrefManager.SOURCE_SETTING;
        }
        public void onClick(DialogInterface dialog, int which) {
            mPersonalizationPrefManager.setEnabled(true, mSource);
            // The enabled state is stored before the account helper is asked to prompt, with this
            // activity passed to it.
            mAccountHelper.promptForPermissions(mActivity);
        }
    }

    private class DisableButtonListener implements OnClickListener {
        private int mSource;
        public DisableButtonListener(int dialogId) {
            mSource =  dialogId == PERSONALIZATION_PROMPT_DIALOG ? PersonalizationPrefManager.SOURCE_POP_UP :
                    PersonalizationPrefManager.SOURCE_SETTING;
        }
        public void onClick(DialogInterface dialog, int which) {
            mPersonalizationPrefManager.setEnabled(false, mSource);
        }
    }

    private class DismissListener implements OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

    private class CancelListener implements OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            setResult(RESULT_CANCELED);
        }
    }
}
