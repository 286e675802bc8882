// Replaces cn.qqtheme.framework.picker.DateTimePicker (AndroidPicker): a dialog picking year-month-day hour:minute within a range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * The pickers in the dialog carry the tags "year", "month", "day", "hour", "minute"; the 确定 button
 * calls {@link #pick}, which keeps the moment within the range and hands it to the listener.
 */
public class DateTimePicker {
    private final Activity activity;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private OnYearMonthDayTimePickListener listener;
    private Dialog dialog;

    // mode 0：年月日 + 时分
    public DateTimePicker(Activity activity, int mode) {
        // This stub never reads mode and always shows year, month, day, hour and minute pickers,
        // while in the library the mode decides which fields appear.
        this.activity = activity;
        int year = start.get(Calendar.YEAR);
        start.clear();
        start.set(year, 0, 1, 0, 0);
        end.clear();
        end.set(year + 10, 11, 31, 23, 59);
    }

    public void setDateRangeStart(int year, int month, int day) {
        start.set(year, month - 1, day);
    }

    public void setTimeRangeStart(int hour, int minute) {
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end.set(year, month - 1, day, 23, 59);
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        final NumberPicker npYear = addPicker(row, "year", start.get(Calendar.YEAR), end.get(Calendar.YEAR), start.get(Calendar.YEAR));
        final NumberPicker npMonth = addPicker(row, "month", 1, 12, start.get(Calendar.MONTH) + 1);
        final NumberPicker npDay = addPicker(row, "day", 1, start.getActualMaximum(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        final NumberPicker npHour = addPicker(row, "hour", 0, 23, start.get(Calendar.HOUR_OF_DAY));
        final NumberPicker npMinute = addPicker(row, "minute", 0, 59, start.get(Calendar.MINUTE));
        // 年月变了，日的上限跟着变
        NumberPicker.OnValueChangeListener onMonth = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
                npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        npYear.setOnValueChangedListener(onMonth);
        npMonth.setOnValueChangedListener(onMonth);
        dialog = new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pick(npYear.getValue(), npMonth.getValue(), npDay.getValue(), npHour.getValue(), npMinute.getValue());
                    }
                })
                .create();
        dialog.show();
    }

    private NumberPicker addPicker(LinearLayout row, String tag, int min, int max, int value) {
        NumberPicker np = new NumberPicker(activity);
        np.setTag(tag);
        np.setMinValue(min);
        np.setMaxValue(max);
        np.setValue(value);
        row.addView(np, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return np;
    }

    /**
     * 确定：超出范围的时间取范围的边界，回调补零的 yyyy, MM, dd, HH, mm
     */
    public void pick(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        if (c.before(start)) c = start;
        if (c.after(end)) c = end;
        if (dialog != null) dialog.dismiss();
        if (listener != null) {
            listener.onDateTimePicked(String.valueOf(c.get(Calendar.YEAR)), two(c.get(Calendar.MONTH) + 1),
                    two(c.get(Calendar.DAY_OF_MONTH)), two(c.get(Calendar.HOUR_OF_DAY)), two(c.get(Calendar.MINUTE)));
        }
    }

    private static String two(int v) {
        return String.format(Locale.US, "%02d", v);
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
