/*
 * Slot value holding an ordered list of Contacts, rendered as comma-separated address strings. The
 * list-taking and copy constructors copy into a new ArrayList, so later changes to the caller's
 * list do not reach this value. The empty and single-contact constructors start a fresh list. The
 * list is parceled with writeList and read back with readList using Contact's class loader.
 */
package com.google.android.voicesearch.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsValue extends SlotValue implements Parcelable {
    private List<Contact> mContacts;

    public ContactsValue() {
        mContacts = new ArrayList<Contact>();
    }

    public ContactsValue(Contact contact) {
        mContacts = new ArrayList<Contact>();
        mContacts.add(contact);
    }

    public ContactsValue(List<Contact> contacts) {
        mContacts = new ArrayList<Contact>(contacts);
    }

    public ContactsValue(ContactsValue other) {
        // Delegates to the list constructor, so the copy gets its own ArrayList, but the Contact
        // objects in it are shared.
        this(other.mContacts);
    }

    public ContactsValue(Parcel in) {
        mContacts = new ArrayList<Contact>();
        // readList needs a class loader that can load Contact to rebuild the Parcelable elements
        // that writeList wrote.
        in.readList(mContacts, Contact.class.getClassLoader());
    }

    public String asString() {
        // Contacts "Ann <a1>" and "Bob" give "Ann <a1>, Bob". An empty list gives "".
        return TextUtils.join(", ", asStringArray());
    }

    public String[] asStringArray() {
        String[] contactStrings = new String[size()];
        for (int i = 0; i < size(); i++) {
            contactStrings[i] = get(i).toAddressString();
        }
        return contactStrings;
    }

    public Contact get(int index) {
        return mContacts.get(index);
    }

    @Override
    public boolean isEmpty() {
        return mContacts.isEmpty();
    }

    public int size() {
        return mContacts.size();
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mContacts);
    }

    public static final Parcelable.Creator<ContactsValue> CREATOR =
            new Parcelable.Creator<ContactsValue>() {
        @Override
        public ContactsValue createFromParcel(Parcel source) {
            return new ContactsValue(source);
        }

        @Override
        public ContactsValue[] newArray(int size) {
            return new ContactsValue[size];
        }
    };

}
