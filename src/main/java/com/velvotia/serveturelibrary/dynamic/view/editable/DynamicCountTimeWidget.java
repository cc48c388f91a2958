/*
 * Edits a count of minutes through an hours spinner and a minutes spinner, whose entries are
 * limited by the field's max and stepped by its increment. createView builds both lists in
 * initHoursMinutes, attaches the adapters with this class as selection listener, then selects the
 * current count in setDefaultCount. Each selection runs determineCount. It reads both spinners and
 * rebuilds the minute list when the hour changes, so the last hour stops at max. It then stores
 * hours * 60 + minutes and notifies the change listener. The hours and minutes arrays must stay in
 * step with their adapters.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;

public class DynamicCountTimeWidget extends DynamicWidgetView<CountDynamicField> implements AdapterView.OnItemSelectedListener {

    private Spinner hoursSpinner, minutesSpinner;
    /**
     * determineCount reads selected values from the arrays by position, so whenever an array is
     * replaced it must also be refilled into its adapter.
     */
    private ArrayAdapter<String> hoursAdapter;
    private ArrayAdapter<String> minutesAdapter;
    private String[] hours;
    private String[] minutes;
    private TextView title;
    /**
     * Assigned only after the superclass constructor returns, so it is still null while createView
     * runs.
     */
    private String TAG = DynamicCountTimeWidget.class.getSimpleName();


    public DynamicCountTimeWidget(Context context, CountDynamicField dynamicField, boolean editable, int layout) {
        super(context, dynamicField, editable, layout);
    }

    @Override
    protected View createView(int layout) {
        View root = inflate(getContext(), layout, null);
        hoursSpinner = (Spinner) root.findViewById(R.id.hours_spinner);
        minutesSpinner = (Spinner) root.findViewById(R.id.minutes_spinner);
        title = (TextView) root.findViewById(R.id.textView30);

        errorText = root.findViewById(R.id.tv_error);

        // This must run before the adapters are filled, since it creates the hours and minutes
        // arrays.
        initHoursMinutes();

        hoursAdapter = new ArrayAdapter<String>(getContext(), R.layout.count_spinner_row, R.id.spinner_text);
        hoursAdapter.addAll(hours);
        hoursSpinner.setAdapter(hoursAdapter);

        minutesAdapter = new ArrayAdapter<String>(getContext(), R.layout.count_spinner_row, R.id.spinner_text);
        minutesAdapter.addAll(minutes);
        minutesSpinner.setAdapter(minutesAdapter);

        hoursSpinner.setOnItemSelectedListener(this);
        minutesSpinner.setOnItemSelectedListener(this);

        title.setText(getDynamicField().getDisplayName());

        // Runs last, once both spinners have filled adapters to select from.
        setDefaultCount();
        return root;
    }

    /**
     * Splits count into hour and minute indexes. The while loop lowers minute until it fits
     * within minutes. Example: count 95 with increment 5 gives hour 1 and minute 35 / 5 = 7.
     */
    private void setDefaultCount(){
        int count = getDynamicField().getCount();
        int increment = getDynamicField().getIncrement();
        int hour = count / 60;
        int minute = count % 60;
        // The hour index is in range only while count is at most max, since the hours list ends at
        // max / 60.
        hoursSpinner.setSelection(hour);
        // With a zero increment the remainder is used directly as the index, which matches the
        // step of 1 that initHoursMinutes uses.
        minute = increment == 0 ? minute : minute / increment;
        // Example: count 170 with max 150 and increment 5 gives minute 10, which is lowered to 6,
        // the "30" entry.
        while (minute > minutes.length - 1) {
            minute--;
        }
        try{
            minutesSpinner.setSelection(minute);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (minute == 60) {
            hour++;
            hoursSpinner.setSelection(hour);
            minutesSpinner.setSelection(0);
        }
    }

    private void initHoursMinutes() {
        int maxSecond = getDynamicField().getMax();
        int increment = getDynamicField().getIncrement();
        if (increment == 0) {
            increment = 1;
        }
        // A zero increment means 1 here, as in determineCount. Example: max 150 with increment 5
        // gives seven entries "0" to "30" when the count lies in the last hour, else "0" to "55".
        // maxHour is 3, giving hours "0" to "2".
        int maxMinute = getDynamicField().getCount() / 60 < maxSecond / 60 ? 59 : maxSecond % 60;
        // A negative max makes max % 60 negative; clamping it to 0 still leaves the single entry
        // "0".
        maxMinute = Math.max(0, maxMinute);
        int minutesCount = Math.max(maxMinute / increment + 1, 1);
        minutes = new String[minutesCount];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.valueOf(i * increment);
        }

        // There is one entry more than max / 60, so the hour that contains max can be chosen; a
        // max under 60 gives only "0".
        int maxHour = maxSecond / 60 + 1;
        maxHour = Math.max(0, maxHour);
        hours = new String[maxHour];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.valueOf(i);
        }
    }

    /**
     * A spinner with no selection (-1) or with a position past the end of its array counts as 0.
     */
    private void determineCount(AdapterView<?> parent) {
        Log.i(TAG, "determineCount started");
        // Save hours and minutes
        int hr = 0;
        if(hoursSpinner.getSelectedItemPosition() != -1 &&
                hoursSpinner.getSelectedItemPosition() < hours.length) {
            hr = Integer.valueOf(hours[hoursSpinner.getSelectedItemPosition()]);
        }
        int min = 0;
        if(minutesSpinner.getSelectedItemPosition() != -1 && minutesSpinner.getSelectedItemPosition() < minutes.length) {
            min = Integer.valueOf(minutes[minutesSpinner.getSelectedItemPosition()]);
        }

        int max = getDynamicField().getMax();
        int maxHour = max / 60;

        // Only an hour change rebuilds the minute list. A minute change keeps the list and just
        // stores the new total.
        if (parent.getId() == R.id.hours_spinner) {
            int increment = getDynamicField().getIncrement();
            // A full hour before the last one offers 60 / increment entries; for example,
            // increment 5 gives twelve entries, "0" to "55".
            if (hr < maxHour) {
                increment = increment == 0 ? 1 : increment;
                int minutesCount = 60 / increment;
                minutes = new String[minutesCount];
                for (int i = 0; i < minutes.length; i++) {
                    minutes[i] = String.valueOf(i * increment);
                }
            } else {
                int maxMinutes = max % 60;
                maxMinutes = Math.max(1, maxMinutes + 1);
                increment = increment == 0 ? 1 : increment;
                int minuteCount = (maxMinutes - 1) / increment;
                // Example: max 150 with increment 5 gives maxMinutes 31 and 30 / 5 = 6, plus one
                // for 7 entries, "0" to "30". When max % 60 == 0 and the increment is 5, the list
                // is just "0".
                minuteCount = minuteCount + 1;
                minutes = new String[minuteCount];
                for (int i = 0; i < minutes.length; i++) {
                    minutes[i] = String.valueOf(i * increment);
                }
            }
            // A selection past the new end moves to the last entry. For example, "45" chosen
            // before the hour moves into a last hour limited to "30" becomes "30".
            minutesAdapter.clear();
            minutesAdapter.addAll(minutes);
            if (minutesSpinner.getSelectedItemPosition() >= minutes.length) {
                minutesSpinner.setSelection(minutes.length - 1);
            }
            if (minutesSpinner.getSelectedItemPosition() != -1) {
                min = Integer.valueOf(minutes[minutesSpinner.getSelectedItemPosition()]);
            }
        }

        // After a rebuild min is read again from the rebuilt minute list.
        getDynamicField().setCount((hr * 60) + min);
        // Example: hour "2" and minute "30" store 150. The listener is told only when one has been
        // set.
        if (changeListener != null) {
            changeListener.dynamicFieldChanged(getDynamicField());
        }
    }

    /**
     * Both spinners share this listener, and determineCount tells them apart by the parent's id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        determineCount(parent);


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing
    }
}
