/*
 * Presents help as a horizontal gallery of hint pages, with a text switcher below showing the
 * selected page's formatted description. HintAdapter builds the pages from Hints, adding a fixed
 * title page first and a search page last. The gallery's selection listener updates the
 * description, arrows, header and video link from the selected position. A Handler-posted runnable
 * advances the selection on a timer after an initial delay; touching the gallery or an arrow, or
 * stopping the dialog, ends it through stopAutoScroll. Listener callbacks pass cancel and
 * speak-again to the owner, and updateLayout sizes parts of the layout for the current orientation
 * and screen size.
 */
package com.google.android.voicesearch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Annotation;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.voicesearch.logging.VoiceSearchLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Viewer for help contents.
 */
public class HelpDialog extends Dialog {
    /**
     * Pause between automatic advances once scrolling has begun.
     */
    private static final int AUTO_SCROLL_INTERVAL_MILLIS = 3500;
    /**
     * First delay on a normal start: 3500 + 2500 = 6000 ms.
     */
    private static final int AUTO_SCROLL_DELAY_MILLIS = AUTO_SCROLL_INTERVAL_MILLIS + 2500;
    /**
     * First delay used instead while the first-run flag in VoiceSearchPreferences is set.
     */
    private static final int AUTO_SCROLL_DELAY_MILLIS_FIRST_RUN = 12000;
    /**
     * The capture is greedy: in "<b>a</b> and <b>b</b>" group 1 is "a</b> and <b>b", so only text
     * with a single bold run yields a clean word.
     */
    private static final Pattern BOLD_PATTERN = Pattern.compile("<b>(.*)</b>");
    /**
     * The video intent is pinned to the YouTube package only when the URL starts with this prefix
     * and that package is installed.
     */
    private static final String YOUTUBE_URL_PREFIX = "http://www.youtube.com/";
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    
    /**
     * Listener interface for callbacks that the client may be interested
     * in receiving.
     */
    public interface Listener {
        /**
         * Called when the user has asked for help to be dismissed.
         */
        void onCancel();
        /**
         * Called when the user has indicated that they would like to speak
         * again.
         */
        void onSpeakAgain();
    }
    
    private CheckBox mCheckBox;
    private LinearLayout mCheckBoxLayout;
    private TextView mCheckBoxText;
    private Animation mInLeft;
    private Animation mInRight;
    private LayoutInflater mInflater;
    /**
     * Previously selected position, compared with the new one to pick the slide direction of the
     * description; starts at the title page.
     */
    private int mLastSelection = 0;
    private ImageButton mLeftArrow;
    private Listener mListener;
    private Button mCancelButton;
    private VoiceSearchLogger mLogger;
    private Animation mOutLeft;
    private Animation mOutRight;
    private ImageButton mRightArrow;
    private TextSwitcher mActionDescription;
    private Gallery mActionGallery;
    private ViewGroup mActionGalleryContainer;
    private Button mVideoLink;
    private Button mSpeakAgainButton;
    private Handler mHandler;
    private GservicesHelper mGservicesHelper;
    
    /**
     * The content that should be shown in both portrait and landscape mode.
     */
    private LinearLayout mActionArea;
    
    /**
     * The content that should be shown only in portrait mode.
     */
    private LinearLayout mPortraitOnlyContent;
    
    private LinearLayout mMainView;
    
    /**
     * Determines whether the browse action gallery should scroll automatically.
     * <code>true</code> when the dialog is created or started, set to
     * <code>false</code> as soon as the browse actions gallery is scrolled
     * manually, or the dialog stops.
     */
    private volatile boolean mScrollActive = true;
    
    /**
     * Stored so that a value set before onCreate can be applied in onStart, once the views exist.
     */
    private boolean mShowCheckBox = false;
    
    private TextView mHeader;
    
    private Context mContext;
    
    /**
     * One auto-scroll step: it selects the next page, wrapping from the last page back to 0, then
     * reschedules itself. The count is at least 2 because of the title and search pages, so the
     * modulo never divides by zero. With 5 pages, position 4 gives (4 + 1) % 5 = 0.
     */
    private Runnable mScrollToNextAction = new Runnable() {
        @Override
        public void run() {
            // A cleared flag ends the chain here instead of rescheduling.
            if (!mScrollActive) {
                return;
            }
            int nextItem =
                    (mActionGallery.getSelectedItemPosition() + 1) % mActionGallery.getCount();
            mActionGallery.setSelection(nextItem, true);
            mHandler.postDelayed(mScrollToNextAction, AUTO_SCROLL_INTERVAL_MILLIS);
        }
    };

