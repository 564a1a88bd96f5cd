/*
 * Lets the user choose a notification time. The dialog opens on the stored "hour:minute"
 * preference, or on the current time when none is stored. On confirm it saves the time, asks the
 * host activity to set the notification and shows a toast.
 */
package com.teldelix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePikerDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	/**
	 * Set in onAttach; a failed cast there is swallowed and leaves this null.
	 */
	TimePickerDialogListener mListener;
	private TulnHelpers mTulnHelpers = null;

	/*
	 * The container Activity must implement this interface so the fragment can
	 * deliver messages
	 */
	public interface TimePickerDialogListener {
		public void setNotification();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (TimePickerDialogListener) activity;
			this.mTulnHelpers = new TulnHelpers(getActivity(), (ControlerActivity) getActivity());
		} catch (Exception e) {}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		String notificationTime = mTulnHelpers.getPrefString("notificationTime");
		// A missing value or "false" keeps the current time. A stored "7:5" opens the picker at
		// hour 7, minute 5.
		if(notificationTime != null && !notificationTime.equalsIgnoreCase("false")){
			String[] args = notificationTime.split(":");
			hour = Integer.valueOf(args[0]);
			minute = Integer.valueOf(args[1]);
		}

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Minutes are not zero-padded: 7:05 is stored as "7:5", which the split in onCreateDialog
		// reads back unchanged.
		String notificationTime = Integer.toString(hourOfDay) + ":" + Integer.toString(minute);

		// The new time is saved before the listener is called.
		mTulnHelpers.savePrefString("notificationTime", notificationTime);
		
		mListener.setNotification();
		
		mTulnHelpers.showToast(getResources().getString(R.string.notifications_activated));
		
	}

}
