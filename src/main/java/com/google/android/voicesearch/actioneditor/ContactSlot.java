/*
 * Presents a contact slot as an editable list of comma-separated contacts after a fixed title, and
 * turns it back into a ContactsValue. Each edit or mode change rebuilds span layers over the text
 * in a set order: ContactSpans per piece, name and address highlight spans, and a one-line span
 * when exactly one contact is shown outside keyboard mode. ContactAlternates spans ride along with
 * each contact so a correction popup can offer choices. Entering keyboard mode shows raw angle
 * brackets and starts an autocomplete popup tied to the caret; leaving it hides the brackets and
 * flags a relayout that onPreDraw consumes. The address type must be set before init, as
 * createContactSlot does.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Point;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ReplacementTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.VoiceSearchApplication;
import com.google.android.voicesearch.actions.Contact;
import com.google.android.voicesearch.actions.ContactAlternates;
import com.google.android.voicesearch.actions.ContactsValue;
import com.google.android.voicesearch.actions.CorrectionContact;
import com.google.android.voicesearch.actions.SlotSpec;
import com.google.android.voicesearch.actions.SlotValue;
import com.google.android.voicesearch.actions.TextValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text slot for Contacts, which adds behavior specific to Contacts, like
 * highlighting and auto-completing contacts as well as contact correction.
 */
public class ContactSlot extends SlotView {
    private static final String TAG = "ContactSlot";
    // Matches a contact so we can highlight each of them
    private static final Pattern TOKENIZE_PATTERN = Pattern.compile("([^,]*)([,]|$)");

    // Set when the slot must be re-laid out before the next draw
    private boolean mNeedsRelayout = false;

    // True until the first draw after activation or deletion
    private boolean firstAppearance = true;

    // Invisible character that replaces angle brackets outside keyboard mode
    private static final char ANTIBUG = 0xFeff;
    /**
     * Built in init; installed only while setAngleBracketsEnabled(true) is in effect.
     */
    private TransformationMethod mAngleBracketHider;

    /**
     * The address type that we use to find the default addresses. This should
     * either be Phone or Email.
     */
    private int mAddressType;

    /**
     * Created in init and registered as a slot behavior; onClick checks it before starting a
     * correction.
     */
    private ContactSlotBehavior mContactSlotBehavior;

    /**
     * Non-null only between startAutoCompleting and stopAutoCompleting, so every method that uses
     * it checks for null first.
     */
    private ContactsAutoCompletePopup mAutoCompletePopup;

    /**
     * A private subclass lets removeAllHighlights find and remove only the appearance spans this
     * class added, since it looks spans up by class.
     */
    private static class ContactAppearanceSpan extends TextAppearanceSpan {
        public ContactAppearanceSpan(Context context, int appearance) {
            super(context, appearance);
        }
    }

    public ContactSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout is inflated with attachToRoot false, so the caller adds the returned slot to a
     * parent itself.
     */
    public static ContactSlot createContactSlot(Context context, ViewGroup root,
            PopupManager popupManager, KeyboardStateTracker stateTracker,
            SlotContainer container, SlotSpec slotSpec, SlotValue value) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContactSlot slot = (ContactSlot) inflater.inflate(R.layout.contact_slot, root, false);

        // The type is set before init, and later lookups and the autocomplete popup use it.
        int addressType = slotSpec.getType() == SlotSpec.TYPE_CONTACT_PHONE
                ? ContactsUtils.ADDRESS_TYPE_PHONE : ContactsUtils.ADDRESS_TYPE_EMAIL;
        slot.setAddressType(addressType);

