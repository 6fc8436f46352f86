/*
 * Gives a slot's touch behaviors one shared reference to their slot, and makes each behavior
 * enabled exactly when the slot view itself is enabled.
 */
package com.google.android.voicesearch.actioneditor;

/**
 * Base of the behaviors a slot runs on touch. It holds the slot the behavior belongs to.
 *
 * @param <T> the kind of slot the behavior works on.
 */
public abstract class BaseSlotBehavior<T extends SlotView> implements SlotView.SlotBehavior {

    protected final T mSlot;

    public BaseSlotBehavior(T slot) {
        mSlot = slot;
    }

    /**
     * A behavior follows its slot: a disabled slot view runs none of its behaviors.
     */
    public boolean isEnabled() {
        return mSlot.isEnabled();
    }
}
