/*
 * Scrollable editor view that lays out a voice action's slots as active slot views ordered by spec
 * index, followed by one button per inactive slot, and pressing a button moves that slot into the
 * active list. setSlots must be called to fill the view, since only refreshLayout adds the
 * inflated content. Voice input goes through findInputSlot, which picks or activates a target
 * slot, and then startRecognizing, which logs on the slot's text tracker and delegates to an
 * external RecognitionManager. A shared PopupManager and a KeyboardStateTracker let slots show
 * popups and react to keyboard changes, while touches outside popups and unhandled popup keys fall
 * back to this group.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.SlotValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A container for slots.
 */
public class SlotGroup extends DragFriendlyScrollView implements SlotContainer,
        KeyboardStateTracker.KeyboardModeListener {
    private static final String TAG = "SlotView";

    /**
     * Key code that dispatchKeyEventPreIme intercepts before the input method sees it; a press
     * starts voice input.
     */
    private static final int VOICE_SEARCH_KEY_CODE = 92;

    /**
     * A controller for voice recognition.
     */
    public interface RecognitionManager {
        /**
         * Start recognizing.
         */
        public void startRecognizing(SlotGroup container, SlotView slot);

        /**
         * Stop recognition for the given container.
         */
        public void stopRecognizing(SlotGroup container);

        /**
         * Toggle recognizing for a given slot and container.
         */
        public void toggleRecognizing(SlotGroup container, SlotView slot);
    }

    private LinearLayout mContent;
    private LinearLayout mActiveSlotsView;
    private LinearLayout mInactiveSlotsView;
    /**
     * Kept sorted by slot spec index so that positions here match child positions in
     * mActiveSlotsView, which activateSlot relies on when inserting.
     */
    private List<SlotView> mActiveSlots = new ArrayList<SlotView>();
    private List<SlotView> mInactiveSlots = new ArrayList<SlotView>();
    /**
     * Buttons currently shown for inactive slots; each button's tag is the SlotView it activates,
     * which is how activateSlot(SlotView) finds it.
     */
    private List<Button> mInactiveSlotButtons = new ArrayList<Button>();
    private ImageButton mMicButton;

    private KeyboardStateTracker mKeyboardStateTracker;

    private PopupManager mPopupManager;
    /**
     * Set from outside through setRecognizing; while true the voice key does not start another
     * recognition.
     */
    private boolean mRecognizing;
    protected RecognitionManager mController;

    public SlotGroup(Context context) {
        this(context, null);
    }

    public SlotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        mKeyboardStateTracker = new KeyboardStateTracker(context);

        setFillViewport(true);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, because refreshLayout clears this scroll view and adds the
        // content itself as its single child.
        mContent = (LinearLayout) inflater.inflate(R.layout.slot_view, this, false);
        mActiveSlotsView = (LinearLayout) mContent.findViewById(R.id.active_slots);
        mInactiveSlotsView = (LinearLayout) mContent.findViewById(R.id.inactive_slots);
        mMicButton = (ImageButton) mContent.findViewById(R.id.slot_view_mic);

        // The group itself receives touches outside a popup and key events a popup leaves
        // unhandled, via the manager's fallthrough lists.
        mPopupManager = new PopupManager(this);
        mPopupManager.addFallthroughTouchView(this);
        mPopupManager.addFallthroughKeyView(this);

        mMicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // May activate an inactive slot as a side effect; nothing happens when no slot
                // supports voice input.
                SlotView toUseForRecognition = findInputSlot();
                if (toUseForRecognition != null) {
                    startRecognizing(toUseForRecognition);
                }
            }
        });
        mKeyboardStateTracker.setKeyboardModeListener(this);
    }

    /**
     * Builds, without attaching, a button titled with the slot's spec title; clicking it activates
     * the slot and removes this same button.
     */
    private Button createInactiveSlotView(final SlotView slot) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Button button =
                (Button) inflater.inflate(R.layout.slot_button, mInactiveSlotsView, false);
        button.setTag(slot);
        button.setText(slot.getSlotSpec().getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateSlot(slot, button);
            }
        });

        return button;
    }

    private void refreshLayout() {
        // Rebuilds all views from the two lists; buttons are recreated, so earlier button
        // references no longer match any entry in mInactiveSlotButtons.
        removeAllViews();
        mActiveSlotsView.removeAllViews();
        mInactiveSlotsView.removeAllViews();
        mInactiveSlotButtons.clear();

        for (SlotView view : mActiveSlots) {
            mActiveSlotsView.addView(view);
        }

        for (SlotView view : mInactiveSlots) {
            Button button = createInactiveSlotView(view);
            mInactiveSlotButtons.add(button);
            mInactiveSlotsView.addView(button);
        }

        addView(mContent);

        // After each rebuild the default slot gets the cursor at its end, the selected state and
        // focus, so it is where typing starts.
        SlotView defaultSlot = getDefaultSlot();
        if (defaultSlot != null) {
            // Put the cursor at the end of the default slot and focus it.
            defaultSlot.setSelection(defaultSlot.length());
            defaultSlot.setSelected(true);
            defaultSlot.requestFocus();
        }
    }

    private void sortActiveSlots() {
        Collections.sort(mActiveSlots, new Comparator<SlotView>() {
            @Override
            public int compare(SlotView o1, SlotView o2) {
                // Ascending by spec index; for indexes 3, 1, 2 the list becomes 1, 2, 3.
                return o1.getSlotSpec().getIndex() - o2.getSlotSpec().getIndex();
            }
        });
    }

    /**
     * Activate a slot.
     *
     * @param slot The slot to activate.
     */
    public void activateSlot(SlotView slot) {
        Button button = null;
        for (Button candidate : mInactiveSlotButtons) {
            if (candidate.getTag() == slot) {
                button = candidate;
                break;
            }
        }

        // No tagged button means the slot is not shown as inactive, for instance because it is
        // already active, so only a warning is logged.
        if (button == null) {
            Log.w(TAG, "Tried to active slot with no inactive button");
            return;
        }

        activateSlot(slot, button);
    }

    /**
     * Activate a slot.
     * <p>
     * This method performs no checks, use {@link #activateSlot(SlotView)} when possible.
     *
     * @param slot The slot.
     * @param button The button that was pushed.
     */
    public void activateSlot(SlotView slot, Button button) {
        // Order matters: the slot is added and the list sorted before indexOf, so the view lands
        // in sorted position. With active indexes 1 and 4, activating index 2 sorts the list to 1,
        // 2, 4 and inserts the view at position 1. The caller must pass the button belonging to
        // this slot.
        mInactiveSlotButtons.remove(button);
        mInactiveSlotsView.removeView(button);
        mActiveSlots.add(slot);
        sortActiveSlots();
        mActiveSlotsView.addView(slot, mActiveSlots.indexOf(slot));
        slot.requestFocus();
        slot.onActivation();
    }

    @Override
    public void deleteSlot(SlotView slot) {
        // Slots that refuse deletion stay active with no change.
        if (!slot.canDelete()) {
            return;
        }

        // The new button is appended after the existing ones, not in spec order.
        Button button = createInactiveSlotView(slot);
        mInactiveSlotButtons.add(button);
        mInactiveSlotsView.addView(button);

        mActiveSlots.remove(slot);
        mActiveSlotsView.removeView(slot);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The key is consumed on both down and up so it never reaches the input method;
        // recognition starts only on the down event.
        if (event.getKeyCode() == VOICE_SEARCH_KEY_CODE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !mRecognizing) {
                SlotView inputSlot = findInputSlot();
                if (inputSlot != null) {
                    startRecognizing(inputSlot);
                }
            }
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Find the {@link SlotView} best suited to receive voice input when users
     * rely on the microphone button.
     */
    public SlotView findInputSlot() {
        SlotView slotView = getDefaultSlot();
        for (SlotView candidate : mActiveSlots) {
            // The priority order is as follow: focused slot > default slot (defined above) > any
            // slot (defined below) > activate a non active slot.
            if (candidate.isFocused() && candidate.isSupportingVoiceInput()) {
                slotView = candidate;
                break;
            }
        }
        if (slotView == null) {
            // If no focused or default slot, select the first active slot.
            for (SlotView candidate : mActiveSlots) {
                if (candidate.isSupportingVoiceInput()) {
                    slotView = candidate;
                    break;
                }
            }
        }
        if (slotView == null) {
            // If no active slots, activate the first inactive slot.
            for (SlotView candidate : mInactiveSlots) {
                if (candidate.isSupportingVoiceInput()) {
                    slotView = candidate;
                    // activateSlot(SlotView) is used, so a slot with no inactive button only logs
                    // a warning and is still returned.
                    activateSlot(slotView);
                    break;
                }
            }
        }
        if (slotView == null) {
            Log.w(TAG, "Could not find a slot to input in to");
            return null;
        }

        return slotView;
    }

    public List<SlotView> getActiveSlots() {
        // Returns the live list, not a copy, so changes by callers alter the group's state and
        // ordering.
        return mActiveSlots;
    }

    public SlotView getDefaultSlot() {
        // Because the active list is sorted, the first match is the default slot with the lowest
        // spec index.
        for (SlotView slot : getActiveSlots()) {
            if (slot.getSlotSpec().isDefault()) {
                return slot;
            }
        }
        return null;
    }

    public KeyboardStateTracker getKeyboardStateTracker() {
        return mKeyboardStateTracker;
    }

    public PopupManager getPopupManager() {
        return mPopupManager;
    }

    public LinearLayout getSlotInflationRoot() {
        return mActiveSlotsView;
    }

    /**
     * Searches active slots before inactive ones and returns the first whose spec identifier
     * equals the argument, or null.
     */
    public SlotView getSlotWithIdentifier(String identifier) {
        for (final SlotView view : mActiveSlots) {
            if (view.getSlotSpec().getIdentifier().equals(identifier)) {
                return view;
            }
        }
        for (final SlotView view : mInactiveSlots) {
            if (view.getSlotSpec().getIdentifier().equals(identifier)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Activates the slot only when its value changed and it is in the inactive list; an unchanged
     * value leaves the layout alone.
     */
    public boolean inputSlotValue(SlotView slot, SlotValue value) {
        boolean changed = slot.inputSlotValue(value);
        if (mInactiveSlots.contains(slot) && changed) {
            activateSlot(slot);
        }
        return changed;
    }

    /**
     * Notify the keyboard state tracker that the soft keyboard state has changed.
     *
     * @param isShowing Whether the keyboard is currently showing.
     */
    public void notifyKeyboardChangedState(boolean isShowing) {
        mKeyboardStateTracker.setSoftKeyboardVisible(isShowing);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed, so it is reported visible.
        mKeyboardStateTracker.setHardKeyboardVisible(
                newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    @Override
    public void onKeyboardTypeChange(KeyboardStateTracker tracker) {
        // Nothing to do here.
    }

    @Override
    public void onKeyboardVisibilityChange(KeyboardStateTracker tracker) {
        // Only active slots are told whether the tracker is in keyboard mode.
        for (SlotView slot : mActiveSlots) {
            slot.onKeyboardChanged(tracker.isInKeyboardMode());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Active slots are told of every scroll change, after the superclass has updated the
        // scroll position.
        for (SlotView view : mActiveSlots) {
            view.onParentScrolled();
        }
    }

    /**
     * getBottom is in the coordinates of the slot's parent, so the scroll target is that bottom
     * edge measured within the active slots layout.
     */
    @Override
    public void scrollToSlot(SlotView slot) {
        // Scroll to the bottom edge of the slot.
        smoothScrollTo(0, slot.getBottom());
    }

    /**
     * Set the view for the account selector.
     *
     * @param view The view to insert.
     */
    public void setAccountSelectorView(View view) {
        FrameLayout accountLayout = (FrameLayout) mContent.findViewById(R.id.account_view);
        // Clearing first keeps exactly one account selector view in the frame.
        accountLayout.removeAllViews();
        accountLayout.addView(view);
    }

    /**
     * Set the header view.
     *
     * @param view The view to insert in the header.
     */
    public void setHeaderView(View view) {
        FrameLayout headerLayout = (FrameLayout) mContent.findViewById(R.id.header_view);
        // Only one header view is kept; a previous one is removed.
        headerLayout.removeAllViews();
        headerLayout.addView(view);
    }

    public void setRecognitionManager(RecognitionManager controller) {
        mController = controller;
    }

    public void setRecognizing(boolean isRecognizing) {
        mRecognizing = isRecognizing;
    }

    /**
     * Set the slots to show in this view.
     *
     * @param activeSlots All slots that should be initially active.
     * @param inactiveSlots All slots that should be initially rendered as inactive.
     */
    public void setSlots(List<SlotView> activeSlots, List<SlotView> inactiveSlots) {
        // Both lists are copied, so later changes to the caller's lists have no effect; only the
        // active copy is sorted, and inactive buttons keep the given order.
        mActiveSlots = new ArrayList<SlotView>(activeSlots);
        mInactiveSlots = new ArrayList<SlotView>(inactiveSlots);
        sortActiveSlots();
        refreshLayout();
    }

    /**
     * Start recognizing for the given slot.
     *
     * @param slot The slot to start recognizing in.
     */
    public void startRecognizing(SlotView slot) {
        if (mController != null) {
            // Logging voice input disables the slot's text tracker before the controller runs;
            // without a controller neither happens.
            slot.getRecognizedTextTracker().logVoiceInput();
            mController.startRecognizing(this, slot);
        }
    }

    /**
     * Stop recognition for this container.
     */
    public void stopRecognizing() {
        if (mController != null) {
            mController.stopRecognizing(this);
        }
    }

    @Override
    public void toggleRecognizing(SlotView slot) {
        // Without a recognition manager, toggling does nothing.
        if (mController != null) {
            mController.toggleRecognizing(this, slot);
        }
    }
}
