/*
 * Manages touch handling and the correction popups for a contact slot, starting from
 * startCorrection. With no span it shows a popup at the cursor that offers only typing or voice
 * input. With a span it selects the span's text and lists alternative contacts: a contacts lookup
 * by the span's name comes first, then the recognizer's alternates stored for that range, with
 * duplicate addresses removed. The popup's listener callbacks later rewrite the slot's editable
 * text in the range captured when the popup opened, then reformat and refresh the slot.
 */
package com.google.android.voicesearch.actioneditor;

import android.graphics.Point;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;

import com.google.android.voicesearch.actions.Contact;
import com.google.android.voicesearch.actions.ContactAlternates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactSlotBehavior extends BaseSlotBehavior<ContactSlot> {

  /**
   * Caps how many suggestions the alternates popup lists outside keyboard mode; in keyboard mode
   * -1 is passed as the count instead.
   */
  private static final int MAX_ALTERNATES_NOT_KEYBOARD_MODE = 5;

  public ContactSlotBehavior(ContactSlot slot) {
    super(slot);
  }

  /**
   * Keeps the first contact for each address, so contacts-lookup results win over recognizer
   * alternates. The inner loop walks backward so a removal never shifts an index it still has to
   * check. For example, addresses [a, b, a, a] with i=0 remove j=3 then j=2, leaving [a, b]. Every
   * address must be non-null, because equals is called on it.
   */
  private void removeDuplicates(List<Contact> contacts) {
    for (int i = 0; i < contacts.size(); i++) {
      Contact altA = contacts.get(i);
      for (int j = contacts.size() - 1; j >= i + 1; j--) {
        Contact altB = contacts.get(j);
        if (altA.getAddress().equals(altB.getAddress())) {
          contacts.remove(j);
        }
      }
    }
  }

  @Override
  public boolean onTouch(MotionEvent e, int offset) {
    // ACTION_DOWN only takes focus. ACTION_UP puts the cursor at the touched offset, or at the end
    // when the offset is negative. The event is never reported as consumed.
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mSlot.requestFocus();
        break;

      case MotionEvent.ACTION_UP:
        mSlot.setSelection(offset < 0 ? mSlot.length() : offset);
        return false;
    }
    return false;
  }

  public void startCorrection(ContactSpan span) {
    if (span == null) {
      int offset = mSlot.getSelectionStart();
      // The selection is collapsed here, so the popup anchors at the cursor position.
      Point p = ArrowPopup.getTextSelectionPopupPoint(mSlot, offset, offset);
      mSlot.requestFocus();
      showAddPopup(p);
    } else {
      Editable text = mSlot.getEditableText();
      mSlot.requestFocus();
      // The span's range must be selected before showAlternates, because that method reads the
      // selection bounds as the range it will replace or delete.
      mSlot.setSelection(text.getSpanStart(span), text.getSpanEnd(span));
      showAlternates(span);
    }
  }

  /**
   * With nothing selected there is nothing to delete and no list to show, so only the edit and mic
   * actions stay enabled.
   */
  private void showAddPopup(Point p) {
    CorrectionPopup popup = new CorrectionPopup(mSlot.getContext());
    popup.disableDelete();
    if (mSlot.isInKeyboardMode()) {
      popup.disableKeyboard();
    }

    popup.setListener(new CorrectionPopup.Listener() {
      @Override
      public void onCancel(CorrectionPopup popup) {
        mSlot.refreshAppearance();
      }

      @Override
      public void onEditClick(CorrectionPopup popup) {
        // Moves the cursor to the end so typed text is appended after the existing contacts.
        mSlot.setSelection(mSlot.length());
        mSlot.beginEditing();
      }

      @Override
      public void onMicClick(CorrectionPopup popup) {
        mSlot.endEditing();
        mSlot.setSelection(mSlot.length());
        mSlot.getSlotContainer().toggleRecognizing(mSlot);
      }

      @Override
      public void onItemSelected(CorrectionPopup popup, int selected) {
      }

      @Override
      public void onDeleteClick(CorrectionPopup popup) {
      }
    });
    mSlot.refreshAppearance();
    popup.disableList();
    mSlot.getPopupManager().showPopup(popup, p);
  }

  private void showAlternates(final ContactSpan span) {
    // Captured once and closed over by the listener, so later callbacks act on this range even if
    // the selection moves while the popup is open.
    final int start = mSlot.getSelectionStart();
    final int end = mSlot.getSelectionEnd();
    final ContactAlternates alternates = mSlot.getAlternates(start, end);

    List<Contact> contactsToSuggest = new ArrayList<Contact>();
    // Add suggestions based on the contact name.
    Contact[] contactAlternates = ContactsUtils.getContactAlternates(
        mSlot.getContext(), span.getContact().getName(), mSlot.getAddressType());
    // For phone numbers, entries with the same name are reordered so that mobile numbers come
    // first.
    if (mSlot.getAddressType() == ContactsUtils.ADDRESS_TYPE_PHONE) {
      ContactsUtils.sortForType(contactAlternates, Phone.TYPE_MOBILE);
    }
    contactsToSuggest.addAll(Arrays.asList(contactAlternates));

    // Add the recognizer's alternates.
    if (alternates != null) {
      contactsToSuggest.addAll(alternates.getContacts());
    }

    removeDuplicates(contactsToSuggest);
    final Contact[] contacts = contactsToSuggest.toArray(new Contact[contactsToSuggest.size()]);
    SpannableString[] choices = ContactsUtils.getContactRepresentations(mSlot.getContext(),
        contacts);

    // Limit the number of suggestions displayed when not in keyboard mode.
    final int numAlternatesToShow = mSlot.isInKeyboardMode() ? -1
        : MAX_ALTERNATES_NOT_KEYBOARD_MODE;
    CorrectionPopup popup = CorrectionPopup.createAlternatesPopup(mSlot.getContext(), choices,
        true, numAlternatesToShow);
    // Delete is offered only when the selected range holds something other than whitespace.
    if (mSlot.getText().subSequence(start, end).toString().trim().length() == 0) {
      popup.disableDelete();
    }
    if (mSlot.isInKeyboardMode()) {
      popup.disableKeyboard();
    }
    popup.setListener(new CorrectionPopup.Listener() {
      @Override
      public void onCancel(CorrectionPopup popup) {
        // Outside keyboard mode, cancelling collapses the selection to the end of the corrected
        // range.
        if (!mSlot.isInKeyboardMode()) {
          mSlot.setSelection(end);
        }
        mSlot.refreshAppearance();
      }

      @Override
      public void onItemSelected(CorrectionPopup popup, int selected) {
        // The tracker is suspended while the text is rewritten programmatically, resumed
        // afterwards, and only then logs the chosen suggestion.
        mSlot.getRecognizedTextTracker().setSuspend(true);
        Editable text = mSlot.getEditableText();
        String insert = contacts[selected].toAddressString();
        // A ", " separator is appended. The recognizer alternates are re-attached as a span
        // covering only the inserted address, not the separator.
        text.replace(start, end, insert + ", ");
        if (alternates != null) {
          text.setSpan(alternates, start, start + insert.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mSlot.formatContactsList();
        mSlot.refreshAppearance();
        mSlot.getRecognizedTextTracker().setSuspend(false);
        mSlot.getRecognizedTextTracker().logSuggestionSelection();
      }

      @Override
      public void onDeleteClick(CorrectionPopup popup) {
        mSlot.getRecognizedTextTracker().logDelete();
        Editable text = mSlot.getEditableText();
        // Deleting removes the whole captured range, then the list is reformatted so the remaining
        // entries stay consistent.
        text.replace(start, end, "");
        mSlot.formatContactsList();
        mSlot.refreshAppearance();
      }

      @Override
      public void onEditClick(CorrectionPopup popup) {
        mSlot.beginEditing();
        mSlot.refreshAppearance();
      }

      @Override
      public void onMicClick(CorrectionPopup popup) {
        mSlot.getRecognizedTextTracker().logVoiceInput();
        mSlot.getSlotContainer().toggleRecognizing(mSlot);
        mSlot.refreshAppearance();
      }
    });
    mSlot.refreshAppearance();
    Point p = ArrowPopup.getTextSelectionPopupPoint(mSlot, start, end);
    mSlot.getPopupManager().showPopup(popup, p);
  }
}
