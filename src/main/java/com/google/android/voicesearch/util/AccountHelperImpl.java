package com.google.android.voicesearch.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.android.gsf.GoogleLoginServiceConstants;
import com.google.android.voicesearch.PersonalizationPrefManager;
import com.google.android.voicesearch.SharedPreferencesCompat;
import com.google.android.voicesearch.VoiceSearchPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for interacting with Android account APIs.
 */
public class AccountHelperImpl implements AccountHelper {
    private static final boolean DBG = false;
    private static final String TAG = AccountHelperImpl.class.getSimpleName();

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String SPEECH_PERSONALIZATION_SERVICE =
            "speechpersonalization";

    private static final String KEY_GMAIL_ACCOUNT_TO_SEND_FROM
            = "key_gmail_account_to_send_from";

    /**
     * Feature filter used when getAccounts is called with a null authority, so only Google
     * accounts that have this feature are returned.
     */
    private static final String[] FEATURE_LEGACY_HOSTED_OR_GOOGLE = {"legacy_hosted_or_google"};

    private final AccountManager mAccountManager;
    private final Context mContext;
    private final PersonalizationPrefManager mPersonalizationPrefManager;

    public AccountHelperImpl(Context context, PersonalizationPrefManager personalizationPrefManager) {
        mContext = context;
        mAccountManager = AccountManager.get(context);
        mPersonalizationPrefManager = personalizationPrefManager;
    }

    /**
     * Gets all the accounts for the specified sync authority, or all Gmail accounts if null
     * is passed in instead.
     *
     * @param syncAuthority The authority of the sync.
     * @return An array of accounts whose sync is enabled for the authority, or all Gmail
     *         accounts if syncAuthority is null.
     */
    private Account[] getAccounts(String syncAuthority) {

        if (mAccountManager == null) {
            return null;
        }

        // A null authority selects the feature-filtered Google accounts. Any other value selects
        // Google accounts with automatic sync on for that authority.
        try {
            if (syncAuthority == null) {
                return getLegacyAccountValues();
            } else {
                return getSyncedAccounts(syncAuthority);
            }
        } catch (AuthenticatorException e) {
            Log.w(TAG, "getAccounts error: ", e);
        } catch (OperationCanceledException e) {
            Log.w(TAG, "getAccounts error: ", e);
        } catch (IOException e) {
            Log.w(TAG, "getAccounts error: ", e);
        }

        // Every checked failure is logged and collapses to null, so callers see errors and "no
        // accounts" the same way.
        return null;
    }

    /**
     * Obtains an auth token for an account. Note, this method blocks and
     * should not be executed on the main thread.
     *
     * @param account The account for which to obtain the auth token.
     * @param authTokenType The type of auth token to get.
     * @return The auth token, or null if the user does not have this privilege.
     */
    private String getAuthToken(Account account, String authTokenType) {
        // With no activity the AccountManager cannot show a consent screen. If consent is needed
        // the bundle holds no token, and null is returned.
        AccountManagerFuture<Bundle> amFuture = mAccountManager.getAuthToken(
                account,
                authTokenType,
                /* options */ null,
                /* activity */ null,
                /* getAuthTokenCallback */ null,
                /* handler */ null);
        try {
            // Blocks until the AccountManager answers.
            Bundle result = amFuture.getResult();
            return result.getString(AccountManager.KEY_AUTHTOKEN);
        } catch (OperationCanceledException e) {
            Log.w(TAG, "getAuthToken error: ", e);
        } catch (AuthenticatorException e) {
            Log.w(TAG, "getAuthToken error: ", e);
        } catch (IOException e) {
            Log.w(TAG, "getAuthToken error: ", e);
        }
        return null;
    }

    /**
     * Obtains an auth token for the account returned by the AccountManager.
     * Note, this method blocks and should not be executed on the
     * main thread.
     *
     * @param accounts The accounts for which to obtain an auth token.
     * @param authTokenType The type of auth token to get.
     * @return The auth token for the first account in the list.
     *         Null if the account list is empty or if the user does not have this privilege.
     */
    private String getAuthToken(Account[] accounts, String authTokenType) {
        if (accounts != null && accounts.length > 0) {
            return getAuthToken(accounts[0], authTokenType);
        }
        return null;
    }

