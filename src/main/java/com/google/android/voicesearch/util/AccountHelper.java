package com.google.android.voicesearch.util;

import android.app.Activity;
import android.content.Context;

/**
 * Helper class for interacting with Android account APIs.
 */
public interface AccountHelper {

    public String[] getContactAuthTokens();

    /**
     * Queries the {@code AccountManager} for all accounts that
     * can be used to send Gmail.
     *
     * @param accountsCallback Callback that receives the account information.
     */
    public abstract void getGmailAccounts(Context context,
            AccountHelperImpl.AccountsCallback accountsCallback);

    /**
     * Returns the position of the stored last-used name in accountNames, or -1 when nothing is
     * stored or the name is absent.
     */
    public int getLastUsedGmailAccountIndex(String[] accountNames);

    public String getSpeechPersonalizationServiceAuthToken();

    public void invalidateAuthToken(String authToken);

    public void promptForPermissions(Activity activity);

    public void refreshSpeechPersonalization();

    /**
     * Stores the name that getLastUsedGmailAccountIndex later searches for.
     */
    public void setLastUsedGmailAccount(String gmailAccount);
}
