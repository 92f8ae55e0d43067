/*
 * Holds three calendars: the start and end bounds parsed once in the constructor, and the
 * selection. Each column change rebuilds the selection from all five columns, clamps it to the
 * bounds and writes it back to the columns; OK formats the selection and passes it to the handler.
 * Times given to show and the constructor use the same format, and text that doesn't parse raises
 * IllegalArgumentException.
 */
package com.seltarix.icm.nczyxy.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.seltarix.icm.nczyxy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker dialog between a start and an end time (format "yyyy-MM-dd HH:mm"); the chosen time goes
 * to the ResultHandler in the same format.
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance(), selected = Calendar.getInstance();
    private final AlertDialog dialog;
    private final NumberPicker year, month, day, hour, minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        start.setTime(parse(startDate));
        end.setTime(parse(endDate));
        View view = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, null);
        // The year column spans only the bound years; the day column starts at 1 to 31 and is
        // narrowed to the selected month by update.
        year = picker(view, R.id.picker_year, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        month = picker(view, R.id.picker_month, 1, 12);
        day = picker(view, R.id.picker_day, 1, 31);
        hour = picker(view, R.id.picker_hour, 0, 23);
        minute = picker(view, R.id.picker_minute, 0, 59);
        dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        handler.handle(new SimpleDateFormat(FORMAT).format(selected.getTime()));
                    }
                }).create();
    }

    private NumberPicker picker(View view, int id, int min, int max) {
        NumberPicker p = (NumberPicker) view.findViewById(id);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setOnValueChangedListener(this);
        return p;
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT).parse(time);
        } catch (ParseException e) {
            // Bad text is rethrown unchecked, carrying the text as its message.
            throw new IllegalArgumentException(time, e);
        }
    }

    /** Shows or hides the hour and minute columns. */
    public void showSpecificTime(boolean show) {
        // Hidden columns still hold values, and onValueChange still reads them into the selection.
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Lets every column wrap around from its last value to its first. */
    public void setIsLoop(boolean loop) {
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) p.setWrapSelectorWheel(loop);
    }

    /** Shows the dialog with the given time selected. */
    public void show(String time) {
        selected.setTime(parse(time));
        update();
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the selection holds only what the columns
        // show.
        c.clear();
        // Day 1 is set first so that getActualMaximum measures the chosen month; the columns hold
        // months 1 to 12, while Calendar counts months from 0.
        c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        // Example: day 31 with the month column moved to 2 in 2023 gives min(31, 28) = 28.
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.setTime(c.getTime());
        update();
    }

    /** Keeps the selection between start and end and shows it in the columns. */
    private void update() {
        // Example: with start 2024-03-10 08:00, picking 2024-03-05 snaps the selection back to the
        // start time.
        if (selected.before(start)) selected.setTime(start.getTime());
        if (selected.after(end)) selected.setTime(end.getTime());
        year.setValue(selected.get(Calendar.YEAR));
        month.setValue(selected.get(Calendar.MONTH) + 1);
        // The day maximum is set before the day value so the value is checked against the selected
        // month, not the previous one.
        day.setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hour.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minute.setValue(selected.get(Calendar.MINUTE));
    }
}
