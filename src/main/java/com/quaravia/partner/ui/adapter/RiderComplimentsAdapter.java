/*
 * Pages rider ratings into a list, one row per rating with its compliments as tags, its star
 * rating and its month and year. While more ratings load, a progress row sits at the end. That row
 * is an empty RatingData appended to the same list and flagged by isLoadingAdded, so
 * addLoadingFooter and removeLoadingFooter wrap each page fetch. addAll for new data must come
 * after removeLoadingFooter to keep the progress row last. Changes are notified item by item,
 * while refreshAdapter redraws the whole list.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.quaravia.partner.R;
import com.quaravia.partner.model.RatingData;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RiderComplimentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. ITEM and LOADING are the ones that
     * onCreateViewHolder and onBindViewHolder act on.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context mContext;
    private LayoutInflater inflater;
    private List<RatingData> mListRatingData;

    private final int FOOTER_VIEW = 2;
    private final int DEFAULT_VIEW = 1;
    private boolean isLoadingAdded = false;

    public RiderComplimentsAdapter(Context context) {
        mContext = context;
        mListRatingData = new ArrayList<>();
    }

    @UiThread
    public void refreshAdapter() {
        notifyDataSetChanged();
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
        switch (getItemViewType(position)) {
            case ITEM:
                RiderComplimentsAdapter.ViewHolder complimentHolder = (RiderComplimentsAdapter.ViewHolder) holder;
                RatingData ratingData = mListRatingData.get(position);
                // Splits the compliments string on commas: "Friendly,Clean car" yields two tags,
                // and an empty string yields one empty tag.
                String[] tags = ratingData.getCompliments().split(",");
                complimentHolder.tagContainerLayout.setTags(tags);
                complimentHolder.ratingBar.setRating(ratingData.getRating());
                complimentHolder.date.setText(DateTimeUtil.utcToLocal(ratingData.getDate(),
                        "MMM yyyy"));

                // The progress drawable is cast to LayerDrawable, and its layer at index 2 is
                // tinted with SRC_ATOP, which recolours only the pixels that layer already draws.
                LayerDrawable stars = (LayerDrawable) complimentHolder.ratingBar.getProgressDrawable();

                stars.getDrawable(2).setColorFilter(Color.parseColor("#dfc934"), PorterDuff.Mode.SRC_ATOP);
                break;

            case LOADING:
                //nothing to do!
                break;
        }

    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View rowView = inflater.inflate(R.layout.row_rider_compliments, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return mListRatingData == null ? 0 : mListRatingData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 ratings and the footer added, size is 6 and only position 5 is LOADING.
        return (position == mListRatingData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(RatingData ratingData) {
        mListRatingData.add(ratingData);
        // Notifies only the new last position, so rows already shown are not rebound.
        notifyItemInserted(mListRatingData.size() - 1);
    }

    public void addAll(List<RatingData> ratingDataList) {
        for (RatingData ratingData : ratingDataList) {
            add(ratingData);
        }
    }

    public void remove(RatingData ratingData) {
        // Finds the first match by RatingData.equals. An absent rating is ignored.
        int position = mListRatingData.indexOf(ratingData);
        if (position > -1) {
            mListRatingData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Drains from the front, since indexOf on the element at 0 finds index 0, with one removal
        // notice per item.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The appended RatingData is empty, and onBindViewHolder never reads it because its
        // position maps to LOADING.
        add(new RatingData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Needs a non-empty list, since getItem(-1) throws otherwise. Removes the last element
        // whatever it holds.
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
     * Wraps the progress layout, which has nothing to bind.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TagContainerLayout tagContainerLayout;
        public RatingBar ratingBar;
        public TextView date;

        public ViewHolder(View rowView) {
            super(rowView);
            // Views from row_rider_compliments that onBindViewHolder fills for each rating.
            tagContainerLayout = rowView.findViewById(R.id.tagContainer);
            ratingBar = rowView.findViewById(R.id.ratingBar);
            date = rowView.findViewById(R.id.textView_date);
        }
    }
}
