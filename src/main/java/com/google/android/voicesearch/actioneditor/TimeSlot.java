/*
 * Holds a time of day whose text comes from TimeValue.asString and can be changed only through a
 * TimePickerDialog opened on click or on touch release. The dialog's callback goes back through
 * setSlotValue, which keeps mTime, the slot value and the shown text in step.
 */
package com.google.android.voicesearch.actioneditor;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.google.android.voicesearch.R;
import com.google.android.voicesearch.actions.SlotSpec;
import com.google.android.voicesearch.actions.SlotValue;
import com.google.android.voicesearch.actions.TimeValue;

public class TimeSlot extends SlotView {

    private static final String TAG = "TimeSlot";

    private TimeValue mTime;

    public TimeSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static TimeSlot createTimeSlot(Context context, ViewGroup parent, PopupManager manager,
            KeyboardStateTracker keyboardTracker, SlotContainer slotContainer, SlotSpec slotSpec,
            SlotValue initialValue) {
        LayoutInflater li =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TimeSlot timeSlot = (TimeSlot) li.inflate(R.layout.time_slot, parent, false);
        timeSlot.init(manager, keyboardTracker, slotContainer, slotSpec, initialValue);

        return timeSlot;
    }

    /**
     * The dialog starts at mTime's hour and minute and follows the system 24-hour setting.
     */
    private void showTimePopup() {

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setSlotValue(new TimeValue(hourOfDay, minute));
            }
        };

        TimePickerDialog dialog = new TimePickerDialog(getContext(), listener,
                mTime.getHourOfDay(), mTime.getMinute(),
                DateFormat.is24HourFormat(getContext()));

        dialog.show();
    }

    @Override
    public TimeValue getSlotValue() {
        return mTime;
    }

    /**
     * Returns true even when setSlotValue ignores the value because of its type.
     */
    @Override
    public boolean inputSlotValue(SlotValue value) {
        setSlotValue(value);
        return true;
    }

    /**
     * Returning false keeps recognized voice values out of this slot.
     */
    @Override
    public boolean isSupportingVoiceInput() {
        return false;
    }

    public void onClick(View v) {
        showTimePopup();
    }

    /**
     * Consumes every event without calling the base handler, so touches never edit the text; only
     * ACTION_UP opens the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showTimePopup();
        }
        return true;
    }

    /**
     * Values other than TimeValue are logged and ignored, leaving the time and text as they were.
     */
    @Override
    public void setSlotValue(SlotValue value) {
        if (!(value instanceof TimeValue)) {
            Log.w(TAG, "Inputed SlotValue of unexpected type: " + value.getClass());
            return;
        }

        mTime = (TimeValue) value;
        setStringValue(mTime.asString(getContext()));

    }

}
