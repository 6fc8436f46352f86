/*
 * An ArrowPopup that holds one list of account names. createAlternatesPopup fills the list from an
 * array. A click on a row reports that row's position to the listener and then dismisses the
 * popup, so the listener finds the chosen name through getAdapter at that position.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.google.android.voicesearch.R;

/**
 * A popup listing the accounts a message can be sent from. Choosing one tells the listener and
 * closes the popup.
 */
public class AccountsPopup extends ArrowPopup {

    public interface Listener {
        /**
         * The account at {@code position} of the popup's adapter was chosen.
         */
        void onItemSelected(AccountsPopup popup, int position);
    }

    private final ColumnListView mList;

    private Listener mListener;

    public AccountsPopup(Context context) {
        super(context);
        mList = new ColumnListView(context, null);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With no listener set, a click only closes the popup.
                if (mListener != null) {
                    mListener.onItemSelected(AccountsPopup.this, position);
                }
                dismiss();
            }
        });
        // Wrapped, so the popup grows to its widest row, up to the width ArrowPopup allows when it
        // measures.
        addView(mList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // D-pad keys reach the list so the user can move through the accounts, and typing a key
        // the list does not use closes the popup.
        setFilterDpad(true);
        setTypingCancels(true);
    }

    /**
     * Makes a popup with one row per account name, in the given order.
     */
    public static AccountsPopup createAlternatesPopup(Context context, String[] accounts) {
        AccountsPopup popup = new AccountsPopup(context);
        popup.mList.setAdapter(new ArrayAdapter<String>(context,
                R.layout.correction_list_singleline_item, R.id.correction_item, accounts));
        return popup;
    }

    /**
     * Null until an adapter is set, as when the popup is built with the constructor instead of
     * createAlternatesPopup.
     */
    public ListAdapter getAdapter() {
        return mList.getAdapter();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
