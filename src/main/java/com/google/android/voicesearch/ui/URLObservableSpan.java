package com.google.android.voicesearch.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Wraps an existing URLSpan, allowing notification of URLs which have been tapped.
 */
public class URLObservableSpan extends URLSpan {

  public static interface URLSpanListener {
    void onClick(String url);
  }

  private URLSpanListener mListener;

  /**
   * Only the URL is taken from the wrapped span. The span itself is not kept.
   */
  public URLObservableSpan(URLSpan url, URLSpanListener listener) {
    super(url.getURL());
    mListener = listener;
  }

  /**
   * Copies a given {@link Spanned}, replacing every {@link URLSpan} with one
   * which provides notification to a listener.
   */
  public static Spanned replace(Spanned text, URLSpanListener listener) {
    // Every span is reattached at its original start, end and flags. Spans that are not URLSpans
    // are reused as the same objects.
    final SpannableStringBuilder ssb = new SpannableStringBuilder(text.toString());
    Object[] spans = text.getSpans(0, text.length(), Object.class);
    for (Object s : spans) {
      if (s instanceof URLSpan) {
        ssb.setSpan(new URLObservableSpan((URLSpan) s, listener),
            text.getSpanStart(s), text.getSpanEnd(s), text.getSpanFlags(s));
      } else {
        ssb.setSpan(s, text.getSpanStart(s), text.getSpanEnd(s), text.getSpanFlags(s));
      }
    }
    return ssb;
  }

  @Override
  public void onClick(View widget) {
    // The listener gets the URL before the default click handling runs.
    mListener.onClick(getURL());
    super.onClick(widget);
  }

}
