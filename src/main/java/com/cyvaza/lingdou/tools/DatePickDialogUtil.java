/*
 * Shows an AlertDialog with a DatePicker and, on confirm, writes the picked date in the form
 * yyyy年MM月dd日 into a TextView. dateTimePicKDialog starts the picker from the field's current text,
 * shows the dialog and then calls onDateChanged itself; each later change updates dateTime and the
 * title, and the positive button copies dateTime into the target. One instance holds a single
 * picker and dialog, so each call replaces the previous ones.
 */
package com.cyvaza.lingdou.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框（布局 datatime）：日期格式 "yyyy年MM月dd日"，
 * 按“确定”把选中的日期写进目标 TextView。
 */
public class DatePickDialogUtil implements OnDateChangedListener {
	private DatePicker datePicker;
	private AlertDialog ad;
	/**
	 * Last date read from the picker, in sdf format; this is what the confirm button writes.
	 */
	private String dateTime;
	private String initDateTime;
	private Activity activity;
	/**
	 * One pattern for both parsing the start value and formatting the result, so text this dialog
	 * writes can be fed back in.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * @param initDateTime 没有可用的当前值时的初始日期（今天），如 "2015年01月01日"
	 */
	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框；current 是一个合法日期时从它开始，否则从 initDateTime 开始。
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate,
			String current) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(
				R.layout.datatime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		// Calendar months are zero-based, as DatePicker expects, so they pass through unchanged.
		Calendar calendar = getCalendar(current);
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

		// initDateTime is only the first title; onDateChanged replaces it straight after show.
		ad = new AlertDialog.Builder(activity).setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

		// Called by hand once ad exists, because onDateChanged sets ad's title; this fills
		// dateTime and the title with the start date, so confirming without any change still
		// writes it.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	/**
	 * 日期改变时记下新日期并显示在标题上。
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Reads the picker rather than the arguments, which is why the manual call can pass zeros.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		dateTime = sdf.format(calendar.getTime());
		ad.setTitle(dateTime);
	}

	/**
	 * Tries current, then initDateTime; if neither parses, the calendar keeps the present moment.
	 */
	private Calendar getCalendar(String current) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(current));
		} catch (ParseException e) {
			try {
				calendar.setTime(sdf.parse(initDateTime));
			} catch (ParseException e1) {
				// 都不是日期时用今天
			}
		}
		return calendar;
	}
}
