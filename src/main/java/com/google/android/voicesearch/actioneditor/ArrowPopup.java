/*
 * Draws a rounded body with an arrow on top in its own panel window and routes input around it.
 * showAt adds the view to the WindowManager with parameters from createLayoutParams. That method
 * measures the content, places the window below mPoint and records mArrowX for onDraw. While the
 * popup is shown, move and refreshLayout repeat this placement, and dismiss removes the window.
 * mShowing guards the add and remove calls so that neither happens twice. dispatchTouchEvent and
 * dispatchKeyEvent decide which input the content gets and which goes to the outside listener, and
 * both may cancel the popup.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A popup window with an arrow on top that points at a point on the screen, such as the
 * selection in a slot. The popup is shown below the point, as wide as its content and centered
 * on the point as far as the screen allows. Points are in screen coordinates.
 * <p>
 * Touches outside the popup are handed to the {@link OnOutsideEventListener}, and cancel the
 * popup when it is outside touchable. Keys the popup does not handle are handed to the listener
 * too, and typing cancels the popup when typing cancels is set.
 */
public class ArrowPopup extends FrameLayout {

    /**
     * Receives the events that the popup leaves to the views behind it.
     */
    public interface OnOutsideEventListener {
        /**
         * A touch outside the popup. The event's coordinates are screen coordinates.
         */
        void onOutsideTouch(ArrowPopup source, MotionEvent event);

        /**
         * A key the popup did not handle.
         */
        void onUnhandledKeyEvent(ArrowPopup source, KeyEvent event);
    }

    /**
     * One paint colors both body and arrow, so the two are drawn as a single shape.
     */
    private static final int BODY_COLOR = Color.argb(0xee, 0x2b, 0x2b, 0x2b);

    private final WindowManager mWindowManager;
    private final Paint mBodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private final RectF mBodyRect = new RectF();
    /**
     * Twelve density-independent units, rounded to pixels: at density 2.0 it is 24 px. This size
     * is also the top padding that leaves room for the arrow.
     */
    private final int mArrowSize;
    private final float mCornerRadius;

    private OnOutsideEventListener mOutsideListener;
    /**
     * Copied into the window parameters at each layout, so a change takes effect at the next
     * showAt or refresh.
     */
    private IBinder mWindowToken;
    private Point mPoint;
    private boolean mShowing;
    private boolean mArrowEnabled = true;
    /**
     * The x of the arrow's tip in the popup's own pixels, set at each layout and read by onDraw.
     */
    private int mArrowX;
    private boolean mOutsideTouchable = true;
    private boolean mFilterDpad;
    private boolean mTypingCancels;
    /** Whether the current touch gesture started outside the popup. */
    private boolean mOutsideGesture;

    public ArrowPopup(Context context) {
        this(context, null);
    }

