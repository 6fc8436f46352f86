/*
 * Replaces its text with one line showing a contact's name and address, each in its own text
 * style. Both are cut short with an ellipsis to fit a fixed pixel width. draw and getSize both
 * call drawOrMeasure, so the width given to layout comes from the same truncation that drawing
 * uses.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.text.style.TextAppearanceSpan;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.Contact;

public class OneLineContactSpan extends ReplacementSpan {
  private static final String ELLIPSIS = "\u2026";
  private Contact mContact;
  private TextPaint mAddressPaint;
  private TextPaint mNamePaint;
  /**
   * Pixel width that the name and address together are shortened to fit.
   */
  private int mWidth;

  public OneLineContactSpan(Context context, Contact contact, int width) {
    mContact = contact;
    mWidth = width;

    TextAppearanceSpan nameSpan =
        new TextAppearanceSpan(context, R.style.contacts_list_highlight);
    mNamePaint = new TextPaint();
    mNamePaint.setAntiAlias(true);
    nameSpan.updateDrawState(mNamePaint);

    TextAppearanceSpan addressSpan =
        new TextAppearanceSpan(context, R.style.contacts_list_main);
    mAddressPaint = new TextPaint();
    mAddressPaint.setAntiAlias(true);
    addressSpan.updateDrawState(mAddressPaint);
  }

  /**
   * Draws when canvas is non-null and only measures when it is null, and returns the right edge of
   * the address. The name gets the whole width first and the address gets what is left. With width
   * 200, a 150 px name and a 90 px address, the address is cut to at most 50 px, ellipsis
   * included. The text comes from the contact, not from the range passed in.
   */
  private int drawOrMeasure(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                           int y, int bottom, Paint paint) {
    String fullName = mContact.getName() + " ";
    String fullAddress = mContact.getAddress();
    int currentLength = fullName.length();
    String currentSubstring = fullName.substring(0, currentLength);
    int nameWidth = getTextWidth(mNamePaint, currentSubstring);
    // Shorten the name, adding an ellipsis, until it fits.
    while (nameWidth > mWidth && currentLength > 0) {
      currentLength--;
      currentSubstring = fullName.substring(0, currentLength) + ELLIPSIS;
      nameWidth = getTextWidth(mNamePaint, currentSubstring);
    }
    if (canvas != null) {
      canvas.drawText(currentSubstring, x, y, mNamePaint);
    }
    float addressX = x + nameWidth;
    currentLength = fullAddress.length();
    currentSubstring = fullAddress.substring(0, currentLength);
    int addressWidth = getTextWidth(mAddressPaint, currentSubstring);
    // Shorten the address until name and address fit together.
    while (addressWidth + nameWidth > mWidth && currentLength > 0) {
      currentLength--;
      currentSubstring = fullAddress.substring(0, currentLength) + ELLIPSIS;
      addressWidth = getTextWidth(mAddressPaint, currentSubstring);
    }
    if (canvas != null) {
      canvas.drawText(currentSubstring, addressX, y, mAddressPaint);
    }
    return (int) (addressX + addressWidth);
  }

  /**
   * Adds up the width of each character and truncates the total to whole pixels.
   */
  private int getTextWidth(Paint paint, String text) {
    float[] widths = new float[text.length()];
    paint.getTextWidths(text, widths);
    float v = 0;
    for (int i = 0; i < widths.length; i++) {
      v += widths[i];
    }
    return (int) v;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                   int bottom, Paint paint) {
    drawOrMeasure(canvas, text, start, end, x, top, y, bottom, paint);
  }

  public Contact getContact() {
    return mContact;
  }

  @Override
  public int getSize(
      Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    // Measures with x at 0, so the returned right edge is the width; the font metrics are left
    // unchanged.
    return drawOrMeasure(null, text, start, end, 0, 0, 0, 0, paint);
  }
}