    /**
     * The adapter that provides the text and icons in the action switcher.
     */
    private class HintAdapter extends BaseAdapter {
        /**
         * The three lists are filled together and indexed by gallery position; the count comes
         * from mHintTexts.
         */
        ArrayList<Drawable> mHintIcons = new ArrayList<Drawable>();
        ArrayList<CharSequence> mHintTexts = new ArrayList<CharSequence>();
        ArrayList<CharSequence> mActionTitles = new ArrayList<CharSequence>();
        public HintAdapter(Context context) {
            ArrayList<Hints.HintData> hints = Hints.getHints(
                    context,
                    VoiceSearchApplication.getContainer(context)
                            .getLanguagePrefManager().getLanguageSetting(),
                    1);
            // Title page at position 0, search page last; the header, arrow and video-link rules
            // in the selection listener depend on these positions.
            hints.add(0, getTitleAction());
            hints.add(hints.size(), getSearchAction());
            
            for (int i = 0; i < hints.size(); i++) {
                Hints.HintData hint = hints.get(i);
                // The switcher shows the fully formatted text, while the gallery label is a title
                // or a short action phrase.
                mHintTexts.add(formatDisplayText(hint.getText()));
                mHintIcons.add(hint.getIcon());

                if (hint.getTitle() != null) {
                    mActionTitles.add(hint.getTitle());
                } else {
                    // Hints without a title get a label derived from their text; position 0 never
                    // gets the help_hint_format wrapper.
                    mActionTitles.add(formatActionText(hint.getText(), i != 0));
                }
            }
        }
        @Override
        public int getCount() {
            return mHintTexts.size();
        }
        @Override
        public Object getItem(int position) {
            return mHintTexts.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the gallery offers a recycled item and inflates the item layout
         * only when it does not; every call rebinds the label and icon for the position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout container;
            if (convertView == null) {
                container = (LinearLayout)
                        mInflater.inflate(R.layout.help_action_gallery_item, parent, false);
            } else {
                container = (LinearLayout) convertView;
            }

            TextView textView = (TextView) container.findViewById(R.id.help_action_gallery_item_text);
            textView.setText(mActionTitles.get(position));
            ImageView imageView = (ImageView) container.findViewById(R.id.help_action_gallery_item_icon);
            imageView.setImageDrawable(mHintIcons.get(position));
            return container;
        }
    }

    public HelpDialog(Context context) {
        super(context, R.style.Theme_VoiceSearchDialog);
        VoiceSearchContainer container = VoiceSearchApplication.getContainer(context);
        mGservicesHelper = container.getGservicesHelper();
        mHandler = new Handler();
        mContext = context;
        mLogger = container.getVoiceSearchLogger();
    }
    
