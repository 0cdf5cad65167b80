/*
 * Feeds a horizontal RecyclerView with playback records, each item showing a Glide-loaded snapshot
 * and the hour and minute cut from the record's start date string. Tapping the image reports the
 * position to the one listener given through setOnItemClickListener. A static helper pulls a
 * single frame from a video source with MediaMetadataRetriever. The time formatter and the Glide
 * URL subclass are the same as in the all-video adapter.
 */
package com.talleto.iot.camera.device.cloudcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;

import java.util.HashMap;
import java.util.List;

public class CloudCameraVideoHorizpntalRlAdapter extends RecyclerView.Adapter<CloudCameraVideoHorizpntalRlAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, held by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<CloudHistoryPlayBackBean> mVideoList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CloudCameraVideoHorizpntalRlAdapter(Context context,
                                               List<CloudHistoryPlayBackBean> videoList) {
        mContext = context;
        mVideoList = videoList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_camera_video_horizpntal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Same options as the all-video adapter: resource disk caching, with the loading image as
        // both placeholder and error image.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.mipmap.im_loading)
                        .placeholder(R.mipmap.im_loading))
                .load(mVideoList.get(position).getSnapshot())
                .into(holder.wImHistory);

        String startTime = mVideoList.get(position).getStartDate();
        // Uses only characters 8-9 and 10-11, shown as 'AB:CD'; startDate needs at least 12
        // characters or substring throws.
        String date = startTime.substring(8, 10) + ":" + startTime.substring(10, 12);
        holder.wTvTime.setText(date);

        holder.wImHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before an image
                // is tapped; the id passed is the time label's id, not the image's.
                onItemClickListener.onItemClick(null, v, position, holder.wTvTime.getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wTvTime;
        private ImageView wImHistory;

        public ViewHolder(View view) {
            super(view);
            wTvTime = (TextView) view.findViewById(R.id.tv_time);
            wImHistory = (ImageView) view.findViewById(R.id.im_history);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Same MM:SS formatter as the all-video adapter; for example, 75 seconds gives minute 1 and
     * seconds 15, so '01:15'.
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
     * Returns a representative frame of the video, or null when setDataSource rejects the source
     * with IllegalArgumentException. The empty map selects the overload that takes request
     * headers, here none.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Release runs on both the success and failure paths so the native retriever is freed;
            // its checked IOException is only logged.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        return null;
    }

    /**
     * Cache key comes from the caller instead of the URL, so entries can be shared across URLs
     * given the same key.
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
