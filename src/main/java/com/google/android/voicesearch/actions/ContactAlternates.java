/*
 * Holds a list of candidate contacts, stored and returned exactly as passed in, without copying.
 */
package com.google.android.voicesearch.actions;

import java.util.List;

public class ContactAlternates {

    private List<Contact> mContacts;

    public ContactAlternates(List<Contact> contacts) {
        mContacts = contacts;
    }

    public List<Contact> getContacts() {
        return mContacts;
    }

}
