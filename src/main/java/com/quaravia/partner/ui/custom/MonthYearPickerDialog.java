/*
 * Shows a dialog where the user picks a month and a year with two number pickers, and reports the
 * choice through OnDateSetListener. onCreateDialog builds the view and seeds both pickers from the
 * current calendar. Change listeners keep mMonth and mYear in step with the pickers and refresh
 * the header text on each change. Set hands the last stored pair to the listener given by
 * setListener, or to the target fragment when none was set; Cancel only cancels the dialog.
 */
package com.quaravia.partner.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quaravia.partner.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {
    /**
     * Upper bound of the year picker; the lower bound is the current year, so earlier years can't
     * be chosen.
     */
    private static final int MAX_YEAR = 2099;
    private OnDateSetListener listener;
    private TextView textView_date;
    private int mMonth;
    private int mYear;

    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        Calendar cal = Calendar.getInstance();

        View rootView = inflater.inflate(R.layout.layout_month_year_picker, null);

        final NumberPicker monthPicker = rootView.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = rootView.findViewById(R.id.picker_year);
        textView_date = rootView.findViewById(R.id.textView_date);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0 for January, so adding one maps it onto the picker's 1 to
        // 12 range; for March, 2 becomes 3.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        int year = cal.get(Calendar.YEAR);
        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonth = newVal;
                setHeaderText(mMonth, mYear);
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYear = newVal;
                setHeaderText(mMonth, mYear);
            }
        });
        // The change listeners fire only on later user changes, not on the setValue calls above,
        // so the fields are seeded here; otherwise pressing Set at once would report 0 for both.
        mMonth = monthPicker.getValue();
        mYear = yearPicker.getValue();

        setHeaderText(mMonth, mYear);

        builder.setView(rootView)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is the one set, or, in a dialog recreated without it,
                        // the target fragment. The year is passed first and the month (1 to 12)
                        // second.
                        if (listener == null) {
                            listener = (OnDateSetListener) getTargetFragment();
                        }
                        listener.onDateSet(mYear, mMonth);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
    /**
     * The month is zero-padded to two digits before the year, so month 3 shows as "03 / " followed
     * by the year.
     */
    private void setHeaderText(int month, int year) {
        String monthYearText = String.format("%02d / %d", month, year);
        textView_date.setText(monthYearText);
    }

    /**
     * Implemented by the caller, or by the target fragment, which is cast to this type, to receive
     * the picked values.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month);
    }
}
