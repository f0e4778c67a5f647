/*
 * Lists past trips in a RecyclerView, one row per TripHistory showing start date and time, driver
 * pay with a currency symbol, car name, and pickup and drop-off addresses. The adapter keeps the
 * caller's list by reference, so after changing that list the caller calls refreshAdapter to
 * redraw. Tapping a row forwards the row view and its adapter position to the listener set through
 * setTripItemClickListener, if one is set.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * This adapter class is responsible for displaying the trip history information.
 */

public class TripHistoryAdapterLite extends RecyclerView.Adapter<TripHistoryAdapterLite.ViewHolder> {

    /**
     * Interface to implement the item click action.
     */
    public interface TripItemClickListener {
        /**
         * Receives the tapped row view and its adapter position; the position indexes the same
         * list that getItem reads.
         */
        void onTripItemClick(View view, int viewPosition);
    }

    private Context mContext;
    private LayoutInflater inflater;
    // Store a member variable for the history entries
    private List<TripHistory> mListTripHistory;
    private TripItemClickListener tripItemClickListener;

    public TripHistoryAdapterLite(Context context, List<TripHistory> objects) {
        mContext = context;
        mListTripHistory = objects;
        // Built once from the constructor context and reused for every row.
        inflater = LayoutInflater.from(mContext);


    }

    public void setTripItemClickListener(TripItemClickListener tripItemClickListener) {
        this.tripItemClickListener = tripItemClickListener;
    }

    /**
     * This is used to refresh the display values.
     */
    @UiThread
    public void refreshAdapter() {
        // A full redraw with no per-item detail, so any insert, remove or edit of the shared list
        // is picked up.
        notifyDataSetChanged();
    }

    // Usually involves inflating a layout from XML and returning the holder.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every position uses the same row layout, so viewType is ignored; attachToRoot false lets
        // the RecyclerView add the view itself.
        return new ViewHolder(inflater.inflate(R.layout.row_trip_history_lite, parent, false));
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final TripHistoryAdapterLite.ViewHolder holder, int position) {
        // Get the data model based on position
        TripHistory entry = mListTripHistory.get(position);
        // The locale drives both the currency symbol and the number format; Currency.getInstance
        // throws IllegalArgumentException when the locale's country is not a supported ISO 3166
        // code.
        Locale currentLocale = AppUtil.getCurrentLocale(mContext);
        String currencySign = Currency.getInstance(currentLocale).getSymbol();

        // Formats the start time twice and joins the parts with a comma and space, giving month
        // and day first, then 12-hour time with its AM/PM marker.
        holder.tripDate.setText(DateTimeUtil.utcToLocal(entry.getStartTime(), "MMM dd")+", "+DateTimeUtil.utcToLocal(entry.getStartTime(), "hh:mm a"));
        // "%.2f" rounds to two decimals using the locale's separator, so a pay of 12.5 shows as
        // the symbol, a space and 12.50, or 12,50 in a comma locale.
        holder.fare.setText(currencySign + " " + String.format(currentLocale, "%.2f", entry.getPayToDriver()));
        holder.carName.setText(entry.getCarName());
        holder.textView_pickup_address.setText(entry.getPickupLocationAddress());
        holder.textView_dropoff_address.setText(entry.getDrop_address());

    }

    @Override
    public int getItemCount() {
        // There are no header or footer rows, so the count equals the list size.
        return mListTripHistory.size();
    }

    public TripHistory getItem(int pos) {
        return mListTripHistory.get(pos);
    }

    // Provide a reference to the views for each item
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views of one trip row, found once in the constructor so binding only sets text.
         */
        public TextView tripDate;
        public TextView fare;
        public TextView carName;
        public TextView textView_pickup_address;
        public TextView textView_dropoff_address;

        public ViewHolder(View rowView) {
            super(rowView);
            tripDate = (TextView) rowView
                    .findViewById(R.id.tvDateTime);

            fare = (TextView) rowView
                    .findViewById(R.id.textView_fare);

            carName = (TextView) rowView
                    .findViewById(R.id.tvcarType);

            textView_pickup_address = (TextView) rowView
                    .findViewById(R.id.textView_pickup_address);


            textView_dropoff_address = (TextView) rowView
                    .findViewById(R.id.textView_dropoff_address);


            // The whole row is the click target, with the holder itself handling the tap.
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (tripItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on as is.
                tripItemClickListener.onTripItemClick(view, getAdapterPosition());
            }
        }
    }
}
