/*
 * Binds a list of cloud playback records to RecyclerView rows. Each row shows a snapshot loaded by
 * Glide, a MM:SS duration, a title picked by the record's mode and a start time rebuilt from a
 * compact digit string. The adapter holds the caller's list directly, so list changes show only
 * after the caller notifies the adapter. Three listeners receive row taps, selector taps and long
 * presses, each with the bound position. A record's edit flag shows the selector icon and disables
 * the row, and its checked flag sets the selector's selected state.
 */
package com.talleto.iot.camera.device.cloudcamera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;

import java.util.List;

public class CloudCameraAllVideoAdapter extends RecyclerView.Adapter<CloudCameraAllVideoAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, and getItemCount reads its size on each call.
     */
    private List<CloudHistoryPlayBackBean> mVideoList;

    /**
     * Must be set before any row is tapped, because the row tap handler calls it directly.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Optional; selector taps do nothing while it is null.
     */
    private AdapterView.OnItemClickListener onItemSelectorClickListener;
    /**
     * Optional; while it is null, long presses are not consumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener;


    public CloudCameraAllVideoAdapter(Context context,
                                               List<CloudHistoryPlayBackBean> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener) {
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflated against the parent so the row gets its layout params, but not attached; the
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Ties the load to mContext's lifecycle and caches the decoded resource on disk; the
        // loading image shows while waiting and again if the load fails.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.mipmap.im_loading)
                        .placeholder(R.mipmap.im_loading))
                .load(mVideoList.get(position).getSnapshot())
                .into(holder.wIvIcon);

        if (position < mVideoList.size()) {
            holder.wTvDuring.setText(secondsToTime(mVideoList.get(position).getLength()));

            // Modes other than 1, 2 and 9 leave the title as it was, so a recycled row keeps the
            // title from its last binding.
            switch (mVideoList.get(position).getMode()) {
                case 1:
                    holder.wTvTitle.setText(R.string.real_time_recording);
                    break;
                case 2:
                    holder.wTvTitle.setText(R.string.report);
                    break;
                case 9:
                    holder.wTvTitle.setText(R.string.scheduled_image);
                    break;
                default:
                    break;
            }

            // startDate needs at least 12 characters, or substring throws
            // StringIndexOutOfBoundsException; the first twelve are split 4-2-2-2-2 and joined as
            // 'AAAA-BB-CC DD:EE'.
            String dateString = mVideoList.get(position).getStartDate();
            String date = dateString.substring(0, 4) + "-" + dateString.substring(4, 6) + "-" + dateString.substring(6, 8)
                    + " " + dateString.substring(8, 10) + ":" + dateString.substring(10, 12);
            holder.wTvTime.setText(date);
        }

        holder.wRlItemAllVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time with a null parent, and passes the
                // row view's id as the id argument.
                onItemClickListener.onItemClick(null, v, position, holder.wRlItemAllVideo.getId());
            }
        });

        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null) {
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });

        holder.wRlItemAllVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(null, v, position, holder.wRlItemAllVideo.getId());
                }

                // Returning false when no listener is set lets the long press fall through instead
                // of consuming it.
                return onItemLongClickListener != null;
            }
        });
        // Both branches set visibility and enabled state, because a reused holder still carries
        // the previous record's edit state.
        if (mVideoList.get(position).isEdit()) {
            holder.wImSelector.setVisibility(View.VISIBLE);
            holder.wRlItemAllVideo.setEnabled(false);
        } else {
            holder.wImSelector.setVisibility(View.GONE);
            holder.wRlItemAllVideo.setEnabled(true);
        }
        // The selected state lets the selector drawable show checked versus unchecked.
        holder.wImSelector.setSelected(mVideoList.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding avoids repeated
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView wIvIcon;
        private TextView wTvDuring;
        private TextView wTvTitle;
        private TextView wTvTime;
        private ImageView wImSelector;
        private RelativeLayout wRlItemAllVideo;

        public ViewHolder(View view) {
            super(view);
            wRlItemAllVideo = (RelativeLayout) view.findViewById(R.id.rl_item_all_video);
            wIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
            wTvDuring = (TextView) view.findViewById(R.id.tv_during);
            wTvTitle = (TextView) view.findViewById(R.id.tv_title);
            wTvTime = (TextView) view.findViewById(R.id.tv_time);
            wImSelector = (ImageView) view.findViewById(R.id.im_selector);

        }
    }

    /**
     * Formats seconds as zero-padded MM:SS. For example, 125 gives minute 2 and seconds 5, so
     * '02:05'. Values below 60 skip the division, so 59 gives '00:59'. Minutes past 99 print in
     * full, so 6000 gives '100:00'.
     */
    private String secondsToTime(int seconds) {
        int minute = 0;
        StringBuilder timeSb = new StringBuilder();
        if (seconds >= 60) {
            minute = seconds / 60;
            seconds = seconds % 60;
        }

        if (minute < 10) {
            timeSb.append("0");
        }
        timeSb.append(minute);
        timeSb.append(":");

        if (seconds < 10) {
            timeSb.append("0");
        }
        timeSb.append(seconds);
        return timeSb.toString();
    }

    /**
     * Makes Glide cache by the given key instead of the URL, so different URLs built with the same
     * key share one cache entry. As an inner class, it needs an adapter instance to construct.
     */
    public class MyGlideUrl extends GlideUrl {

        private String mCacheKey;

        public MyGlideUrl(String url, String cacheKey) {
            super(url);
            mCacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            return mCacheKey;
        }
    }


}
