/*
 * Shows a dialog that lists candidate voice actions and reports the user's choice or other button
 * presses to a single Listener. update() copies the incoming actions, drops later repeats of some
 * action types, and hands the result to a ResultsAdapter, which builds one row view per action.
 * onCreate wires the mic, help and cancel buttons and list clicks to the Listener. Settings made
 * before onCreate (bubble height, help-button visibility, results) are kept in fields and applied
 * once the views exist.
 */
package com.google.android.voicesearch;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.voicesearch.actions.VoiceAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisambigDialog extends Dialog {
    /**
     * Callbacks raised by the dialog's controls; each one is skipped when no listener has been
     * set.
     */
    public static interface Listener {
        /**
         * Receives the clicked row's position in the filtered list, not in the list passed to
         * update().
         */
        void onActionSelected(int which);

        void onCancel();

        void onHelp();

        void onSpeakAgain();
    }

    /**
     * Minimal ListAdapter over the filtered action list; it keeps its own observer list so
     * setResults can tell the attached ListView to refresh.
     */
    private static class ResultsAdapter implements ListAdapter {
        /**
         * One list row, inflated from the list_item layout into itself, showing an action's icon,
         * title and subtitle.
         */
        private static class ResultView extends LinearLayout {
            private ImageView mIcon;
            private TextView mSubtitle;
            private TextView mTitle;

            public ResultView(Context context, VoiceAction action) {
                super(context);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.list_item, this, true);
                mIcon = (ImageView) findViewById(R.id.list_item_icon);
                mTitle = (TextView) findViewById(R.id.list_item_title);
                mSubtitle = (TextView) findViewById(R.id.list_item_subtitle);

                setAction(context, action);
            }

            /**
             * Rebinds the row to another action, so a recycled row can be reused; an icon resource
             * of 0 or a null title or subtitle hides that view instead of leaving stale content.
             */
            public void setAction(Context context, VoiceAction action) {

                int iconRes = action.getListIcon();
                mIcon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
                mIcon.setImageResource(iconRes);

                Spanned title = action.getListTitle(context);
                mTitle.setVisibility((title == null) ? View.GONE : View.VISIBLE);
                mTitle.setText(title);

                Spanned subtitle = action.getListSubtitle();
                mSubtitle.setVisibility((subtitle == null) ? View.GONE : View.VISIBLE);
                mSubtitle.setText(subtitle);
            }
        }

        private Context mContext;
        /**
         * Observers registered by the ListView through registerDataSetObserver; setResults calls
         * onChanged on each.
         */
        private ArrayList<DataSetObserver> mDataSetObservers = new ArrayList<DataSetObserver>();
        private ArrayList<VoiceAction> mResults;

        public ResultsAdapter(Context context) {
            mContext = context;
        }

        private void notifyDataSetChange() {
            for (DataSetObserver observer : mDataSetObservers) {
                observer.onChanged();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            // Before any setResults call mResults is null, so the list shows zero rows.
            return mResults == null ? 0 : mResults.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the boxed position rather than the action; callers map a position back to an
            // action themselves.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only one view type is declared, so any recycled view was built here as a ResultView
            // and the cast holds.
            if (convertView != null) {
                ResultView result = (ResultView) convertView;
                result.setAction(mContext, mResults.get(position));
                return result;
            } else {
                return new ResultView(mContext, mResults.get(position));
            }
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids equal positions, which stay fixed until setResults swaps in a new list.
            return true;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean isEnabled(int index) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservers.add(observer);
        }

        /**
         * Replaces the list reference without copying it and notifies every registered observer.
         */
        public void setResults(ArrayList<VoiceAction> actions) {
            mResults = actions;
            notifyDataSetChange();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservers.remove(observer);
        }
    }

    /**
     * -1 means no height has been set; onCreate then leaves the list at its layout height.
     */
    private int mBubbleHeight = -1;
    private Button mCancelButton;
    private Button mHelpButton;
    private ListView mList;
    private Listener mListener;
    private LinearLayout mMainView;
    private ImageButton mMicButton;
    private ResultsAdapter mResultsAdapter;
    /**
     * Read only in onStart, so a change takes effect the next time the dialog starts.
     */
    private boolean mShowHelpButton = true;

    /**
     * For the action types in the dedupe set, keeps only the first action of
     * each type and removes the later duplicates.
     */
    private void filterResults(List<VoiceAction> actions) {
        // Example: types [13, 5, 13, 6, 6] become [13, 5, 6]; type 5 is not in the set, so all its
        // repeats stay.
        Integer[] dedupe = {
                13, 14, 6
        };
        Set<Integer> dedupeSet = new HashSet<Integer>(Arrays.asList(dedupe));

        Set<Integer> accounted = new HashSet<Integer>();
        ArrayList<VoiceAction> removes = new ArrayList<VoiceAction>();

        // Matches are collected first and removed after the loop, because removing from the list
        // inside a for-each loop would throw ConcurrentModificationException.
        for (VoiceAction action : actions) {
            int type = action.getType();
            if (dedupeSet.contains(type)) {
                if (!accounted.contains(type)) {
                    accounted.add(type);
                } else {
                    removes.add(action);
                }
            }
        }

        for (VoiceAction remove : removes) {
            actions.remove(remove);
        }
    }

    public DisambigDialog(Context context) {
        super(context, R.style.Theme_VoiceSearchDialog);
        // The adapter exists before onCreate, so update() can fill it early and onCreate attaches
        // it to the list.
        mResultsAdapter = new ResultsAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.disambig_dialog);
        mMainView = (LinearLayout) findViewById(R.id.disambig_dialog);
        mMicButton = (ImageButton) findViewById(R.id.disambig_mic_button);
        mMicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSpeakAgain();
                }
            }
        });
        mHelpButton = (Button) findViewById(R.id.disambig_help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onHelp();
                }
            }
        });
        mCancelButton = (Button) findViewById(R.id.disambig_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        mList = (ListView) findViewById(R.id.disambig_list);
        mList.setAdapter(mResultsAdapter);
        mList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onActionSelected(position);
                }
            }
        });

        // Applies a height stored by setBubbleHeight before the list view existed.
        if (mBubbleHeight != -1) {
            LayoutParams params = mList.getLayoutParams();
            params.height = mBubbleHeight;
            mList.setLayoutParams(params);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStart() {
        // With the help button shown, cancel takes the right-hand background; when it is hidden,
        // cancel takes the centre background and stands alone.
        if (mShowHelpButton) {
            mHelpButton.setVisibility(View.VISIBLE);
            mCancelButton.setBackgroundResource(R.drawable.btn_right);
        } else {
            mHelpButton.setVisibility(View.GONE);
            mCancelButton.setBackgroundResource(R.drawable.btn_center);
        }
    }

    /**
     * Takes effect at once if the list exists; otherwise it is kept and applied in onCreate.
     */
    public void setBubbleHeight(int height) {
        mBubbleHeight = height;
        if (mList != null) {
            LayoutParams params = mList.getLayoutParams();
            params.height = mBubbleHeight;
            mList.setLayoutParams(params);
        }
    }

    public void setDisambigListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Must follow onCreate, where mCancelButton is assigned; it replaces the click handler that
     * forwarded to Listener.onCancel.
     */
    public void setOnDisambigCancelListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void setShowHelpButton(boolean show) {
        mShowHelpButton = show;
    }

    public void update(ArrayList<VoiceAction> actions, Context context) {
        // Once the list exists, a fresh adapter is attached on each update, so rows are built with
        // the given context.
        if (mList != null) {
            mResultsAdapter = new ResultsAdapter(context);
            mList.setAdapter(mResultsAdapter);
        }
        // Filtering works on a copy, so the caller's list is left unchanged.
        ArrayList<VoiceAction> results = new ArrayList<VoiceAction>(actions);
        filterResults(results);
        mResultsAdapter.setResults(results);
    }

    /**
     * Sets the main view's top margin from the help_dialog_marginTop dimension; its layout params
     * are cast to FrameLayout's, so its parent must be a FrameLayout.
     */
    public void updateLayout() {
        if (mMainView != null) {
            Context context = getContext();
            Resources resources = context.getResources();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
            params.topMargin = (int) resources.getDimension(R.dimen.help_dialog_marginTop);
            mMainView.setLayoutParams(params);
        }
    }
}
