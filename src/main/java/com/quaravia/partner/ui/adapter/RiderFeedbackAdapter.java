/*
 * Shows rider feedback entries in a RecyclerView, each row with a comment, a star rating and a
 * month-year date, and can turn the list's last element into a loading footer for paged loading.
 * The adapter works directly on one list: add, addAll, remove and clear change it and send the
 * matching insert or remove notification, while the isLoadingAdded flag decides whether the final
 * position is drawn as a progress row. A caller pages by calling addLoadingFooter, then
 * removeLoadingFooter once the next page arrives, then addAll, because entries added while the
 * footer is present would leave the blank placeholder mid-list and draw the newest real entry as
 * the footer.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.RatingData;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter class is responsible for displaying the rider feedback entries.
 * A loading footer can be appended while more entries are being loaded.
 */

public class RiderFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * setRatingDataList swaps in the caller's list, and add/remove then change that same list.
     */
    private List<RatingData> mListRatingData;
    private Context context;
    /**
     * True while the last list element is the blank footer placeholder; getItemViewType reads it,
     * and clear and removeLoadingFooter reset it.
     */
    private boolean isLoadingAdded = false;
    private TripHistoryAdapter.TripItemClickListener tripItemClickListener;

    /**
     * Starts with an empty list so add and addLoadingFooter work before setRatingDataList is called.
     */
    public RiderFeedbackAdapter(Context context) {
        this.context = context;
        mListRatingData = new ArrayList<>();
    }

    public List<RatingData> getRatingDataList() {
        return mListRatingData;
    }

    public void setRatingDataList(List<RatingData> ratingDataList) {
        // Replaces the list without any notify call, so the caller has to refresh the view; a null
        // list makes getItemCount report 0.
        this.mListRatingData = ratingDataList;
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
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(progressView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                ViewHolder viewHolder = (ViewHolder) holder;
                // The position indexes the list directly, since the footer placeholder is itself a
                // list element and sits only at the end.
                RatingData ratingData = mListRatingData.get(position);
                viewHolder.comment.setText(ratingData.getFeedback());
                viewHolder.ratingBar.setRating(ratingData.getRating());
                viewHolder.date.setText(DateTimeUtil.utcToLocal(ratingData.getDate(), "MMM yyyy"));

                break;


        }
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_rider_feedback, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mListRatingData == null ? 0 : mListRatingData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries plus the footer the list holds four elements, so position 3 is
        // LOADING and positions 0 to 2 are ITEM; without the flag the last position is an ordinary
        // row.
        return (position == mListRatingData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(RatingData ratingData) {
        mListRatingData.add(ratingData);
        // After the append the new element sits at size minus one, which is the index reported as
        // inserted.
        notifyItemInserted(mListRatingData.size() - 1);
    }

    public void addAll(List<RatingData> ratingDataList) {
        // Adding one at a time gives each entry its own insert notification.
        for (RatingData ratingData : ratingDataList) {
            add(ratingData);
        }
    }

    public void remove(RatingData ratingData) {
        // indexOf finds the first element equal by RatingData.equals; an element not in the list
        // is ignored.
        int position = mListRatingData.indexOf(ratingData);
        if (position > -1) {
            mListRatingData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so no row is typed as the footer while the list shrinks; index
        // 0 is then removed until the list is empty, one remove notification per element.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // The flag is set before the add so the inserted placeholder is already typed LOADING when
        // the RecyclerView asks for its view.
        isLoadingAdded = true;
        add(new RatingData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes whatever element is last, which is the placeholder only if nothing was appended
        // after addLoadingFooter.
        int position = mListRatingData.size() - 1;
        RatingData item = getItem(position);

        if (item != null) {
            mListRatingData.remove(position);
            notifyItemRemoved(position);

        }
    }

    public RatingData getItem(int position) {
        return mListRatingData.get(position);
    }

    /**
     * Used to display the row data. i.e. one row of information
     */


    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one feedback row, looked up once per holder so binding only sets values.
         */
        public TextView comment;
        public RatingBar ratingBar;
        public TextView date;

        public ViewHolder(View rowView) {
            super(rowView);
            comment = (TextView) rowView
                    .findViewById(R.id.textView_comment);

            ratingBar = (RatingBar) rowView
                    .findViewById(R.id.ratingBar);

            date = (TextView) rowView
                    .findViewById(R.id.textView_date);
        }
    }

    /**
     * ViewHolder for the loading footer row
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        /**
         * Holds the progress row; it has no fields because onBindViewHolder leaves it as inflated.
         */
        public LoadingVH(View itemView) {
            super(itemView);

        }

    }
}
