package com.google.android.voicesearch.actioneditor;

/**
 * Slot operations that SlotGroup implements: scroll to a slot, delete it, and toggle recognition
 * in it.
 */
public interface SlotContainer {
    /**
     * Scroll to a particular slot.
     *
     * @param slot The slot to scroll to.
     */
    void scrollToSlot(SlotView slot);

    /**
     * Delete a given slot.
     *
     * @param slotView The view of the slot to delete.
     */
    void deleteSlot(SlotView slotView);

    /**
     * Toggle recognition in a slot.
     *
     * @param slot The slot to toggle recognizing in.
     */
    void toggleRecognizing(SlotView slot);
}
