/*
 * Hosts the help dialog as its whole screen and ties its own lifetime to the dialog's. onCreate
 * gets the sound manager and logger, builds the dialog, and wires its callbacks: cancel finishes
 * the activity, and speak-again forwards the launching extras to RecognitionActivity. onResume
 * applies the checkbox extra and shows the dialog through the managed-dialog id. Any pause that is
 * not already a finish ends the activity, and onStop flushes the logger, stops auto-scrolling and
 * dismisses the dialog.
 */
package com.google.android.voicesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.voicesearch.logging.VoiceSearchLogger;

/**
 * Shows a scrolling list of help hints, which can also be swiped horizontally.
 */
public class HelpActivity extends Activity {
    
    /**
     * Intent extra key read in onResume; when the extra is absent, the checkbox is shown.
     */
    public static final String SHOW_HINTS_CHECKBOX_KEY = "show_hints_checkbox_key";
    
    /**
     * Managed-dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int HELP_DIALOG = 1;
        
    private HelpDialog mHelpDialog;
    
    private SoundManager mSoundManager;

    private VoiceSearchLogger mLogger;

    private VoiceSearchApplication mApplication;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      // Reapplies the orientation-dependent sizes; mHelpDialog is set in onCreate, which runs
      // before any configuration change arrives.
      mHelpDialog.updateLayout();
      super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mApplication = (VoiceSearchApplication) getApplication();    
        VoiceSearchContainer container = VoiceSearchApplication.getContainer(getApplicationContext());
        mSoundManager = mApplication.getSoundManager();
        mLogger = container.getVoiceSearchLogger();
        mHelpDialog = new HelpDialog(this);
        // Cleared before onResume shows the dialog; HelpDialog.onStart reads this same flag to
        // choose its first auto-scroll delay.
        VoiceSearchPreferences.setShouldShowFirstRunMessage(getApplicationContext(), false);
        mHelpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
              // Back-key cancel finishes without the cancel sound that the button path below
              // plays.
              finish();            
            }
          });
        
        mHelpDialog.setHelpDialogListener(new HelpDialog.Listener() {
            @Override
            public void onCancel() {
                mSoundManager.playSound(R.raw.cancel);
                finish();
            }

            @Override
            public void onSpeakAgain() {
                // All extras of the launching intent are copied, so RecognitionActivity gets the
                // same parameters; with a null intent it starts with none.
                Intent inputIntent = getIntent();
                Intent intent = new Intent(HelpActivity.this, RecognitionActivity.class);
                if (inputIntent != null) {
                    intent.putExtras(inputIntent);
                }
                startActivity(intent);
                finish();               
            }
        });
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {      
        switch (id) {
        case HELP_DIALOG:
            return mHelpDialog;

        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity never stays in the background: leaving the foreground ends it.
        if (!isFinishing()) {
            finish();
        }       
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        boolean showHintsCheckBox = true;
        Intent intent = getIntent();
        if (intent != null) {
          showHintsCheckBox = intent.getBooleanExtra(SHOW_HINTS_CHECKBOX_KEY, true);
        }    
        mHelpDialog.setShowCheckBox(showHintsCheckBox);
        showDialog(HELP_DIALOG);
    }
    
    @Override
    protected void onStop() {        
        super.onStop();
        if (mLogger != null) {
            mLogger.flush();
        }
        // Auto-scroll is stopped before dismissing, so no queued scroll step runs against the
        // dismissed dialog.
        mHelpDialog.stopAutoScroll();        
        mHelpDialog.dismiss();
    }
}
