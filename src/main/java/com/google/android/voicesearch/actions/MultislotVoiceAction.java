/*
 * Base for voice actions whose content is split into named slots, each holding a SlotValue under a
 * string key. Subclasses register primary and additional SlotSpec entries, and getInvalidSlots
 * checks the primary ones against the value map to find what still needs filling. The value map
 * and both spec lists are written to and read from a Parcel in the same order. An account string
 * can also be set on the action.
 */
package com.google.android.voicesearch.actions;

import android.content.Context;
import android.os.Parcel;

import com.google.android.voicesearch.VoiceSearchApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class MultislotVoiceAction extends VoiceAction {

    public static final String GENERAL_STRING_RESOURCE_PREFIX = "multislot";
    protected ArrayList<SlotSpec> mPrimarySlots = new ArrayList<SlotSpec>();
    protected ArrayList<SlotSpec> mAdditionalSlots = new ArrayList<SlotSpec>();

    protected HashMap<String, SlotValue> mSlotValues = new HashMap<String, SlotValue>();

    protected String mAccount = null;

    MultislotVoiceAction(Context context, int type, String intentAction,
            String stringResourcePrefix, boolean hasStrings, boolean persistDisambig) {
        super(context, type, intentAction, stringResourcePrefix, hasStrings, true,
                persistDisambig);
    }

    protected void addPrimarySlot(SlotSpec primarySlotSpec) {
        mPrimarySlots.add(primarySlotSpec);
    }

    protected void addAdditionalSlot(SlotSpec additionalSlotSpec) {
        mAdditionalSlots.add(additionalSlotSpec);
    }

    public ArrayList<SlotSpec> getPrimarySlots() {
        return mPrimarySlots;
    }

    public ArrayList<SlotSpec> getAdditionalSlots() {
        return mAdditionalSlots;
    }

    /**
     * Only primary slots are checked, and a slot with no value or an empty value counts as
     * invalid. The result is null rather than an empty list when every primary slot is filled, so
     * callers must check for null.
     */
    public List<SlotSpec> getInvalidSlots() {
        List<SlotSpec> returnList = null;
        for (SlotSpec slotSpec : mPrimarySlots) {
            SlotValue slotValue = getSlotValue(slotSpec.getIdentifier());
            if ((slotValue == null) || slotValue.isEmpty()) {
                if (returnList == null) {
                    returnList = new ArrayList<SlotSpec>();
                }
                returnList.add(slotSpec);
            }
        }
        return returnList;
    }

    MultislotVoiceAction(Parcel source) {
        super(source);

        // Parcel layout: slot count, then the key array, then one SlotValue per key in that same
        // order, then the primary and the additional spec lists. readStringArray needs an array
        // already sized to the written count.
        int numSlots = source.readInt();
        String slotIds[] = new String[numSlots];
        source.readStringArray(slotIds);
        for (int x = 0; x < numSlots; x++) {
            // Values are loaded with the application's class loader so that concrete SlotValue
            // subclasses can be found.
            mSlotValues.put(slotIds[x], (SlotValue) source.readParcelable(VoiceSearchApplication.class
                    .getClassLoader()));
        }

        source.readList(mPrimarySlots, SlotSpec.class.getClassLoader());
        source.readList(mAdditionalSlots, SlotSpec.class.getClassLoader());
    }

    @Override
    public boolean shouldPersistDisambig() {
        return false;
    }

    public SlotValue setSlotValue(String key, SlotValue slotValue) {
        // Returns the value previously stored under the key, or null if there was none. A null
        // slotValue is stored too, and it later makes that slot invalid.
        return mSlotValues.put(key, slotValue);
    }

    public SlotValue getSlotValue(String key) {
        return mSlotValues.get(key);
    }

    public String getSlotToReceiveAccountSelection() {
        return null;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    public boolean requiresMailAccountSelector() {
        return false;
    }

    public boolean requiresMailAccount() {
        return false;
    }

    public String buildListTitle(String primaryString) {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(getActionString());
        sb.append("</b>");
        // A null or whitespace-only string leaves just the bold action name; for example, "Bob"
        // gives "<b>" + action + "</b> - Bob".
        if (primaryString != null && primaryString.trim().length() > 0) {
            sb.append(" - ");
            sb.append(primaryString);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName());
        sb.append(": {\n");

        // HashMap order is unspecified, so the slot order in the output can vary; null values are
        // skipped.
        for (String slotName : mSlotValues.keySet()) {
            SlotValue slotValue = mSlotValues.get(slotName);
            if (slotValue != null) {
                sb.append(slotName);
                sb.append(": ");
                sb.append(slotValue.toString());
                sb.append(", ");
            }
        }

        sb.append(" }");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Set<String> set = mSlotValues.keySet();
        // One key array fixes the order that both the string array and the value loop follow, and
        // the reading constructor depends on that order.
        String[] slotIds = set.toArray(new String[set.size()]);
        dest.writeInt(slotIds.length);
        dest.writeStringArray(slotIds);
        for (int x = 0; x < slotIds.length; x++) {
            dest.writeParcelable(mSlotValues.get(slotIds[x]), 0);
        }
        dest.writeList(mPrimarySlots);
        dest.writeList(mAdditionalSlots);
    }
}
