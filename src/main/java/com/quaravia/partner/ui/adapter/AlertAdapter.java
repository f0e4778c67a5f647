/*
 * A RecyclerView adapter that shows alerts in one of three row layouts chosen by each item's flag:
 * text only, image only, or image with text. Every row has a link labelled from its
 * redirection_state. On tap, 0 opens the redirect URL in AlertWebViewActivity, 1 opens
 * SettingsActivity, and 2 and 3 swap in the account or home fragment through HomeActivity. The
 * list is held by reference and read on each bind and each click, so changes to it need the usual
 * notify calls.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.AlertDto;
import com.quaravia.partner.ui.activity.AlertWebViewActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.SettingsActivity;
import com.quaravia.partner.ui.fragment.AccountFragment;
import com.quaravia.partner.ui.fragment.HomeFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, kept without copying; its size is the item count.
     */
    List<AlertDto.AlertsBean> alertList;
    private Context mContext;


    public AlertAdapter(List<AlertDto.AlertsBean> alertList, Context mContext) {
        this.alertList = alertList;
        this.mContext = mContext;

    }

    /**
     * These constants reuse the flag values 1, 2 and 3, which keeps the mapping in getItemViewType
     * direct.
     */
    private static final int ONLY_TEXT = 1;
    private static final int ONLY_IMAGE = 2;
    private static final int IMAGE_TEXT = 3;

    @Override
    public int getItemViewType(int position) {
        // Flag 1 gives ONLY_TEXT, 2 gives ONLY_IMAGE and 3 gives IMAGE_TEXT. Any other value, such
        // as 0 or 7, falls back to ONLY_TEXT.
        return alertList.get(position).getFlag() == 1 ? ONLY_TEXT
                : alertList.get(position).getFlag() == 2 ? ONLY_IMAGE : alertList.get(position).getFlag() == 3 ? IMAGE_TEXT : ONLY_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null would be returned only for a type outside the three, and getItemViewType never
        // produces one.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == ONLY_TEXT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_only_text_layout, parent, false);
            holder = new TextViewHolder(view);
        } else if (viewType == ONLY_IMAGE)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_only_image_layout, parent, false);
            holder = new ImageViewHolder(view);

        } else if (viewType == IMAGE_TEXT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_image_text_layout, parent, false);
            holder = new TextImageViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's type matches the layout inflated in onCreateViewHolder, so each cast below
        // fits.
        switch (holder.getItemViewType()) {
            case ONLY_TEXT:
                final TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.title.setText(alertList.get(position).getSubject());
                textViewHolder.message.setText(alertList.get(position).getMessage());
                // Any non-zero state is labelled "Go to" and only state 0 is labelled "Read More".
                // A state above 3 is labelled "Go to" but does nothing on tap.
                if (alertList.get(position).getRedirection_state() != 0) textViewHolder.tvReadMore.setText("Go to");
                else textViewHolder.tvReadMore.setText("Read More");
                // The icon is requested only when its URL is non-null; otherwise a recycled row's
                // icon is cleared.
                if (alertList.get(position).getIcon_url() != null) {
                    Glide.with(mContext).load(alertList.get(position).getIcon_url()).diskCacheStrategy(DiskCacheStrategy.ALL).into(textViewHolder.iconIv);
                } else {
                    Glide.clear(textViewHolder.iconIv);
                }
                // The listener keeps the position from bind time and reads the list when tapped.
                // If the list changes without a rebind, the tap acts on whatever item is now at
                // that index.
                textViewHolder.tvReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertList.get(position).getRedirection_state() == 0) {
                            openWebview(alertList.get(position).getRedirect_url());
                        } else if (alertList.get(position).getRedirection_state() == 1) {
                            openSettingActivity();
                        } else if (alertList.get(position).getRedirection_state() == 2) {
                            openAccountScreen();
                        } else if (alertList.get(position).getRedirection_state() == 3) {
                            openHomeScreen();
                        }
                    }

                });

                break;
            case ONLY_IMAGE:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                if (alertList.get(position).getRedirection_state() != 0) imageViewHolder.tvReadMore.setText("Go to");
                else imageViewHolder.tvReadMore.setText("Read More");

                // The image URL is passed to Glide without a null check, and with
                // DiskCacheStrategy.ALL both source and resized images are cached on disk.
                Glide.with(mContext).load(alertList.get(position).getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewHolder.ivImage);
                imageViewHolder.tvReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertList.get(position).getRedirection_state() == 0) {
                            openWebview(alertList.get(position).getRedirect_url());
                        } else if (alertList.get(position).getRedirection_state() == 1) {
                            openSettingActivity();
                        } else if (alertList.get(position).getRedirection_state() == 2) {
                            openAccountScreen();
                        } else if (alertList.get(position).getRedirection_state() == 3) {
                            openHomeScreen();
                        }
                    }
                });
                break;
            case IMAGE_TEXT:
                final TextImageViewHolder textImageViewHolder = (TextImageViewHolder) holder;
                textImageViewHolder.title.setText(alertList.get(position).getSubject());
                textImageViewHolder.message.setText(alertList.get(position).getMessage());
                if (alertList.get(position).getRedirection_state() != 0)
                    textImageViewHolder.tvReadMore.setText("Go to");
                else textImageViewHolder.tvReadMore.setText("Read More");

                // Same loading as the image-only row, into the larger image slot of the combined
                // layout.
                Glide.with(mContext).load(alertList.get(position).getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL).into(textImageViewHolder.ivImage);
                textImageViewHolder.tvReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertList.get(position).getRedirection_state() == 0) {
                            openWebview(alertList.get(position).getRedirect_url());
                        } else if (alertList.get(position).getRedirection_state() == 1) {
                            openSettingActivity();
                        } else if (alertList.get(position).getRedirection_state() == 2) {
                            openAccountScreen();
                        } else if (alertList.get(position).getRedirection_state() == 3) {
                            openHomeScreen();
                        }
                    }

                });

                break;
        }
    }


    @Override
    public int getItemCount() {
        return alertList.size();
    }

    /**
     * Views of alert_only_text_layout; the icon comes from the imageView_car id.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView title, message, tvTime, tvReadMore;

        public TextViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.imageView_car);
            title = itemView.findViewById(R.id.tvTitle);
            message = itemView.findViewById(R.id.tvText);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvReadMore = itemView.findViewById(R.id.tvReadMore);


        }
    }

    /**
     * Views of alert_only_image_layout, which has no title or message.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        TextView tvTime, tvReadMore;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.imageHolder);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvReadMore = itemView.findViewById(R.id.tvReadMore);

        }
    }

    /**
     * Views of alert_image_text_layout, which has both the large image and the text fields.
     */
    public class TextImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView title, message, tvTime, tvReadMore;

        public TextImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.imageHolder);
            title = itemView.findViewById(R.id.tvTitle);
            message = itemView.findViewById(R.id.tvText);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvReadMore = itemView.findViewById(R.id.tvReadMore);

        }
    }

    /**
     * The URL goes under the "URL" extra and the activity is started from the adapter's context.
     */
    private void openWebview(String browserUrl) {
        Intent intent = new Intent(mContext, AlertWebViewActivity.class);
        intent.putExtra("URL", browserUrl);

        mContext.startActivity(intent);
    }

    private void openSettingActivity() {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        mContext.startActivity(intent);
    }

    private void openAccountScreen() {
        // The cast needs the adapter to have been created with a HomeActivity; any other context
        // throws ClassCastException on tap.
        AccountFragment accountFragment = AccountFragment.newInstance(0);
        ((HomeActivity) mContext).openFragment(accountFragment);
    }

    private void openHomeScreen() {
        // A new HomeFragment is created on each tap and handed to HomeActivity, which has the same
        // context requirement as the account redirect.
        HomeFragment homeFragment = new HomeFragment();
        ((HomeActivity) mContext).openFragment(homeFragment);
    }

}
