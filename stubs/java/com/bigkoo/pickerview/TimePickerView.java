package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the date and time picker library, which no registry serves: a date picker over
 * Android's own DatePickerDialog, with the members the app calls.
 */
public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);

        void onCancel();
    }

    public static class Builder {
        private final Context _context;
        private final OnTimeSelectListener _listener;
        private boolean _outsideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            _context = context;
            _listener = listener;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            _outsideCancelable = cancelable;
            return this;
        }

        /**
         * Which of year, month, day, hour, minute, second to pick; this picker picks the date.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder _builder;

    private TimePickerView(Builder builder) {
        _builder = builder;
    }

    /**
     * Opens on today; the date set goes to the listener at midnight.
     */
    public void show() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(_builder._context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                _builder._listener.onTimeSelect(picked.getTime(), view);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setCanceledOnTouchOutside(_builder._outsideCancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                _builder._listener.onCancel();
            }
        });
        dialog.show();
    }
}
