/*
 * Shows the user's vehicles in a ListView as checkbox rows with at most one row checked.
 * selectedPosition, seeded from the constructor, is the shared state: getView checks a row only
 * when it is that position and the vehicle's is_active is 1, while a checkbox tap updates
 * selectedPosition and the vehicle data, then redraws every row so the other rows show unchecked.
 */
package com.quaravia.partner.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.receiver.VehicleCheckboxListner;

import java.util.ArrayList;

/**
 * An Adapter class used to display the vehicle list
 */
public class VechileListViewAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<LoginResponse.LoginResponseData> data;
    private LayoutInflater inflater = null;
    /**
     * Index of the chosen vehicle, or -1 after its box is unchecked.
     */
    private int selectedPosition;

    VehicleCheckboxListner listner;

    /**
     * A constructor that takes the activity, data, listener and selected position as primary parameters.
     *
     * @param activity
     * @param data
     * @param listner
     * @param indexOfSelectedVehicle
     */
    public VechileListViewAdapter(Activity activity, ArrayList<LoginResponse.LoginResponseData> data, VehicleCheckboxListner listner, int indexOfSelectedVehicle) {
        this.activity = activity;
        this.data = data;
        this.listner = listner;
        selectedPosition = indexOfSelectedVehicle;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position index itself rather than the vehicle object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row is reused when given; with a null parent the layout params from the row
        // XML are not applied.
        if (convertView == null)
            vi = inflater.inflate(R.layout.ringtone_list_row, null);

        TextView vehicleNameText = vi.findViewById(R.id.tv_title); // title
        final CheckBox radioButton = vi.findViewById(R.id.r_button);


        vehicleNameText.setText(data.get(position).getCar_name());

        // Both conditions are needed: with selectedPosition 2 and vehicle 2 inactive, row 2 still
        // shows no check.
        if (selectedPosition == position) {
            if (data.get(position).getIs_active() == 1) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        } else {
            radioButton.setChecked(false);
        }

        // A new listener is set on every bind, so a recycled checkbox always refers to the
        // position it now shows.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CheckBox cb = (CheckBox) view;
                // isChecked already reflects the toggle this tap made; the listener is told only
                // about checks, never about unchecks.
                if (cb.isChecked()) {
                    selectedPosition = position;
                    listner.onItemclickListner(position);
                    data.get(position).setIs_active(1);
                    data.get(position).setIs_activePosition(selectedPosition);

                } else {
                    selectedPosition = -1;
                    data.get(position).setIs_active(0);
                    data.get(position).setIs_activePosition(selectedPosition);
                }

                // Redraws all rows so the previously selected one shows unchecked.
                notifyDataSetChanged();
            }
        });
        return vi;
    }
}
