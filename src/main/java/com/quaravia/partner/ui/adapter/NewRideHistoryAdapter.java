/*
 * Pages ride history into a list, one row per trip with its start time, payout, car name, pickup
 * address and drop-off address. While more trips load, a spinner row sits at the end of the list.
 * The spinner is an empty TripHistory appended to the same list and flagged by isLoadingAdded, so
 * addLoadingFooter and removeLoadingFooter must bracket each page load. addAll for the next page
 * must come after removeLoadingFooter so the spinner stays last. add, remove and clear notify the
 * RecyclerView per item instead of redrawing everything.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class NewRideHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private TripHistoryAdapter.TripItemClickListener tripItemClickListener;

    /**
     * True while the last list element is the empty entry added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    private Context context;
    private List<TripHistory> mListTripHistory;

    public NewRideHistoryAdapter(Context context) {
        this.context = context;
        mListTripHistory = new ArrayList<>();
    }

    public List<TripHistory> getTripHistoryList() {
        return mListTripHistory;
    }

    /**
     * Swaps the list reference without any notify call, so the caller has to trigger the redraw.
     */
    public void setTripHistoryList(List<TripHistory> tripHistoryList) {
        mListTripHistory = tripHistoryList;
    }

    public void setTripItemClickListener(TripHistoryAdapter.TripItemClickListener tripItemClickListener) {
        this.tripItemClickListener = tripItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View loadingView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(loadingView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so the spinner's empty entry is fetched too but never
        // displayed.
        TripHistory entry = mListTripHistory.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                ViewHolder tripHolder = (ViewHolder) holder;
                Locale currentLocale = AppUtil.getCurrentLocale(context);
                String currencySign = Currency.getInstance(currentLocale).getSymbol();

                // Shows the start time in local time as short month, day, 12-hour clock and AM/PM
                // marker.
                tripHolder.tripTime.setText(DateTimeUtil.utcToLocal(entry.getStartTime(), "MMM dd, hh:mm a"));
                tripHolder.fare.setText(currencySign + " " +
                        String.format(currentLocale, "%.2f", entry.getPayToDriver()));

                tripHolder.carName.setText(entry.getCarName());
                tripHolder.pickupAddress.setText(entry.getPickupLocationAddress());
                // The drop-off line shows the manually entered destination address.
                tripHolder.dropoffAddress.setText(entry.getManualDestinationAddress());
                break;

            case LOADING:
                //nothing to do!
                break;
        }
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View rowView = inflater.inflate(R.layout.row_trip_history_lite, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return mListTripHistory == null ? 0 : mListTripHistory.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the spinner. With 3 trips and the footer added, size is 4:
        // position 3 is LOADING and positions 0 to 2 are ITEM.
        return (position == mListTripHistory.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(TripHistory tripHistory) {
        mListTripHistory.add(tripHistory);
        // Notifies only the new last position, so existing rows are not rebound.
        notifyItemInserted(mListTripHistory.size() - 1);
    }

    public void addAll(List<TripHistory> tripHistoryList) {
        for (TripHistory tripHistory : tripHistoryList) {
            add(tripHistory);
        }
    }

    public void remove(TripHistory tripHistory) {
        // indexOf goes by TripHistory.equals and takes the first match. Nothing happens when the
        // trip is absent.
        int position = mListTripHistory.indexOf(tripHistory);
        if (position > -1) {
            mListTripHistory.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Each pass removes the head, because indexOf on the element at 0 finds index 0. The list
        // drains front to back with one removal notice per item.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The spinner entry is a fresh TripHistory that onBindViewHolder never reads for display.
        add(new TripHistory());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Needs a non-empty list, since with none getItem(-1) throws IndexOutOfBoundsException.
        // The last element is removed whether or not it is the spinner entry.
        int position = mListTripHistory.size() - 1;
        TripHistory item = getItem(position);

        if (item != null) {
            mListTripHistory.remove(position);
            notifyItemRemoved(position);
        }


    }

    public TripHistory getItem(int position) {
        return mListTripHistory.get(position);
    }

    public interface TripItemClickListener {
        void onTripItemClick(View imageView, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tripTime, fare, carName, pickupAddress, dropoffAddress;

        public ViewHolder(View rowView) {
            super(rowView);
            tripTime = rowView.findViewById(R.id.tvDateTime);
            fare = rowView.findViewById(R.id.textView_fare);
            carName = rowView.findViewById(R.id.tvcarType);
            pickupAddress = rowView.findViewById(R.id.textView_pickup_address);
            dropoffAddress = rowView.findViewById(R.id.textView_dropoff_address);
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener is set, and the position is taken at click time.
            if (tripItemClickListener != null) {
                tripItemClickListener.onTripItemClick(view, getAdapterPosition());
            }
        }
    }


    /**
     * Holds the inflated progress layout, which needs no binding.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