    /**
     * Returns the auth tokens of the specified type for the given accounts.
     *
     * @param accounts The list of accounts to fetch the tokens for.
     * @param authTokenType The type of auth token to get.
     * @return The auth tokens or null if none could be obtained.
     */
    private String[] getAuthTokens(Account[] accounts, String authTokenType) {
        if (accounts == null || mAccountManager == null) {
            return null;
        }

        // Accounts that yield no token are skipped, so the result can be shorter than accounts and
        // positions need not line up.
        List<String> authTokens = new ArrayList<String>();
        for (Account account : accounts) {
            final String authToken = getAuthToken(account, authTokenType);
            if (authToken != null) {
                authTokens.add(authToken);
            }
        }

        // An empty list is reported as null rather than as an empty array.
        if (authTokens.size() != 0) {
            return authTokens.toArray(new String[authTokens.size()]);
        }

        return null;
    }

    private Account[] getGoogleAccounts() {
        return mAccountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
    }

    /**
     * Obtains the Google accounts that have the legacy hosted-or-google feature.
     *
     * @return The accounts, or null if there are none.
     */
    private Account[] getLegacyAccountValues()
            throws OperationCanceledException, IOException, AuthenticatorException {
        final AccountManagerFuture<Account[]> future = mAccountManager.getAccountsByTypeAndFeatures(
                GOOGLE_ACCOUNT_TYPE,
                FEATURE_LEGACY_HOSTED_OR_GOOGLE,
                /* callback */ null,
                /* handler */ null);
        // Blocks until the lookup completes.
        final Account[] accounts = future.getResult();
        // An empty result becomes null, matching getSyncedAccounts and getAuthTokens.
        if (accounts.length == 0) {
            return null;
        }
        return accounts;
    }

    /**
     * Returns all synced Google accounts for the specified authority.
     *
     * @param authority The authority to check against.
     * @return The accounts that have sync enabled, or null if there are none.
     */
    private Account[] getSyncedAccounts(String authority) {
        Account[] googleAccounts = getGoogleAccounts();

        List<Account> syncedAccounts = new ArrayList<Account>();
        // Keeps only the Google accounts with automatic sync enabled for the authority; the order
        // of getGoogleAccounts is preserved.
        for (Account account : googleAccounts) {
            boolean syncAutomatically = ContentResolver.getSyncAutomatically(account, authority);
            if (syncAutomatically) {
                syncedAccounts.add(account);
            }
        }

        if (syncedAccounts.size() == 0) {
            return null;
        }

        return syncedAccounts.toArray(new Account[syncedAccounts.size()]);
    }

    /**
     * Passing the activity lets the AccountManager launch its consent screen from it. With no
     * callback, the outcome is not reported back here.
     */
    private void promptAuthToken(Activity activity, Account account, String authTokenType) {
        mAccountManager.getAuthToken(
                account,
                authTokenType,
                /* options */ null,
                activity,
                /* getTokenCallback */ null,
                /* handler */ null);
    }

    /*
     * Kicks off an authtoken prompt operation for the first of the specified accounts.
     */
    private void promptAuthToken(Activity activity, Account[] accounts, String authTokenType) {
        // Only the first account is prompted. A null or empty array does nothing.
        if (accounts != null && accounts.length > 0) {
            promptAuthToken(activity, accounts[0], authTokenType);
        }
    }

    private void refreshAuthToken(Account account, String authTokenType) {
        // Issues a token request with no activity or callback and ignores the returned future, so
        // callers get no result.
        mAccountManager.getAuthToken(
                account,
                authTokenType,
                /* options */ null,
                /* activity */ null,
                /* getTokenCallback */ null,
                /* handler */ null);
    }

    private void refreshAuthToken(final Account[] accounts, final String authTokenType) {
        // Only the first account is used. A null or empty array does nothing.
        if (accounts != null && accounts.length > 0) {
            refreshAuthToken(accounts[0], authTokenType);
        }
    }

    @Override
    public String[] getContactAuthTokens() {
        // Accounts that sync contacts each contribute a speech personalization token. This blocks,
        // and returns null when no such account exists or none yields a token.
        final Account[] accounts = getAccounts(ContactsContract.AUTHORITY);
        return getAuthTokens(accounts, SPEECH_PERSONALIZATION_SERVICE);
    }