        slot.init(popupManager, stateTracker, container, slotSpec, value);
        return slot;
    }

    // Autocomplete, etc

    /**
     * Returns the portion of the slot text that is used to constrain completion
     */
    private String getCurrentAutoCompletePart() {
        ContactSpan span = getCurrentContact();
        if (span == null) {
            return "";
        }

        return span.getContact().getName();
    }

    /**
     * Uses only the caret end; when several ContactSpans touch that position, the first one
     * returned wins.
     */
    private ContactSpan getCurrentContact() {
        int position = getSelectionEnd();
        if (position < 0) {
            return null;
        }

        Editable text = getEditableText();
        ContactSpan[] spans = text.getSpans(position, position, ContactSpan.class);
        if (spans.length == 0) {
            return null;
        }

        return spans[0];
    }

    /**
     * Returns false, adding nothing, when the name is null or no address can be resolved.
     * Alternates are read from the original contact before resolveContact runs, because resolving
     * may return a different Contact object that carries none.
     */
    private boolean inputContact(Contact contact) {
        if (contact.getName() == null) {
            return false;
        }
        ContactAlternates alternates = resolveAlternatesFromContact(contact);
        contact = resolveContact(contact);
        if (!contact.hasAddress()) {
            // This contact has no address, something is wrong with the data
            return false;
        }
        String recipient = contact.toAddressString();

        // Add the alternates data so that a correction popup is available
        SpannableStringBuilder sb = new SpannableStringBuilder(recipient);
        if (alternates != null) {
            // The span covers the whole recipient string, so formatContactsList's getAlternates
            // over that piece's range finds it and carries it into the rebuilt text.
            sb.setSpan(alternates, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Put commas around the newly input content
        SpannableStringBuilder separated = new SpannableStringBuilder();
        // Surrounding commas keep the new contact a separate piece from any text already present;
        // the doubled separators leave empty pieces that formatContactsList drops.
        separated.append(", ");
        separated.append(sb);
        separated.append(", ");
        inputString(separated, null);
        refreshHighlights();

        return true;
    }

    /**
     * Refresh the autocomplete popup. This updates the completion constraint
     * and the popup position.
     */
    private void refreshAutoCompletePopup() {
        // The completion constraint follows the caret: it is the name of whatever contact piece
        // the caret is in.
        if (mAutoCompletePopup == null) {
            return;
        }

        mAutoCompletePopup.setCompletionConstraint(getCurrentAutoCompletePart());
        if (mAutoCompletePopup.isShown()) {
            // Scrolling happens only while the popup is visible, so a hidden popup never pulls the
            // slot into view.
            scrollToVisible();
        }
        refreshAutoCompletePopupPosition();
    }

    /**
     * Refresh the position of the autocomplete popup so that it points at the
     * cursor.
     */
    private void refreshAutoCompletePopupPosition() {
        if (mAutoCompletePopup == null) {
            return;
        }

        int position = getSelectionEnd();
        // Passing the caret as both start and end anchors the popup arrow at the caret itself.
        Point coordinate = ArrowPopup.getTextSelectionPopupPoint(this, position, position);
        mAutoCompletePopup.moveCompleting(coordinate);
    }

    // Span handling

    /**
     * Goes through the field and adds a ContactSpan to each contact in
     * the field.
     */
    private void refreshContactSpans() {
        // Old ContactSpans are removed first so repeated calls never stack spans.
        removeAllContactSpans();
        Editable text = getEditableText();
        int titleLength = getTitle().length();
        String contactsString = text.subSequence(titleLength, length()).toString();

        // Matching runs on the text after the title, so offsets are shifted back by the title
        // length. With title "To: " and text "To: Ann, Bob", "Ann" at 0..3 becomes span 4..7 and "
        // Bob" at 4..8 becomes 8..12; leading spaces stay inside a piece.
        Matcher finder = TOKENIZE_PATTERN.matcher(contactsString);
        while (finder.find()) {
            String contact = finder.group(1);
            int startPosition = finder.start(1);
            int endPosition = finder.end(1);
            // For "Ann,,Bob" the matcher also yields an empty piece between the commas and an
            // empty match at the end of input; this check skips both, leaving two spans.
            if (contact.length() > 0) {
                ContactSpan span = new ContactSpan(contact);
                text.setSpan(span,
                        titleLength + startPosition,
                        titleLength + endPosition,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Set the appearance spans on each contact.
     */
    private void refreshHighlights() {
        // Highlights go first, then ContactSpans are rebuilt, so every highlight is laid out
        // against the current pieces. Name and address offsets from each ContactSpan are relative
        // to its start, and empty ranges get no highlight.
        removeAllHighlights();
        refreshContactSpans();
        Editable text = getEditableText();
        ContactSpan[] spans = text.getSpans(0, length(), ContactSpan.class);
        for (ContactSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int nameStart = span.getNameStart();
            int nameEnd = span.getNameEnd();
            int addrStart = span.getAddressStart();
            int addrEnd = span.getAddressEnd();

            if (nameEnd - nameStart > 0) {
                text.setSpan(
                        new ContactAppearanceSpan(getContext(), R.style.contacts_list_highlight),
                        start + nameStart,
                        start + nameEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (addrEnd - addrStart > 0) {
                text.setSpan(new ContactAppearanceSpan(getContext(), R.style.contacts_list_main),
                        start + addrStart,
                        start + addrEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Shows the contact on one line with an ellipsis, but only if there is
     * exactly one contact.
     */
    private void refreshLineEllipsis() {
        // The old one-line span is always cleared first, so every early return leaves none in
        // place.
        removeAllEllipsisSpans();

        // ellipses are only shown outside keyboard mode, and only when there is no text selected
        if (isInKeyboardMode() ||
                (getSelectionEnd() - getSelectionStart()) != 0) {
            return;
        }

        Editable text = getEditableText();
        ContactSpan[] spans = text.getSpans(0, length(), ContactSpan.class);
        // With exactly one contact, the per-part highlights are dropped in favor of a single
        // one-line span over that contact.
        if (spans.length == 1) {
            // remove the highlight from the contact
            removeAllHighlights();
            ContactSpan span = spans[0];
            Contact contact = span.getContact();

            Layout layout = getLayout();
            // Before the first layout there is nothing to measure, so the one-line span is
            // skipped; the relayout in onPreDraw calls this again once a layout exists.
            if (layout == null) {
                return;
            }
            // Width left for the contact is from the end of the title to the right edge, minus one
            // pixel: with layout width 300 and the title ending at x=40, right is 259.
            int right = layout.getWidth() - (int) layout.getPrimaryHorizontal(
                    getTitle().length()) - 1;
            text.setSpan(new OneLineContactSpan(getContext(), contact, right),
                  text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void removeAllContactSpans() {
        removeAllSpansOfType(ContactSpan.class);
    }

    private void removeAllEllipsisSpans() {
        removeAllSpansOfType(OneLineContactSpan.class);
    }

    private void removeAllHighlights() {
        removeAllSpansOfType(ContactAppearanceSpan.class);
    }

    private <T> void removeAllSpansOfType(Class<T> clazz) {
        Editable text = getEditableText();
        // Searches the entire text, so every span of the class is removed wherever it sits.
        Object[] existingSpans = text.getSpans(0, length(), clazz);
        for (Object span : existingSpans) {
            text.removeSpan(span);
        }
    }

    /**
     * Only a CorrectionContact carries alternates; otherwise null is returned. Each alternate is
     * resolved and kept only if it then has an address, so the result can be an empty
     * ContactAlternates rather than null.
     */
    private ContactAlternates resolveAlternatesFromContact(Contact contact) {
        ContactAlternates ca = null;

        if (contact instanceof CorrectionContact) {
            CorrectionContact cc = (CorrectionContact) contact;
            ca = cc.getAlternates();
        }

        if (ca == null) {
            return null;
        }

        // Keep only the alternates that resolve to a contact with an address
        ArrayList<Contact> resolvedContacts = new ArrayList<Contact>();
        for (Contact alternate : ca.getContacts()) {
            Contact resolvedContact = resolveContact(alternate);
            if (resolvedContact != null && resolvedContact.hasAddress()) {
                resolvedContacts.add(resolvedContact);
            }
        }

        return new ContactAlternates(resolvedContacts);
    }

    /**
     * Attempts to resolve a (name, null) contact into a verbalizable contact.
     * In case it can't resolve the contact, returns the passed in original
     * contact.
     */
    private Contact resolveContact(Contact contact) {
        // A contact that already has an address is returned unchanged. A name-only contact is
        // looked up by name for this slot's address type and the first candidate wins. When
        // nothing is found, a missing-address event is logged and the original address-less
        // contact comes back, which inputContact then rejects.
        String name = contact.getName();
        if (name == null) {
            return contact;
        }

        if (!contact.hasAddress()) {
            Contact[] contacts = ContactsUtils.getContactAlternates(
                    getContext(), name, mAddressType);
            int addressType = getAddressType();
            // For ADDRESS_TYPE_PHONE the candidates are reordered before picking, so this sort
            // decides which contact is chosen.
            if (addressType == ContactsUtils.ADDRESS_TYPE_PHONE) {
                ContactsUtils.sortForType(contacts, Phone.TYPE_MOBILE);
            }
            if (contacts.length > 0) {
                return contacts[0];
            }

            VoiceSearchApplication.getContainer(getContext()).getVoiceSearchLogger()
                    .contactMissingAddress(addressType);
        }
        return contact;
    }

    private void scrollToVisible() {
        getSlotContainer().scrollToSlot(this);
    }

    private void setAngleBracketsEnabled(boolean enabled) {
        // The selection is captured before swapping the transformation and restored after, so the
        // caret stays where it was; a negative start means there is no selection to restore.
        int start = getSelectionStart();
        int end = getSelectionEnd();

        if (enabled) {
            setTransformationMethod(mAngleBracketHider);
        } else {
            setTransformationMethod(null);
        }

        if (start >= 0) {
            setSelection(start, end);
        }
    }

    private void startAutoCompleting() {
        // Any previous popup is ended first so at most one popup is live at a time.
        stopAutoCompleting();
        mAutoCompletePopup = new ContactsAutoCompletePopup(getContext(), getPopupManager(),
                mAddressType);
        mAutoCompletePopup.setShowListener(new ContactsAutoCompletePopup.ShowListener() {
            @Override
            public void popupWillShow(ContactsAutoCompletePopup popup) {
                // Before the popup appears, the slot is scrolled into view and the popup is
                // re-anchored at the current caret.
                scrollToVisible();
                int position = getSelectionEnd();
                Point coordinate = ArrowPopup.getTextSelectionPopupPoint(
                        ContactSlot.this, position, position);
                mAutoCompletePopup.moveCompleting(coordinate);
            }
        });

        mAutoCompletePopup.setListener(new CorrectionPopup.Listener() {
            @Override
            public void onCancel(CorrectionPopup completingPopup) {
            }

            @Override
            public void onDeleteClick(CorrectionPopup completingPopup) {
                Editable text = getEditableText();
                ContactSpan span = getCurrentContact();
                if (span == null) {
                    return;
                }
                // Only the piece's text is removed and its commas stay behind; formatContactsList
                // then drops the empty piece. For "Ann, Bob, Cy" with the caret in Bob this leaves
                // "Ann,, Cy", which is rebuilt as "Ann, Cy, " in keyboard mode.
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
                formatContactsList();
                refreshAppearance();
            }

            @Override
            public void onEditClick(CorrectionPopup completingPopup) {
            }

            @Override
            public void onItemSelected(CorrectionPopup correctionPopup, int position) {
                Editable text = getEditableText();
                Contact contact = ((ContactsUtils.ContactsAdapter) correctionPopup.getAdapter())
                        .getContactAtIndex(position);
                ContactSpan span = getCurrentContact();
                if (span == null) {
                    return;
                }
                // The chosen contact replaces the whole piece under the caret, with a trailing
                // separator so typing can start the next contact.
                text.replace(
                        text.getSpanStart(span), text.getSpanEnd(span),
                        contact.toAddressString() + ", ");
                formatContactsList();
                refreshAppearance();
            }

            @Override
            public void onMicClick(CorrectionPopup correctionPopup) {
                // The caret moves to the end so recognized speech lands after the existing
                // contacts.
                setSelection(length());
                getSlotContainer().toggleRecognizing(ContactSlot.this);
            }
        });

        int position = getSelectionEnd();
        Point coordinate = ArrowPopup.getTextSelectionPopupPoint(this, position,
                position);
        getPopupManager().setupPopup(mAutoCompletePopup);
        mAutoCompletePopup.beginCompleting(coordinate);
    }

    private void stopAutoCompleting() {
        if (mAutoCompletePopup != null) {
            mAutoCompletePopup.endCompleting();
            mAutoCompletePopup = null;
        }
    }

    // Visible methods

    @Override
    public void deleteSlot() {
        super.deleteSlot();
        // Resetting firstAppearance makes the next onPreDraw refresh appearance and, in keyboard
        // mode, restart autocompletion.
        firstAppearance = true;
    }

    @Override
    protected void enterKeyboardMode() {
        super.enterKeyboardMode();
        // Brackets become visible for editing, and refreshLineEllipsis here only removes the
        // one-line span because keyboard mode is on. The list is then reformatted with a trailing
        // separator before the popup starts.
        setAngleBracketsEnabled(false);
        refreshLineEllipsis();
        formatContactsList();
        startAutoCompleting();
    }

    @Override
    protected void exitKeyboardMode() {
        super.exitKeyboardMode();
        // The hider goes back on and the list is rebuilt without keyboard-mode separators. The
        // relayout flag makes onPreDraw refresh again and request layout, since the one-line span
        // depends on measured width.
        setAngleBracketsEnabled(true);
        refreshLineEllipsis();
        formatContactsList();
        refreshAppearance();
        mNeedsRelayout = true;
    }

    /**
     * Reset the format of this contacts list to look like a list of names.
     */
    public void formatContactsList() {
        // Rebuilds the text after the title from the trimmed non-empty pieces, re-attaching each
        // piece's alternates. A ", " follows a piece in keyboard mode, when there are more than
        // two pieces, or when the next piece is non-empty. Outside keyboard mode "Ann, " gives
        // pieces "Ann" and " "; the second trims to empty, so the result is "Ann". In keyboard
        // mode it is "Ann, ".
        refreshContactSpans();
        Editable editableText = getEditableText();
        ContactSpan[] spans = editableText.getSpans(0, length(), ContactSpan.class);
        SpannableStringBuilder newText = new SpannableStringBuilder();
        for (int i = 0; i < spans.length; i++) {
            ContactSpan oldSpan = spans[i];
            // The last piece has no successor, which counts as a blank one.
            ContactSpan nextSpan = i < spans.length - 1 ? spans[i + 1] : null;
            int start = editableText.getSpanStart(oldSpan);
            int end = editableText.getSpanEnd(oldSpan);
            // Alternates are looked up over the untrimmed piece range, which covers the span
            // inputContact attached.
            ContactAlternates alternates = getAlternates(start, end);
            String contact = editableText.subSequence(start, end).toString().trim();
            if (contact.length() > 0) {
                newText.append(contact);

                if (alternates != null) {
                    newText.setSpan(
                            alternates,
                            newText.length() - contact.length(),
                            newText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                boolean emptyNext = true;
                if (nextSpan != null) {
                    String nextContact = editableText.subSequence(
                            editableText.getSpanStart(nextSpan),
                            editableText.getSpanEnd(nextSpan)).toString().trim();
                    emptyNext = nextContact.length() == 0;
                }

                if (isInKeyboardMode() || spans.length > 2 || !emptyNext) {
                    newText.append(", ");
                }
            }
        }

        // The caret is moved to the end before the rewrite. The recognized-text tracker is
        // suspended only around the delete and insert. Inserting a SpannableStringBuilder copies
        // its alternates spans into the editable text.
        setSelection(length());
        getRecognizedTextTracker().setSuspend(true);
        getEditableText().replace(getTitle().length(), length(), "");
        getEditableText().insert(length(), newText);
        getRecognizedTextTracker().setSuspend(false);
    }

    public int getAddressType() {
        return mAddressType;
    }

    /**
     * Yields the first ContactAlternates overlapping the range, or null when none does.
     */
    public ContactAlternates getAlternates(int position, int end) {
        Editable text = getEditableText();
        ContactAlternates[] spans = text.getSpans(position, end, ContactAlternates.class);
        if (spans.length == 0) {
            return null;
        } else {
            return spans[0];
        }
    }

    @Override
    public SlotValue getSlotValue() {
        // The string value is split by the RFC 822 tokenizer, so each comma-separated "name
        // <address>" entry gives one token. The remaining Contact fields are filled with an empty
        // string and 0.
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(getStringValue());
        List<Contact> contacts = new ArrayList<Contact>();
        for (Rfc822Token token : tokens) {
            // Build a contact from each parsed name and address
            contacts.add(new Contact(token.getName(), token.getAddress(), "", 0));
        }
        return new ContactsValue(contacts);
    }

    @Override
    public void init(PopupManager popupManager, KeyboardStateTracker stateTracker,
            SlotContainer slotContainer, SlotSpec slotSpec, SlotValue initialValue) {
        super.init(popupManager, stateTracker, slotContainer, slotSpec, initialValue);

        // Suggestions are turned off and multi-line input is allowed through the raw input type.
        setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mContactSlotBehavior = new ContactSlotBehavior(this);
        addSlotBehavior(mContactSlotBehavior);
        // Every '<' and '>' is swapped for ANTIBUG in the displayed text only; the editable text
        // keeps the brackets, so getSlotValue can still parse addresses.
        mAngleBracketHider = new ReplacementTransformationMethod() {
            @Override
            protected char[] getOriginal() {
                return new char[] { '<', '>' };
            }

            @Override
            protected char[] getReplacement() {
                return new char[] { ANTIBUG, ANTIBUG };
            }
        };
        // Init ends with the transformation removed, so brackets show until exitKeyboardMode
        // installs the hider.
        setAngleBracketsEnabled(false);
    }

    @Override
    public boolean inputSlotValue(SlotValue value) {
        if (value instanceof TextValue) {
            // Plain text is treated as a bare name and goes through the same lookup as a name-only
            // contact.
            return inputContact(new Contact(((TextValue) value).getText(), "", "", 0));
        } else if (value instanceof ContactsValue) {
            ContactsValue contacts = (ContactsValue) value;
            boolean changed = false;
            for (int i = 0; i < contacts.size(); i++) {
                // The non-short-circuit |= makes every contact get tried; the result is true if at
                // least one was added.
                changed |= inputContact(contacts.get(i));
            }
            // One format pass after all inserts collapses the doubled separators each inputContact
            // left behind.
            formatContactsList();
            return changed;
        } else {
            Log.w(TAG, "Inputted SlotValue of unexpected type: " + value.getClass());
            return false;
        }
    }

    @Override
    public void onActivation() {
        super.onActivation();
        firstAppearance = true;
    }

    public void onClick(View v) {
        if (!mContactSlotBehavior.isEnabled()) {
            return;
        }
        // The piece at the selection start is passed on, or null when there is no caret or no
        // piece there.
        int position = getSelectionStart();
        ContactSpan span = null;
        if (position >= 0) {
            ContactSpan spans[] = getEditableText().getSpans(position, position, ContactSpan.class);
            if (spans.length > 0) {
                span = spans[0];
            }
        }
        mContactSlotBehavior.startCorrection(span);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup is ended when the view leaves the window.
        stopAutoCompleting();
    }

    @Override
    public void onKeyboardChanged(boolean keyboardOpen) {
        super.onKeyboardChanged(keyboardOpen);

        // Closing the keyboard tears the popup down; opening it only refreshes a popup that
        // already exists.
        if (!keyboardOpen) {
            stopAutoCompleting();
        } else {
            refreshAutoCompletePopup();
        }
    }

    @Override
    protected void onParentScrolled() {
        refreshAutoCompletePopupPosition();
    }

    @Override
    public boolean onPreDraw() {
        // Either flag triggers a full appearance refresh and a layout request. The relayout flag
        // is cleared here, while firstAppearance is cleared just below, after autocompletion
        // starts in keyboard mode.
        if (mNeedsRelayout || firstAppearance) {
            refreshAppearance();
            requestLayout();
            mNeedsRelayout = false;
        }

        if (firstAppearance) {
            if (isInKeyboardMode()) {
                startAutoCompleting();
            }
            firstAppearance = false;
        }
        return super.onPreDraw();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling moves the caret on screen, so the popup constraint and position are refreshed.
        refreshAutoCompletePopup();
    }

    @Override
    protected void onValueChanged() {
        refreshAppearance();
        refreshAutoCompletePopup();
    }

    public void refreshAppearance() {
        // Highlights come first because they rebuild the ContactSpans that refreshLineEllipsis
        // counts and may then strip highlights from.
        refreshHighlights();
        refreshLineEllipsis();
    }

    public void setAddressType(int type) {
        mAddressType = type;
    }

    @Override
    public void setSlotValue(SlotValue value) {
        // Only the text after the title is cleared; a null value leaves the slot empty.
        getEditableText().replace(getTitle().length(), length(), "");
        if (value != null) {
            inputSlotValue(value);
        }
    }
}