    public ArrowPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        mArrowSize = (int) (12 * density + 0.5f);
        mCornerRadius = 6 * density;
        mBodyPaint.setColor(BODY_COLOR);
        // FrameLayout skips onDraw by default; this turns it on so the body and arrow get painted.
        setWillNotDraw(false);
        // Content starts below the arrow's height.
        setPadding(0, mArrowSize, 0, 0);
    }

    /**
     * Returns the point below the middle of the selection's last line, in screen coordinates.
     * Offsets may be given in either order; before the view has a layout, the point is below the
     * middle of the view.
     */
    public static Point getTextSelectionPopupPoint(TextView view, int selectionStart,
            int selectionEnd) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Layout layout = view.getLayout();
        // With no layout there are no line positions yet, so the point falls back to the view's
        // bottom center.
        if (layout == null) {
            return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight());
        }

        int length = view.length();
        // Ordering the offsets and clamping them into 0..length keeps getLineForOffset in range.
        // For example, offsets 9 and 3 with length 5 give start 3 and end 5.
        int start = Math.max(0, Math.min(length, Math.min(selectionStart, selectionEnd)));
        int end = Math.max(0, Math.min(length, Math.max(selectionStart, selectionEnd)));
        int startLine = layout.getLineForOffset(start);
        int endLine = layout.getLineForOffset(end);
        // On one line the point lies between the two ends. Across lines it lies between the left
        // of the last line and the end, which is the middle of the selected part of that line.
        float left = startLine == endLine
                ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(endLine);
        float x = (left + layout.getPrimaryHorizontal(end)) / 2;
        int y = layout.getLineBottom(endLine);

        x += view.getTotalPaddingLeft() - view.getScrollX();
        // Layout positions leave out padding and scroll; this converts them to the view's own
        // coordinates.
        y += view.getTotalPaddingTop() - view.getScrollY();
        // Keep the point on the view when its text is scrolled.
        x = Math.max(0, Math.min(view.getWidth(), x));
        y = Math.max(0, Math.min(view.getHeight(), y));
        return new Point(location[0] + (int) x, location[1] + y);
    }

    /**
     * Dismisses the popup. CorrectionPopup tells its listener; ArrowPopup itself only dismisses.
     */
    public void cancel() {
        dismiss();
    }

    /**
     * Removes the popup from the screen. Does nothing if it is not shown.
     */
    public void dismiss() {
        if (mShowing) {
            mShowing = false;
            mOutsideGesture = false;
            // Removed at once, so the window is gone when dismiss returns.
            mWindowManager.removeViewImmediate(this);
        }
    }

    /**
     * Removes the arrow, for a popup that is not placed at its point.
     */
    public void disableArrow() {
        mArrowEnabled = false;
        // Only the top padding changes. createLayoutParams restores the arrow and its padding at
        // every placement, so the arrow stays off only until the next one.
        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    /**
     * @return whether the popup window is on the screen.
     */
    public boolean isVisible() {
        return mShowing;
    }

    /**
     * Moves the popup to point at the given point. When the popup is not shown, the point is kept
     * for the next refresh.
     */
    public void move(Point point) {
        mPoint = point;
        // Nothing moves on screen until the popup is shown; showAt then uses the stored point.
        refreshLayout();
    }

    /**
     * Lays the popup out again at its point, e.g. after its content changed size.
     */
    public void refreshLayout() {
        if (mShowing && mPoint != null) {
            // Placement is always measured against the full display size from getScreenFrame.
            mWindowManager.updateViewLayout(this, createLayoutParams(getScreenFrame()));
        }
    }

    /**
     * Controls whether a touch outside the popup cancels it. The touch goes on to the outside
     * listener either way. Default true.
     */
    public void setOutsideTouchable(boolean outsideTouchable) {
        mOutsideTouchable = outsideTouchable;
    }

    /**
     * Controls whether the popup's content gets the D-pad keys first (to move in its list)
     * instead of handing them on at once to the outside listener.
     */
    public void setFilterDpad(boolean filterDpad) {
        mFilterDpad = filterDpad;
    }

    public void setOnOutsideTouchListener(OnOutsideEventListener listener) {
        mOutsideListener = listener;
    }

    /**
     * Controls whether typing a key the popup does not handle cancels it. The key goes on to the
     * outside listener either way.
     */
    public void setTypingCancels(boolean typingCancels) {
        mTypingCancels = typingCancels;
    }

    /**
     * Sets the token of the window the popup belongs to.
     */
    public void setWindowToken(IBinder windowToken) {
        mWindowToken = windowToken;
    }

    /**
     * Shows the popup pointing at the given point, or moves it there if it is shown.
     */
    public void showAt(Point point) {
        mPoint = point;
        if (mShowing) {
            refreshLayout();
            return;
        }
        WindowManager.LayoutParams params = createLayoutParams(getScreenFrame());
        mWindowManager.addView(this, params);
        mShowing = true;
    }

    /**
     * Makes the window parameters that place the popup below its point inside the frame: the
     * popup's measured size, no taller than the room below the point, centered on the point and
     * kept inside the frame's width.
     *
     * @param frame The screen area the popup may cover.
     */
    protected WindowManager.LayoutParams createLayoutParams(Rect frame) {
        mArrowEnabled = true;
        setPadding(getPaddingLeft(), mArrowSize, getPaddingRight(), getPaddingBottom());

        // The room from the point down to the frame's bottom, never negative, caps the measured
        // height. For example, a frame bottom of 1920 and a point at y 1500 give 420.
        int roomBelow = Math.max(0, frame.bottom - mPoint.y);
        // Both sizes are AT_MOST, so the content takes what it needs up to the frame's width and
        // the room below.
        measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(roomBelow, MeasureSpec.AT_MOST));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.token = mWindowToken;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Screen coordinates; the editor's slots keep the keyboard while the popup has the keys.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // Showing the popup leaves the keyboard as it is.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        params.width = width;
        params.height = height;
        // The popup is centered on the point, then clamped into the frame. With frame 0..1080,
        // width 400 and point x 1000, the centered x of 800 is clamped to 680, so the right edge
        // meets the screen's edge.
        params.x = Math.max(frame.left, Math.min(frame.right - width, mPoint.x - width / 2));
        // The window's top sits at the point, so the arrow's tip at y 0 touches it.
        params.y = mPoint.y;

        // The tip sits over the point but at least mArrowSize from each side, so the triangle
        // stays inside. Continuing the example with an arrow of 24: 1000 - 680 = 320, which lies
        // within 24..376, so the tip is at 320.
        mArrowX = Math.max(mArrowSize, Math.min(width - mArrowSize, mPoint.x - params.x));
        invalidate();
        return params;
    }

    private Rect getScreenFrame() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the arrow, the body fills from the top.
        int top = mArrowEnabled ? mArrowSize : 0;
        mBodyRect.set(0, top, getWidth(), getHeight());
        canvas.drawRoundRect(mBodyRect, mCornerRadius, mCornerRadius, mBodyPaint);
        if (mArrowEnabled) {
            mArrowPath.reset();
            // A triangle 2 × mArrowSize wide, with its base on the body's top edge and its tip at
            // y 0.
            mArrowPath.moveTo(mArrowX - mArrowSize, mArrowSize);
            mArrowPath.lineTo(mArrowX, 0);
            mArrowPath.lineTo(mArrowX + mArrowSize, mArrowSize);
            mArrowPath.close();
            canvas.drawPath(mArrowPath, mBodyPaint);
        }
    }

    /**
     * A gesture that starts outside the popup goes whole to the outside listener, in screen
     * coordinates; when it ends, an outside touchable popup is cancelled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Event coordinates are relative to this view, so a down beyond 0..width or 0..height
            // is outside. The flag set on the down holds for all of the gesture's moves and its
            // up.
            mOutsideGesture = event.getX() < 0 || event.getY() < 0
                    || event.getX() >= getWidth() || event.getY() >= getHeight();
        }
        if (!mOutsideGesture) {
            // Gestures that start inside go to the content as usual.
            return super.dispatchTouchEvent(event);
        }

        boolean ends = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (ends) {
            mOutsideGesture = false;
            if (mOutsideTouchable) {
                // The popup is cancelled before the listener gets the ending event, so it is
                // already dismissed when that last event arrives.
                cancel();
            }
        }
        if (mOutsideListener != null) {
            MotionEvent screenEvent = MotionEvent.obtain(event);
            // Raw coordinates are screen coordinates, which is what the listener expects.
            screenEvent.setLocation(event.getRawX(), event.getRawY());
            mOutsideListener.onOutsideTouch(this, screenEvent);
            // The copy is recycled after the call, so the listener must not keep it.
            screenEvent.recycle();
        }
        // Consumed whether or not a listener exists.
        return true;
    }

    /**
     * Back cancels the popup. Other keys go to the popup's content first (D-pad keys only when
     * filtered); what it leaves goes to the outside listener, and a typed key cancels the popup
     * when typing cancels.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the down and the up are swallowed. Only a completed, uncancelled up cancels, so
            // one back press ends the popup once.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                cancel();
            }
            return true;
        }

        boolean dpad = isDpadKey(keyCode);
        // A key the content handles ends here and never reaches the outside listener.
        if ((!dpad || mFilterDpad) && super.dispatchKeyEvent(event)) {
            return true;
        }
        // Only the down cancels, so one keystroke cancels once, and its up still goes to the
        // listener.
        if (!dpad && mTypingCancels && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancel();
        }
        if (mOutsideListener != null) {
            mOutsideListener.onUnhandledKeyEvent(this, event);
        }
        // Every key is consumed, so none reaches the window behind except through the listener.
        return true;
    }

    private static boolean isDpadKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }
}
