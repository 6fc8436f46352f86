/*
 * Edits a MultislotVoiceAction through a group of slot views, with a header title and an account
 * selector built in the constructor. setAction creates a slot view for each slot spec and
 * registers listeners that write each slot's value back into the action. setAccounts, inputAction
 * and validateSlots all work on that action, so they must come after setAction. The static
 * makeActionCorrectable turns an action's text slot values into CorrectionTextValues that combine
 * its own values with those of other actions sharing its action string. inputAction copies a
 * recognized action's values into the matching slots.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.StringUtils;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.actions.Contact;
import com.google.android.voicesearch.actions.ContactsValue;
import com.google.android.voicesearch.actions.CorrectionTextValue;
import com.google.android.voicesearch.actions.MultislotVoiceAction;
import com.google.android.voicesearch.actions.SlotSpec;
import com.google.android.voicesearch.actions.SlotValue;
import com.google.android.voicesearch.actions.TextValue;
import com.google.android.voicesearch.util.AccountHelper;

import java.util.ArrayList;
import java.util.List;

public class VoiceActionEditor extends SlotGroup {

    private static final String TAG = "VoiceActionEditor";

    /**
     * Set by setAction; the slot listeners, inputAction, setAccounts and validateSlots all
     * dereference it.
     */
    private MultislotVoiceAction mAction;
    /**
     * Null until setAccounts is called; taps on the account label do nothing while it is null.
     */
    private String[] mAccounts;

    private TextView mTitle;
    private TextView mSelectedAccount;
    private View mAccountBar;

    private final AccountHelper mAccountHelper;

    /**
     * From here on the header and account selector exist, so setAction can write the title and the
     * account bar.
     */
    public VoiceActionEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAccountHelper = VoiceSearchApplication.getContainer(context).getAccountHelper();
        initHeader();
        initAccountSelector();
    }

    /**
     * Gets the {@link CorrectionTextValue} for a single slot
     * (the identifier is passed in)
     *
     * @param targetIdentifier the identifier of the slot we want to get the value for
     * @param action the currently shown action, whose value comes first
     * @param actionList the actions whose values with the same action string are collected
     * @return the {@link CorrectionTextValue} object or {@code null} if none of the matching
     *         actions has a value for the slot
     */
    private static CorrectionTextValue correctionTextValueForSlot(String targetIdentifier,
            MultislotVoiceAction action, List<MultislotVoiceAction> actionList) {

        // The value of the shown action goes first, the alternates follow
        List<String> inputs = new ArrayList<String>();

        // The placeholder "" added when the shown action has no value does not clear this flag.
        boolean noValueFound = true;
        // The shown action's text is inserted at index 0 wherever it sits in the list. For a shown
        // "send" action with "hi" and a list holding another "send" with "high", a "call" with
        // "later", and the shown action, inputs become ["hi", "high"]; had the shown action no
        // value, they would be ["", "high"].
        for (MultislotVoiceAction alternateAction : actionList) {
            if (alternateAction.getActionString().equals(action.getActionString())) {

                TextValue value = (TextValue) alternateAction.getSlotValue(targetIdentifier);

                // Identity, not equality, picks out the shown action.
                if (alternateAction == action) {
                    String text = (value == null) ? "" : value.getText();
                    inputs.add(0, text);
                    if (value != null) {
                        noValueFound = false;
                    }
                } else if (value != null && value.getText() != null) {
                    inputs.add(value.getText());
                    noValueFound = false;
                }
            }
        }

        if (noValueFound) {
            return null;
        } else {
            return new CorrectionTextValue(inputs.toArray(new String[inputs.size()]));
        }
    }

    /**
     * TYPE_COMPOSE and TYPE_ONE_LINE_COMPOSE both build a TextSlot, with expand set only for
     * TYPE_ONE_LINE_COMPOSE; the contact types build a ContactSlot and TYPE_TIME a TimeSlot. Any
     * other type yields null.
     */
    private SlotView createSlot(final SlotSpec slotSpec, SlotValue initialValue) {

        int slotType = slotSpec.getType();

        SlotView view = null;

        // Every slot gets this editor's popup manager and keyboard tracker, and the editor as both
        // parent and container.
        PopupManager manager = getPopupManager();
        KeyboardStateTracker keyboardTracker = getKeyboardStateTracker();

        if (slotType == SlotSpec.TYPE_COMPOSE) {
            view =
                    TextSlot.createTextSlot(getContext(), this, manager, keyboardTracker, this,
                            slotSpec,
                            initialValue, false);
        }

        else if (slotType == SlotSpec.TYPE_ONE_LINE_COMPOSE) {
            view =
                    TextSlot.createTextSlot(getContext(), this, manager, keyboardTracker, this,
                            slotSpec,
                            initialValue, true);
        }

        else if ((slotType == SlotSpec.TYPE_CONTACT_EMAIL)
                || (slotType == SlotSpec.TYPE_CONTACT_PHONE)) {
            view =
                    ContactSlot.createContactSlot(getContext(), this, manager, keyboardTracker, this,
                            slotSpec,
                            initialValue);
        }

        else if (slotType == SlotSpec.TYPE_TIME) {
            view =
                    TimeSlot.createTimeSlot(getContext(), this, manager, keyboardTracker, this,
                            slotSpec,
                            initialValue);
        }

        if (view != null) {

            // Writes the slot's current value into the action under the slot's identifier whenever
            // the slot reports a change.
            SlotView.ValueListener changeListener = new SlotView.ValueListener() {

                @Override
                public void onValueChange(SlotView changedSlotView) {
                    mAction
                            .setSlotValue(slotSpec.getIdentifier(), changedSlotView.getSlotValue());
                }

            };

            view.addValueListener(changeListener);
            // Called once right away so the action holds the slot's own value from the start; for
            // a TextSlot this replaces a CorrectionTextValue with a plain TextValue of its text.
            changeListener.onValueChange(view);

            view.initRecognizedTracker(getContext(), mAction, slotSpec.getIdentifier());
        }

        return view;
    }

    /**
     * Wraps the account in a ContactsValue holding one Contact built from it, empty strings and 0,
     * and sets it on the slot the action names; does nothing when the action names none.
     */
    private void forwardAccountToSlot(String account) {
        String slotToReceiveAccountSelection = mAction.getSlotToReceiveAccountSelection();
        if (slotToReceiveAccountSelection == null) {
            // We don't have to do anything in this case.
            return;
        }

        // Sending the account to the slot that receives the account selection.
        ContactsValue value = new ContactsValue(new Contact("", account, "", 0));

        getSlotWithIdentifier(slotToReceiveAccountSelection).setSlotValue(value);
    }

    /**
     * The label is looked up for the current language setting and formatted with
     * slot_title_format. Tapping the selected account opens an AccountsPopup over mAccounts;
     * picking one updates the action, the receiving slot, the label and the stored last-used
     * account.
     */
    private void initAccountSelector() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout accountSelector =
                (LinearLayout) li.inflate(R.layout.action_account, this, false);

        setAccountSelectorView(accountSelector);
        mAccountBar = accountSelector.findViewById(R.id.account_selector);
        mSelectedAccount = (TextView) accountSelector.findViewById(R.id.account_from);

        TextView selectorTitle =
                (TextView) accountSelector.findViewById(R.id.account_from_label);

        String language = VoiceSearchApplication
                .getContainer(getContext()).getLanguagePrefManager()
                .getLanguageSetting();
        CharSequence defaultSlotTitle = StringUtils.getText(getContext(),
                language, "_slot_", "multislot", "from");
        selectorTitle.setText(getContext().getString(R.string.slot_title_format,
                defaultSlotTitle));

        mSelectedAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mAccounts == null) {
                    return;
                }

                AccountsPopup accountPopup =
                        AccountsPopup.createAlternatesPopup(getContext(), mAccounts);

                accountPopup.setListener(new AccountsPopup.Listener() {
                    @Override
                    public void onItemSelected(AccountsPopup popup, int position) {
                        String account = (String) popup.getAdapter().getItem(position);

                        mAction.setAccount(account);

                        forwardAccountToSlot(account);

                        mSelectedAccount.setText(account);

                        mAccountHelper.setLastUsedGmailAccount(account);
                    }
                });

                // v is mSelectedAccount, the only view this listener is set on, so the cast holds;
                // the popup points at its whole text.
                TextView popupAnchor = (TextView) v;
                getPopupManager().setupPopup(accountPopup);
                getPopupManager().showPopup(
                        accountPopup,
                        AccountsPopup.getTextSelectionPopupPoint(
                                popupAnchor, 0, popupAnchor.getText().length()));

            }
        });
    }

    private void initHeader() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout header = (LinearLayout) li.inflate(R.layout.action_header, this, false);
        setHeaderView(header);

        mTitle = (TextView) header.findViewById(R.id.editor_title);
    }

    /**
     * Returns false for an unknown identifier, for a slot without voice input such as TimeSlot, or
     * when the recognized action has no value for the slot; otherwise the inherited inputSlotValue
     * decides.
     */
    private boolean inputActionSlot(MultislotVoiceAction action, String identifier) {

        SlotView inputSlotView = getSlotWithIdentifier(identifier);

        if (inputSlotView == null) {
            Log.w(TAG, "Slot with unknown identifier input.");
            return false;
        }

        if (!inputSlotView.isSupportingVoiceInput()) {
            return false;
        }

        SlotValue inputValue = action.getSlotValue(identifier);

        if (inputValue == null) {
            return false;
        }

        return inputSlotValue(inputSlotView, inputValue);
    }

    /**
     * Rewrites the text slot values of action in place, treating primary and additional slots
     * alike.
     */
    public static void makeActionCorrectable(MultislotVoiceAction action,
            List<MultislotVoiceAction> actionList) {
        for (SlotSpec primarySlotSpec : action.getPrimarySlots()) {
            makeSlotCorrectable(action, actionList, primarySlotSpec);
        }
        for (SlotSpec additionalSlotSpec : action.getAdditionalSlots()) {
            makeSlotCorrectable(action, actionList, additionalSlotSpec);
        }
    }

    /**
     * Non-text types are left as they are. For text types the slot value is replaced even when
     * correctionTextValueForSlot returns null, so a slot with no value in any matching action gets
     * null.
     */
    private static void makeSlotCorrectable(MultislotVoiceAction action,
            List<MultislotVoiceAction> actionList, SlotSpec slotSpec) {

            int slotType = slotSpec.getType();

        // Only text slots get correction alternates
        if (slotType == SlotSpec.TYPE_COMPOSE
                || slotType == SlotSpec.TYPE_ONE_LINE_COMPOSE) {

            CorrectionTextValue correctionValue =
                    correctionTextValueForSlot(slotSpec.getIdentifier(), action,
                            actionList);

            action.setSlotValue(slotSpec.getIdentifier(), correctionValue);
        }

    }

    public MultislotVoiceAction getAction() {
        return mAction;
    }

    /**
     * Walks the slots of the action being edited, not of the recognized one, and reads the
     * recognized action's values by identifier. The non-short-circuit |= makes every slot be
     * tried, and the result is true if any slot took a value.
     */
    public boolean inputAction(MultislotVoiceAction action) {
        boolean inputted = false;

        for (SlotSpec primarySlotSpec : mAction.getPrimarySlots()) {
            inputted |= inputActionSlot(action, primarySlotSpec.getIdentifier());
        }
        for (SlotSpec additionalSlotSpec : mAction.getAdditionalSlots()) {
            inputted |= inputActionSlot(action, additionalSlotSpec.getIdentifier());
        }
        return inputted;
    }

    public void setAccounts(String[] accounts) {
        mAccounts = accounts;

        if (mAction.requiresMailAccount() && mAccounts != null && mAccounts.length > 0) {

            // A negative index from getLastUsedGmailAccountIndex becomes 0, which picks the first
            // account.
            int accountPos = Math.max(0, mAccountHelper.getLastUsedGmailAccountIndex(mAccounts));

            mAction.setAccount(mAccounts[accountPos]);

            forwardAccountToSlot(mAccounts[accountPos]);

            if (mSelectedAccount != null) {
                mSelectedAccount.setText(mAccounts[accountPos]);
            }

            // The bar is only ever shown here, never hidden; setAction resets it to hidden.
            if (mAccounts.length > 1 && mAction.requiresMailAccountSelector()) {
                mAccountBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Primary slots are always fixed and cannot be deleted. Additional slots that start with a
     * value join the fixed list, empty ones go to the additional list, and all of them can be
     * deleted.
     */
    public void setAction(MultislotVoiceAction action) {
        mAction = action;

        List<SlotView> fixedSlots = new ArrayList<SlotView>();

        for (SlotSpec primarySlotSpec : action.getPrimarySlots()) {
            SlotView view = createSlot(primarySlotSpec, action.getSlotValue(primarySlotSpec
                    .getIdentifier()));
            fixedSlots.add(view);
            view.setCanDelete(false);
        }

        List<SlotView> additionalSlots = new ArrayList<SlotView>();

        for (SlotSpec additionalSlotSpec : action.getAdditionalSlots()) {

            SlotView view = createSlot(additionalSlotSpec, action.getSlotValue(additionalSlotSpec
                    .getIdentifier()));
            if (!view.isEmpty()) {
                fixedSlots.add(view);
            } else {
                additionalSlots.add(view);
            }
            view.setCanDelete(true);
        }

        setSlots(fixedSlots, additionalSlots);

        // action_title_format is filled with the action string as its only argument.
        String title = getContext().getString(R.string.action_title_format);
        mTitle.setText(String.format(title, action.getActionString()));

        // Default, account bar has to be invisible before we open it.
        mAccountBar.setVisibility(View.GONE);
        // And if the action requires it, we try to show it again.
        if (mAction.requiresMailAccount()
                && mAction.requiresMailAccountSelector()
                && mAction.getAccount() != null
                && mAccounts != null
                && mSelectedAccount != null
                && mAccounts.length > 1) {
            mSelectedAccount.setText(mAction.getAccount());
            mAccountBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return If all the slots are filled on the action being edited
     */
    public boolean validateSlots() {
        List<SlotSpec> invalidSlots = mAction.getInvalidSlots();

        // A null list means every slot is valid; a non-null list, even an empty one, returns false
        // after each listed slot is marked.
        if (invalidSlots == null) {
            return true;
        }

        for (SlotSpec invalidSlotSpec : invalidSlots) {
            SlotView slot = getSlotWithIdentifier(invalidSlotSpec.getIdentifier());
            slot.showInvalid();
        }

        return false;
    }
}
