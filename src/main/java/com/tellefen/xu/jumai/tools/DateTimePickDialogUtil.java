/*
 * Shows a dialog of stacked date and time pickers whose choices are kept in one shared Calendar.
 * dateTimePicKDialog seeds that calendar from initDateTime through readInit, fills both pickers
 * from it and registers this object as their listener. Each picker change writes its fields into
 * the calendar and refreshes the title. The positive button then formats the calendar into the
 * target view. Title updates need the dialog field, which is set only once show() returns, so
 * changes before that leave the title as built.
 */
package com.tellefen.xu.jumai.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with a date picker and a time picker. It starts at initDateTime (written as
 * "yyyy年MM月dd日    HH:mm"; now when it cannot be read) and writes the chosen value into the
 * target view as "yyyy-MM-dd HH:mm", the server's date form without seconds.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private static final String INIT_PATTERN = "yyyy年MM月dd日    HH:mm";
    private static final String OUT_PATTERN = "yyyy-MM-dd HH:mm";

    private final Activity activity;
    private final String initDateTime;
    /**
     * Single source of truth for the chosen moment: the pickers write into it, and the title and
     * output both read from it.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Null until the dialog is shown; updateTitle skips any change that arrives before then.
     */
    private AlertDialog dialog;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * Shows the dialog; "设置" writes the chosen date and time into target, "取消" leaves it.
     */
    public AlertDialog dateTimePicKDialog(final TextView target) {
        // Reseeded on every call, so showing again from the same instance starts at initDateTime
        // and not at the last choice.
        calendar.setTime(readInit());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(activity);
        TimePicker timePicker = new TimePicker(activity);
        layout.addView(datePicker);
        layout.addView(timePicker);

        // Calendar and DatePicker both count months from zero, so the month is passed straight
        // through.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        // 24-hour view matches the HH field of both patterns, so hours 0 to 23 round-trip
        // unchanged.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(format(INIT_PATTERN))
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (target != null) {
                            // With hour 9 and minute 5 chosen, the time part written is "09:05";
                            // seconds are never written.
                            target.setText(format(OUT_PATTERN));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateTitle();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The hour comes in as 0 to 23 from the 24-hour picker, which is why HOUR_OF_DAY is set
        // and not HOUR.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateTitle();
    }

    private void updateTitle() {
        if (dialog != null) {
            dialog.setTitle(format(INIT_PATTERN));
        }
    }

    private String format(String pattern) {
        // Builds a new formatter on each call, so no formatter state is shared between title and
        // output.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    private Date readInit() {
        if (initDateTime != null) {
            try {
                // Collapses any whitespace run after 日 into the four spaces the pattern expects,
                // so text with a single space still parses.
                return new SimpleDateFormat(INIT_PATTERN, Locale.getDefault()).parse(initDateTime.trim()
                        .replaceAll("日\\s+", "日    "));
            } catch (ParseException e) {
                // fall through to now
            }
        }
        // Reached for a null initDateTime or text that does not parse; the dialog then opens at
        // the current time.
        return new Date();
    }
}
