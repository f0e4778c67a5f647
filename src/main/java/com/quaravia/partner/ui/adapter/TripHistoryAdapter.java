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
 * A footer row follows the last entry.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.ViewHolder> {


    /**
     * Interface to implement the item click action.
     */
    public interface TripItemClickListener {
        void onTripItemClick(View view, int viewPosition);
    }

    /**
     * The position after the last entry uses FOOTER_VIEW. Every entry uses DEFAULT_VIEW.
     */
    private final int FOOTER_VIEW = 2;
    private final int DEFAULT_VIEW = 1;
    private Context mContext;
    private LayoutInflater inflater;
    // Store a member variable for the history entries
    private List<TripHistory> mListTripHistory;
    private TripItemClickListener tripItemClickListener;

    /**
     * Keeps the caller's list reference. Changes to that list show up only after refreshAdapter or
     * another notify call.
     */
    public TripHistoryAdapter(Context context, List<TripHistory> objects) {
        mContext = context;
        mListTripHistory = objects;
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
        notifyDataSetChanged();
    }

    // Usually involves inflating a layout from XML and returning the holder.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DEFAULT_VIEW:
                View contentView = inflater.inflate(R.layout.row_trip_history_lite, parent, false);
                viewHolder = new ViewHolder(contentView);
                break;

            case FOOTER_VIEW:
                View footerView = inflater.inflate(R.layout.recycler_view_footer, parent, false);
                // The footer layout reuses ViewHolder, so its text fields are bound only for
                // DEFAULT_VIEW rows.
                viewHolder = new ViewHolder(footerView);
                break;
        }
        return viewHolder;

    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final TripHistoryAdapter.ViewHolder holder, int position) {

        // The footer sits after the last entry, so every entry is displayed.
        switch (getItemViewType(position)) {
            case DEFAULT_VIEW:
                // Get the data model based on position
                TripHistory entry = mListTripHistory.get(position);
                Locale currentLocale = AppUtil.getCurrentLocale(mContext);
                // Currency.getInstance throws IllegalArgumentException when the locale has no
                // supported country, for example a language-only locale.
                String currencySign = Currency.getInstance(currentLocale).getSymbol();

                //Display time in local format.

                holder.tripTime.setText(DateTimeUtil.utcToLocal(entry.getStartTime(), "MMM dd, hh:mm a"));
                // Always two decimals with the locale's separator. For example, 12.5 becomes the
                // symbol, a space, then "12.50", or "12,50" in comma-decimal locales.
                holder.fare.setText(currencySign + " " + String.format(currentLocale, "%.2f", entry.getPayToDriver()));
                holder.carName.setText(entry.getCarName());

                holder.pickupAddress.setText(entry.getPickupLocationAddress());
                holder.dropoffAddress.setText(entry.getManualDestinationAddress());
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the footer position after the entries.
        return mListTripHistory.size() + 1;
    }

    public TripHistory getItem(int pos) {
        return mListTripHistory.get(pos);
    }

    // Provide a reference to the views for each item
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tripTime, fare, carName, pickupAddress, dropoffAddress;

        public ViewHolder(View rowView) {
            super(rowView);
            tripTime = (TextView) rowView
                    .findViewById(R.id.tvDateTime);

            fare = (TextView) rowView
                    .findViewById(R.id.textView_fare);

            carName = (TextView) rowView
                    .findViewById(R.id.tvcarType);

            pickupAddress = (TextView) rowView
                    .findViewById(R.id.textView_pickup_address);


            dropoffAddress = (TextView) rowView
                    .findViewById(R.id.textView_dropoff_address);


            // The whole row is clickable; the footer row holds no trip and passes no click on.
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (tripItemClickListener != null && getItemViewType() == DEFAULT_VIEW) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is
                // pending layout. It is passed to the listener as is.
                tripItemClickListener.onTripItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position after the last entry.
        return (position == mListTripHistory.size()) ? FOOTER_VIEW : DEFAULT_VIEW;
    }
}
