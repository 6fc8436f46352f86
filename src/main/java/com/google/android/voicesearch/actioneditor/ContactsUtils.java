/*
 * Reads contacts through the provider's phone or email filter URI, picked by address type, and
 * turns the rows into Contact objects and styled display strings. One-shot lookups and the
 * autocomplete adapter share the same projection, column indexes, sort order and row conversion.
 * The results are ordered with the most-contacted first, then by name.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ContactsUtils {
  public static final int ADDRESS_TYPE_PHONE = 0;
  public static final int ADDRESS_TYPE_EMAIL = 1;

  /**
   * The *_INDEX constants below are positions in this array, so reordering it changes which column
   * each one reads; the same column names are used for email queries.
   */
  protected static final String[] PROJECTION = {
      Phone._ID,
      Phone.DISPLAY_NAME,
      Phone.NUMBER, // or Email.DATA
      Phone.TYPE,
      Phone.LABEL
  };

  public static final int ID_INDEX = 0;
  public static final int NAME_INDEX = 1;
  public static final int ADDRESS_INDEX = 2;
  public static final int TYPE_INDEX = 3;
  public static final int LABEL_INDEX = 4;

  protected static final String SORT_ORDER = Contacts.TIMES_CONTACTED + " DESC, "
      + Contacts.DISPLAY_NAME;

  private ContactsUtils() {}

  /**
   * A null query is treated as an empty filter. A null cursor yields an empty array, and rows
   * without an address are dropped. The cursor is closed in finally even if reading a row throws.
   */
  public static Contact[] getContactAlternates(Context context, String query,
      int addressType) {
    ContentResolver resolver = context.getContentResolver();

    String filter = (query == null) ? "" : query;
    Uri filterUri = getFilterUri(addressType);
    Uri uri = Uri.withAppendedPath(filterUri, Uri.encode(filter));

    List<Contact> result = new ArrayList<Contact>();
    Cursor c = resolver.query(uri, PROJECTION, null, null, SORT_ORDER);
    if (c == null) {
      return new Contact[0];
    }

    try {
      int count = c.getCount();
      for (int i = 0; i < count; i++) {
        c.moveToPosition(i);
        Contact contact = getContactAtCursor(context, c);
        if (contact.hasAddress()) {
          result.add(contact);
        }
      }
    } finally {
      c.close();
    }

    return result.toArray(new Contact[result.size()]);
  }

  private static Contact getContactAtCursor(Context context, Cursor cursor) {
    String name = cursor.getString(NAME_INDEX);
    String address = cursor.getString(ADDRESS_INDEX);
    int type = cursor.getInt(TYPE_INDEX);
    String userLabel = cursor.getString(LABEL_INDEX);

    // Phone.getTypeLabel turns the numeric type into its label and uses userLabel when the type is
    // the custom one.
    return new Contact(name, address,
        Phone.getTypeLabel(context.getResources(), type, userLabel).toString(), type);
  }

  /**
   * Builds "Name (Type) address" or "Name address". The main style covers the whole string and the
   * highlight style covers the name prefix; for example, "Ann (Mobile) 555" is highlighted over
   * [0,3).
   */
  public static SpannableString getContactRepresentation(Context context, Contact contact,
      boolean withType) {
    String name = contact.getName();
    String contactStr;
    if (withType) {
      contactStr = String.format("%s (%s) %s", contact.getName(), contact.getTypeString(),
          contact.getAddress());
    } else {
      contactStr = String.format("%s %s", contact.getName(), contact.getAddress());
    }

    SpannableString spannable = new SpannableString(contactStr);
    spannable.setSpan(new TextAppearanceSpan(context, R.style.contacts_list_main), 0,
        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new TextAppearanceSpan(context, R.style.contacts_list_highlight), 0,
        name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Contacts with a null or empty address are skipped, so the result can be shorter than the input
   * array.
   */
  public static SpannableString[] getContactRepresentations(Context context,
      Contact[] contacts) {
    List<SpannableString> spans = new ArrayList<SpannableString>();
    for (Contact contact : contacts) {
      String address = contact.getAddress();
      if (address != null && address.length() != 0) {
        spans.add(getContactRepresentation(context, contact, true));
      }
    }
    return spans.toArray(new SpannableString[spans.size()]);
  }

  private static Uri getFilterUri(int addressType) {
    if (addressType == ADDRESS_TYPE_PHONE) {
      return Phone.CONTENT_FILTER_URI;
    } else {
      return Email.CONTENT_FILTER_URI;
    }
  }

  /**
   * Sorts by name, ignoring case, and among equal names puts the given type first. Arrays.sort on
   * objects is stable, so other ties keep the provider's times-contacted order.
   */
  public static void sortForType(Contact[] contacts, final int type) {
    Arrays.sort(contacts, new Comparator<Contact>() {
      @Override
      public int compare(Contact contactA, Contact contactB) {
        int result = contactA.getName().compareToIgnoreCase(contactB.getName());
        if (result == 0) {
          int typeA = contactA.getType();
          int typeB = contactB.getType();
          if (typeA == type && typeB != type) {
            result = -1;
          } else if (typeB == type && typeA != type) {
            result = 1;
          }
        }
        return result;
      }
    });
  }


  /**
   * Cursor adapter for the autocomplete list. It starts with no cursor and gets one from
   * runQueryOnBackgroundThread when filtering.
   */
  public static class ContactsAdapter extends ResourceCursorAdapter {
    private static final int MAX_SUGGESTIONS = 2;
    private int mAddressType;
    private final Context mContext;
    private final ContentResolver mContentResolver;

    public ContactsAdapter(Context context, int addressType) {
      super(context, R.layout.correction_list_singleline_item, null);
      mContext = context;
      mContentResolver = context.getContentResolver();
      mAddressType = addressType;
    }

    public void bindView(View view, Context context, Cursor cursor) {
      Contact contact = getContactAtCursor(mContext, cursor);
      TextView textView = (TextView) view;
      SpannableString spannablecontact = getContactRepresentation(mContext, contact, true);
      textView.setText(spannablecontact);
    }

    @Override
    public final String convertToString(Cursor cursor) {
      Contact contact = getContactAtCursor(mContext, cursor);
      SpannableString spannablecontact = getContactRepresentation(mContext, contact, true);
      return spannablecontact.toString();
    }

    public Contact getContactAtIndex(int index) {
      Cursor item = (Cursor) getItem(index);
      return getContactAtCursor(mContext, item);
    }
    
    @Override
    public int getCount() {
      // Reports at most two rows: a cursor with 7 rows shows 2, and the popup's observer sees that
      // capped count.
      return Math.min(MAX_SUGGESTIONS, super.getCount());
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
      // Runs on the filter's worker thread, building the same URI and query as
      // getContactAlternates from the typed constraint.
      String filter = (constraint == null) ? "" : constraint.toString();
      Uri baseUri = getFilterUri(mAddressType);
      Uri uri = Uri.withAppendedPath(baseUri, Uri.encode(filter));
      Cursor cursor = mContentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);

      // run the query to build a materialized cursor off the main thread
      if (cursor != null) {
        // getCount forces the query to execute here, off the main thread, rather than when the
        // list first reads the cursor.
        cursor.getCount();
      }

      return cursor;

    }
  }
}
