/*
 * Parses one formatted "name <address>" line into a Contact with an empty type string and type 0.
 * It also records the character ranges of the name and of the address, where the address range
 * includes the angle brackets.
 */
package com.google.android.voicesearch.actioneditor;

import com.google.android.voicesearch.actions.Contact;

public class ContactSpan {
  private Contact mContact;
  private int mNameStart;
  private int mNameEnd;
  private int mAddressStart;
  private int mAddressEnd;

  public ContactSpan(String formatted) {
    parseContact(formatted);
  }

  /**
   * For example, "Ann <a@x>" has '<' at 4 and '>' at 8, giving name range [0,4) trimmed to "Ann",
   * address range [4,9), and address text "a@x". A line with no '<' becomes a name only, with an
   * empty address and both address offsets at the line length.
   */
  private void parseContact(String contactLine) {
    mNameStart = 0;
    int addressStart = contactLine.lastIndexOf("<");
    if (addressStart < 0) {
      mNameEnd = contactLine.length();
      mAddressStart = contactLine.length();
      addressStart = contactLine.length();
    } else {
      mNameEnd = addressStart;
      mAddressStart = addressStart;
      addressStart++;
    }

    int addressEnd = contactLine.lastIndexOf(">");
    // A '>' that comes before the address start counts as missing, so the address runs to the end
    // of the line and substring never gets start > end.
    if (addressEnd < 0 || addressEnd < mAddressStart) {
      addressEnd = contactLine.length();
      mAddressEnd = addressEnd;
    } else {
      mAddressEnd = addressEnd + 1;
    }

    String name = contactLine.substring(mNameStart, mNameEnd).trim();
    String address = contactLine.substring(addressStart, addressEnd).trim();
    mContact = new Contact(name, address, "", 0);
  }

  public int getAddressEnd() {
    return mAddressEnd;
  }

  public int getAddressStart() {
    return mAddressStart;
  }

  public Contact getContact() {
    return mContact;
  }

  public int getNameEnd() {
    return mNameEnd;
  }

  public int getNameStart() {
    return mNameStart;
  }
}
