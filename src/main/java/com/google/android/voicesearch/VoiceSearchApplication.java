/*
 * Sets up process-wide state when the application starts and tears it down on termination.
 * onCreate builds the SoundManager and the service container, then registers two broadcast
 * receivers: one for package add, change, remove and replace broadcasts, and one for the speech
 * log event action. Other code reaches the container through the static getContainer(Context),
 * which casts the application context to this class. A container passed to setContainer before
 * onCreate runs replaces the default VoiceSearchContainerImpl.
 */
package com.google.android.voicesearch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.voicesearch.logging.LoggingReceiver;
import com.google.android.voicesearch.performanceanalysis.PerformanceLogger;

public class VoiceSearchApplication extends Application {

    private static final String LOG_RECEIVER_ACTION = "com.android.common.speech.LOG_EVENT";
    /**
     * Package broadcasts carry a URI with this scheme, and a filter that names no scheme would not
     * match intents that carry data, so the app receiver would never fire.
     */
    private static final String APP_RECEIVER_DATA_SCHEME_PREFIX = "package";

    private static final String[] APP_RECEIVER_ACTIONS = new String[] {
        Intent.ACTION_PACKAGE_ADDED,
        Intent.ACTION_PACKAGE_CHANGED,
        Intent.ACTION_PACKAGE_REMOVED,
        Intent.ACTION_PACKAGE_REPLACED,
    };

    /**
     * One receiver instance per process, registered in onCreate and unregistered in onTerminate.
     */
    private static final BroadcastReceiver APP_RECEIVER = new AppNotificationReceiver();
    private static final BroadcastReceiver LOG_RECEIVER = new LoggingReceiver();

    private PerformanceLogger mPerformanceLogger = null;
    private SoundManager mSoundManager;

    private VoiceSearchContainer mVoiceSearchContainer;
    /**
     * Read only in onCreate, so setting it afterwards does not change the container already in
     * use.
     */
    private static VoiceSearchContainer mOverrideContainer;

    public static VoiceSearchContainer getContainer(Context context) {
        Context appContext = context.getApplicationContext();
        // Throws ClassCastException if the process's application object is not this class.
        VoiceSearchApplication application = (VoiceSearchApplication) appContext;
        return application.getContainer();
    }

    public static void setContainer(VoiceSearchContainer container) {
        mOverrideContainer = container;
    }

    public VoiceSearchContainer getContainer() {
        return mVoiceSearchContainer;
    }

    /**
     * Returns an instance of the performance logger.
     */
    public PerformanceLogger getPerformanceLogger() {
        // Built on the first call and returned unchanged on every later call.
        if (mPerformanceLogger == null) {
            mPerformanceLogger = new PerformanceLogger(this);
        }
        return mPerformanceLogger;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSoundManager = new SoundManager(this);


        // A test container set through setContainer takes priority over building the real object
        // graph.
        if (mOverrideContainer == null) {
            mVoiceSearchContainer = new VoiceSearchContainerImpl(this);
        } else {
            mVoiceSearchContainer = mOverrideContainer;
        }

        // Register package changed receiver.
        IntentFilter appFilter = new IntentFilter();
        for (String action : APP_RECEIVER_ACTIONS) {
            appFilter.addAction(action);
        }
        appFilter.addDataScheme(APP_RECEIVER_DATA_SCHEME_PREFIX);
        registerReceiver(APP_RECEIVER, appFilter);

        // Register summary logging receiver.
        IntentFilter logFilter = new IntentFilter(LOG_RECEIVER_ACTION);
        registerReceiver(LOG_RECEIVER, logFilter);
    }

    @Override
    public void onTerminate() {
        unregisterReceiver(APP_RECEIVER);
        unregisterReceiver(LOG_RECEIVER);

        // The receivers are unregistered first, and the sound resources are released just before
        // the framework's own teardown.
        mSoundManager.release();
        super.onTerminate();
    }
}