    /**
     * Converts a string like "Open <b>Gmail</b>" to "gmail".  If hint_prefix is true, the
     * action text is formatted with the help_hint_format string.
     */
    private CharSequence formatActionText(CharSequence string, boolean hint_prefix) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // The first annotation with action="true" wins: the text it covers is returned, wrapped in
        // the format when asked, and lowercased.
        for (Object span : builder.getSpans(0, builder.length(), Object.class)) {
            if (span instanceof Annotation) {
                Annotation annotation = (Annotation) span;
                if (annotation.getKey().equals("action") && annotation.getValue().equals("true")) {
                    CharSequence action =
                            builder.subSequence(
                                    builder.getSpanStart(annotation),
                                    builder.getSpanEnd(annotation));
                    if (hint_prefix) {
                        // The whole formatted result, including the pattern's own words, is
                        // lowercased on the next line.
                        action = String.format(
                                mContext.getString(R.string.help_hint_format), action);
                    }
                    
                    return action.toString().toLowerCase();
                }
            }
        }
        // Fallback when no action annotation exists: the text is serialized to HTML and the bold
        // run is taken from the markup. With no bold run the label is empty.
        Matcher m = BOLD_PATTERN.matcher(Html.toHtml(builder));
        if (m.find()) {
            if (hint_prefix) {
                return String.format(mContext.getString(R.string.help_hint_format), 
                        m.group(1)).toLowerCase();
            } else {
                return m.group(1).toLowerCase();
            }
        } else {
            return "";
        }
    }
    
    /**
     * This method formats the localized hint text for display. Here is what
     * happens to the text:
     * <ul>
     * <li>Any examples (indicated by an annotation action="true") will
     * be bolded.
     * <li>If there is only one example, a newline character is inserted
     * one character after its end.
     * </ul>
     */
    private CharSequence formatDisplayText(CharSequence string) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        int firstActionEnd = -1;
        int actionCount = 0;
        for (Object span : builder.getSpans(0, builder.length(), Object.class)) {
            if (span instanceof Annotation) {
                Annotation annotation = (Annotation) span;
                if (annotation.getKey().equals("action") && annotation.getValue().equals("true")) {
                    int spanStart = builder.getSpanStart(annotation);
                    int spanEnd = builder.getSpanEnd(annotation);
                    // The annotation is replaced by a bold StyleSpan over the same range; the loop
                    // walks the array returned by getSpans, so removing spans inside it does not
                    // disturb iteration.
                    builder.removeSpan(span);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd,
                            0);
                    actionCount++;
                    if (actionCount == 1) {
                        // Only the first action's end is kept; with two or more actions no newline
                        // is added.
                        firstActionEnd = spanEnd;
                    }
                }
            }
        }
        // Example: in "Say Call Bob now" with the action covering "Call Bob" (end 12), the newline
        // goes at 13, after the space that follows the example.
        if (actionCount == 1) {
            // Insert a newline character after the single example
            builder.replace(firstActionEnd + 1, firstActionEnd + 1, "\n");
        }
        return builder;
    }
    
    /**
     * Fixed last page built from resources with its own icon.
     */
    private Hints.HintData getSearchAction() {
        return new Hints.HintData(
                getContext().getText(R.string.help_search_title),
                getContext().getText(R.string.or_try_search),
                getContext().getResources().getDrawable(R.drawable.ic_search_action));
    }
    
    /**
     * Fixed first page built from resources; HintAdapter inserts it at position 0.
     */
    private Hints.HintData getTitleAction() {
        return new Hints.HintData(
                getContext().getText(R.string.voice_actions),
                getContext().getText(R.string.help_title_action),
                getContext().getResources().getDrawable(R.drawable.ic_title_action));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only here, which is why updateLayout and setShowCheckBox null-check
        // them.
        setContentView(R.layout.help_dialog);
        mMainView = (LinearLayout) findViewById(R.id.help_dialog);
        mPortraitOnlyContent = (LinearLayout) findViewById(R.id.help_content_for_portrait);
        mActionArea = (LinearLayout) findViewById(R.id.help_action_area);
        mSpeakAgainButton = (Button) findViewById(R.id.help_speak_again_button);
        mSpeakAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSpeakAgain();
                }
            }
        });
        
        mCancelButton = (Button) findViewById(R.id.help_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        
        mLeftArrow = (ImageButton) findViewById(R.id.help_left_arrow);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mActionGallery != null) {
                    // Each arrow moves one page and ends auto-scroll; the selection listener hides
                    // each arrow at its end of the list.
                    mActionGallery.setSelection(mActionGallery.getSelectedItemPosition() - 1);
                    stopAutoScroll();
                }
            }
        });
        
        mRightArrow = (ImageButton) findViewById(R.id.help_right_arrow);
        mRightArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mActionGallery != null) {
                    mActionGallery.setSelection(mActionGallery.getSelectedItemPosition() + 1);
                    stopAutoScroll();
                }
            }
        });
        
        mCheckBox = (CheckBox) findViewById(R.id.help_show_hints_checkbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Hints.setShowHintsOnSearch(getContext(), isChecked);
            }
        });
        // Shows the stored preference. The listener is already attached, so if this changes the
        // state it writes the same value back.
        mCheckBox.setChecked(Hints.shouldShowHintsOnSearch(getContext()));

        // Enlarge the touch area of the checkbox.
        mCheckBoxText = (TextView) findViewById(R.id.help_show_hints_checkbox_text);
        mCheckBoxLayout = (LinearLayout) findViewById(R.id.help_show_hints_checkbox_layout);
        // Posted so the hit rect is read after layout, when the text has real bounds. Delegating
        // that rect makes taps on the label toggle the checkbox.
        mCheckBoxLayout.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                mCheckBoxText.getHitRect(r);
                mCheckBoxLayout.setTouchDelegate(new TouchDelegate(r, mCheckBox));
            }
        });

        mVideoLink = (Button) findViewById(R.id.help_video_link);
        mVideoLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels the queued scroll step; mScrollActive is left as it is.
                mHandler.removeCallbacks(mScrollToNextAction);
                String videoUrl = mGservicesHelper.getHelpVideoUrl();
                // An empty or null URL from GservicesHelper shows a toast instead of starting an
                // activity.
                if (TextUtils.isEmpty(videoUrl)) {
                    Toast.makeText(getContext(), R.string.no_video_available,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setData(Uri.parse(videoUrl));
                    if (videoUrl.startsWith(YOUTUBE_URL_PREFIX)) {
                        PackageManager pm = getContext().getPackageManager();
                        try {
                            // Probes for the installed app: if it is found the intent is pinned to
                            // it; otherwise NameNotFoundException leaves a plain VIEW intent that
                            // any handler can take.
                            pm.getPackageInfo(
                                    YOUTUBE_PACKAGE, 0);
                            videoIntent.setPackage(YOUTUBE_PACKAGE);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                    mLogger.videoLaunched();
                    getContext().startActivity(videoIntent);
                }
            }
        });
        mHeader = (TextView) findViewById(R.id.help_header);
        
        // Used by HintAdapter.getView when it inflates gallery items.
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mActionGalleryContainer = (ViewGroup) findViewById(R.id.help_gallery_container);
        mActionGallery = (Gallery) findViewById(R.id.help_actions_gallery);
        // The adapter constructor calls formatActionText, which needs mContext from the dialog
        // constructor.
        mActionGallery.setAdapter(new HintAdapter(getContext()));
        mActionGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (mActionDescription != null) {
                    // Moving forward, or reselecting the same page, slides the new text in from
                    // the right and the old out to the left; moving back does the reverse. The
                    // null checks let this run before the switcher is found further down.
                    if (position >= mLastSelection) {
                        mActionDescription.setInAnimation(mInRight);
                        mActionDescription.setOutAnimation(mOutLeft);
                    } else {
                        mActionDescription.setInAnimation(mInLeft);
                        mActionDescription.setOutAnimation(mOutRight);
                    }
                }
                mLastSelection = position;
                
                if (mActionDescription != null) {
                    // Adapter items are the formatted display texts.
                    mActionDescription.setText((CharSequence)parent.getAdapter().getItem(position));
                }
                if (mLeftArrow != null) {
                    // INVISIBLE rather than GONE, so the arrows keep their space and the layout
                    // does not shift at the ends.
                    if (position == 0) {
                        mLeftArrow.setVisibility(View.INVISIBLE);
                    } else {
                        mLeftArrow.setVisibility(View.VISIBLE);
                    }
                }
                if (mRightArrow != null) {
                    if (position == parent.getCount() - 1) {
                        mRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        mRightArrow.setVisibility(View.VISIBLE);
                    }
                }
                if (mVideoLink != null) {
                    // The video link shows only on the title page; GONE frees its space.
                    mVideoLink.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                }
                if (mHeader != null) {
                    // Title page shows voice_actions, the last (search) page shows an empty
                    // header, and hint pages show help_header.
                    if (position != 0) {
                        if (position == parent.getCount() - 1) {
                            mHeader.setText("");                            
                        } else {
                          mHeader.setText(R.string.help_header);
                        }
                    } else {
                        mHeader.setText(R.string.voice_actions);    
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        mActionGallery.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch, a swipe included, ends auto-scroll; returning false leaves the event
                // to the gallery, so dragging still works.
                stopAutoScroll();
                return false;
            }
        });
        mActionDescription = (TextSwitcher) findViewById(R.id.help_action_description);
        // Loaded once and used in pairs by the selection listener.
        mInLeft = AnimationUtils.loadAnimation(getContext(), R.anim.in_left);
        mInRight = AnimationUtils.loadAnimation(getContext(), R.anim.in_right);
        mOutLeft = AnimationUtils.loadAnimation(getContext(), R.anim.out_left);
        mOutRight = AnimationUtils.loadAnimation(getContext(), R.anim.out_right);
    }

    /**
     * This dialog cannot be started through the search key
     */
    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search while the dialog shows.
        return false;
    }

    @Override
    protected void onStart() {
        // Re-read on every start, since the preference may have changed while the dialog was
        // stopped.
        mCheckBox.setChecked(Hints.shouldShowHintsOnSearch(getContext()));
        mCheckBox.setVisibility(mShowCheckBox ? View.VISIBLE : View.INVISIBLE);
        mCheckBoxText.setVisibility(mShowCheckBox ? View.VISIBLE : View.INVISIBLE);

        // Start the layout animation of the gallery container.
        mActionGalleryContainer.startLayoutAnimation();
        
        // Select the first item.
        mActionGallery.setSelection(0, true);
        
        // Start the scroller
        // Cancel any callbacks that may still be waiting in the queue.
        mHandler.removeCallbacks(mScrollToNextAction);
        // Old callbacks are removed first so a restart never leaves two chains running. The flag
        // is set again because stopAutoScroll may have cleared it, and onStart is the only place
        // that sets it back to true.
        int initialDelay = VoiceSearchPreferences.shouldShowFirstRunMessage(mContext)
                ? AUTO_SCROLL_DELAY_MILLIS_FIRST_RUN : AUTO_SCROLL_DELAY_MILLIS; 
        mScrollActive = true;
        mHandler.postDelayed(mScrollToNextAction, initialDelay);
        // Applies the sizes for the current configuration on each start.
        updateLayout();  
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    /**
     * Sets the listener that will be called from this dialog.
     */
    public void setHelpDialogListener(Listener listener) {
        // May be null; both button handlers check before calling.
        mListener = listener;
    }
    
    /**
     * Sets whether or not the show hints checkbox should be shown.
     * 
     * @param shouldShowCheckBox
     */
    public void setShowCheckBox(boolean shouldShowCheckBox) {
        // Before onCreate the views are null, so only the field is set here; onStart applies it.
        mShowCheckBox = shouldShowCheckBox;
        if (mCheckBox != null) {
            mCheckBox.setVisibility(mShowCheckBox ? View.VISIBLE : View.INVISIBLE);
        }
        if (mCheckBoxText != null) {
            mCheckBoxText.setVisibility(mShowCheckBox ? View.VISIBLE : View.INVISIBLE);
        }
    }
  
    /**
     * Stop the gallery from scrolling automatically.
     */
    public void stopAutoScroll() {
        // Removing the queued step and clearing the flag together mean no further step runs until
        // onStart starts a new chain.
        mHandler.removeCallbacks(mScrollToNextAction);
        mScrollActive = false;
    }
    
    /**
     * Updates the layout of this Dialog according to the current screen
     * orientation and settings.
     */
    public void updateLayout() {
      // Does nothing before onCreate has found the views.
      if (mMainView != null) {
        Resources resources = getContext().getResources();
        FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams) mMainView.getLayoutParams();

        // Dimensions are read again because resources resolve them for the current configuration.
        params.topMargin = (int) resources.getDimension(
                R.dimen.help_dialog_marginTop);
        // Setting the changed params back requests a new layout.
        mMainView.setLayoutParams(params);
         
        ViewGroup.LayoutParams actionAreaParams = mActionArea.getLayoutParams();
        actionAreaParams.height = (int)resources.getDimension(
            R.dimen.help_action_area_height);
        mActionArea.setLayoutParams(actionAreaParams);
        
        ViewGroup.LayoutParams portraitOnlyParams = mPortraitOnlyContent.getLayoutParams();        
        Configuration config = getContext().getResources().getConfiguration();
        // The masked size class is compared as a bucket, so large and any larger class count as
        // large.
        boolean largeLayout = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;        
        
        // Portrait-only content shows only in portrait on screens smaller than large. Otherwise it
        // is invisible with height 0, so it takes no vertical space while keeping full width.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !largeLayout) {
          mPortraitOnlyContent.setVisibility(View.VISIBLE);
          portraitOnlyParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          portraitOnlyParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        } else {
          mPortraitOnlyContent.setVisibility(View.INVISIBLE);
          portraitOnlyParams.height = 0;
          portraitOnlyParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        }
        
        mPortraitOnlyContent.setLayoutParams(portraitOnlyParams);        
      }
    }
}
