/*
 * A FrameLayout holding two NumberPickers. One lists 31 consecutive days starting from the
 * construction date, and the other lists three fixed two-hour slots between 12:00 and 18:00. The
 * constructor builds both label lists and attaches the change listeners. Each listener updates the
 * shared fields mDate, mHour, mdata and mtime, then reports all of them through the optional
 * OnDateTimeChangedListener.
 */
package com.cyvaza.lingdou.tools;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.cyvaza.lingdou.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTimerPicker extends FrameLayout {

	private final NumberPicker mDateSpinner, mHourSpinner;
	private String mdata, mtime;
	/**
	 * Index i holds the label for i days after the start date, formatted as "MM-dd EEEE".
	 */
	private String[] mDateDisplayValues = new String[31];
	private String[] mHourDisplayValues = new String[3];

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	private Calendar mDate;
	/**
	 * mMinute is read once from the clock, and the pickers never change it.
	 */
	private int mHour, mMinute;

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DataTimerPicker view, int year, int monthOfYear,
				int dayOfMonth, int hour, int minute, String date, String time);
	}

	public DataTimerPicker(Context context) {
		super(context);
		mDate = Calendar.getInstance();
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);

		inflate(context, R.layout.datedialog, this);

		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		// The range 0..30 matches the 31 labels, and the displayed values must cover every index
		// in the range.
		mDateSpinner.setMaxValue(30);
		mDateSpinner.setMinValue(0);
		updateDateControlFirst();
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

		mHourSpinner = (NumberPicker) findViewById(R.id.np_hour);
		// The range 0..2 matches the three slot labels.
		mHourSpinner.setMaxValue(2);
		mHourSpinner.setMinValue(0);
		updateDateControlHour();
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
	}

	/**
	 * 每天更换最开头的日期
	 */
	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());

		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
		String date = sDateFormat.format(new Date());
		if (!mDateDisplayValues[0].substring(0, 5).equals(date)) {

			// The loop adds a day before writing each label, so stepping back one day first makes
			// index 0 the start day itself.
			cal.add(Calendar.DAY_OF_YEAR, -1);
			// The labels are cleared before the array is rewritten and handed back, so the picker
			// takes up the new contents.
			mDateSpinner.setDisplayedValues(null);
			for (int i = 0; i < 31; i++) {
				cal.add(Calendar.DAY_OF_YEAR, 1);
				mDateDisplayValues[i] = (String) DateFormat.format(
						"MM-dd EEEE", cal);
			}
			mDateSpinner.setDisplayedValues(mDateDisplayValues);
			mDateSpinner.setValue(1);
			mDateSpinner.invalidate();
		}

	}

	private void updateDateControlFirst() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());
		cal.add(Calendar.DAY_OF_YEAR, -1);
		mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 31; i++) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			mDateDisplayValues[i] = (String) DateFormat.format("MM-dd EEEE",
					cal);
		}
		// mdata starts as the start-day label, matching the index 0 selected below.
		mdata = mDateDisplayValues[0];
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.setValue(0);
		mDateSpinner.invalidate();
	}

	private void updateDateControlHour() {
		mHourSpinner.setDisplayedValues(null);
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				mHourDisplayValues[i] = "12:00-14:00";
			} else if (i == 1) {
				mHourDisplayValues[i] = "14:00-16:00";
			} else if (i == 2) {
				mHourDisplayValues[i] = "16:00-18:00";
			}
		}
		// The default slot is index 1, and mtime matches it. mHour keeps the clock hour until the
		// user changes the slot.
		mtime = mHourDisplayValues[1];
		mHourSpinner.setDisplayedValues(mHourDisplayValues);
		mHourSpinner.setValue(1);
		mHourSpinner.invalidate();
	}

	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			int slot = mHourSpinner.getValue();
			mtime = mHourDisplayValues[slot];
			// The start hour is parsed from the first two characters, so "16:00-18:00" gives 16.
			mHour = Integer.parseInt(mtime.substring(0, 2));
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			// Index i always means start date plus i days, so adding the index difference keeps
			// mDate in step. Moving from 3 to 5 adds 2 days, and a wrap from 30 to 0 subtracts 30.
			mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
			mdata = mDateDisplayValues[mDateSpinner.getValue()];
			onDateTimeChanged();
		}
	};

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	/**
	 * The month is passed zero-based, as Calendar.MONTH returns it. Nothing is sent when no
	 * listener is set.
	 */
	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this,
					mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
					mDate.get(Calendar.DAY_OF_MONTH), mHour, mMinute, mdata,
					mtime);
		}
	}

}
