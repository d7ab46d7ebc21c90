package com.torderia.person2vehicle.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Calendar and listener live only in fields, so the instance is retained to keep them across
 * configuration changes. Without a calendar the date falls back to today.
 */
public class FragmentDialogDatePicker extends DialogFragment {
	private Calendar _calendar;
	private DatePickerDialog.OnDateSetListener _listener;

	public void setCalendar(Calendar c) {
		_calendar = c;
	}

	public void setListener(DatePickerDialog.OnDateSetListener l) {
		_listener = l;
	}

	/**
	 * Builds the dialog with its initial date and the listener for the chosen date.
	 */
	public static FragmentDialogDatePicker fragmentDialogDatePickerWithCalendarAndListener(
			Calendar cal, DatePickerDialog.OnDateSetListener listener) {
		FragmentDialogDatePicker f = new FragmentDialogDatePicker();
		f.setRetainInstance(true);
		f.setCalendar(cal);
		f.setListener(listener);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (_calendar == null)
			_calendar = Calendar.getInstance();
		// Use the calendar's date (current date if none was set) as the default in the picker
		final int year = _calendar.get(Calendar.YEAR);
		// MONTH is zero-based, as DatePickerDialog expects: March gives 2.
		final int month = _calendar.get(Calendar.MONTH);
		final int day = _calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), _listener, year, month, day);
	}
}
