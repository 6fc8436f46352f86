package com.google.android.voicesearch;

import android.content.Context;

/**
 * Personalization enable state and reminder prompt count handler.
 */
public interface PersonalizationPrefManager {

    /**
     * Source values for setEnabled select which logging call is made; SOURCE_IGNORE logs nothing.
     */
    public final static int SOURCE_IGNORE = 0;
    public final static int SOURCE_POP_UP = 1;
    public final static int SOURCE_SETTING = 2;

    boolean isEnabled();

    boolean isSet();

    /*
     * Re-checks whether personalization is available and updates the stored
     * state as needed.
     */
    void handleGservicesChange(Context context);

    boolean isPersonalizationAvailable();

    void setEnabled(boolean enable, int source);

    /**
     * @param decrementCount true if the under-prompt count is supposed to be decreased by one
     * @return true, if the user should be prompted
     */
    boolean shouldPrompt(boolean decrementCount);
}
