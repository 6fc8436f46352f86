/*
 * Contact that also carries a ContactAlternates of candidate contacts. It adds no parcel handling,
 * so parceling goes through Contact's writeToParcel and CREATOR, and mAlternates is not written.
 */
package com.google.android.voicesearch.actions;

public class CorrectionContact extends Contact {

    private ContactAlternates mAlternates;

    public CorrectionContact(Contact base, ContactAlternates alternates) {
        this(base.getName(), base.getAddress(), base.getTypeString(), base.getType(), alternates);
    }

    public CorrectionContact(String name, String address, String typeString, int type,
            ContactAlternates alternates) {
        super(name, address, typeString, type);
        mAlternates = alternates;
    }

    public ContactAlternates getAlternates() {
        return mAlternates;
    }

}
