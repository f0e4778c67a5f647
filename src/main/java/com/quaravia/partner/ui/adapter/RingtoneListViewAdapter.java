package com.quaravia.partner.ui.adapter;

import android.app.Activity;

import com.quaravia.partner.model.RingtoneModel;
import com.quaravia.partner.receiver.RingtoneCheckboxListner;

import java.util.ArrayList;

/**
 * Rows of the ring choice dialog in Settings, in the pattern of the navigation-app choice.
 */
public class RingtoneListViewAdapter extends NavigationMapListViewAdapter {

    public RingtoneListViewAdapter(Activity activity, ArrayList<RingtoneModel> data, RingtoneCheckboxListner listner, int selectedPosition) {
        super(activity, data, listner::onItemclickListner, selectedPosition);
    }
}
