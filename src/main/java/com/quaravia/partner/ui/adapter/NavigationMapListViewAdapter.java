package com.quaravia.partner.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.MapNavigationModel;
import com.quaravia.partner.receiver.MapCheckboxListner;

import java.util.ArrayList;
import java.util.function.IntConsumer;

/**
 * Rows of a choice dialog in Settings (the navigation app; RingtoneListViewAdapter for the ring).
 * At most one row is checked; tapping a row checks it and tells the listener its position.
 */
public class NavigationMapListViewAdapter extends BaseAdapter {

    private final ArrayList<? extends MapNavigationModel> data;
    private final IntConsumer listner;
    private final LayoutInflater inflater;
    /**
     * Index of the checked row. -1 means no row is checked.
     */
    private int selectedPosition;

    public NavigationMapListViewAdapter(Activity activity, ArrayList<MapNavigationModel> data, MapCheckboxListner listner, int selectedPosition) {
        this(activity, data, (IntConsumer) listner::onMapItemclickListner, selectedPosition);
    }

    protected NavigationMapListViewAdapter(Activity activity, ArrayList<? extends MapNavigationModel> data, IntConsumer listner, int selectedPosition) {
        this.data = data;
        this.listner = listner;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.ringtone_list_row, parent, false);
        }
        TextView title = row.findViewById(R.id.tv_title);
        CheckBox checkBox = row.findViewById(R.id.r_button);

        title.setText(data.get(position).getTitle());
        checkBox.setChecked(position == selectedPosition);

        // Set on every bind so the listener captures this row's position, not a recycled one.
        View.OnClickListener onSelect = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(position);
            }
        };
        checkBox.setOnClickListener(onSelect);
        row.setOnClickListener(onSelect);
        return row;
    }

    /**
     * Like a radio group: tapping the checked row keeps it checked.
     */
    private void select(int position) {
        if (selectedPosition >= 0 && selectedPosition < data.size()) {
            data.get(selectedPosition).setSelectedIndex(-1);
        }
        selectedPosition = position;
        data.get(position).setSelectedIndex(position);
        listner.accept(position);
        notifyDataSetChanged();
    }
}