    @Override
    public void getGmailAccounts(Context context, final AccountsCallback accountsCallback) {
        // Uses the AccountManager of the given context, not the one held in mAccountManager.
        AccountManager accountManager = AccountManager.get(context);
        String[] features = new String[] { GoogleLoginServiceConstants.featureForService("mail")};
        // Asynchronous. With a null handler the callback runs on the main thread.
        accountManager.getAccountsByTypeAndFeatures(
                GOOGLE_ACCOUNT_TYPE,
                features,
                new AccountManagerCallback<Account[]>() {
                    @Override
                    public void run(AccountManagerFuture<Account[]> future) {
                        // Starts as an empty array, so a failed lookup still reports an empty
                        // array. The callback always gets a non-null array exactly once.
                        Account[] accounts = new Account[0];
                        try {
                            accounts = future.getResult();
                        } catch (OperationCanceledException e) {
                            Log.e(TAG, "unable to retrieve Gmail account for send email action", e);
                        } catch (AuthenticatorException e) {
                            Log.e(TAG, "unable to retrieve Gmail account for send email action", e);
                        } catch (IOException e) {
                            Log.e(TAG, "unable to retrieve Gmail account for send email action", e);
                        }
                        if (accounts != null) {
                            accountsCallback.onAccountsAvailable(accounts);
                        } else {
                            accountsCallback.onAccountsAvailable(new Account[0]);
                        }
                    }
                },
                null);
    }

    @Override
    public int getLastUsedGmailAccountIndex(String[] accountList) {
        // Same preferences file and key as setLastUsedGmailAccount.
        SharedPreferences prefs = mContext.getSharedPreferences(
                VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String lastUsed = prefs.getString(KEY_GMAIL_ACCOUNT_TO_SEND_FROM, null);
        if (lastUsed == null) {
            return -1;
        }
        // The first match wins if the name appears more than once.
        for (int i = 0; i < accountList.length; i++) {
            final String account = accountList[i];
            if (lastUsed.equals(account)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getSpeechPersonalizationServiceAuthToken() {
        // Token for the first Google account only. This blocks, and returns null when there are no
        // Google accounts.
        Account[] accounts = getGoogleAccounts();
        return getAuthToken(accounts, SPEECH_PERSONALIZATION_SERVICE);
    }

    @Override
    public void invalidateAuthToken(String accountToken) {
        // A null token is ignored.
        if (mAccountManager == null || accountToken == null) {
            return;
        }
        mAccountManager.invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, accountToken);
    }

    @Override
    public void promptForPermissions(final Activity activity) {
        // The contacts-sync query runs off the main thread. Prompts are issued in onPostExecute on
        // the main thread, where the activity can start the consent screens.
        new AsyncTask<Void, Void, Void>() {
            Account[] mSyncedAccounts;

            @Override
            protected Void doInBackground(Void... params) {
                mSyncedAccounts = getSyncedAccounts(ContactsContract.AUTHORITY);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (mSyncedAccounts != null) {
                    for (Account a : mSyncedAccounts) {
                        // Every contacts-syncing account gets its own prompt.
                        mAccountManager.getAuthToken(a, SPEECH_PERSONALIZATION_SERVICE,
                                /* options */ null, activity, /* getTokenCallback */ null,
                                /* handler */ null);
                    }
                }

                // When personalization is enabled, the first Google account is also prompted. It
                // can get a second request if it also syncs contacts.
                if (mPersonalizationPrefManager.isEnabled()) {
                    Account[] accounts = getGoogleAccounts();
                    promptAuthToken(activity, accounts, SPEECH_PERSONALIZATION_SERVICE);
                }
            }
        }.execute();
    }

    @Override
    public void refreshSpeechPersonalization() {
        final Account[] accounts = getGoogleAccounts();
        refreshAuthToken(accounts, SPEECH_PERSONALIZATION_SERVICE);
    }

    @Override
    public void setLastUsedGmailAccount(String accountName) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                VoiceSearchPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // A null name clears the stored value, so getLastUsedGmailAccountIndex then returns -1.
        edit.putString(KEY_GMAIL_ACCOUNT_TO_SEND_FROM, accountName);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Callback mechanism to notify caller of available accounts that
     * can be used to send email.
     */
    public interface AccountsCallback {
        /**
         * Notify caller of available accounts.
         *
         * @param accounts Available accounts.
         */
        public void onAccountsAvailable(Account[] accounts);
    }
}
